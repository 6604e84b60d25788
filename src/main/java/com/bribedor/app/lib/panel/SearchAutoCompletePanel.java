/*
 * Search bar panel that inflates a layout named by XML attributes and wires an autocomplete text
 * field, an optional progress bar and an optional close button to a ListController. Typed text
 * becomes the controller's search string and triggers a reload. Picking a suggestion instead calls
 * displaySearch for that single model. mintMode records which of these happened last, and the
 * close button uses it to decide whether to fall back from a picked suggestion to the typed filter
 * or to clear the filter entirely. setListController must run before any listener fires, because
 * every handler uses mController.
 */
package com.bribedor.app.lib.panel;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bribedor.app.lib.R;
import com.bribedor.app.lib.controller.ListController;
import com.bribedor.app.lib.model.Model;
import com.bribedor.app.lib.view.SearchAutoCompleteTextView;
import com.bribedor.app.lib.view.adapter.SearchAutoCompleteAdapter;

/**
 * Panel containing the search view
 * <p/>
 * <p/>
 * |-----------------------------||
 * |  AutoCompleteTextView       | |btnClose|  |
 * |-----------------------------||
 */

public class SearchAutoCompletePanel extends FrameLayout {


    /**
     * Global variable
     */
    View mViewLayout;
    /**
     * Raw ListController assigned only in setListController; the listeners and search methods all
     * dereference it.
     */
    ListController mController;

    /**
     * Resource layout
     */
    private int mintPanelLayout;
    private int mintProgresLayout;
    private int mintItemLayout;
    private int mintCloseLayout;
    private int mintMode; // current mode: MODE_FULL, MODE_FILTER or MODE_SUGGEST

    /**
     * View
     */
    SearchAutoCompleteTextView mAutoTextView;
    ImageButton mCloseButton;


    /**
     * FULL means no search is active, FILTER means the list is filtered by typed text, and SUGGEST
     * means one picked suggestion is being displayed.
     */
    private final int MODE_FULL = 0;

    private final int MODE_FILTER = 1;

    private final int MODE_SUGGEST = 2;


    Handler handler = new Handler(Looper.getMainLooper());

    boolean checkScan = true;

    Runnable workRunnable;

    public SearchAutoCompletePanel(Context context) {
        super(context);
        this.mintMode = MODE_FULL;

        initLayout();
    }

    public SearchAutoCompletePanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadAttrs(context, attrs);
        this.mintMode = MODE_FULL;
        initLayout();
    }

    public SearchAutoCompletePanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        loadAttrs(context, attrs);
        this.mintMode = MODE_FULL;
        initLayout();
    }


    /**
     * Reads the four layout ids from the bribedor_view styleable; an absent attribute yields -1,
     * which the > 0 checks in initLayout treat as not configured. recycle must follow the last
     * read because the TypedArray is returned to the framework.
     */
    private void loadAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.bribedor_view);
        mintPanelLayout = typedArray.getResourceId(R.styleable.bribedor_view_layout_panel, -1);
        mintProgresLayout = typedArray.getResourceId(R.styleable.bribedor_view_layout_progress, -1);
        mintItemLayout = typedArray.getResourceId(R.styleable.bribedor_view_layout_item, -1);
        mintCloseLayout = typedArray.getResourceId(R.styleable.bribedor_view_layout_close, -1);
        typedArray.recycle();

    }

    public SearchAutoCompleteTextView getAutoTextView() {
        return mAutoTextView;
    }

    /**
     * Khoi tao panel
     */
    private void initLayout() {
        checkScan = true;
        if (mintPanelLayout > 0) {
            // Inflating with a null root leaves the view unattached until addView makes it a child
            // of this frame; the item, progress and close ids are all looked up inside this view,
            // so they depend on the panel layout being set.
            mViewLayout = inflate(getContext(), mintPanelLayout, null);
            addView(mViewLayout);
        }


        /**
         * Autocomplete textView
         */
        if (mintItemLayout > 0) {
            // The view under the item id must be a SearchAutoCompleteTextView, or the cast throws
            // ClassCastException.
            mAutoTextView = (SearchAutoCompleteTextView) mViewLayout.findViewById(mintItemLayout);
            // Suggestions are queried only from three typed characters on: "ab" shows none, "abc"
            // does.
            mAutoTextView.setThreshold(3); // Minimum character to search
            /**
             * Handle keyboard editor actions
             */

            mAutoTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Returning true consumes the action. IME_NULL, the id used for an Enter key
                    // event, still runs the search but returns false so the key event continues to
                    // other handlers.
                    boolean checkAction = true;
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        applySearch();
                        // Set here because applySearch leaves the mode unchanged.
                        mintMode = MODE_FILTER;
                    } else if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // actionSearch switches to FILTER itself, so no mode is set in this
                        // branch.
                        actionSearch();
                    } else if (actionId == EditorInfo.IME_NULL) {
                        applySearch();
                        mintMode = MODE_FILTER;
                        checkAction = false;
                    } else {
                        checkAction = false;
                    }
                    return checkAction;
                }
            });
        }

        /**
         * Progress bar
         */
        if (mintProgresLayout > 0 && mViewLayout.findViewById(mintProgresLayout) instanceof ProgressBar) {
            // A view under the progress id is handed to the text field only when it really is a
            // ProgressBar; any other view type there is ignored.
            mAutoTextView.setLoadingIndicator((ProgressBar) mViewLayout.findViewById(mintProgresLayout));
        }

        /**
         * Close button
         */
        if (mintCloseLayout > 0) {
            // The close view must be an ImageButton; without a close id, mCloseButton stays null
            // and the cancel listener below is never installed.
            mCloseButton = (ImageButton) mViewLayout.findViewById(mintCloseLayout);
        }


        /**
         * Cac su kien
         */
        /**
         * Suggest  item click
         */
        mAutoTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter items are cast to Model, so the suggestion adapter must supply Model
                // objects; the chosen item's display content replaces the typed text before the
                // controller shows that single result.
                Model object = (Model) parent.getItemAtPosition(position);
                mAutoTextView.setText(object.getDisplayContent());
                mController.displaySearch(object);

                // hide progress
                if (mintProgresLayout > 0 && mViewLayout.findViewById(mintProgresLayout) instanceof ProgressBar) {
                    mViewLayout.findViewById(mintProgresLayout).setVisibility(View.GONE);
                }

                // show close button
                if (mCloseButton != null) {

                    mCloseButton.setVisibility(View.VISIBLE);
                }

                // SUGGEST lets a later close click return to the earlier text filter instead of
                // wiping it.
                mintMode = MODE_SUGGEST;
            }
        });
        /**
         * Cancel
         */
        if (mCloseButton != null) {
            mCloseButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // click close when search suggest
                    if (mintMode == MODE_SUGGEST) {
                        // hide the displayed search result
                        if (mCloseButton != null) {
                            mController.hideSearch();
                        }
                        // Default
                        boolean active = false;
                        // The controller's search string still holds the filter that was active
                        // before the suggestion was picked; a null or empty value means there was
                        // none.
                        if (mController.getSearchString() != null && !"".equals(mController.getSearchString())) {
                            // active = active search
                            active = true;
                        }
                        // Restores the earlier filter text: after searching "abc" and then picking
                        // a suggestion, closing puts "abc" back and leaves mode FILTER with the
                        // close button visible.
                        mAutoTextView.setText(mController.getSearchString());

                        if (!active) {
                            // hide close
                            mCloseButton.setVisibility(View.GONE);
                            mintMode = MODE_FULL;
                        } else {
                            mintMode = MODE_FILTER;
                        }

                    } else if (mintMode == MODE_FILTER) {
                        // hide progress
                        if (mintProgresLayout > 0 && mViewLayout.findViewById(mintProgresLayout) instanceof ProgressBar) {
                            mViewLayout.findViewById(mintProgresLayout).setVisibility(View.GONE);
                        }
                        // Reset
                        mAutoTextView.setText("");
                        // Clearing to null and reloading brings back the unfiltered list; the
                        // SUGGEST branch treats null and empty alike.
                        mController.setSearchString(null);
                        mController.reload();

                        // Default
                        mCloseButton.setVisibility(View.GONE);
                        mintMode = MODE_FULL;
                    }

                }
            });
        }
    }

    /**
     * Load data
     */
    public void applySearch() {
        mAutoTextView.dimissSuggest();

        // hide progress
        if (mintProgresLayout > 0 && mViewLayout.findViewById(mintProgresLayout) instanceof ProgressBar) {
            mViewLayout.findViewById(mintProgresLayout).setVisibility(View.GONE);
        }
        // Seach by content
        mController.setSearchString(mAutoTextView.getText().toString().trim());
        mController.reload();
        // show cancel search
        if (mCloseButton != null) {
            // Does not change mintMode; callers such as the editor listener set FILTER after
            // calling this.
            mCloseButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Performs the same steps as applySearch, but also sets FILTER mode and resets checkScan
     * itself, so the DONE action needs no extra bookkeeping.
     */
    public void actionSearch() {
        mAutoTextView.dimissSuggest();
        // hide progress
        if (mintProgresLayout > 0 && mViewLayout.findViewById(mintProgresLayout) instanceof ProgressBar) {
            mViewLayout.findViewById(mintProgresLayout).setVisibility(View.GONE);
        }
        // Search by content
        mController.setSearchString(mAutoTextView.getText().toString().trim());
        mController.reload();
        // show cancel search
        if (mCloseButton != null) {
            mCloseButton.setVisibility(View.VISIBLE);
        }
        mintMode = MODE_FILTER;
        checkScan = true;

    }

    /**
     * Cancel search view
     */
    public void actionCancelSearchView() {
        // Returns the panel to FULL mode from any mode, like a close click in FILTER mode, but
        // checks mCloseButton for null so it also works when the layout has no close button.
        if (mintProgresLayout > 0 && mViewLayout.findViewById(mintProgresLayout) instanceof ProgressBar) {
            mViewLayout.findViewById(mintProgresLayout).setVisibility(View.GONE);
        }
        // Reset
        mAutoTextView.setText("");
        mController.setSearchString(null);
        mController.reload();

        // Default
        if (mCloseButton != null) {
            mCloseButton.setVisibility(View.GONE);
        }
        mintMode = MODE_FULL;

    }

    /**
     * Init  controller
     *
     * @param mController
     */
    public void setListController(ListController mController) {
        // Calls mAutoTextView, so the item layout must have been configured; a null controller
        // fails on getListService.
        this.mController = mController;
        // Suggestions are fetched through the controller's list service, so the dropdown and the
        // filtered list draw from the same source.
        mAutoTextView.setAdapter(new SearchAutoCompleteAdapter(this.getContext(), mController.getListService()));
    }
}
