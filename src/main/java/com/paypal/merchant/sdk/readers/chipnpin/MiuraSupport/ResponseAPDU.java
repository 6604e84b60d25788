package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

import java.util.Arrays;

/**
 * A reply APDU: the data, then the status bytes SW1 and SW2 (90 00 for success).
 */
public class ResponseAPDU {
    private final byte[] mApdu;

    public ResponseAPDU(byte[] apdu) {
        mApdu = apdu;
    }

    public byte[] getData() {
        return Arrays.copyOf(mApdu, mApdu.length - 2);
    }

    public int getSW1() {
        return mApdu[mApdu.length - 2] & 0xFF;
    }

    public int getSW2() {
        return mApdu[mApdu.length - 1] & 0xFF;
    }

    public int getSW() {
        return (getSW1() << 8) | getSW2();
    }
}
