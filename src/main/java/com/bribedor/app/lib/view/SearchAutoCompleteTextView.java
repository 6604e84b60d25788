/*
 * Ties an optional progress bar to the field's filtering cycle: the bar is shown when a filter
 * pass starts and hidden when that pass reports its results.
 */
package com.bribedor.app.lib.view;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Search field with suggestions; a loading indicator, when set, shows while suggestions are
 * being fetched.
 */
public class SearchAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    private ProgressBar mLoadingIndicator;

    public SearchAutoCompleteTextView(Context context) {
        super(context);
    }

    public SearchAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLoadingIndicator(ProgressBar progressBar) {
        mLoadingIndicator = progressBar;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (mLoadingIndicator != null) {
            // Shown before the superclass hands the text to the adapter's filter, whose work then
            // runs off the UI thread.
            mLoadingIndicator.setVisibility(View.VISIBLE);
        }
        super.performFiltering(text, keyCode);
    }

    @Override
    public void onFilterComplete(int count) {
        if (mLoadingIndicator != null) {
            // Runs for a completed pass even when it found zero results, so the indicator is
            // hidden whether or not suggestions came back.
            mLoadingIndicator.setVisibility(View.GONE);
        }
        super.onFilterComplete(count);
    }

    /**
     * Closes the suggestion list.
     */
    public void dimissSuggest() {
        dismissDropDown();
    }
}
