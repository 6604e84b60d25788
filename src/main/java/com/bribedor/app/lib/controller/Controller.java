package com.bribedor.app.lib.controller;

/**
 * Marker for every controller.
 */
public interface Controller {
}
