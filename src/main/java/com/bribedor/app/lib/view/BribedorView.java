package com.bribedor.app.lib.view;

import com.bribedor.app.lib.controller.Controller;

/**
 * A view driven by a controller of the given type.
 */
public interface BribedorView<TController extends Controller> {
}
