package com.bribedor.app.lib.panel;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bribedor.app.lib.R;
import com.bribedor.app.lib.controller.ListController;
import com.bribedor.app.lib.model.Model;
import com.bribedor.app.lib.view.item.ModelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of its list controller's models. Rows are inflated from the layout_item attribute
 * and the progress row, shown at the end while the controller loads a page, from
 * layout_progress. Scrolling near the end asks the controller for the next page. A tap on a row
 * goes to the controller's bindItem and a long tap to its onLongClickItem.
 */
public abstract class AbstractListPanel<TModel extends Model> extends AbstractPanel<ListController<TModel>> {

    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_PROGRESS = 1;
    /**
     * The next page is asked for once the last visible row is this close to the end.
     */
    private static final int LOAD_MORE_THRESHOLD = 5;

    private int mintItemLayout = -1;
    private int mintProgresLayout = -1;
    private RecyclerView mRecyclerView;
    private TextView mTvWarningEmptyList;
    private List<ModelView> mListModelView;
    private RecycleViewAdapter mAdapter;
    private boolean isAllowShowWarningWhileEmptyList;
    private boolean isShowProgress;

    public AbstractListPanel(Context context) {
        super(context);
        initLayout();
    }

    public AbstractListPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttrs(context, attrs);
        initLayout();
    }

    public AbstractListPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttrs(context, attrs);
        initLayout();
    }

    private void loadAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.bribedor_view);
        mintItemLayout = typedArray.getResourceId(R.styleable.bribedor_view_layout_item, -1);
        mintProgresLayout = typedArray.getResourceId(R.styleable.bribedor_view_layout_progress, -1);
        typedArray.recycle();
    }

    /**
     * Builds the list and the empty-list warning.
     */
    protected void initLayout() {
        mRecyclerView = new RecyclerView(getContext());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int mLastVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                if (mController != null && !mListModelView.isEmpty()
                        && mLastVisible >= mListModelView.size() - LOAD_MORE_THRESHOLD) {
                    // Posted, because this also runs while the list is laid out.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            mController.doRetrieve();
                        }
                    });
                }
            }
        });
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mTvWarningEmptyList = new TextView(getContext());
        mTvWarningEmptyList.setGravity(Gravity.CENTER);
        mTvWarningEmptyList.setText(R.string.message_empty_list);
        mTvWarningEmptyList.setVisibility(GONE);
        addView(mTvWarningEmptyList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Inflates the layout into this panel.
     */
    public void setLayoutPanel(int layout) {
        inflate(getContext(), layout, this);
    }

    /**
     * Starts an empty list of rows.
     */
    public void initModel() {
        mListModelView = new ArrayList<>();
        mAdapter = new RecycleViewAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Shows the empty-list warning whenever a load leaves the list empty.
     */
    public void setAllowShowWarningWhileEmptyList() {
        isAllowShowWarningWhileEmptyList = true;
    }

    /**
     * Adds the models after the rows already shown.
     */
    public void bindList(List<TModel> list) {
        for (TModel mModel : list) {
            mListModelView.add(new ModelView(mModel));
        }
        mAdapter.notifyDataSetChanged();
        mTvWarningEmptyList.setVisibility(isAllowShowWarningWhileEmptyList && mListModelView.isEmpty() ? VISIBLE : GONE);
    }

    public void clearList() {
        mListModelView.clear();
        mAdapter.notifyDataSetChanged();
        mTvWarningEmptyList.setVisibility(GONE);
    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shows or hides the progress row at the end of the list.
     */
    public void showProgress(boolean show) {
        if (isShowProgress != show) {
            isShowProgress = show;
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Creates the holder of a new row.
     */
    protected RecycleViewItemHolder holdItemView(View view) {
        RecycleViewItemHolder viewHolder = new RecycleViewItemHolder(view);
        viewHolder.holdView(view);
        return viewHolder;
    }

    /**
     * Fills a row with its model; nothing unless a subclass overrides it.
     */
    protected void bindItem(View view, TModel item, int position) {
    }

    public class RecycleViewItemHolder extends RecyclerView.ViewHolder {
        private ModelView mItem;

        public RecycleViewItemHolder(View itemView) {
            super(itemView);
        }

        /**
         * Sends taps on the row to the controller.
         */
        public void holdView(View view) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mController.bindItem(getModel());
                }
            });
            view.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mController.onLongClickItem(getModel());
                    return true;
                }
            });
        }

        public void setItem(ModelView item, int position) {
            mItem = item;
            bindItem(itemView, getModel(), position);
        }

        @SuppressWarnings("unchecked")
        private TModel getModel() {
            return (TModel) mItem.getModel();
        }
    }

    private class RecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return position < mListModelView.size() ? VIEW_TYPE_ITEM : VIEW_TYPE_PROGRESS;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_PROGRESS) {
                View mProgressView = mintProgresLayout > 0
                        ? LayoutInflater.from(getContext()).inflate(mintProgresLayout, parent, false)
                        : new ProgressBar(getContext());
                return new RecyclerView.ViewHolder(mProgressView) {
                };
            }
            return holdItemView(LayoutInflater.from(getContext()).inflate(mintItemLayout, parent, false));
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof AbstractListPanel.RecycleViewItemHolder) {
                ((RecycleViewItemHolder) holder).setItem(mListModelView.get(position), position);
            }
        }

        @Override
        public int getItemCount() {
            return mListModelView.size() + (isShowProgress ? 1 : 0);
        }
    }
}
