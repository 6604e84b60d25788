package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

/**
 * Peripherals a Miura terminal lists in its device information, by the name it reports.
 */
public enum DeviceCapability {
    MAG,
    SMARTCARD,
    CONTACTLESS,
    DISPLAY,
    BACKLIGHT,
    KEYBOARD,
    KB_BACKLIGHT,
    PRINTER,
    SOUND,
    UNKNOWN;

    /**
     * UNKNOWN for a name that is none of the others.
     */
    public static DeviceCapability getEnum(String name) {
        for (DeviceCapability capability : values()) {
            if (capability.name().equals(name)) {
                return capability;
            }
        }
        return UNKNOWN;
    }
}
