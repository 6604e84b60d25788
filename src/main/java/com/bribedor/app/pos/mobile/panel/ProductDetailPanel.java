/*
 * Binds a CartItem's product into data-bound views and builds the option rows by hand. The caller
 * sets the listener, the fragment manager and the detail flag, then calls initValue and then
 * bindItem. bindItem rebuilds mModelViewList, which the row adapter reads and the rows edit in
 * place. validateInput and bind2Item later read those rows back, and getModelViewList hands the
 * caller the same live list.
 */
package com.bribedor.app.pos.mobile.panel;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.bribedor.app.lib.model.catalog.Product;
import com.bribedor.app.lib.model.catalog.ProductOption;
import com.bribedor.app.lib.model.checkout.cart.CartItem;
import com.bribedor.app.lib.panel.AbstractDetailPanel;
import com.bribedor.app.lib.view.item.ModelView;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.adapter.ProductImageAdapter;
import com.bribedor.app.pos.mobile.databinding.PanelProductDetailBinding;
import com.bribedor.app.pos.mobile.listener.ProductFragmentListener;
import com.bribedor.app.util.ConfigUtil;
import com.bribedor.app.util.StringUtil;
import com.bribedor.app.view.BribedorTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Product dialog content for one cart item: name, prices, image, available quantity, the
 * quantity to add and, for a grouped product, one row per child product with its own quantity;
 * for a configurable one, one row per option with its values, the first chosen until another is.
 * In detail mode the image is shown in a pager that opens the gallery; otherwise as a thumbnail.
 */
public class ProductDetailPanel extends AbstractDetailPanel<CartItem> {

    /**
     * Generated binding of the panel layout; the panel reaches every view through it.
     */
    private PanelProductDetailBinding mBinding;
    private ProductFragmentListener mProductFragmentListener;
    private FragmentManager mFragmentManager;
    /**
     * Decides between the image pager and the thumbnail in initValue, so it must be set before
     * that call.
     */
    private boolean isShowProductDetail;
    /**
     * Rebuilt by each bindOptions; the adapter and the row click handlers read and change these
     * same objects.
     */
    private List<OptionModelView> mModelViewList;

    public ProductDetailPanel(Context context) {
        super(context);
        initLayout();
    }

    public ProductDetailPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public ProductDetailPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    private void initLayout() {
        // Inflates into this panel and attaches, so the panel itself holds the layout; setPanel
        // lets the layout's bindings reach the panel.
        mBinding = PanelProductDetailBinding.inflate(LayoutInflater.from(getContext()), this, true);
        mBinding.setPanel(this);
        mModelViewList = new ArrayList<>();
    }

    public void setProductFragmentListener(ProductFragmentListener mProductFragmentListener) {
        this.mProductFragmentListener = mProductFragmentListener;
    }

    /**
     * The manager of the image pager's pages.
     */
    public void setFragmentManager(FragmentManager mFragmentManager) {
        this.mFragmentManager = mFragmentManager;
    }

    public void setShowProductDetail(boolean showProductDetail) {
        isShowProductDetail = showProductDetail;
    }

    public List<OptionModelView> getModelViewList() {
        return mModelViewList;
    }

    /**
     * Wires the panel's buttons to the listener; call it after setProductFragmentListener and
     * setShowProductDetail.
     */
    @Override
    public void initValue() {
        // Throws if no listener was set, since each handler comes from it.
        mBinding.rlDialogCancel.setOnClickListener(mProductFragmentListener.getOnClickCancelDialog());
        mBinding.btnAddToCart.setOnClickListener(mProductFragmentListener.getOnClickAddToCart());
        mBinding.btnQty.setOnClickListener(mProductFragmentListener.getOnClickQty());
        mBinding.exProductOptionList.setOnGroupClickListener(mProductFragmentListener.getOnClickGroupOption());
        // The listener gets the pager so its handlers can act on it.
        mProductFragmentListener.setVpProductImage(mBinding.vpProductImage);

        // Exactly one of the gallery and the thumbnail is visible.
        mBinding.rlProductGalerry.setVisibility(isShowProductDetail ? VISIBLE : GONE);
        mBinding.imProduct.setVisibility(isShowProductDetail ? GONE : VISIBLE);
        // The product model carries no SKU or description.
        mBinding.tvProductSku.setVisibility(GONE);
        mBinding.llProductDescription.setVisibility(GONE);
    }

    @Override
    public void bindItem(CartItem item) {
        super.bindItem(item);
        Product mProduct = item.getProduct();
        mBinding.setProduct(mProduct);
        mBinding.setCartItem(item);

        // An empty or missing image leaves the list empty, so the pager has no pages and the
        // thumbnail is not loaded.
        String mImage = mProduct.getImage();
        ArrayList<String> mListImage = new ArrayList<>();
        if (!StringUtil.isNullOrEmpty(mImage)) {
            mListImage.add(mImage);
            // The image is loaded into the thumbnail even in detail mode, where the thumbnail is
            // hidden, and is scaled to fit a square of product_image_size while keeping its aspect
            // ratio.
            Picasso.with(getContext()).load(mImage)
                    .centerInside().resizeDimen(R.dimen.product_image_size, R.dimen.product_image_size)
                    .into(mBinding.imProduct);
        }
        // Uses mFragmentManager, so setFragmentManager must come before bindItem.
        mBinding.vpProductImage.setAdapter(new ProductImageAdapter(mFragmentManager, mListImage));
        mBinding.circleIndicator.setViewPager(mBinding.vpProductImage);
        // The gallery handler gets the same list the pager shows.
        mBinding.vpProductImage.setOnItemClickListener(mProductFragmentListener.getOnClickGallery(mListImage));

        // The label, then " : ", then the formatted stock quantity.
        mBinding.tvProductAvailableQty.setText(getContext().getString(R.string.available_qty) + " : "
                + ConfigUtil.formatQuantity(mProduct.getQty()));
        showQuantity();
        // Runs last, because it replaces mModelViewList and resizes the option list.
        bindOptions(mProduct);
    }

    /**
     * A grouped product needs a quantity above zero on at least one child product; any other
     * product a quantity above zero.
     */
    public boolean validateInput() {
        // Rows built from child products leave values null, and every row comes from one branch of
        // bindOptions, so the first row tells the kind. Child quantities of 0 and 0.5 pass; all
        // zero fail.
        if (!mModelViewList.isEmpty() && mModelViewList.get(0).values == null) {
            for (OptionModelView mOption : mModelViewList) {
                if (mOption.quantity > 0) {
                    return true;
                }
            }
            return false;
        }
        // An empty row list or a configurable product falls back to the item's own quantity, so 0
        // fails.
        return getItem().getQuantity() > 0;
    }

    /**
     * Puts the value chosen for each option of a configurable product on the item.
     */
    @Override
    public void bind2Item(CartItem item) {
        // Insertion order keeps the options in the order the rows show them.
        Map<String, String> mOptions = new LinkedHashMap<>();
        for (OptionModelView mOption : mModelViewList) {
            // Child product rows carry no values and are skipped, so a grouped product sets an
            // empty map.
            if (mOption.values != null) {
                // Rows with values come only from the Choice constructor, so the cast holds; the
                // value is null when the choice listed none.
                mOptions.put(((ProductOption.Choice) mOption.getModel()).getCode(), mOption.value);
            }
        }
        item.setOptions(mOptions);
    }

    /**
     * The quantity dialog writes into the item while it covers this panel, so the quantity is
     * shown again when the panel's window gets the focus back.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // getItem is null until the first bindItem, so the quantity is refreshed only after that.
        if (hasWindowFocus && getItem() != null) {
            showQuantity();
        }
    }

    private void showQuantity() {
        mBinding.btnQty.setText(ConfigUtil.formatQuantity(getItem().getQuantity()));
    }

    private void bindOptions(Product mProduct) {
        mModelViewList = new ArrayList<>();
        // A grouped list takes precedence; choices are used only when options exist without one,
        // and a product without options gets no rows.
        if (mProduct.getHasOptions() && mProduct.getProductOption() != null
                && mProduct.getProductOption().getGroupedOptions() != null) {
            for (Product mOption : mProduct.getProductOption().getGroupedOptions()) {
                mModelViewList.add(new OptionModelView(mOption));
            }
        } else if (mProduct.getHasOptions() && mProduct.getProductOption() != null) {
            for (ProductOption.Choice mChoice : mProduct.getProductOption().getChoices()) {
                mModelViewList.add(new OptionModelView(mChoice));
            }
        }
        ExpandableListView mListView = mBinding.exProductOptionList;
        OptionListAdapter mAdapter = new OptionListAdapter();
        // A new adapter on each bind, reading the new mModelViewList.
        mListView.setAdapter(mAdapter);
        // Inside the scroll view the list gets the height of all its rows.
        int mHeight = 0;
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            // Each row is built fresh and measured with no size limit, so it takes its natural
            // height.
            View mRow = mAdapter.getGroupView(i, false, null, mListView);
            mRow.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Each row adds its height plus one divider: three rows of 48 px with a 1 px divider
            // give 147 px. Rows have no children, so expanding a group adds nothing.
            mHeight += mRow.getMeasuredHeight() + mListView.getDividerHeight();
        }
        ViewGroup.LayoutParams mParams = mListView.getLayoutParams();
        mParams.height = mHeight;
        mListView.setLayoutParams(mParams);
    }

    private int dpToPx(int dp) {
        // The result is truncated, so 8 dp at density 1.5 gives 12 px.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /**
     * A child product of a grouped product and the quantity chosen for it.
     */
    public static class OptionModelView extends ModelView {
        public String title;
        public float price;
        /**
         * Starts at 0 and changes only through the row's minus and plus buttons.
         */
        public float quantity;
        /**
         * The step of both buttons; at 0 the quantity never moves.
         */
        public float quantity_increment;
        public boolean is_in_stock;
        public String image;
        // an option of a configurable product instead: its values and the one chosen
        public List<String> values;
        public String value;

        public OptionModelView(Product option) {
            super(option);
            title = option.getName();
            price = option.getFinalPrice();
            quantity_increment = option.getQuantityIncrement();
            is_in_stock = option.isInStock();
            image = option.getImage();
        }

        public OptionModelView(ProductOption.Choice choice) {
            super(choice);
            title = choice.getLabel();
            values = choice.getValues();
            // The first value is preselected; an empty list leaves no value.
            value = values.isEmpty() ? null : values.get(0);
        }
    }

    /**
     * One row per child product, without children: name, price and a minus / quantity / plus
     * stepper that moves by the child's quantity increment.
     */
    private class OptionListAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return mModelViewList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mModelViewList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are positions, hence hasStableIds returns false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final OptionModelView mOption = mModelViewList.get(groupPosition);
            LinearLayout mRow = new LinearLayout(getContext());
            mRow.setOrientation(LinearLayout.HORIZONTAL);
            mRow.setGravity(Gravity.CENTER_VERTICAL);
            int mPadding = dpToPx(8);
            mRow.setPadding(mPadding, 0, mPadding, 0);

            BribedorTextView mTvTitle = newText(mOption.title);
            mRow.addView(mTvTitle, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            // Choice rows end after their value chips, with no price or stepper.
            if (mOption.values != null) {
                for (final String mValue : mOption.values) {
                    BribedorTextView mTvValue = newText(mValue);
                    // The chosen value gets the app color; 0 clears the background of the others.
                    mTvValue.setBackgroundResource(mValue.equals(mOption.value) ? R.color.app_color : 0);
                    mTvValue.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mOption.value = mValue;
                            // Redraws every row so the highlight moves to the new value.
                            notifyDataSetChanged();
                        }
                    });
                    mRow.addView(mTvValue);
                }
                return mRow;
            }
            mRow.addView(newText(ConfigUtil.formatPriceProduct(mOption.price)));

            final BribedorTextView mTvQuantity = newText(ConfigUtil.formatQuantity(mOption.quantity));
            BribedorTextView mBtnMinus = newText("-");
            BribedorTextView mBtnPlus = newText("+");
            mBtnMinus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clamped at zero, so 0.5 minus an increment of 1 gives 0. The text is set
                    // directly, without a full redraw.
                    mOption.quantity = Math.max(0, mOption.quantity - mOption.quantity_increment);
                    mTvQuantity.setText(ConfigUtil.formatQuantity(mOption.quantity));
                }
            });
            mBtnPlus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOption.quantity += mOption.quantity_increment;
                    mTvQuantity.setText(ConfigUtil.formatQuantity(mOption.quantity));
                }
            });
            // An out-of-stock child can only go down, since minus stays enabled.
            mBtnPlus.setEnabled(mOption.is_in_stock);
            mRow.addView(mBtnMinus);
            mRow.addView(mTvQuantity);
            mRow.addView(mBtnPlus);
            return mRow;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Never called, as every group reports zero children.
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        private BribedorTextView newText(String text) {
            BribedorTextView mTextView = new BribedorTextView(getContext());
            mTextView.setText(text);
            // Titles, prices, values and buttons all get the same 8 dp padding on every side.
            int mPadding = dpToPx(8);
            mTextView.setPadding(mPadding, mPadding, mPadding, mPadding);
            return mTextView;
        }
    }
}
