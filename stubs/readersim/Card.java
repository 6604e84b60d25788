// Part of a small stand-in for a chip-and-PIN card reader: the test cards it knows. A card is
// named as the SDK's simulator URLs name it, "<scheme>-Testcase-<n>"; the number picks the card.
package readersim;

import java.nio.charset.StandardCharsets;

public final class Card {

    public enum Cvm { SIGNATURE, ONLINE_PIN }

    /** 1 chip, 2 chip with two applications, 3 chip with online PIN, 4 contactless chip,
     * 5 contactless magnetic-stripe mode, 6 magnetic stripe only, 7 broken chip. */
    private static final Card[] CARDS = {
            new Card("4111111111111111", "201", Cvm.SIGNATURE, -1, false, "A0000009991010", "CREDIT"),
            new Card("4000000000000002", "201", Cvm.SIGNATURE, -1, false, "A0000009991010", "CREDIT",
                    "A0000009992010", "DEBIT"),
            new Card("4012888888881881", "201", Cvm.ONLINE_PIN, -1, false, "A0000009991010", "CREDIT"),
            new Card("4005550000000001", "201", Cvm.SIGNATURE, 1, false, "A0000009991010", "CREDIT"),
            new Card("4217651111111119", "201", Cvm.SIGNATURE, 0, false, "A0000009991010", "CREDIT"),
            new Card("4444333322221111", "101", Cvm.SIGNATURE, -1, false),
            new Card("4012000033330026", "201", Cvm.SIGNATURE, -1, true, "A0000009991010", "CREDIT"),
    };

    static final String EXPIRY = "3012";
    static final String PIN = "1234";

    final String pan;
    final String serviceCode;
    final Cvm cvm;
    /** -1 none, 0 magnetic-stripe mode, 1 chip mode. */
    final int contactlessMode;
    final boolean brokenChip;
    /** AID (hex) and label pairs. */
    final String[] applications;

    private Card(String pan, String serviceCode, Cvm cvm, int contactlessMode, boolean brokenChip,
                 String... applications) {
        this.pan = pan;
        this.serviceCode = serviceCode;
        this.cvm = cvm;
        this.contactlessMode = contactlessMode;
        this.brokenChip = brokenChip;
        this.applications = applications;
    }

    /** The card whose name ends in "-Testcase-<n>", or null. */
    public static Card forName(String name) {
        int dash = name == null ? -1 : name.lastIndexOf("-Testcase-");
        if (dash < 0) {
            return null;
        }
        try {
            int number = Integer.parseInt(name.substring(dash + "-Testcase-".length()));
            return number >= 1 && number <= CARDS.length ? CARDS[number - 1] : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    int applicationCount() {
        return applications.length / 2;
    }

    byte[] track2() {
        return (pan + "=" + EXPIRY + serviceCode + "1000000000").getBytes(StandardCharsets.US_ASCII);
    }

    /** Track 2 as a terminal shows it: first six and last four digits clear. */
    byte[] maskedTrack2() {
        return (masked('*') + "=" + EXPIRY + serviceCode + "**********").getBytes(StandardCharsets.US_ASCII);
    }

    /** The PAN packed two digits a byte, hidden digits as F. */
    byte[] maskedPan() {
        return Tlv.hex(evenLength(masked('F')));
    }

    /** Track 2 equivalent data packed, separator D, hidden digits as F. */
    byte[] maskedTrack2Equivalent() {
        return Tlv.hex(evenLength(masked('F') + "D" + EXPIRY + serviceCode + "FFFFFFFFFF"));
    }

    private String masked(char hidden) {
        StringBuilder out = new StringBuilder(pan.substring(0, 6));
        for (int i = 6; i < pan.length() - 4; i++) {
            out.append(hidden);
        }
        return out.append(pan.substring(pan.length() - 4)).toString();
    }

    private static String evenLength(String digits) {
        return digits.length() % 2 == 0 ? digits : digits + "F";
    }
}
