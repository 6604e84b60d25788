package com.paypal.merchant.sdk;

import com.paypal.merchant.sdk.CardReaderListener.ReaderConnectionTypes;
import com.paypal.merchant.sdk.CardReaderListener.ReaderTypes;

import java.util.List;

/**
 * Hears card readers being connected, disconnected, switched and updated.
 */
public interface CardReaderConnectionListener {

    void onPaymentReaderConnected(ReaderTypes readerType, ReaderConnectionTypes connectionType);

    void onPaymentReaderDisconnected(ReaderTypes readerType);

    /**
     * @param isUpdateOptional true when the update is only recommended, false when it is required
     */
    void onConnectedReaderNeedsSoftwareUpdate(boolean isUpdateOptional);

    void onConnectedReaderSoftwareUpdateComplete();

    void onMultipleCardReadersConnected(List<ReaderTypes> connectedReaders);

    void onActiveReaderChanged(ReaderTypes readerType);
}
