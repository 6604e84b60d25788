/*
 * Shows categories as a flat list in which levels 0 and 1 appear as title rows and deeper levels
 * as indented child rows, with one position marked as selected. The holder class binds each row
 * and builds the indentation from spacer views. On a tap it records the position as the selection
 * and posts CategorySelectItemEvent with the category and its position. The holder is an inner
 * class, so every row reads and writes the panel's single selection field.
 */
package com.bribedor.app.pos.mobile.panel;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bribedor.app.lib.model.catalog.Category;
import com.bribedor.app.lib.panel.AbstractListPanel;
import com.bribedor.app.lib.view.item.ModelView;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.event.CategorySelectItemEvent;
import com.bribedor.app.pos.mobile.manager.BusManager;
import com.bribedor.app.view.BribedorTextView;

public class CategoryListPanel extends AbstractListPanel<Category> {

    /**
     * Adapter position of the highlighted category; starts at the first row and is changed by
     * setCategorySelection or by a tap.
     */
    private int mCategorySelection = 0;

    public CategoryListPanel(Context context) {
        super(context);
    }

    public CategoryListPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryListPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Binds the holder's views right after creating it, so setItem can use them.
     */
    @Override
    protected RecycleViewItemHolder holdItemView(View view) {
        RecycleViewItemHolder viewHolder = new RecycleViewCategoryHolder(view);
        viewHolder.holdView(view);
        return viewHolder;
    }

    @Override
    protected void initLayout() {
        super.initLayout();
    }

    public void setCategorySelection(int mCategorySelection) {
        this.mCategorySelection = mCategorySelection;
    }

    public class RecycleViewCategoryHolder extends RecycleViewItemHolder {

        private RelativeLayout mRlCategoryParent;
        private BribedorTextView mTvCategoryTitle;
        private LinearLayout mLlCategoryChild;
        private LinearLayout mLlCategoryLevel;
        private BribedorTextView mTvCategoryChild;
        private View mVMargin;
        private View mVSelectCategory;

        public RecycleViewCategoryHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void holdView(View view) {
            mRlCategoryParent = (RelativeLayout) view.findViewById(R.id.rl_category_parent);
            mTvCategoryTitle = (BribedorTextView) view.findViewById(R.id.tv_category_title);
            mLlCategoryChild = (LinearLayout) view.findViewById(R.id.ll_category_child);
            mLlCategoryLevel = (LinearLayout) view.findViewById(R.id.ll_category_level);
            mTvCategoryChild = (BribedorTextView) view.findViewById(R.id.tv_category_child);
            mVMargin = view.findViewById(R.id.v_margin);
            mVSelectCategory = view.findViewById(R.id.v_select_category);
        }

        @Override
        public void setItem(ModelView item, int position) {
            super.setItem(item, position);
            final Category mCategory = (Category) item.getModel();
            if (mCategory != null) {
                // Rows are recycled, so spacers added for a previous category are removed before
                // new ones are built.
                mLlCategoryLevel.removeAllViews();
                int mLevel = mCategory.getLevel();
                String mName = mCategory.getName();

                showViewItemWithLevel(mLevel, mName);

                // The selected position gets the app-colour bar. Other rows get the title
                // background for levels 0 and 1 and no colour for deeper levels, matching the row
                // style chosen just above.
                if (mCategorySelection == position) {
                    mVSelectCategory.setBackgroundColor(
                            ContextCompat.getColor(getContext(), R.color.app_color));
                } else {
                    if (mLevel == 0 || mLevel == 1) {
                        mVSelectCategory.setBackgroundColor(
                                ContextCompat.getColor(getContext(), R.color.category_title_background));
                    } else {
                        mVSelectCategory.setBackgroundColor(
                                ContextCompat.getColor(getContext(), android.R.color.transparent));
                    }
                }

                // The listeners capture this category and position, so they are set again on every
                // bind to match the row's current content.
                actionOnClickCategoryParent(mRlCategoryParent, mCategory, position);
                actionOnClickCategoryChild(mLlCategoryChild, mCategory, position);
            }
        }

        /**
         * Levels 0 and 1 use the title layout with a coloured margin. From level 2 the child
         * layout is shown with level - 1 spacers, so level 2 gets one spacer and level 4 gets
         * three.
         */
        private void showViewItemWithLevel(int mLevel, String mName) {
            if (mLevel == 0 || mLevel == 1) {
                mVMargin.setBackgroundColor(
                        ContextCompat.getColor(getContext(), R.color.category_title_background));
                mRlCategoryParent.setVisibility(View.VISIBLE);
                mLlCategoryChild.setVisibility(View.GONE);
                mTvCategoryTitle.setText(mName);
            } else {
                mVMargin.setBackgroundColor(
                        ContextCompat.getColor(getContext(), android.R.color.transparent));
                mRlCategoryParent.setVisibility(View.GONE);
                mLlCategoryChild.setVisibility(View.VISIBLE);
                mTvCategoryChild.setText(mName);
                int levelChild = mLevel - 1;
                addPaddingWithLevel(mLlCategoryLevel, levelChild);
            }
        }

        /**
         * Each spacer is an empty view of width category_level_width and full height, so the
         * indent grows linearly with the level; zero or a negative count adds nothing.
         */
        private void addPaddingWithLevel(LinearLayout mLlCategoryLevel, int level) {
            for (int i = 0; i < level; i++) {
                View view = new View(getContext());
                ViewGroup.LayoutParams layoutParams =
                        new ViewGroup.LayoutParams(getContext().getResources()
                                .getDimensionPixelSize(R.dimen.category_level_width),
                                ViewGroup.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(layoutParams);
                mLlCategoryLevel.addView(view);
            }
        }

        private void actionOnClickCategoryParent(RelativeLayout mRlCategoryParent,
                final Category mCategory, final int mPosition) {
            mRlCategoryParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    postEventCategorySelection(mCategory, mPosition);
                }
            });
        }

        private void actionOnClickCategoryChild(LinearLayout mLlCategoryChild,
                final Category mCategory, final int mPosition) {
            mLlCategoryChild.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    postEventCategorySelection(mCategory, mPosition);
                }
            });
        }

        /**
         * Updates the selection before posting, so the next rebind highlights the tapped row; the
         * row colours change only when the list is bound again.
         */
        private void postEventCategorySelection(Category mCategory, int mPosition) {
            CategorySelectItemEvent mCategorySelectItemEvent = new CategorySelectItemEvent();
            mCategorySelectItemEvent.setCategory(mCategory);
            mCategorySelectItemEvent.setIndexCategory(mPosition);
            mCategorySelection = mPosition;
            BusManager.post(mCategorySelectItemEvent);
        }
    }
}
