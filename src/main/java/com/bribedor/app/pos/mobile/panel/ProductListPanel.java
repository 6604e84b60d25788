/*
 * Binds Product models into rows of a recycler list panel. holdItemView creates a
 * RecycleViewProductHolder and calls holdView at once so the view fields exist before setItem uses
 * them. setItem casts the wrapped model to Product. It loads the image with Picasso and shows a
 * round quantity badge when the cart holds some of the product. It writes the name, final price
 * and available quantity. It then shows either the available-quantity row or the out-of-stock
 * label, depending on stock.
 */
package com.bribedor.app.pos.mobile.panel;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bribedor.app.lib.model.catalog.Product;
import com.bribedor.app.lib.panel.AbstractListPanel;
import com.bribedor.app.lib.view.item.ModelView;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.util.ConfigUtil;
import com.bribedor.app.view.BribedorTextView;
import com.squareup.picasso.Picasso;

/**
 * Product List Panel Class
 */
public class ProductListPanel extends AbstractListPanel<Product> {

    public ProductListPanel(Context context) {
        super(context);
    }

    public ProductListPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductListPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initLayout() {
        super.initLayout();
    }

    @Override
    protected RecycleViewItemHolder holdItemView(View view) {
        // Looking up the views right after construction is what lets setItem write into non-null
        // fields.
        RecycleViewItemHolder viewHolder =  new RecycleViewProductHolder(view);
        viewHolder.holdView(view);
        return viewHolder;
    }

    /**
     * RecycleViewProductHolder
     * Hold view
     */
    public class RecycleViewProductHolder extends RecycleViewItemHolder {

        private ImageView mImProduct;
        private ImageView mImProductQtyCart;
        private BribedorTextView mTvProductName;
        private BribedorTextView mTvProductPrice;
        private BribedorTextView mTvProductAvailableQty;
        private BribedorTextView mTvProductQty;
        private LinearLayout mLlAvailableQty;
        private BribedorTextView mTvOutOfStock;

        public RecycleViewProductHolder(View view) {
            super(view);
        }

        @Override
        public void holdView(View view) {
            // The base holder's own view setup runs first, then this holder adds its
            // product-specific lookups.
            super.holdView(view);
            mImProduct = (ImageView) view.findViewById(R.id.im_product);
            mImProductQtyCart = (ImageView) view.findViewById(R.id.im_product_qty_cart);
            mTvProductName = (BribedorTextView) view.findViewById(R.id.tv_product_name);
            mTvProductPrice = (BribedorTextView) view.findViewById(R.id.tv_product_price);
            mTvProductAvailableQty = (BribedorTextView) view.findViewById(R.id.tv_product_available_qty);
            mTvProductQty = (BribedorTextView) view.findViewById(R.id.tv_product_qty);
            mLlAvailableQty = (LinearLayout) view.findViewById(R.id.ll_available_qty);
            mTvOutOfStock = (BribedorTextView) view.findViewById(R.id.tv_out_of_stock);
        }

        @Override
        public void setItem(ModelView item, int position) {
            super.setItem(item, position);

            // set value for holding view
            Product mProduct = (Product) item.getModel();
            // A null model skips all binding, leaving the recycled row's old content. Otherwise
            // Picasso loads the image asynchronously, scaled with centerInside to fit a square of
            // product_image_size on each side.
            if (mProduct != null) {
                //------Set Product Image---------------
                Picasso.with(getContext()).load(mProduct.getImage())
                        .centerInside().resizeDimen(R.dimen.product_image_size, R.dimen.product_image_size)
                        .into(mImProduct);

                //------Set Product Qty in Cart---------------
                float mQty = mProduct.getQtyOnCart();
                // Only a positive cart quantity shows the badge. For example, 2.0 draws a round
                // badge with formatQuantity(2.0) as text on app_color. A quantity of 0 hides the
                // badge, which also clears one left over from a recycled row.
                if (mQty > 0.0f) {
                    mImProductQtyCart.setVisibility(View.VISIBLE);
                    TextDrawable mTextDrawable = TextDrawable.builder()
                            .buildRound(ConfigUtil.formatQuantity(mQty), ContextCompat.getColor(getContext(), R.color.app_color));
                    mImProductQtyCart.setImageDrawable(mTextDrawable);
                } else {
                    mImProductQtyCart.setVisibility(View.GONE);
                }

                //------Set Product Name---------------
                mTvProductName.setText(mProduct.getName());

                //------Set Product Price and Qty---------------
                mTvProductPrice.setText(ConfigUtil.formatPriceProduct(mProduct.getFinalPrice()));
                // The label is the available_qty string resource followed by " :", and the number
                // goes in a separate view.
                String mAvailableQty = getContext().getString(R.string.available_qty) + " :";
                mTvProductAvailableQty.setText(mAvailableQty);
                mTvProductQty.setText(ConfigUtil.formatQuantity(mProduct.getQty()));

                // The two visibility calls are complementary, so exactly one of the
                // available-quantity row and the out-of-stock label shows for every bound product.
                boolean isInStock = mProduct.isInStock();
                mLlAvailableQty.setVisibility(isInStock ? View.VISIBLE : View.GONE);
                mTvOutOfStock.setVisibility(!isInStock ? View.VISIBLE : View.GONE);
            }
        }
    }
}
