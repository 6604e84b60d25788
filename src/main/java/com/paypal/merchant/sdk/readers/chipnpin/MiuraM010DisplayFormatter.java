package com.paypal.merchant.sdk.readers.chipnpin;

import com.paypal.merchant.sdk.internal.util.Logging;

/**
 * Responsible for formatting text to be displayed on Miura M010 LED.
 * <p/>
 * At most 21 characters are displayed on a single line; longer lines are left out.
 */
public class MiuraM010DisplayFormatter implements MiuraReaderDisplayFormatter {

    /**
     * Tag value for Logging.
     */
    private static final String LOG_TAG = "PPHSDK+MiuraM10DisplayFormatter";
    /**
     * Static instance to allow only 1 instance per App lifecycle.
     */
    private static MiuraM010DisplayFormatter sInstance;
    /**
     * Working buffer for the calls below; each call creates it fresh and sets it back to null
     * before returning.
     */
    private StringBuilder mFormattedText;

    /**
     * Private constructor for this singleton creating instance of MiuraM010DisplayFormatter
     */
    private MiuraM010DisplayFormatter() {
    }

    /**
     * Returns the instance of MiuraReaderDisplayFormatter.
     * @return the instance of MiuraM010DisplayFormatter
     */
    public static MiuraM010DisplayFormatter getInstance() {
        if (sInstance == null) {
            sInstance = new MiuraM010DisplayFormatter();
        }

        return sInstance;
    }

    /**
     * Adds one blank line above the text when it has fewer than 3 lines with logos, or fewer than
     * 4 without; the text itself is appended unchanged.
     */
    @Override
    public String applyPadding(String textToDisplay, boolean showLogos) {
        Logging.d(LOG_TAG, "Applying padding to string : " + textToDisplay);

        // Begin with a fresh String.
        mFormattedText = new StringBuilder();

        // split drops trailing empty strings, so "A\nB\n" counts as 2 lines.
        String[] textLines = textToDisplay.split("\n");

        // Apply the padding.
        applyPaddingOnTop(textLines.length, showLogos);

        mFormattedText.append(textToDisplay);

        String readyToDisplayText = mFormattedText.toString();

        // Reset the string.
        clearCurrentFormattedText();

        Logging.d(LOG_TAG, "Formatted String : " + readyToDisplayText);

        return readyToDisplayText;
    }

    @Override
    public String getFormattedText(String textToDisplay,
                                          MiuraReaderDisplayFormatter.TextAlignment alignment) {

        Logging.d(LOG_TAG, "String to format : " + textToDisplay + " \n with alignment : " + alignment);

        // Go through each line of the string
        // Begin with a fresh String.
        mFormattedText = new StringBuilder();

        // A new line exists in the string. Process the string on a line by line basis.
        String[] textLines = textToDisplay.split("\n");

        // An empty input still yields one empty line, which is padded out to spaces.
        for (String singleLine : textLines) {

            int numOfCharsInLine = singleLine.length();

            // Ensure the string does not exceed the maximum displayable character size.
            if (numOfCharsInLine <= 21) {

                // Each line fills 21 columns including its trailing newline, so the padding uses
                // one less than this remainder. Lines over 21 characters are dropped without
                // notice.
                int remainingChars = 21 - numOfCharsInLine;

                applyFormatting(singleLine, remainingChars, alignment);
            }
        }

        String readyToDisplayText = mFormattedText.toString();

        // Drops the newline added after the last line, so the result never ends in one.
        readyToDisplayText = removeLastNewLineCharacter(readyToDisplayText);

        // Reset the string.
        clearCurrentFormattedText();

        Logging.d(LOG_TAG, "Formatted String : " + readyToDisplayText);

        return readyToDisplayText;
    }

    public String removeLastNewLineCharacter(final String input) {

        String formatted = input;

        // When removing extra character at the end of string, protect against empty string.
        if (input.length() > 0 && input.charAt(input.length() - 1)=='\n') {
            formatted = input.substring(0, input.length()-1);
        }

        return formatted;
    }

    private void applyPaddingOnTop(int numberOfLinesInText, boolean showLogos) {

        if (showLogos) {

            // Check if a padding is required
            if (numberOfLinesInText < 3) {
                // Put one blank line at the top.
                mFormattedText.append("\n");
            }

        } else {
            if (numberOfLinesInText < 4) {
                // Put one blank line at the top.
                mFormattedText.append("\n");
            }
        }
    }

    private void applyFormatting(String text, int remainingChars, MiuraReaderDisplayFormatter.TextAlignment alignment) {

        switch (alignment) {

            case LEFT:
                alignLeft(text, remainingChars);
                break;
            case RIGHT:
                alignRight(text, remainingChars);
                break;
            // Any alignment other than LEFT or RIGHT is centred.
            default:
                alignCenter(text, remainingChars);
        }
    }

    private void alignLeft(String text, int remainingChars) {
        if (remainingChars > 0) {
            // A 15-character line leaves 6, giving 5 spaces of padding plus the newline: 21
            // characters in all.
            int rightPadding = remainingChars - 1;
            mFormattedText.append(text + addSpacesOnRight(rightPadding));
        } else {
            mFormattedText.append(text);
        }

        mFormattedText.append("\n");
    }

    private void alignRight(String text, int remainingChars) {
        if (remainingChars > 0) {
            int leftPadding = remainingChars - 1;
            mFormattedText.append(addSpacesOnLeft(leftPadding) + text );
        } else {
            mFormattedText.append(text);
        }

        mFormattedText.append("\n");
    }

    private void alignCenter(String text, int remainingChars) {
        // The remaining number of characters is split in half between the left and right padding
        // to align the text in centre.

        if (remainingChars > 0) {
            // For a 15-character line: 6 remaining, 3 spaces on the left, 2 on the right, then the
            // newline. A 20-character line gets no padding at all.
            int leftPadding = remainingChars / 2;
            int rightPadding = remainingChars - leftPadding - 1; // A new line will get added eventually

            mFormattedText.append(addSpacesOnLeft(leftPadding) + text + addSpacesOnRight(rightPadding));
        } else {
            mFormattedText.append(text);
        }

        mFormattedText.append("\n");
    }

    /**
     * A count of 0 or less returns an empty string instead of building a format with that width.
     */
    private String addSpacesOnLeft(int characterCount) {
        if (characterCount > 0) {
            return String.format("%" + characterCount + "s", "");
        }

        return "";
    }

    private String addSpacesOnRight(int characterCount) {
        if (characterCount > 0) {
            return String.format("%-" + characterCount + "s", "");
        }

        return "";
    }

    private void clearCurrentFormattedText() {
        mFormattedText = null;
    }
}
