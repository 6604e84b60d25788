package com.paypal.merchant.sdk.domain.shopping;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A gratuity: a fixed AMOUNT, or a PERCENT of the invoice subtotal given as a whole percent (15
 * means 15%).
 */
public class Tip implements java.io.Serializable {

    private final Type mType;
    private final BigDecimal mValue;

    public Tip(Type type, BigDecimal value) {
        mType = type;
        mValue = value;
    }

    /**
     * Equal when the types match and the values are numerically equal, so 5.0 equals 5.00.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Tip)) return false;
        Tip that = (Tip) o;
        return mType == that.mType && (mValue == null ? that.mValue == null
                : that.mValue != null && mValue.compareTo(that.mValue) == 0);
    }

    @Override
    public int hashCode() {
        int result = mType != null ? mType.hashCode() : 0;
        return 31 * result + (mValue != null ? mValue.stripTrailingZeros().hashCode() : 0);
    }

    public enum Type {
        AMOUNT,
        PERCENT
    }

    public static class Tools {

        /**
         * The tip amount for a subtotal, rounded half up to the given fraction digits. 15 percent
         * of 33.33 is 4.9995, which becomes 5.00.
         */
        public static BigDecimal calculateTipAmount(Tip tip, BigDecimal subTotal, int maxDecimalDigits) {
            BigDecimal amount = tip.mValue;
            if (tip.mType == Type.PERCENT) {
                amount = subTotal.multiply(amount).movePointLeft(2);
            }
            return amount.setScale(maxDecimalDigits, RoundingMode.HALF_UP);
        }
    }
}
