package com.bribedor.app.pos.mobile.panel;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.bribedor.app.lib.model.store.Store;
import com.bribedor.app.lib.view.AbstractSimpleRecycleView;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.util.ConfigUtil;
import com.bribedor.app.view.BribedorTextView;

/**
 * Select store List Panel Class
 */
public class SelectStoreListPanel extends AbstractSimpleRecycleView<Store> {

    // Textview Store Name
    private BribedorTextView mTvStoreName;

    // View select Store
    private View mVSelectStore;

    //Position select Store
    private int mPositionSelectStore = 0;

    public SelectStoreListPanel(Context context) {
        super(context);
    }

    public SelectStoreListPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectStoreListPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Bind item into panel
     *
     * @param view     View
     * @param item     Store
     * @param position int
     */
    @Override
    protected void bindItem(View view, Store item, int position) {
        // The text view fields are shared by all rows and re-pointed at this row's views, so
        // initLayout must run before initValueLayout.
        initLayout(view);
        initValueLayout(item, position);
    }

    /**
     * onClickItem
     *
     * @param view     View
     * @param mStore   Store
     * @param position int
     */
    @Override
    protected void onClickItem(View view, Store mStore, int position) {
        // Stored before the rebind below so the clicked row is the one highlighted.
        mPositionSelectStore = position;

        String mStoreId = mStore.getID();

        //Save Store and Store Id to ConfigUtil
        ConfigUtil.setStore(mStore);
        // The selection is saved through ConfigUtil's static setters, not only in this panel.
        ConfigUtil.setStoreId(mStoreId);

        // Rebinds every row so the old highlight clears and the new one appears.
        notifyDataSetChanged();
    }

    /**
     * init layout
     *
     * @param view View
     */
    private void initLayout(View view) {
        mTvStoreName = (BribedorTextView) view.findViewById(R.id.tv_store_name);
        mVSelectStore = view.findViewById(R.id.v_select_store);
    }

    /**
     * init value layout
     *
     * @param mStore   Store
     * @param position int
     */
    private void initValueLayout(Store mStore, int position) {
        // Row 0 counts as selected until a click. Text color and marker both depend on position
        // equal to mPositionSelectStore.
        String mStoreName = mStore.getName();
        mTvStoreName.setText(mStoreName);

        // choose color of textview Store
        mTvStoreName.setTextColor(mPositionSelectStore == position ?
                ContextCompat.getColor(getContext(), R.color.select_store_item_text_color_select)
                : ContextCompat.getColor(getContext(), R.color.select_store_item_text_color));

        // display color select store
        mVSelectStore.setBackgroundColor(mPositionSelectStore == position ?
                ContextCompat.getColor(getContext(), R.color.app_color)
                : ContextCompat.getColor(getContext(), android.R.color.transparent));
    }
}
