package com.bribedor.app.lib.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bribedor.app.lib.controller.Controller;

/**
 * Base of the panels: a view group driven by a controller.
 */
public abstract class AbstractPanel<TController extends Controller> extends FrameLayout {

    protected TController mController;

    public AbstractPanel(Context context) {
        super(context);
    }

    public AbstractPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setController(TController controller) {
        this.mController = controller;
    }

    /**
     * Fills the panel's views with their first values; nothing unless a subclass overrides it.
     */
    public void initValue() {
    }
}
