/*
 * Tests the reader package's TLV class: decoding one element, building elements and reading them
 * back, and refusing malformed bytes. It also covers its two whole-buffer parsers: parseTLVs lists
 * elements at every depth, and parseTLV keeps only the top level. TerminalMessageTemplate's list
 * of elements and the factory methods that encode request values are checked as well. Debug
 * logging is switched off around each test because it writes through android.util.Log, which this
 * plain JUnit run cannot reach.
 */
package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TLVTest {

    private static byte[] bytes(String hex) {
        return ByteArrayUtil.hexStringToByteArray(hex);
    }

    private static String hex(byte[] bytes) {
        return ByteArrayUtil.byteArrayToHexString(bytes);
    }

    // debug logging goes to android.util.Log, which needs an Android runtime
    @Before
    public void noDebugLogging() {
        Bond.setDebug(false);
    }

    @After
    public void restoreDebugLogging() {
        // setDebug is called on the class, so the flag is set back to true for whatever runs next
        // in the same JVM.
        Bond.setDebug(true);
    }

    @Test
    public void oneElementIsDecodedWithItsTagAndLengthForms() {
        // DFAE04 is a three-byte tag. All five low bits of DF are set, so a second byte follows;
        // AE has its top bit set, so a third follows; 04 ends the tag. Length 03 then takes
        // 112233, and the trailing 9F0200 is left unread.
        TLV pin = new TLV(bytes("DFAE0403112233" + "9F0200"));
        assertEquals("DFAE04", pin.getTagString());
        assertEquals(3, pin.getLenValue());
        assertEquals("112233", hex(pin.getValue()));

        TLV label = new TLV(bytes("5003414243"));
        assertEquals("50", label.getTagString());
        assertEquals("ABC", new String(label.getValue()));

        byte[] data = new byte[300];
        data[299] = 0x7F;
        // 82 01 2C is the long form: 0x82 says two length bytes follow, and 0x012C is 300.
        TLV longForm = new TLV(ByteArrayUtil.combineBytes(bytes("9F1E82012C"), data));
        assertEquals(300, longForm.getLenValue());
        assertArrayEquals(data, longForm.getValue());
    }

    @Test
    public void builtElementsDecodeBackToTagAndValue() {
        byte[] tag = bytes("DFA301");
        // The lengths sit on both sides of 127/128 and 255/256, where a BER length field changes
        // form.
        for (int length : new int[]{1, 3, 127, 128, 255, 256, 300}) {
            byte[] value = new byte[length];
            for (int i = 0; i < length; i++) {
                value[i] = (byte) i;
            }
            TLV built = new TLV(tag, value);
            TLV decoded = new TLV(built.getBytes());
            assertEquals("DFA301", decoded.getTagString());
            assertEquals(length, decoded.getLenValue());
            assertArrayEquals(value, decoded.getValue());
            // tag, length field, then the value, with nothing after it
            byte[] encoded = built.getBytes();
            assertArrayEquals(value, Arrays.copyOfRange(encoded, encoded.length - length, encoded.length));
        }
    }

    @Test
    public void malformedElementsAreRefused() {
        // too short, tag with no length, value past the end, long-form length with nothing after it
        String[] malformed = {"5000", "DFAE04", "5005414243", "5F2A8201"};
        for (String element : malformed) {
            try {
                new TLV(bytes(element));
                fail(element);
            } catch (IllegalArgumentException expected) {
            }
            try {
                TLV.parseTLV(bytes(element));
                fail(element);
            } catch (IllegalArgumentException expected) {
            }
            // parseTLVs does not throw on the same bytes; it returns an empty map instead.
            assertTrue(element, TLV.parseTLVs(bytes(element)).isEmpty());
        }
    }

    @Test
    public void parseTLVsListsNestedElementsParentFirst() {
        // E1 { 9F02 amount, 5F2A currency } then a second 9F02 at the top level
        String amount1 = "9F0206000000001234";
        String amount2 = "9F0206000000005678";
        // E1 holds 0x0E = 14 bytes: nine for the first amount (9F02, 06 and six bytes) and five
        // for 5F2A020826. parseTLVs records E1 and then opens it, so the nested amount comes first
        // in the list and the top-level one second.
        HashMap<String, ArrayList<TLV>> tlvs =
                TLV.parseTLVs(bytes("E10E" + amount1 + "5F2A020826" + amount2));

        // There are three keys, E1, 5F2A and 9F02, and the last one holds both amounts.
        assertEquals(3, tlvs.size());
        assertEquals(1, tlvs.get("E1").size());
        assertEquals("0826", hex(tlvs.get("5F2A").get(0).getValue()));
        ArrayList<TLV> amounts = tlvs.get("9F02");
        assertEquals(2, amounts.size());
        assertEquals("000000001234", hex(amounts.get(0).getValue()));
        assertEquals("000000005678", hex(amounts.get(1).getValue()));

        // each call starts a fresh map
        assertEquals(1, TLV.parseTLVs(bytes("5F2A020826")).size());
    }

    @Test
    public void aReceivedMessageListsItsTopLevelElementsInOrder() {
        // getData holds only the elements inside the E1 template, in order, and not the template
        // itself.
        ArrayList<TLV> elements = TerminalMessageTemplate.parse(bytes("E10E" + "9F0206000000001234" + "5F2A020826")).getData();
        assertEquals(2, elements.size());
        assertEquals("9F02", elements.get(0).getTagString());
        assertEquals("0826", hex(elements.get(1).getValue()));
    }

    @Test
    public void parseTLVKeepsTopLevelOnlyAndTheLastOfARepeatedTag() {
        // E105 wraps only 5F2A020826, and parseTLV keeps E1 whole without opening it. Of the two
        // top-level 9C elements, the later value 20 replaces 00.
        Hashtable<String, TLV> tlvs = TLV.parseTLV(bytes("E105" + "5F2A020826" + "9C0100" + "9C0120"));
        assertEquals(2, tlvs.size());
        assertEquals("5F2A020826", hex(tlvs.get("E1").getValue()));
        assertEquals("20", hex(tlvs.get("9C").getValue()));
    }

    @Test
    public void requestElementsEncodeTheirValues() {
        // Amounts become six BCD bytes (1234 gives 000000001234) and currency 826 becomes 0826.
        // The sequence number takes four bytes, offsets and stream lengths take three binary bytes
        // (0x400 gives 000400), the timeout 30 becomes 1E, and coordinates take two bytes each.
        assertElement("9F02", "000000001234", TLV.getTotalTransactionValueTLV(1234));
        assertElement("9F03", "000000000050", TLV.getTotalTransactionValueOtherTLV(50));
        assertElement("5F2A", "0826", TLV.getTransactionCurrencyTLV(826));
        assertElement("9C", "20", TLV.getTransactionTypeTLV(0x20));
        assertElement("9F41", "00000007", TLV.getTransactionSeqNoTLV(7));
        assertElement("DFA301", "012345", TLV.getStreamBinaryOffsetTLV(0x012345));
        assertElement("DFA302", "000400", TLV.getStreamBinaryStreamLenghtTLV(0x400));
        assertElement("DFA303", "1E", TLV.getStreamBinaryTimeoutTLV(30));
        assertElement("DFAC01", "000A012C", TLV.getDisplayMediaCoOrdinateTLV(10, 300));
        // The flag sets only the second byte: 02 for true, 00 for false.
        assertElement("DFA207", "0602", TLV.getNumberFormatTLV(true));
        assertElement("DFA207", "0600", TLV.getNumberFormatTLV(false));
        assertElement("DFA206", "0102", TLV.getSecurePromptIndexTLV(bytes("0102")));
        assertElement("DFAE22", "4761", TLV.getMaskedPANTLV(bytes("4761")));
        assertElement("50", "56495341", TLV.getAppLabelTLV("VISA"));
        // These take no argument, so only their length of three bytes is fixed here.
        assertEquals(3, TLV.getTransactionDateTLV().getLenValue());
        assertEquals(3, TLV.getTransactionTimeTLV().getLenValue());
    }

    /**
     * Decoding the built bytes again means the check covers the encoding, not only the fields the
     * factory set.
     */
    private static void assertElement(String tag, String value, TLV built) {
        TLV decoded = new TLV(built.getBytes());
        assertEquals(tag, decoded.getTagString());
        assertEquals(value, hex(decoded.getValue()));
    }
}
