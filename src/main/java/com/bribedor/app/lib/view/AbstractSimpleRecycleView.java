/*
 * RecyclerView that is its own adapter host: the constructors read the row layout, keep any layout
 * manager already set and install one adapter, and subclasses fill and react to rows through
 * bindItem and onClickItem. bindList swaps the backing list, and the adapter reads mList directly
 * for the row count, binding and clicks.
 */
package com.bribedor.app.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bribedor.app.lib.R;
import com.bribedor.app.lib.model.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * A whole list shown at once (no paging). Rows are inflated from the layout given by the
 * layout_item attribute; a vertical list unless the XML sets a layout manager.
 */
public abstract class AbstractSimpleRecycleView<TModel extends Model> extends RecyclerView {

    /**
     * Replaced by bindList rather than copied; if it is set to null the adapter reports zero rows.
     */
    protected List<TModel> mList;
    /**
     * Is -1 when the attribute is absent, and onCreateViewHolder inflates this id, so layout_item
     * must be set before any row is shown.
     */
    private int mintItemLayout;
    private SimpleAdapter mAdapter;

    public AbstractSimpleRecycleView(Context context) {
        super(context);
        initLayout(context, null);
    }

    public AbstractSimpleRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context, attrs);
    }

    public AbstractSimpleRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context, attrs);
    }

    private void initLayout(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.bribedor_view);
        mintItemLayout = typedArray.getResourceId(R.styleable.bribedor_view_layout_item, -1);
        typedArray.recycle();

        mList = new ArrayList<>();
        // The superclass constructor has already applied a layoutManager attribute from XML, so
        // this check keeps that choice and only adds the default when none was given.
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context));
        }
        mAdapter = new SimpleAdapter();
        // Set once here; bindList and notifyDataSetChanged only notify this same adapter.
        setAdapter(mAdapter);
    }

    /**
     * Shows the given list itself (not a copy), so later changes to it show after
     * notifyDataSetChanged.
     */
    public void bindList(List<TModel> list) {
        mList = list;
        mAdapter.notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Fills the row view with the item.
     */
    protected abstract void bindItem(View view, TModel item, int position);

    /**
     * Called when a row is tapped.
     */
    protected abstract void onClickItem(View view, TModel item, int position);

    private class SimpleAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View mView = LayoutInflater.from(getContext()).inflate(mintItemLayout, parent, false);
            final ViewHolder mHolder = new ViewHolder(mView) {
            };
            mView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time, not captured when the holder is made,
                    // because a holder is reused for other rows; a tap after notifyDataSetChanged
                    // but before the next layout gives NO_POSITION and is ignored.
                    int mPosition = mHolder.getAdapterPosition();
                    if (mPosition != NO_POSITION) {
                        onClickItem(view, mList.get(mPosition), mPosition);
                    }
                }
            });
            return mHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // A reused row view still holds the previous row's values, so bindItem must set every
            // view it changes.
            bindItem(holder.itemView, mList.get(position), position);
        }

        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }
    }
}
