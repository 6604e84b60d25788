package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

/**
 * A key or certificate file read from or written to the terminal, by its file name.
 */
public class TerminalKey {
    private String mFileName;
    private byte[] mContent;

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public byte[] getContent() {
        return mContent;
    }

    public void setContent(byte[] content) {
        mContent = content;
    }
}
