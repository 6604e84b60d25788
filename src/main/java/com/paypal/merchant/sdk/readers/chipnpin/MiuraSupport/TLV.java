/*
 * Encodes and decodes BER-TLV elements (tag, length, value) exchanged with a card reader. The
 * byte-array constructor reads one element from the start of a buffer. getTLVs and parseTLV read a
 * buffer of consecutive elements, and parseTLVs also descends into every value, collecting
 * elements at all depths by hex tag string in a static map that it resets on each call. Encoding
 * goes through the tag/value constructor, which builds the length field and full byte form; the
 * static factory methods use it to build request elements from fixed tags and encoded values.
 */
package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

class TLV {
    /**
     * Tag constants are hex strings for lookups in the maps returned by parseTLVs and parseTLV,
     * which key elements by getTagString.
     */
    public final static String ONLINE_PIN = "DFAE04";
    public final static String ONLINE_PIN_KSN = "DFAE05";
    public final static String KSN = "DFAE03";
    public final static String ENCRYPTED_DATA = "DFAE02";
    public final static String DISPLAY_MEDIA_COORDINATES_TAG = "DFAC01";
    public final static String CONTACT_LESS_MODE_TAG = "DF30";
    public static final String NUMBER_FORMAT_TAG = "DFA207";
    public static final String SECURE_PROMPT_TAG = "DFA206";
    public static final String TERMINAL_CONFIG_IDENTIFIER = "DF0D";
    public static final String TERMINAL_CONFIG_VERSION = "DF7F";
    public static final String BATTERY_LEVEL = "DFA20A";
    public static final String CARDHOLDER_VERIFICATION_STATUS = "DF28";
    public static final String PIN_DIGIT_STATUS = "DFA101";
    public static final String PIN_RETRY_COUNTER = "C5";

    public static final String NUMERIC_DATA = "DFA208";
    public static final String STATUS_TEXT = "C4";
    public static final String P2PE_STATUS = "DFAE01";
    static final String TAG = "TLV Class";
    public final static String APPLICATION_ID = "9F06";
    public final static String APPLICATION_LABEL = "50";
    public final static String TAG_48 = "48";
    public final static String DEDICATED_FILE_NAME = "84";
    public final static String MASKED_PAN_DATA = "DFAE5A";
    public final static String MASKED_TRACK_2_DATA = "DFAE22";
    public final static String MASKED_ICC_TRACK_2_DATA = "DFAE57";
    public final static String MASKED_CONTACTLESS_TRACK_2_DATA = "DFAE6B";
    public final static String TRACK_2_DATA = "5F22";
    public final static String STATUS_CODE = "C3";
    public final static String TERMINAL_SERIAL_NUMBER = "9F1E";
    public final static String TERMINAL_ID = "9F1C";
    public final static String TERMINAL_CONFIG = "EF";
    public final static String EMV_CONFIG = "ED";
    public final static String PIN_ENTRY_STATUS = "DFA102";
    public final static String SELECTED_FILE_MD5SUM = "DFA304";
    public final static String BATTERY_DATA = "DFA209";
    public final static String KEYBOARD_DATA = "DFA205";
    //parsed TLVs
    private static HashMap<String, ArrayList<TLV>> parsedTLVs;
    /**
     * Number of value bytes, either decoded from the length field or taken from value.length.
     */
    protected int lenValue;
    /**
     * Full encoded form; for the raw-byte constructor this is the caller's whole buffer, including
     * any bytes after the first element.
     */
    protected byte[] bytes;
    protected byte[] tag;
    protected byte[] value;
    /**
     * Encoded length field; only the tag/value constructor sets it, so it stays null for elements
     * built from raw bytes.
     */
    protected byte[] len;

    public TLV(byte[] bytes) {
        this.bytes = bytes;
        parse(bytes);
    }

    /**
     * Builds the length field by BER rules: values up to 127 bytes get a single length byte,
     * longer ones get a prefix of 0x80 plus the count of length bytes that follow, then those
     * bytes. For example, a 200-byte value whose length ByteArrayUtil gives as the single byte C8
     * takes the else-if branch and gets length field 81 C8.
     */
    public TLV(byte[] tag, byte[] value) {
        this.tag = tag;
        this.value = value;
        this.lenValue = value.length;
        len = new byte[1];
        int index = 0;
        byte[] lenBytes = ByteArrayUtil.intToByteArray(this.lenValue);
        if (lenBytes.length > 1) {
            this.len = new byte[lenBytes.length + 1];
            // 0x80 plus the number of length bytes, so two length bytes give 0x82.
            byte multipleByteIndicationByte = (byte) (lenBytes.length + 128);
            this.len[index++] = multipleByteIndicationByte;
        } else if (value.length > 127) {
            this.len = new byte[2];
            // -127 is 0x81, meaning one length byte follows.
            byte multipleByteIndicationByte = -127;
            this.len[index++] = multipleByteIndicationByte;
        }
        for (int i = 0; i < lenBytes.length; i++) {
            this.len[index++] = lenBytes[i];
        }
        // The full form is tag, then length field, then value.
        this.bytes = ByteArrayUtil.combineBytes(tag, this.len);
        this.bytes = ByteArrayUtil.combineBytes(this.bytes, this.value);
    }

    static HashMap<String, ArrayList<TLV>> parseTLVs(byte[] bytes) {
        // parseAndAddTLVS writes into this static field, so the reset must run before it; each
        // call starts from an empty map and returns a map that later calls do not reuse.
        parsedTLVs = new HashMap<>();
        parseAndAddTLVS(bytes);
        return parsedTLVs;
    }

    /**
     * Depth-first walk: each element is appended to the list for its tag, so lists keep encounter
     * order with a parent before its children, and then its value is parsed the same way. A value
     * that is not a valid TLV sequence, including any value under three bytes, makes getTLVs
     * throw; the exception is swallowed and the recursion stops at that element.
     */
    static void parseAndAddTLVS(byte[] bytes) {
        ArrayList<TLV> tlVs = null;
        try {
            tlVs = getTLVs(bytes);
        } catch (Exception e) {
            // data that is not a TLV sequence yields no TLVs
        }
        if (tlVs != null) {
            for (TLV t : tlVs) {
                ArrayList<TLV> subList;
                if (parsedTLVs.containsKey(t.getTagString())) {
                    subList = parsedTLVs.get(t.getTagString());
                    subList.add(t);
                } else {
                    subList = new ArrayList<>();
                    subList.add(t);
                }
                parsedTLVs.put(t.getTagString(), subList);
                parseAndAddTLVS(t.getValue());
            }
        }
    }

    /**
     * Reads consecutive elements from offset 0 until the buffer is consumed, without descending
     * into values; any truncated tag, length or value throws IllegalArgumentException. Buffers
     * under three bytes are rejected outright, so a lone element with a one-byte tag and zero
     * length cannot be read here.
     */
    static ArrayList<TLV> getTLVs(byte[] bytes) {
        ArrayList<TLV> topLevelTLVs = new ArrayList<>();
        int offset = 0;
        if (bytes.length < 3) {
            throw new IllegalArgumentException("Malformed TLV packet.");
        }
        ArrayList<Byte> tagBytesAL;
        int index;
        int length;
        byte b;
        while (offset < bytes.length) {
            tagBytesAL = new ArrayList<>();
            index = offset;
            length = 0;
            b = bytes[index++];

            // Low five bits all set in the first tag byte mean more tag bytes follow, and each
            // later byte with its high bit set means yet another. For 9F 02: 0x9F & 0x1F is 0x1F,
            // so 02 is read, its high bit is clear, and the tag is 9F02.
            if ((byte) (b & 31) == 31) {
                tagBytesAL.add(b);
                if (index >= bytes.length) {
                    throw new IllegalArgumentException("Malformed TLV packet.2");
                }
                b = bytes[index++];
                while ((b & 0x80) == 128) {
                    tagBytesAL.add(b);
                    if (index < bytes.length) {
                        b = bytes[index++];
                    } else {
                        throw new IllegalArgumentException("Malformed TLV packet.2");
                    }
                }
            }

            tagBytesAL.add(b);
            byte[] tagBytes = new byte[tagBytesAL.size()];
            for (int tLen = 0; tLen < tagBytes.length; tLen++) {
                tagBytes[tLen] = tagBytesAL.get(tLen);
            }
            if (index >= bytes.length) {
                throw new IllegalArgumentException("Malformed TLV packet.3");
            }
            b = bytes[index++];

            // High bit set means the low seven bits count the length bytes that follow, read
            // big-endian. For 82 01 2C the count is 2 and the length is 1*256 + 0x2C = 300.
            if ((b & 0x80) == 128) {
                if (Bond.DEBUG) {
                    Log.v(TAG, "Multiple Len Bytes");
                }
                int currentTotalLenBytes = (byte) (b & 0x7f);
                if (index + currentTotalLenBytes >= bytes.length) {
                    throw new IllegalArgumentException("Malformed TLV packet.4");
                }
                for (int i = 0; i < currentTotalLenBytes; i++) {
                    b = bytes[index++];
                    length = (length * 256) + (b & 0xff);
                }
            } else {
                length = (b & 0xff);
            }
            if ((index + length) > bytes.length) {
                throw new IllegalArgumentException("Malformed TLV packet.5");
            }
            // The next element starts right after this value.
            offset = index + length;
            byte[] valueBytes = new byte[length];
            System.arraycopy(bytes, index, valueBytes, 0, length);
            // Re-encoding through the tag/value constructor gives each element its own length
            // field and full byte form.
            TLV tlv = new TLV(tagBytes, valueBytes);
            topLevelTLVs.add(tlv);
        }
        if (topLevelTLVs.size() < 1) {
            topLevelTLVs = null;
        }
        return topLevelTLVs;
    }

    /**
     * Same decoding as getTLVs but keyed by hex tag string; if a tag appears twice at top level,
     * the later element replaces the earlier one. Values are not descended into.
     */
    static Hashtable<String, TLV> parseTLV(byte[] bytes) {
        Hashtable<String, TLV> topLevelTLVs = new Hashtable<String, TLV>();
        int offset = 0;
        if (bytes.length < 3) {
            throw new IllegalArgumentException("Malformed TLV packet.");
        }
        while (offset < bytes.length) {
            ArrayList<Byte> tagBytesAL = new ArrayList<Byte>();
            int index = offset;
            int length = 0;
            byte b = bytes[index++];
            if ((byte) (b & 31) == 31) {
                tagBytesAL.add(b);
                if (index >= bytes.length) {
                    throw new IllegalArgumentException("Malformed TLV packet.2");
                }
                b = bytes[index++];
                while ((b & 0x80) == 128) {
                    tagBytesAL.add(b);
                    if (index < bytes.length) {
                        b = bytes[index++];
                    } else {
                        throw new IllegalArgumentException("Malformed TLV packet.2");
                    }
                }
            }
            tagBytesAL.add(b);
            byte[] tagBytes = new byte[tagBytesAL.size()];
            for (int tLen = 0; tLen < tagBytes.length; tLen++) {
                tagBytes[tLen] = tagBytesAL.get(tLen);
            }
            if (index >= bytes.length) {
                throw new IllegalArgumentException("Malformed TLV packet.3");
            }
            b = bytes[index++];
            if ((b & 0x80) == 128) {
                if (Bond.DEBUG) {
                    Log.v(TAG, "Multiple Len Bytes");
                }
                int currentTotalLenBytes = (byte) (b & 0x7f);
                if (Bond.DEBUG) {
                    Log.v(TAG, "Total Len Bytes: " + currentTotalLenBytes);
                }
                if (index + currentTotalLenBytes >= bytes.length) {
                    throw new IllegalArgumentException("Malformed TLV packet.4");
                }
                for (int i = 0; i < currentTotalLenBytes; i++) {
                    b = bytes[index++];
                    length = (length * 256) + (b & 0xff);
                }
            } else {
                length = (b & 0xff);

            }
            if ((index + length) > bytes.length) {
                throw new IllegalArgumentException("Malformed TLV packet.5");
            }
            byte[] valueBytes = new byte[length];
            System.arraycopy(bytes, index, valueBytes, 0, length);

            if (Bond.DEBUG) {
                Log.v(TAG, "Parsed TLV TAG: "
                        + ByteArrayUtil.byteArrayToHexString(tagBytes));
                Log.v(TAG, "Parsed TLV Len: " + length);
                Log.v(TAG, "Parsed TLV Value: "
                        + ByteArrayUtil.byteArrayToHexString(valueBytes));
            }
            TLV tlv = new TLV(tagBytes, valueBytes);
            topLevelTLVs.put(tlv.getTagString(), tlv);
            offset = index + length;
        }
        return topLevelTLVs;
    }

    /**
     * The offset is written with width 3 under tag DFA301; the stream length and timeout helpers
     * below follow the same pattern with widths 3 and 1.
     */
    public static TLV getStreamBinaryOffsetTLV(int offset) {
        byte[] tag = ByteArrayUtil.hexStringToByteArray("DFA301");
        byte[] value = ByteArrayUtil.intToByteArray(offset, 3);
        TLV tlv = new TLV(tag, value);
        return tlv;
    }

    public static TLV getStreamBinaryStreamLenghtTLV(int streamLenght) {
        byte[] tag = ByteArrayUtil.hexStringToByteArray("DFA302");
        byte[] value = ByteArrayUtil.intToByteArray(streamLenght, 3);
        TLV tlv = new TLV(tag, value);
        return tlv;
    }

    public static TLV getStreamBinaryTimeoutTLV(int timeout) {
        byte[] tag = ByteArrayUtil.hexStringToByteArray("DFA303");
        byte[] value = ByteArrayUtil.intToByteArray(timeout, 1);
        TLV tlv = new TLV(tag, value);
        return tlv;
    }

    /**
     * The value is the two-byte encoding of x followed by that of y.
     */
    public static TLV getDisplayMediaCoOrdinateTLV(int x, int y) {
        byte[] tag = ByteArrayUtil.hexStringToByteArray(DISPLAY_MEDIA_COORDINATES_TAG);
        byte[] xByte = ByteArrayUtil.intToByteArray(x, 2);
        byte[] yByte = ByteArrayUtil.intToByteArray(y, 2);
        byte[] value = ByteArrayUtil.combineBytes(xByte, yByte);
        TLV tlv = new TLV(tag, value);
        return tlv;
    }

    /**
     * Uses the intToByteArray overload without a width, so the value length is whatever that
     * overload produces for txSeqNo.
     */
    public static TLV getTransactionSeqNoTLV(int txSeqNo) {
        byte[] tag = {(byte) 0x9F, 0x41};
        byte[] value = ByteArrayUtil.intToByteArray(txSeqNo);
        TLV tlv = new TLV(tag, value);
        return tlv;
    }

    /**
     * Reads the clock at call time; the date and time helpers each take their own Date.
     */
    public static TLV getTransactionDateTLV() {
        byte[] tag = {(byte) 0x9A};
        byte[] value = ByteArrayUtil.encodeDateToBcdValue(new Date());
        TLV tlv = new TLV(tag, value);
        return tlv;
    }

    public static TLV getTransactionTimeTLV() {
        byte[] tag = {(byte) 0x9F, (byte) 0x21};
        byte[] value = ByteArrayUtil.encodeTimeToBcdValue(new Date());
        TLV tlv = new TLV(tag, value);
        return tlv;
    }

    public static TLV getTransactionTypeTLV(int txType) {
        byte[] tag = {(byte) 0x9C};
        byte[] value = ByteArrayUtil.intToByteArray(txType, 1);
        TLV tlv = new TLV(tag, value);
        return tlv;
    }

    /**
     * Both amount helpers share encodeAmountToBcdValue and differ only in tag, 9F02 versus 9F03.
     */
    public static TLV getTotalTransactionValueTLV(long txAmount) {
        byte[] tag = {(byte) 0x9F, 0x02};
        byte[] value = ByteArrayUtil.encodeAmountToBcdValue(txAmount);
        TLV tlv = new TLV(tag, value);
        return tlv;
    }

    public static TLV getTotalTransactionValueOtherTLV(long txAmount) {
        byte[] tag = {(byte) 0x9F, 0x03};
        byte[] value = ByteArrayUtil.encodeAmountToBcdValue(txAmount);
        TLV tlv = new TLV(tag, value);
        return tlv;
    }

    public static TLV getTransactionCurrencyTLV(int currency) {
        byte[] tag = {(byte) 0x5F, 0x2A};
        // The currency code is BCD-encoded into two bytes.
        byte[] value = ByteArrayUtil.encodeBcdValue(currency, 2);
        TLV tlv = new TLV(tag, value);
        return tlv;
    }

    public static TLV getAppLabelTLV(String appLabel) {
        byte[] tag = {(byte) 0x50};
        // String.getBytes with no argument uses the platform default charset.
        byte[] value = appLabel.getBytes();
        TLV tlv = new TLV(tag, value);
        return tlv;
    }

    public static TLV getMaskedPANTLV(byte[] maskedPan) {
        byte[] tag = {(byte) 0xdf, (byte) 0xae, (byte) 0x22};
        // The caller's array becomes the value as is, so getValue returns that same array.
        byte[] value = maskedPan;
        TLV tlv = new TLV(tag, value);
        return tlv;
    }

    /**
     * The value is two bytes, the second being 2 for amount-based tipping and 0 otherwise.
     */
    public static TLV getNumberFormatTLV(boolean isAmountBasedTipping) {
        TLV tlv;
        byte[] tag = ByteArrayUtil
                .hexStringToByteArray(NUMBER_FORMAT_TAG);
        byte[] value;
        if (isAmountBasedTipping) {
            value = new byte[]{6, 2};
        } else {
            value = new byte[]{6, 0};
        }
        tlv = new TLV(tag, value);
        return tlv;
    }

    public static TLV getSecurePromptIndexTLV(byte[] indexBytes) {
        TLV tlv;
        byte[] tag = ByteArrayUtil
                .hexStringToByteArray(SECURE_PROMPT_TAG);
        byte[] value = indexBytes;
        tlv = new TLV(tag, value);
        return tlv;
    }

    /**
     * Reads only the first element of the buffer into tag, lenValue and value; bytes after it are
     * ignored. Tag bytes are collected until one ends the tag: the first byte alone if its low
     * five bits are not all set, otherwise the first later byte whose high bit is clear.
     */
    private void parse(byte[] bytes) {
        int index = 0;
        if (bytes.length < 3) {
            throw new IllegalArgumentException("Malformed TLV packet.");
        }
        ArrayList<Byte> tagBytesAL = new ArrayList<Byte>();
        while (index < bytes.length) {
            byte b = bytes[index++];
            tagBytesAL.add(b);
            // the first tag byte announces further tag bytes through its low five bits
            if (index == 1) {
                if ((b & 31) != 31) {
                    break;
                }
                continue;
            }
            if ((b & 0x80) != 128) {
                break;
            }
        }

        tag = new byte[tagBytesAL.size()];
        for (int tLen = 0; tLen < tag.length; tLen++) {
            tag[tLen] = tagBytesAL.get(tLen);
        }
        // At least one byte must remain for the length field.
        if (index >= bytes.length) {
            throw new IllegalArgumentException("Malformed TLV packet.");
        }

        byte b = bytes[index++];
        lenValue = 0;
        // Multi-byte length follows the same big-endian rule as getTLVs.
        if ((b & 0x80) == 128) {
            int currentTotalLenBytes = b & 0x7f;
            if (index + currentTotalLenBytes >= bytes.length) {
                throw new IllegalArgumentException("Malformed TLV packet.");
            }
            for (int i = 0; i < currentTotalLenBytes; i++) {
                b = bytes[index++];
                lenValue = (lenValue * 256) + (b & 0xff);
            }
        } else {
            lenValue = (b & 0xff);
        }
        if ((index + lenValue) > bytes.length) {
            throw new IllegalArgumentException("Malformed TLV packet.");
        }
        value = new byte[lenValue];
        System.arraycopy(bytes, index, value, 0, lenValue);
    }

    public int getLenValue() {
        return lenValue;
    }

    public byte[] getTag() {
        return tag;
    }

    /**
     * Hex form of the tag, used as the key by parseTLVs and parseTLV.
     */
    public String getTagString() {
        return ByteArrayUtil.byteArrayToHexString(tag);
    }

    public byte[] getBytes() {
        return bytes;
    }

    public byte[] getValue() {
        return value;
    }
}
