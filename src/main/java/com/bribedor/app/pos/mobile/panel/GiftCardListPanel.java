/*
 * Renders gift card rows in a recycler list, filling each row's code and amount fields and wiring
 * its switch, amount field and apply button to handlers supplied by GiftCardFragmentListener. Row
 * views are looked up again on every bind, and the amount watcher is kept in the field's tag so it
 * can be removed when a recycled row is bound to another card. The listener must be set before the
 * first bind.
 */
package com.bribedor.app.pos.mobile.panel;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Switch;

import com.bribedor.app.lib.model.plugins.GiftCard;
import com.bribedor.app.lib.view.AbstractSimpleRecycleView;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.listener.GiftCardFragmentListener;
import com.bribedor.app.util.ConfigUtil;
import com.bribedor.app.util.StringUtil;
import com.bribedor.app.view.EditTextFloat;
import com.bribedor.app.view.BribedorEditText;
import com.bribedor.app.view.BribedorTextView;

import java.util.List;

public class GiftCardListPanel  extends AbstractSimpleRecycleView<GiftCard> {

    /**
     * These hold the views of the row bound most recently, since each bind looks them up again;
     * they do not refer to any other row.
     */
    private BribedorEditText mEdtGiftCardCode;
    private EditTextFloat mEdtGiftCardAmount;
    private Switch mSwMaxPoints;
    private BribedorTextView mBtnApply;

    private GiftCardFragmentListener mGiftCardFragmentListener;

    public GiftCardListPanel(Context context) {
        super(context);
    }

    public GiftCardListPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftCardListPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setGiftCardFragmentListener(GiftCardFragmentListener mGiftCardFragmentListener) {
        this.mGiftCardFragmentListener = mGiftCardFragmentListener;
    }

    @Override
    protected void bindItem(View view, GiftCard item, int position) {
        this.initLayout(view);
        this.initValueLayout(item, position);
    }


    @Override
    protected void onClickItem(View view, GiftCard item, int position) {}

    private void initLayout(View view) {
        mEdtGiftCardCode = (BribedorEditText) view.findViewById(R.id.edt_giftcard_code);
        mEdtGiftCardAmount = (EditTextFloat) view.findViewById(R.id.edt_giftcard_amount);
        mSwMaxPoints = (Switch) view.findViewById(R.id.sw_max_points);
        mBtnApply = (BribedorTextView) view.findViewById(R.id.btn_apply);
    }

    private void initValueLayout(GiftCard mGiftCard, int position) {
        String mGiftCode = mGiftCard.getCouponCode();

        // Only a non-empty code is written to the code field; otherwise the field is cleared.
        if (!StringUtil.isNullOrEmpty(mGiftCode)) {
            mEdtGiftCardCode.setText(mGiftCode);
        } else {
            mEdtGiftCardCode.setText("");
        }

        // A recycled row still carries the watcher attached for its previous card, kept under the
        // field's id as tag key. It is removed first so that writing the new amount does not
        // report a change against the earlier card.
        Object mOldWatcher = mEdtGiftCardAmount.getTag(R.id.edt_giftcard_amount);
        if (mOldWatcher instanceof TextWatcher) {
            mEdtGiftCardAmount.removeTextChangedListener((TextWatcher) mOldWatcher);
        }

        float mAmount = mGiftCard.getAmount();
        // The amount is written before the new watcher is attached, so filling the row does not
        // fire this card's own change handler.
        mEdtGiftCardAmount.setText(ConfigUtil.formatNumber(mAmount));

        // Each handler is built per card and per field, so it acts on the card and views of this
        // row. A null listener here throws.
        mSwMaxPoints.setOnCheckedChangeListener(mGiftCardFragmentListener.getOnCheckMaxPoints(mGiftCard, mEdtGiftCardAmount));
        TextWatcher mAmountWatcher = mGiftCardFragmentListener.getOnUseCreditChange(mGiftCard, mEdtGiftCardAmount);
        mEdtGiftCardAmount.addTextChangedListener(mAmountWatcher);
        // The watcher is kept in the tag so the next bind of this recycled view can find and
        // detach it.
        mEdtGiftCardAmount.setTag(R.id.edt_giftcard_amount, mAmountWatcher);
        mEdtGiftCardAmount.setOnFocusChangeListener(mGiftCardFragmentListener.getOnFocusAmount(mEdtGiftCardAmount));
        mBtnApply.setOnClickListener(mGiftCardFragmentListener.getOnClickApply(mGiftCard, mEdtGiftCardCode, mEdtGiftCardAmount));
    }

    /**
     * Returns the adapter's backing list itself, so changes made by callers affect what the panel
     * shows.
     */
    public List<GiftCard> getListGiftCard() {
        return mList;
    }
}
