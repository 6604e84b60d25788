package com.paypal.merchant.sdk.internal.compatibility;

/**
 * Object which keeps track of which external types of card readers are supported for that current
 * device
 *
 */
public class SwiperCompatibility {

    /* Flags which keeps track of which types of card readers are compatible for the current device. */
    private boolean mIsMagtekSupported = false;
    /**
     * The current flags describe the most recently applied list. The was* flags hold the values
     * stored before it, and they change only through their setters.
     */
    private boolean mIsRoamG3XSupported = false;
    private boolean mIsRoamG4XSupported = false;
    private boolean mIsDeviceFoundInList = false;

    //Values used to keep track of the previous state of the supported phone json list
    private boolean mWasMagtekSupported = false;
    private boolean mWasG3XSupported = false;
    private boolean mWasG4XSupported = false;
    private boolean mWasDeviceFoundInList = false;

    /**
     * SwiperCompatibility Constructor
     *
     * @param isDeviceFoundInList Flag representing if the device was found in the supported
     *                            device list
     */
    public SwiperCompatibility(boolean isDeviceFoundInList) {
        // This form leaves all three reader flags false and sets only the found-in-list flag.
        mIsDeviceFoundInList = isDeviceFoundInList;
    }

    public SwiperCompatibility(boolean isMagtekSupported,
                               boolean isRoamG3XSupported,
                               boolean isRoamG4XSupported,
                               boolean isDeviceFound) {

        mIsMagtekSupported = isMagtekSupported;
        mIsRoamG3XSupported = isRoamG3XSupported;
        mIsRoamG4XSupported = isRoamG4XSupported;
        mIsDeviceFoundInList = isDeviceFound;
    }

    /*
     * Copy constructor taking in a SwiperCompatibility object and returns a copy of the
     * object.
     *
     * @param swiperCompatibility The object that we want to copy
     */
    public SwiperCompatibility(SwiperCompatibility swiperCompatibility) {

        // Only the four current flags are copied. The four was* flags start false in the copy.
        this(swiperCompatibility.isMagtekSupported(),
            swiperCompatibility.isRoamG3XSupported(),
            swiperCompatibility.isRoamG4XSupported(),
            swiperCompatibility.isDeviceFoundInList());
    }

    /**
     * Returns flag which denotes if Magtek is supported for the current device
     *
     * @return True if Magtek was supported, False otherwise
     */
    public boolean isMagtekSupported() {
        return mIsMagtekSupported;
    }

    /**
     * Returns flag which denotes if RoamG3X is supported for the current device
     *
     * @return True if RoamG3X was supported, False otherwise
     */
    public boolean isRoamG3XSupported() {
        return mIsRoamG3XSupported;
    }

    /**
     * Returns flag which denotes if RoamG4X is supported for the current device
     *
     * @return True if RoamG4X was supported, False otherwise
     */
    public boolean isRoamG4XSupported() {
        return mIsRoamG4XSupported;
    }

    /**
     * Returns flag representing if the device was found in the supported device list
     * @return True if device found, False otherwise
     */
    public boolean isDeviceFoundInList() {
        return mIsDeviceFoundInList;
    }

    /**
     * Current reader flags can be changed only from this package or from subclasses, while the
     * was* setters are public.
     */
    protected void setMagtekSupported(boolean magtekSupported) {
        mIsMagtekSupported = magtekSupported;
    }

    protected void setRoamG3XSupported(boolean g3xSupported) {
        mIsRoamG3XSupported = g3xSupported;
    }

    protected void setRoamG4XSupported(boolean g4xSupported) {
        mIsRoamG4XSupported = g4xSupported;
    }

    /**
     * Keeps track of the previous state of Magtek compatibility
     *
     * @param magtekSupported A flag which denotes if Magtek compatibility was supported previously
     */
    public void setWasMagtekSupported(boolean magtekSupported) {
        mWasMagtekSupported = magtekSupported;
    }

    /**
     * Keeps track of the previous state of Roam G3X compatibility
     *
     * @param g3XSupported A flag which denotes if Roam G3X compatibility was supported previously
     */
    public void setWasG3XSupported(boolean g3XSupported) {
        mWasG3XSupported = g3XSupported;
    }

    /**
     * Keeps track of the previous state of Roam G4X compatibility
     *
     * @param g4XSupported A flag which denotes if Roam G4X compatibility was supported previously
     */
    public void setWasG4XSupported(boolean g4XSupported) {
        mWasG4XSupported = g4XSupported;
    }

    /**
     * @return The previous state of the Magtek supported flag
     */
    public boolean wasMagtekSupported() {
        return mWasMagtekSupported;
    }

    /**
     * @return The previous state of the Roam G3X supported flag
     */
    public boolean wasRoamG3XSupported() {
        return mWasG3XSupported;
    }

    /**
     * @return The previous state of the Roam G4X supported flag
     */
    public boolean wasRoamG4XSupported() {
        return mWasG4XSupported;
    }

    /**
     * @return The previous state of the device found in list flag
     */
    public boolean wasDeviceFoundInList() {
        return mWasDeviceFoundInList;
    }

    /**
     * Keeps track if the device was found in the list
     *
     * @param deviceFound Boolean representing if the device was found in the list
     */
    public void setWasDeviceFoundInList(boolean deviceFound) {
        mWasDeviceFoundInList = deviceFound;
    }

}
