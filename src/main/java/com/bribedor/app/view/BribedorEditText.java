/*
 * AppCompatEditText subclass with no behavior of its own; the three constructors pass straight to
 * the superclass for creation in code, XML inflation, and inflation with a default style.
 */
package com.bribedor.app.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The app's edit text.
 */
public class BribedorEditText extends AppCompatEditText {

    public BribedorEditText(Context context) {
        super(context);
    }

    public BribedorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BribedorEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
