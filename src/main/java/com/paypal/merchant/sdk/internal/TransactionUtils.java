/*
 * Decides whether a refund should be treated as an EMV refund: true only when the record's card
 * data came from one of five MIURA data source types and the card reader manager reports the
 * chip-and-pin reader as active.
 */
package com.paypal.merchant.sdk.internal;

import com.paypal.merchant.sdk.CardReaderListener;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.domain.TransactionRecord;

public class TransactionUtils {
    /**
     * A record with no secure credit card returns false without consulting the reader manager.
     */
    public static boolean isEmvRefund(TransactionRecord transaction) {
        boolean emvRefund = false;
        if(transaction.getSecureCreditCard() != null) {
            SecureCreditCard.DataSourceType dataSourceType = transaction.getSecureCreditCard().getDataSourceType();

            boolean isTransactionEmv = false;

            if (dataSourceType.equals(SecureCreditCard.DataSourceType.MIURA_FB_SWIPE)
                    || dataSourceType.equals(SecureCreditCard.DataSourceType.MIURA_SWIPE)
                    || dataSourceType.equals(SecureCreditCard.DataSourceType.MIURA_CHIP)
                    || dataSourceType.equals(SecureCreditCard.DataSourceType.MIURA_CONTACTLESS_MSD)
                    || dataSourceType.equals(SecureCreditCard.DataSourceType.MIURA_CONTACTLESS_CHIP)) {
                isTransactionEmv = true;
            }


            // Both checks must hold, so a MIURA_CHIP card with any other active reader type still
            // yields false.
            CardReaderListener.ReaderTypes activeReaderType =  CardReaderManagerImpl.getInstance().getActiveReaderType();
            boolean isEmvReaderInUse = false;

            if (activeReaderType.equals(CardReaderListener.ReaderTypes.ChipAndPinReader)) {
               isEmvReaderInUse = true;
            }

            if (isEmvReaderInUse && isTransactionEmv) {
                emvRefund = true;
            }
        }
        return emvRefund;
    }
}
