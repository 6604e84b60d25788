package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

/**
 * A frame from the terminal: NAD, PCB, LEN, LEN bytes of data and the LRC. Bit 0 of the PCB marks
 * a frame that more frames of the same reply follow.
 */
public class ResponsePacket {
    private final byte mNad;
    private final byte mPcb;
    private final byte mLen;
    private final byte[] mData;
    private final byte mLrc;

    public ResponsePacket(byte nad, byte pcb, byte len, byte[] data, byte lrc) {
        mNad = nad;
        mPcb = pcb;
        mLen = len;
        mData = data;
        mLrc = lrc;
    }

    public byte getPcb() {
        return mPcb;
    }

    public byte[] getDataBytes() {
        return mData;
    }

    public ResponseAPDU getData() {
        return new ResponseAPDU(mData);
    }

    /**
     * The whole frame as it came from the terminal.
     */
    public byte[] getCommand() {
        byte[] frame = new byte[mData.length + 4];
        frame[0] = mNad;
        frame[1] = mPcb;
        frame[2] = mLen;
        System.arraycopy(mData, 0, frame, 3, mData.length);
        frame[frame.length - 1] = mLrc;
        return frame;
    }
}
