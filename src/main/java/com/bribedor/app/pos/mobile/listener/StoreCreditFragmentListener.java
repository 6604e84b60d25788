/*
 * Keeps the store-credit amount field within the available maximum. A text watcher clamps larger
 * entries and shows an error, and a check box fills the field with the maximum.
 */
package com.bribedor.app.pos.mobile.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CompoundButton;

import com.bribedor.app.lib.listener.AbstractListener;
import com.bribedor.app.lib.model.plugins.StoreCredit;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.util.ConfigUtil;
import com.bribedor.app.view.EditTextFloat;

public class StoreCreditFragmentListener extends AbstractListener {
    public TextWatcher getOnUseCreditChange(final StoreCredit mStoreCredit, final EditTextFloat mEdtUseCredit) {
        TextWatcher onUseCreditChange = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The entered value is read as a float and compared with the maximum amount. The
                // error is cleared on each change, so it stays only after a clamp.
                float mValue = mEdtUseCredit.getValueFloat();
                float mMaxPoints = mStoreCredit.getMaxAmount();
                mEdtUseCredit.setError(null);
                // For example, with a maximum of 25.5, entering 30 rewrites the field with
                // formatNumber(25.5), and the message uses formatPrice, so the field and the error
                // text can format the same amount differently.
                if (mValue > mMaxPoints) {
                    mEdtUseCredit.setText(ConfigUtil.formatNumber(mMaxPoints));
                    String mMessage = mContext.getString(R.string.err_store_credit, ConfigUtil.formatPrice(mMaxPoints));
                    mEdtUseCredit.setError(mMessage);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };


        return onUseCreditChange;
    }

    public CompoundButton.OnCheckedChangeListener getOnCheckMaxPoints(final StoreCredit mStoreCredit, final EditTextFloat mEdtUseCredit) {
        CompoundButton.OnCheckedChangeListener onCheckMaxPoints = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                // Only checking fills the maximum; unchecking keeps whatever amount is entered.
                if (isCheck) {
                    float mMaxPoints = mStoreCredit.getMaxAmount();
                    mEdtUseCredit.setText(ConfigUtil.formatNumber(mMaxPoints));
                }
            }
        };
        return onCheckMaxPoints;
    }
}
