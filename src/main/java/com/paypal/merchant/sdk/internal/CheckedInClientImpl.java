/*
 * Holds one check-in record. The private constructor forces creation through createNewInstance,
 * which fills status, id and creation date. The name, photo URL and tip stay null until their
 * setters run.
 */
package com.paypal.merchant.sdk.internal;

import com.paypal.merchant.sdk.domain.CheckedInClient;
import com.paypal.merchant.sdk.domain.shopping.Tip;

/**
 * A customer checked in at the merchant's location, as the check-ins service reports it.
 */
public class CheckedInClientImpl implements CheckedInClient {
    private String mStatus;
    private String mCheckInId;
    private String mCreateDate;
    private String mClientsName;
    private String mPhotoUrl;
    private Tip mTip;

    private CheckedInClientImpl() {
    }

    public static CheckedInClientImpl createNewInstance(String status, String checkInId, String createDate) {
        CheckedInClientImpl client = new CheckedInClientImpl();
        client.mStatus = status;
        client.mCheckInId = checkInId;
        client.mCreateDate = createDate;
        return client;
    }

    @Override
    public CheckedInClient copy() {
        // Rebuilds the record through the factory, then copies the other fields. The Tip object is
        // shared, not duplicated; its fields are final, so neither copy can change it.
        CheckedInClientImpl copy = createNewInstance(mStatus, mCheckInId, mCreateDate);
        copy.mClientsName = mClientsName;
        copy.mPhotoUrl = mPhotoUrl;
        copy.mTip = mTip;
        return copy;
    }

    @Override
    public String getCheckInId() {
        return mCheckInId;
    }

    public void setClientsName(String clientsName) {
        mClientsName = clientsName;
    }

    public void setPhotoUrl(String photoUrl) {
        mPhotoUrl = photoUrl;
    }

    /**
     * The tip the customer chose when checking in.
     */
    public void setTip(Tip tip) {
        mTip = tip;
    }
}
