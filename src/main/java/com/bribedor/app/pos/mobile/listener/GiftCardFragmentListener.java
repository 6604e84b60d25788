/*
 * Connects the gift-card form widgets to the card model, the controller and the checkout total.
 * Each card row gets its own listeners, built per row, for amount edits, focus, the max-amount
 * checkbox and the apply button. All of them clamp or read the amount against the smaller of the
 * card's max amount and its balance. Apply copies the code and amount into the GiftCard and passes
 * it to the controller. updateGiftCardToList later rebinds the panel and posts a price-update
 * event on the bus. The injected views, panel and controller are used when a listener fires, so
 * their setters must run before the user touches the form.
 */
package com.bribedor.app.pos.mobile.listener;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bribedor.app.lib.listener.AbstractListener;
import com.bribedor.app.lib.model.plugins.GiftCard;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.controller.GiftCardController;
import com.bribedor.app.pos.mobile.event.CheckoutUpdatePriceEvent;
import com.bribedor.app.pos.mobile.manager.BusManager;
import com.bribedor.app.pos.mobile.panel.CustomKeyBoardPanel;
import com.bribedor.app.pos.mobile.panel.GiftCardListPanel;
import com.bribedor.app.util.AnimationView;
import com.bribedor.app.util.ConfigUtil;
import com.bribedor.app.view.EditTextFloat;
import com.bribedor.app.view.BribedorEditText;

import java.util.List;

public class GiftCardFragmentListener extends AbstractListener {
    private GiftCardListPanel mGiftCardListPanel;
    private GiftCardController mGiftCardController;
    private RelativeLayout mRlLoading;
    private ImageView mImAddGiftcard;
    private CustomKeyBoardPanel mCustomKeyBoardPanel;

    /**
     * Also registers this object on the controller, so the controller holds a reference back to
     * this listener.
     */
    public void setGiftCardController(GiftCardController mGiftCardController) {
        this.mGiftCardController = mGiftCardController;
        this.mGiftCardController.setListener(this);
    }

    /**
     * Also registers this object on the panel, giving both sides a reference to each other.
     */
    public void setGiftCardListPanel(GiftCardListPanel mGiftCardListPanel) {
        this.mGiftCardListPanel = mGiftCardListPanel;
        this.mGiftCardListPanel.setGiftCardFragmentListener(this);
    }

    public void setRlLoading(RelativeLayout mRlLoading) {
        this.mRlLoading = mRlLoading;
    }

    public void setImAddGiftcard(ImageView mImAddGiftcard) {
        this.mImAddGiftcard = mImAddGiftcard;
    }

    public void setCustomKeyBoardPanel(CustomKeyBoardPanel mCustomKeyBoardPanel) {
        this.mCustomKeyBoardPanel = mCustomKeyBoardPanel;
    }

    /**
     * Re-checks the amount on every keystroke. The check may call setText, which fires this
     * watcher again. That nested pass stops once the parsed value is no longer above the limit.
     */
    public TextWatcher getOnUseCreditChange(final GiftCard mGiftCard, final EditTextFloat mEdtGiftCardAmount) {
        TextWatcher onUseCreditChange = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkChangeGiftCardAmount(mGiftCard, mEdtGiftCardAmount);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        return onUseCreditChange;
    }

    /**
     * The keyboard panel is pointed at this field on both focus gain and focus loss. Focus gain
     * shows the custom keyboard and hides the add-card icon, and focus loss reverses both.
     */
    public View.OnFocusChangeListener getOnFocusAmount(final EditTextFloat mEdtGiftCardAmount) {
        View.OnFocusChangeListener onFocusAmount = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {
                mCustomKeyBoardPanel.setEditTextFloat(mEdtGiftCardAmount);
                mImAddGiftcard.setVisibility(isFocus ? View.GONE : View.VISIBLE);
                mCustomKeyBoardPanel.setVisibility(isFocus ? View.VISIBLE : View.GONE);
            }
        };
        return onFocusAmount;
    }

    /**
     * Checking the box fills the field with the smaller of max amount and balance, for example max
     * 50 and balance 30 gives 30. Unchecking leaves the current text alone. The setText also
     * triggers the amount watcher.
     */
    public CompoundButton.OnCheckedChangeListener getOnCheckMaxPoints(final GiftCard mGiftCard, final EditTextFloat mEdtGiftCardAmount) {
        CompoundButton.OnCheckedChangeListener onCheckMaxPoints = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                if (isCheck) {
                    float mMaxPoints = mGiftCard.getMaxAmount();
                    float mBalance = mGiftCard.getBalance();
                    if (mMaxPoints > mBalance) {
                        mEdtGiftCardAmount.setText(ConfigUtil.formatNumber(mBalance));
                    } else {
                        mEdtGiftCardAmount.setText(ConfigUtil.formatNumber(mMaxPoints));

                    }
                }
            }
        };
        return onCheckMaxPoints;
    }

    /**
     * The card is only handed to the controller when the code field holds non-blank text. The
     * amount is read as the field currently parses it and is not clamped again here.
     */
    public View.OnClickListener getOnClickApply(final GiftCard mGiftCard, final BribedorEditText mEdtGiftCardCode, final EditTextFloat mEdtGiftCardAmount) {
        View.OnClickListener onClickApply = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validControlValue(mEdtGiftCardCode)) {
                    final String mGiftCode = mEdtGiftCardCode.getText().toString();
                    final float mGiftAmount = mEdtGiftCardAmount.getValueFloat();
                    mGiftCard.setCouponCode(mGiftCode);
                    mGiftCard.setAmount(mGiftAmount);
                    AnimationView.hiddenKeyboard(mEdtGiftCardCode);
                    mGiftCardController.doInputAddGiftCard(mGiftCard);
                }
            }
        };
        return onClickApply;
    }

    /**
     * Appends a fresh card from the controller to the panel's own list object, then rebinds so the
     * new row appears.
     */
    public View.OnClickListener getOnClickAddNewGiftCard() {
        View.OnClickListener onClickAddNewGiftCard = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<GiftCard> mListGiftCard = mGiftCardListPanel.getListGiftCard();
                GiftCard mFirstGiftCard = mGiftCardController.createGiftCard();
                mListGiftCard.add(mFirstGiftCard);
                mGiftCardListPanel.bindList(mListGiftCard);
            }
        };
        return onClickAddNewGiftCard;
    }

    /**
     * The limit is min(maxAmount, balance), for example max 100 and balance 40 gives 40. Typing 55
     * then rewrites the field to 40 and attaches err_store_credit with the formatted price. The
     * error is cleared first, so a valid value removes an earlier message.
     */
    private void checkChangeGiftCardAmount(GiftCard mGiftCard, EditTextFloat mEdtGiftCardAmount) {
        float mValue = mEdtGiftCardAmount.getValueFloat();
        float mMaxPoints = mGiftCard.getMaxAmount();
        float mBalance = mGiftCard.getBalance();
        float mMaxCreditUse = mMaxPoints;
        if (mMaxPoints > mBalance) {
            mMaxCreditUse = mBalance;
        }
        mEdtGiftCardAmount.setError(null);
        if (mValue > mMaxCreditUse) {
            mEdtGiftCardAmount.setText(ConfigUtil.formatNumber(mMaxCreditUse));
            String mMessage = mContext.getString(R.string.err_store_credit, ConfigUtil.formatPrice(mMaxCreditUse));
            mEdtGiftCardAmount.setError(mMessage);
        }
    }

    /**
     * Blank or whitespace-only codes fail. The field gets the required-field error and takes
     * focus.
     */
    private boolean validControlValue(BribedorEditText mEdtGiftCardCode) {
        boolean isValid = true;
        String mGiftCode = mEdtGiftCardCode.getText().toString().trim();
        if (TextUtils.isEmpty(mGiftCode)) {
            mEdtGiftCardCode.setError(mContext.getString(R.string.err_field_required));
            mEdtGiftCardCode.requestFocus();
            isValid = false;
        }
        return isValid;
    }
    /**
     * The card is found through List.indexOf, so matching relies on GiftCard equality. When no
     * match exists the list is left as is, but it is still rebound and the price event is still
     * posted.
     */
    public void updateGiftCardToList(GiftCard mGiftCard) {
        List<GiftCard> mListGiftCard = mGiftCardListPanel.getListGiftCard();
        int indexGiftCard = mListGiftCard.indexOf(mGiftCard);
        if (indexGiftCard != -1) {
            mListGiftCard.set(indexGiftCard, mGiftCard);
        }
        mGiftCardListPanel.bindList(mListGiftCard);
        postEventCheckoutUpdatePrice();
    }

    /**
     * A new event object is posted on each call, so anything subscribed on the bus can recompute
     * the checkout price.
     */
    private void postEventCheckoutUpdatePrice() {
        CheckoutUpdatePriceEvent mCheckoutUpdatePriceEvent = new CheckoutUpdatePriceEvent();
        BusManager.post(mCheckoutUpdatePriceEvent);
    }

    /**
     * Requires setRlLoading to have been called.
     */
    public void showViewLoading(boolean isShow) {
        mRlLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
}
