/*
 * Checks that every TlvTag number is a complete BER tag whose constructed bit matches its value
 * format. Values added to a TaggedValueCollection must encode, parse back byte for byte and come
 * out typed by their tag's format. Templates and data object lists must nest, tag numbers with two
 * meanings must resolve to both, and the parsing constructor must refuse malformed packets with
 * IllegalArgumentException.
 */
package com.paypal.retail.emv.tlv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.paypal.retail.emv.BEREncodingUtils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import org.junit.Test;

public class TaggedValueCollectionTest {

    private static byte[] hex(String hex) {
        return BEREncodingUtils.hexToBytes(hex);
    }

    @Test
    public void everyTagIsAWholeBerTagAndOnlyTemplatesAreConstructed() {
        // Writing each number and reading it back must give the same number and use every byte
        // written, so no entry's tag stops early or runs on.
        for (TlvTag tag : TlvTag.values()) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            BEREncodingUtils.writeTag(os, tag.getNumber());
            byte[] encoded = os.toByteArray();
            BEREncodingUtils.EncodedTag read = BEREncodingUtils.readTag(encoded, 0);
            assertEquals(tag.name(), tag.getNumber(), read.value);
            assertEquals(tag.name(), encoded.length, read.length);
            // BER: bit 6 of the first tag byte marks a constructed object, i.e. a template of TLVs
            boolean constructed = (encoded[0] & 0x20) != 0;
            // Every tag with the Tlv value format must have the constructed bit set, and no other
            // tag may have it.
            assertEquals(tag.name(), tag.getValueFormat() == TlvTag.ValueFormat.Tlv, constructed);
        }
    }

    @Test
    public void valuesRoundTripAndResolveByFormat() throws Exception {
        byte[] track2 = new byte[200];
        Arrays.fill(track2, (byte) 0x5A);
        TaggedValueCollection built = new TaggedValueCollection();
        built.add(TlvTag.AmountAuthorised, hex("000000001234"));
        built.add(TlvTag.ApplicationLabel, "VISA CREDIT".getBytes("US-ASCII"));
        built.add(TlvTag.ApplicationTransactionCounter, hex("0102"));
        built.add(TlvTag.CryptogramInformationData, hex("80"));
        built.add(TlvTag.TerminalVerificationResults, hex("0000008000"));
        built.add(TlvTag.Track2EquivalentData, track2);

        byte[] bytes = built.getBytes();
        // 200 bytes take the long form 81 C8 after the one-byte tag 57
        assertEquals(203, built.getTag(TlvTag.Track2EquivalentData).getTotalLength());

        // Parsing and encoding again gives the same bytes, so the order of the values and their
        // length forms survive the round trip.
        TaggedValueCollection parsed = new TaggedValueCollection(bytes);
        assertArrayEquals(bytes, parsed.getBytes());
        // The typed value follows the tag's format: the amount comes back as a digit string, the
        // label as text, the counter and cryptogram information as integers, and the verification
        // results as raw bytes.
        assertEquals("000000001234", parsed.getTypedValue(TlvTag.AmountAuthorised));
        assertEquals("VISA CREDIT", parsed.getTypedValue(TlvTag.ApplicationLabel));
        assertEquals(0x0102, (int) parsed.<Integer>getTypedValue(TlvTag.ApplicationTransactionCounter));
        assertEquals(0x80, (int) parsed.<Integer>getTypedValue(TlvTag.CryptogramInformationData));
        assertArrayEquals(hex("0000008000"), parsed.<byte[]>getTypedValue(TlvTag.TerminalVerificationResults));
        // A value can be looked up by tag number as well as by enum entry.
        assertArrayEquals(track2, parsed.getTag(0x57).getValue());
        assertEquals(203, parsed.getTag(TlvTag.Track2EquivalentData).getTotalLength());
    }

    @Test
    public void templatesNestAndDataObjectListsListTagsWithLengths() {
        // 70 { 5F20 "DOE/J", 8C CDOL1 { 9F02 06, 9F03 06, 9F1A 02, 95 05, 9F37 04 } }
        String cdol1 = "9F02069F03069F1A029505" + "9F3704";
        // 0x18 is 24 bytes: eight for 5F20 with "DOE/J", and sixteen for 8C, its length 0E and its
        // 14-byte list of five tag and length pairs.
        TaggedValueCollection record = new TaggedValueCollection(
                hex("7018" + "5F2005444F452F4A" + "8C0E" + cdol1));
        // A template's typed value is itself a collection of the elements inside it.
        TaggedValueCollection inner = record.getTypedValue(TlvTag.ReadRecordResponseTemplate);
        assertEquals("DOE/J", inner.getTypedValue(TlvTag.CardholderName));

        // A DOL holds tags with lengths but no values, and it is read as a DataObjectList.
        DataObjectList dol = inner.getTypedValue(TlvTag.CardRiskManagementDol1);
        TlvTag[] tags = {TlvTag.AmountAuthorised, TlvTag.AmountOther, TlvTag.TerminalCountryCode,
                TlvTag.TerminalVerificationResults, TlvTag.UnpredictableNumber};
        int[] lengths = {6, 6, 2, 5, 4};
        assertEquals(tags.length, dol.size());
        for (int i = 0; i < tags.length; i++) {
            assertEquals(tags[i], dol.get(i).getTag());
            assertEquals(lengths[i], dol.get(i).getLength());
        }
        // a DOL entry encodes back to its tag and length alone
        assertEquals("9f1a02", BEREncodingUtils.hex(dol.get(2).getBytes()));
        // 400 is 0x190, so after the tag 57 the length takes the long form 82 01 90.
        assertEquals("57820190", BEREncodingUtils.hex(new TaggedLength(TlvTag.Track2EquivalentData, 400).getBytes()));
    }

    @Test
    public void sharedTagNumbersGetAnEntryPerMeaning() {
        // 0x9F6E has two enum entries: valuesOf returns both, and valueOf returns
        // FormFactorIndicator.
        assertEquals(Arrays.asList(TlvTag.FormFactorIndicator, TlvTag.ThirdPartyData), TlvTag.valuesOf(0x9F6E));
        assertEquals(TlvTag.FormFactorIndicator, TlvTag.valueOf(0x9F6E));
        // A number with no entry gives null from valueOf and an empty list from valuesOf.
        assertNull(TlvTag.valueOf(0xDFAE02));
        assertTrue(TlvTag.valuesOf(0xDFAE02).isEmpty());

        // Both entries for 0x9F6E find the same four-byte value in one parsed element.
        TaggedValueCollection parsed = new TaggedValueCollection(hex("9F6E0420700000"));
        assertArrayEquals(hex("20700000"), parsed.getTag(TlvTag.ThirdPartyData).getValue());
        assertArrayEquals(hex("20700000"), parsed.getTag(TlvTag.FormFactorIndicator).getValue());
    }

    @Test
    public void malformedPacketsAreRefused() {
        // too short, value past the end, long-form length cut off
        String[] malformed = {"9F02", "9F0206000000", "5F2A8202"};
        for (String packet : malformed) {
            try {
                // 9F02 has no length byte, 9F0206000000 promises six bytes but gives three, and
                // 5F2A8202 announces two length bytes but gives one.
                new TaggedValueCollection(hex(packet));
                fail(packet);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
