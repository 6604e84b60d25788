/*
 * AppCompatTextView subclass adding nothing; its three constructors forward unchanged to the
 * superclass for code creation, XML inflation, and inflation with a default style attribute.
 */
package com.bribedor.app.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The app's text view.
 */
public class BribedorTextView extends AppCompatTextView {

    public BribedorTextView(Context context) {
        super(context);
    }

    public BribedorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BribedorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
