/*
 * Keeps the reward-points entry field within the customer's maximum. A text watcher clamps typed
 * values to that maximum and shows an error, and a check box fills the field with the maximum.
 */
package com.bribedor.app.pos.mobile.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CompoundButton;

import com.bribedor.app.lib.listener.AbstractListener;
import com.bribedor.app.lib.model.plugins.RewardPoint;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.util.ConfigUtil;
import com.bribedor.app.view.EditTextQuantity;

public class RewardPointFragmentListener extends AbstractListener {
    public TextWatcher getOnUsePointChange(final RewardPoint mRewardPoint, final EditTextQuantity mEdtUsePoint) {
        TextWatcher onUsePointChange = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The integer read from the field is compared as a float against the maximum. The
                // error is cleared on every change, so it shows only while a clamp has just
                // happened.
                float mValue = mEdtUsePoint.getValueInteger();
                float mMaxPoints = mRewardPoint.getMaxPoints();
                mEdtUsePoint.setError(null);
                // For example, with a maximum of 500, typing 650 resets the text to the formatted
                // 500 and shows the message with 500. If this watcher is on the same field,
                // setText re-enters it; the inner pass sees 500, which is not above the maximum,
                // so it stops, and the outer pass then sets the error.
                if (mValue > mMaxPoints) {
                    mEdtUsePoint.setText(ConfigUtil.formatQuantity(mMaxPoints));
                    String mMessage = mContext.getString(R.string.err_reward_point, ConfigUtil.formatQuantity(mMaxPoints));
                    mEdtUsePoint.setError(mMessage);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

        };

        return onUsePointChange;
    }

    public CompoundButton.OnCheckedChangeListener getOnCheckMaxPoints(final RewardPoint mRewardPoint, final EditTextQuantity mEdtUsePoint) {

        CompoundButton.OnCheckedChangeListener onCheckMaxPoints = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                // Unchecking leaves the current value in the field.
                if (isCheck) {
                    float mMaxPoints = mRewardPoint.getMaxPoints();
                    mEdtUsePoint.setText(ConfigUtil.formatQuantity(mMaxPoints));
                }
            }
        };
        return onCheckMaxPoints;
    }
}
