/*
 * Stores a card reader's capability flags as plain settable values behind the read-only
 * CardReaderCapabilities interface. These cover the display, key pad, payment types, beeper and
 * printer. The class is abstract, so only a subclass can be instantiated. The nested LED, key pad,
 * payment type and magstripe track classes are non-static inner classes, so each must be created
 * from an existing outer instance, as in outer.new CardReaderLEDImpl(). Their objects are then
 * passed to the outer setters. Track support is reached through the payment types object. Boolean
 * flags default to false and object references to null until set.
 */
package com.paypal.merchant.sdk.internal.domain;

import com.paypal.merchant.sdk.domain.CardReaderCapabilities;

/**
 * Payment card reader capabilities.
 * This concrete class describes capabilities of supported card readers.
 */

public abstract class CardReaderCapabilitiesImpl implements CardReaderCapabilities {

    /**
     * Null until setDisplayInformation runs, so getDisplayInformation can return null for a reader
     * never configured.
     */
    private CardReaderCapabilities.CardReaderLED mDisplayInformation;
    private CardReaderCapabilities.CardReaderKeyPad mKeyPadInformation;

    /**
     * Holds swipe, contactless and chip support plus the magstripe tracks; null until
     * setPaymentCapabilities runs.
     */
    private CardReaderCapabilities.SupportedPaymentTypes mPaymentCapabilities;
    private CardReaderCapabilities.SupportedMagstripeTracks mSupportedTracks;

    /**
     * Both default to false, so a reader reports no beeper and no printer unless a setter says
     * otherwise.
     */
    private boolean mIsBeeperPresent;
    private boolean mHasBuiltInPrinter;

    @Override
    public CardReaderCapabilities.CardReaderLED getDisplayInformation() {
        return mDisplayInformation;
    }

    /**
     * Sets the reader's type of LED information.
     */
    public void setDisplayInformation(CardReaderCapabilities.CardReaderLED displayInformation) {
        mDisplayInformation = displayInformation;
    }

    @Override
    public CardReaderCapabilities.CardReaderKeyPad getKeyPadInformation() {
        return mKeyPadInformation;
    }

   /**
     * Sets the reader's type of key pad information.
     */
    public void setKeyPadInformation(CardReaderCapabilities.CardReaderKeyPad keyPadInformation) {
        mKeyPadInformation = keyPadInformation;
    }

    @Override
    public CardReaderCapabilities.SupportedPaymentTypes getPaymentCapabilities() {
        return mPaymentCapabilities;
    }

    /**
     * Sets the reader's payment capabilities.
     */
    public void setPaymentCapabilities(CardReaderCapabilities.SupportedPaymentTypes paymentCapabilities) {
        mPaymentCapabilities = paymentCapabilities;
    }

    @Override
    public boolean isBeeperPresent() {
        return mIsBeeperPresent;
    }

    /**
     * Sets if the reader has a beeper.
     */
    public void setBeeperPresent(boolean isPeeperPresent) {
        mIsBeeperPresent = isPeeperPresent;
    }

    @Override
    public boolean hasBuiltInPrinter() {
        return mHasBuiltInPrinter;
    }

    /**
     * sets if the reader has a built in printer.
     */
    public void setBuiltInPrinter(boolean builtInPrinter) {
        mHasBuiltInPrinter = builtInPrinter;
    }

    /**
     * A concrete class for Magstripe tracks.
     */
    public class SupportedMagstripeTracksImpl implements SupportedMagstripeTracks {

        /**
         * Three independent flags, each false until its setter runs. For example, setting only
         * track 2 reports track 1 and track 3 as unsupported.
         */
        private boolean track1Supported;
        private boolean track2Supported;
        private boolean track3Supported;

        @Override
        public boolean isTrack1Supported() {
            return track1Supported;
        }

        public void setTrack1Supported(boolean isSupported) {
            this.track1Supported = isSupported;
        }

        @Override
        public boolean isTrack2Supported() {
            return track2Supported;
        }

        public void setTrack2Supported(boolean isSupported) {
            this.track2Supported = isSupported;
        }

        @Override
        public boolean isTrack3Supported() {
            return track3Supported;
        }

        public void setTrack3Supported(boolean isSupported) {
            this.track3Supported = isSupported;
        }
    }

    /**
     * A Concrete class for Supported payment types.
     */
    public class SupportedPaymentTypesImpl implements SupportedPaymentTypes {

        private boolean mHasSwipeSupport;
        private boolean mHasContactlessSupport;
        private boolean mHasChipAndPinEMVSupport;
        /**
         * Callers read track support as getPaymentCapabilities().getSupportedMagstripeTracks(); it
         * is null until setSupportedMagstripeTracks runs.
         */
        private SupportedMagstripeTracks mSupportedTracks;

        @Override
        public boolean hasSwipeSupport() {
            return mHasSwipeSupport;
        }

        /**
         * sets the card reader has magstripe.
         */
        public void setSwipeSupport(boolean swipeSupport) {
            // Swipe support and the track object are set separately, so swipe can be true while
            // the tracks are still null.
            mHasSwipeSupport = swipeSupport;
        }

        @Override
        public boolean hasContactlessSupport() {
            return mHasContactlessSupport;
        }

        /**
         * sets the card reader has contactless.
         */
        public void setContactlessSupport(boolean contactLessSupport) {
            mHasContactlessSupport = contactLessSupport;
        }

        /**
         * sets the card reader has chipAndPIn support.
         */
        public void setChipAndPinEMVSupport(boolean chipAndPinEMVSupport) {
            mHasChipAndPinEMVSupport = chipAndPinEMVSupport;
        }

        @Override
        public boolean hasChipAndPinEMVSupport() {
            return mHasChipAndPinEMVSupport;
        }

        @Override
        public SupportedMagstripeTracks getSupportedMagstripeTracks() {
            return mSupportedTracks;
        }

        /**
         * sets the Supported track formats.
         */
        public void setSupportedMagstripeTracks(SupportedMagstripeTracks magstripeTracks) {
            mSupportedTracks = magstripeTracks;
        }
    }

    /**
     * A concrete class for CardReaderKeyPad.
     */
    public class CardReaderKeyPadImpl implements CardReaderKeyPad {

        /**
         * Separate from the LED backlight flag, so the key pad and display backlights are set
         * independently.
         */
        private boolean mIsBackLightPresent;

        @Override
        public boolean isBackLightPresent() {
            return mIsBackLightPresent;
        }

        /**
         * sets if keypad has backlight.
         */
        public void setBackLightPresent(boolean isBackLightPresent) {
            mIsBackLightPresent = isBackLightPresent;
        }
    }

  /**
     * A concrete class for CardReaderLED information.
     */
    public class CardReaderLEDImpl implements CardReaderLED {

        private boolean mIsBackLightPresent;
        /**
         * Null until setResolutionDimensions runs, so a display with no size set returns null
         * rather than a zero size.
         */
        private CardReaderCapabilities.CardReaderLED.Size mResolutionDimension;

        @Override
        public boolean isBackLightPresent() {
            return mIsBackLightPresent;
        }

        /**
         * sets if LED has backlight.
         */
        public void setBackLightPresent(boolean isBackLightPresent) {
            mIsBackLightPresent = isBackLightPresent;
        }

        @Override
        public CardReaderCapabilities.CardReaderLED.Size getResolutionDimensions() {
            return mResolutionDimension;
        }

        /**
         * Helper method to set LED resolution.
         */
        public void setResolutionDimensions(CardReaderCapabilities.CardReaderLED.Size resolution) {
            mResolutionDimension = resolution;
        }
    }
}
