/*
 * Builds a card reader's capability profile from a model string and a map of device capability
 * entries, filling in the setters inherited from CardReaderCapabilitiesImpl. The constructor
 * stores both values and then runs loadCardReaderCapabilities, which chooses one path. An M000
 * with a non-empty map, or any M010, has its map parsed. An M000 with a null or empty map gets
 * fixed defaults. Any other model, or a null model, only logs an error. Parsing first gathers
 * flags from every entry, then passes them to helpers that build the display, keypad and
 * payment-type objects, and toString reads the stored results back as True/False lines.
 */
package com.paypal.merchant.sdk.readers.chipnpin;

import com.paypal.merchant.sdk.domain.CardReaderCapabilities;
import com.paypal.merchant.sdk.internal.domain.CardReaderCapabilitiesImpl;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.DeviceCapability;

import java.util.Iterator;
import java.util.Map;

/**
 * This implementation class will populate the supported Miura peripherals by fetching the device info param.
 */
public class MiuraCardReaderCapabilities extends CardReaderCapabilitiesImpl {

    /**
     * Tag value for Logging.
     */
    private static final String LOG_TAG = "PPHSDK+MiuraCardReaderCapabilities";
    /**
     * M010 Miura device model.
     */
    private static final String M010 = "M010";
    /**
     * M000 Miura device model.
     */
    private static final String M000 = "M000";
    /**
     * Default Supported track for M000 device.
     */
    private static final String DEFAULT_M000_SUPPORTED_TRACKS = "1,2,3";
    /**
     * Support for track 1.
     */
    private static final String TRACK_1 = "1";
    /**
     * Support for track 2.
     */
    private static final String TRACK_2 = "2";
    /**
     * Support for track 3.
     */
    private static final String TRACK_3 = "3";
    /**
     * Miura device informatino.
     */
    private Map<DeviceCapability, String> mDeviceInfoMap;
    /**
     * device model.
     */
    private String mModel;
    /**
     * Constructor for creating instance of MiuraCardReaderCapabilities.
     * @param model            - model
     * @param capability   - capability
     */
    public MiuraCardReaderCapabilities(String model, Map<DeviceCapability, String> capability) {
        // Both fields are assigned before loading because every load path reads them.
        mModel = model;
        mDeviceInfoMap = capability;
        loadCardReaderCapabilities();
    }

    /**
     * API to load all Miura peripheral capabilities.
     */
    public void loadCardReaderCapabilities() {
        if (mModel != null) {
            if (mModel.equals(M000)) {
                if (mDeviceInfoMap != null && mDeviceInfoMap.size() > 0) {
                    loadReaderCapabilities();
                } else {
                    loadDefaultM000ReaderCapabilities();
                }

            } else if (mModel.equals(M010)) {
                    // An M010 always goes through map parsing and never falls back to the M000
                    // defaults.
                    loadReaderCapabilities();

            } else {
                // For an unrecognised model no capability setter is called here, so whatever the
                // superclass holds stays as it was.
                Logging.e(LOG_TAG, "loadCardReaderCapabilities was called without a valid mModel.");
            }

        } else {
            Logging.e(LOG_TAG, "loadCardReaderCapabilities was called with model as null string");
        }

    }

    /**
     * Makes one pass over the map, recording features in local flags so that each component object
     * is built once, after the loop, from the combined entries. A feature is enabled by the
     * presence of its key; only the MAG value (a track list) and the DISPLAY value (a resolution)
     * are read. Printer and sound need no other input, so they go straight to the inherited
     * setters inside the loop.
     */
    private void loadReaderCapabilities() {
        boolean isMagstripeEnabled = false;
        boolean isSmartCardEnabled = false;
        boolean isContactlessEnabled = false;
        boolean isKeyPadPresent = false;
        boolean isDisplayLightPresent = false;
        boolean isKeyPadLightPresent = false;
        String magDeviceCapabilitiesValue = "";
        String displayCapabilitiesValue = "";
        String value;

        Iterator iter = mDeviceInfoMap.keySet().iterator();
        while (iter.hasNext()) {
            // Keys come back from the raw Iterator as Object and are cast back to DeviceCapability
            // for the switch.
            DeviceCapability key = (DeviceCapability) iter.next();
            value = mDeviceInfoMap.get(key);
            switch (key) {
                case MAG:
                    isMagstripeEnabled = true;
                    // An empty MAG value keeps the empty default, which later produces a null
                    // track object while swipe stays enabled.
                    if (StringUtil.isNotEmpty(value)) {
                        magDeviceCapabilitiesValue = value;
                    }
                    break;
                case SMARTCARD:
                    isSmartCardEnabled = true;
                    break;
                case CONTACTLESS:
                    isContactlessEnabled = true;
                    break;
                case DISPLAY:
                    // A DISPLAY key with an empty value leaves the resolution empty, so no display
                    // object is created.
                    if (StringUtil.isNotEmpty(value)) {
                        displayCapabilitiesValue = value;
                    }
                    break;
                case KB_BACKLIGHT:
                    isKeyPadLightPresent = true;
                    break;
                case KEYBOARD:
                    isKeyPadPresent = true;
                    break;
                case PRINTER:
                    setBuiltInPrinter(true);
                    break;
                case BACKLIGHT:
                    isDisplayLightPresent = true;
                    break;
                case SOUND:
                    setBeeperPresent(true);
                    break;
                default:
                    break;
            }

        }
        // These calls run unconditionally, and each helper decides for itself whether to set
        // anything. Payment capabilities are always replaced, with every flag false when no
        // payment keys were present.
        addDisplayCapabilities(isDisplayLightPresent, displayCapabilitiesValue);
        addSupportPaymentTypeCapabilities(isContactlessEnabled,
                isSmartCardEnabled,
                isMagstripeEnabled,
                magDeviceCapabilitiesValue);
        addKeyPadCapabilities(isKeyPadPresent, isKeyPadLightPresent);

    }

    private void loadDefaultM000ReaderCapabilities() {
        // M000 defaults without device info: swipe and chip support, no contactless, tracks 1 to
        // 3, and a keypad without backlight. No display, printer or beeper is set.
        addSupportPaymentTypeCapabilities(false, true, true, DEFAULT_M000_SUPPORTED_TRACKS);
        addKeyPadCapabilities(true, false);
    }
    private void addDisplayCapabilities(boolean isBackLightPresent, String displayCapabilitiesValue) {
        if (StringUtil.isNotEmpty(displayCapabilitiesValue)) {
             // Display resolution is given as "<width>x<height>"
             final String[] resolutionDimensions = displayCapabilitiesValue.split("x");
             // For a value of "128x64" the split gives "128" and "64", which become width 128.0
             // and height 64.0.
             CardReaderCapabilities.CardReaderLED.Size size = new CardReaderCapabilities.CardReaderLED.Size();
             size.width = Float.valueOf(resolutionDimensions[0]);
             size.height = Float.valueOf(resolutionDimensions[1]);
             CardReaderCapabilitiesImpl.CardReaderLEDImpl cardReaderDisplay = new CardReaderCapabilitiesImpl.CardReaderLEDImpl();
             cardReaderDisplay.setResolutionDimensions(size);
             cardReaderDisplay.setBackLightPresent(isBackLightPresent);
             setDisplayInformation(cardReaderDisplay);

        }
    }
    private void addKeyPadCapabilities(boolean isKeyPadPresent, boolean isBackLightPresent) {
        // A KB_BACKLIGHT entry without a KEYBOARD entry is dropped, because the backlight flag
        // only applies to a keypad object that gets created.
        if (isKeyPadPresent) {
            CardReaderCapabilitiesImpl.CardReaderKeyPadImpl keyPad = new CardReaderCapabilitiesImpl.CardReaderKeyPadImpl();
            keyPad.setBackLightPresent(isBackLightPresent);
            setKeyPadInformation(keyPad);

        }
    }
    private void addSupportPaymentTypeCapabilities(boolean isContactlessEnabled,
                                                   boolean isSmartCardEnabled,
                                                   boolean isMagstripeEnabled,
                                                   String magDeviceCapabilitiesValue) {

        // A new object is built on every call and replaces any earlier payment capabilities via
        // setPaymentCapabilities.
        CardReaderCapabilitiesImpl.SupportedPaymentTypesImpl paymentType =
                new CardReaderCapabilitiesImpl.SupportedPaymentTypesImpl();
        paymentType.setSwipeSupport(isMagstripeEnabled);
        paymentType.setChipAndPinEMVSupport(isSmartCardEnabled);
        paymentType.setContactlessSupport(isContactlessEnabled);
        paymentType.setSupportedMagstripeTracks(getSupportedMagstripeTracksCapabilities(magDeviceCapabilitiesValue));
        setPaymentCapabilities(paymentType);
    }
    private com.paypal.merchant.sdk.domain.CardReaderCapabilities.SupportedMagstripeTracks getSupportedMagstripeTracksCapabilities(
            final String magDeviceCapabilities) {
        CardReaderCapabilitiesImpl.SupportedMagstripeTracksImpl supportedMagTracks = null;

        // Returns null when the value is empty, which is why toString checks the track object for
        // null before reading it.
        if (StringUtil.isNotEmpty(magDeviceCapabilities)) {
            supportedMagTracks = new CardReaderCapabilitiesImpl.SupportedMagstripeTracksImpl();
            String[] tracks = magDeviceCapabilities.split(",");

            // Tokens are compared without trimming. For example, "1,2,3" enables all three tracks,
            // but "2, 3" enables only track 2 because " 3" matches nothing. Unknown tokens are
            // ignored and repeated tokens are harmless.
            for (String track : tracks) {
                if (track.equalsIgnoreCase(TRACK_1)) {
                    supportedMagTracks.setTrack1Supported(true);
                } else if (track.equalsIgnoreCase(TRACK_2)) {
                    supportedMagTracks.setTrack2Supported(true);
                } else if (track.equalsIgnoreCase(TRACK_3)) {
                    supportedMagTracks.setTrack3Supported(true);
                }
            }

        }

        return supportedMagTracks;
    }

    /**
     * Returns a description of the device features.
     */
    @Override
    public String toString() {
        StringBuilder capabilitiesString = new StringBuilder("Miura Card Reader Capabilities:");

        // Display and keypad are reported by whether their objects exist, while the other lines
        // report stored booleans. Each track line checks for a null track object first, since no
        // MAG value leaves it null.
        capabilitiesString.append("\n")
                .append("Display:") //DPAD
                .append(isNotNull(getDisplayInformation()))
                .append("\n")
                .append("KeyPad:") //SPAD
                .append(isNotNull(getKeyPadInformation()))
                .append("\n")
                .append("Printer:")
                .append(isTrue(hasBuiltInPrinter()))
                .append("\n")
                .append("AudioBeeper:")
                .append(isTrue(isBeeperPresent()))
                .append("\n")
                .append("Contactless:")
                .append(isTrue(getPaymentCapabilities().hasContactlessSupport()))
                .append("\n")
                .append("Swipe:")
                .append(isTrue(getPaymentCapabilities().hasSwipeSupport()))
                .append("\n")
                .append("EMV:")
                .append(isTrue(getPaymentCapabilities().hasChipAndPinEMVSupport()))
                .append("\n")
                .append("Supports Track 1:")
                .append(isTrue(getPaymentCapabilities().getSupportedMagstripeTracks() != null
                        && getPaymentCapabilities().getSupportedMagstripeTracks().isTrack1Supported()))
                .append("\n")
                .append("Supports Track 2:")
                .append(isTrue(getPaymentCapabilities().getSupportedMagstripeTracks() != null
                        && getPaymentCapabilities().getSupportedMagstripeTracks().isTrack2Supported()))
                .append("\n")
                .append("Supports Track 3:")
                .append(isTrue(getPaymentCapabilities().getSupportedMagstripeTracks() != null
                        && getPaymentCapabilities().getSupportedMagstripeTracks().isTrack3Supported()));


        return capabilitiesString.toString();
    }

    /**
     * Turns object presence into the same True/False wording used by isTrue, so every line of
     * toString reads alike.
     */
    private String isNotNull(Object object) {
        return  object != null ? "True" : "False";
    }

    private String isTrue(boolean booleanType) {
        return booleanType ? "True" :"False";
    }
}
