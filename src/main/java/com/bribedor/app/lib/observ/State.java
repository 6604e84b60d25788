/*
 * Observer state bound to one controller type; it holds a state code string and arbitrary objects
 * stored and fetched by tag name.
 */
package com.bribedor.app.lib.observ;

import com.bribedor.app.lib.controller.Controller;

public interface State<TController extends Controller> {

    void setController(TController controller);

    TController getController();

    void setStateCode(String stateCode);

    String getStateCode();

    void setTag(String tagName, Object data);

    Object getTag(String tagName);

}
