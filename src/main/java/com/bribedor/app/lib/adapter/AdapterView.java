/*
 * Holds a model and copies values between it and a view in both directions, which may fail through
 * reflection.
 */
package com.bribedor.app.lib.adapter;

import com.bribedor.app.lib.model.Model;

import java.lang.reflect.InvocationTargetException;

public interface AdapterView {
    void setModel(Model model);
    void fromView() throws InvocationTargetException, IllegalAccessException;
    void toView() throws InvocationTargetException,IllegalAccessException;
}
