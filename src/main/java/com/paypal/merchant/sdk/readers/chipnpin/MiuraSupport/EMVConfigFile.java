package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

/**
 * An EMV configuration file installed on the terminal, with its version.
 */
public class EMVConfigFile {
    private final String mFileName;
    private final String mFileVersion;

    public EMVConfigFile(String fileName, String fileVersion) {
        mFileName = fileName;
        mFileVersion = fileVersion;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getFileVersion() {
        return mFileVersion;
    }
}
