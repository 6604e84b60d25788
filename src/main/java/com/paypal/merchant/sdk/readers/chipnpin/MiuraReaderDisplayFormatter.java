package com.paypal.merchant.sdk.readers.chipnpin;

/**
 * Lays out text for the display of a Miura reader model.
 */
public interface MiuraReaderDisplayFormatter {

    enum TextAlignment {
        LEFT,
        RIGHT
    }

    String applyPadding(String textToDisplay, boolean showLogos);

    String getFormattedText(String textToDisplay, TextAlignment alignment);
}
