/*
 * Checks that BEREncodingUtils reads and writes tags and lengths in BER form. It must refuse
 * lengths wider than two bytes, long forms that are cut off and hex of odd length, and it computes
 * the LRC as an XOR over a range of bytes. Each length is written and then read back, so both
 * directions are held to the same expected bytes.
 */
package com.paypal.retail.emv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import org.junit.Test;

public class BEREncodingUtilsTest {

    @Test
    public void tagsOfOneAndSeveralBytesRoundTrip() {
        // 0x9F02 (amount, authorised): first byte has all five low bits set, so a second byte follows
        BEREncodingUtils.EncodedTag two = BEREncodingUtils.readTag(BEREncodingUtils.hexToBytes("9F0206"), 0);
        assertEquals(0x9F02, two.value);
        assertEquals(2, two.length);
        // Reading starts at the given offset. Byte 1 here is 0x57, whose low five bits are not all
        // set, so the tag is one byte long.
        BEREncodingUtils.EncodedTag one = BEREncodingUtils.readTag(BEREncodingUtils.hexToBytes("0057"), 1);
        assertEquals(0x57, one.value);
        assertEquals(1, one.length);

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // DF and AE each call for a further byte and 02 ends the tag, so three bytes are written.
        BEREncodingUtils.writeTag(os, 0xDFAE02);
        assertEquals("dfae02", BEREncodingUtils.hex(os.toByteArray()));
    }

    @Test
    public void lengthsUseShortAndLongForms() {
        // Up to 0x7F the length is a single byte; 0x80 to 0xFF take 81 plus one byte, and 0x100 to
        // 0xFFFF take 82 plus two.
        int[] lengths = {0x7F, 0x80, 0xFF, 0x100, 0xFFFF};
        String[] encodings = {"7f", "8180", "81ff", "820100", "82ffff"};
        for (int i = 0; i < lengths.length; i++) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            BEREncodingUtils.writeLength(os, lengths[i]);
            assertEquals(encodings[i], BEREncodingUtils.hex(os.toByteArray()));
            // a value byte follows the length in a packet
            BEREncodingUtils.EncodedLength read =
                    BEREncodingUtils.readLength(BEREncodingUtils.hexToBytes(encodings[i] + "00"), 0);
            assertEquals(lengths[i], read.length);
            // lengthOfEncoding counts the 81 or 82 prefix too, for example 3 for 820100.
            assertEquals(encodings[i].length() / 2, read.lengthOfEncoding);
        }
    }

    @Test
    public void malformedLengthsAndHexAreRefused() {
        try {
            // 0x10000 would need three length bytes, more than writeLength accepts.
            BEREncodingUtils.writeLength(new ByteArrayOutputStream(), 0x10000);
            fail("length past two bytes");
        } catch (IllegalArgumentException expected) {
        }
        try {
            BEREncodingUtils.readLength(BEREncodingUtils.hexToBytes("8201"), 0);
            fail("long form cut short");
        } catch (IllegalArgumentException expected) {
        }
        try {
            BEREncodingUtils.hexToBytes("abc");
            fail("odd hex");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void lrcIsTheXorOfTheRange() {
        byte[] frame = BEREncodingUtils.hexToBytes("01000300a4");
        // The zero bytes drop out of the XOR, leaving 01^03^A4. From index 1, the range holds only
        // zeros and 03, so the result is 03.
        assertEquals(0x01 ^ 0x03 ^ 0xa4, BEREncodingUtils.longitudinalRedundancyCheck(frame));
        assertEquals(0x03, BEREncodingUtils.longitudinalRedundancyCheck(frame, 1, 3));
        assertArrayEquals(frame, BEREncodingUtils.hexToBytes(BEREncodingUtils.hex(frame)));
    }
}
