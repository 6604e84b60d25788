/*
 * Describes a reader's hardware as nested read-only views: display and keypad backlight, display
 * resolution, supported swipe tracks, contactless and chip-and-PIN support, plus beeper and
 * printer flags.
 */
package com.paypal.merchant.sdk.domain;

/**
 * What a card reader can do: display, keypad, payment types, beeper and printer.
 */
public interface CardReaderCapabilities {

    CardReaderLED getDisplayInformation();

    CardReaderKeyPad getKeyPadInformation();

    SupportedPaymentTypes getPaymentCapabilities();

    boolean isBeeperPresent();

    boolean hasBuiltInPrinter();

    interface CardReaderKeyPad {
        boolean isBackLightPresent();
    }

    interface CardReaderLED {
        boolean isBackLightPresent();

        Size getResolutionDimensions();

        /**
         * Display resolution in pixels.
         */
        class Size {
            /**
             * Public mutable floats with no constructor, so both read 0 until written.
             */
            public float width;
            public float height;
        }
    }

    interface SupportedMagstripeTracks {
        boolean isTrack1Supported();

        boolean isTrack2Supported();

        boolean isTrack3Supported();
    }

    interface SupportedPaymentTypes {
        boolean hasSwipeSupport();

        boolean hasContactlessSupport();

        boolean hasChipAndPinEMVSupport();

        SupportedMagstripeTracks getSupportedMagstripeTracks();
    }
}
