/*
 * Wraps a reader message made of one template byte, a BER length field and a data block of TLV
 * elements. Incoming messages go through parse, which splits the three parts and decodes every
 * nested element into a tag-keyed map via TLV.parseTLVs. Outgoing messages are assembled by adding
 * TLVs or supplying raw data bytes, and getBytes rebuilds the template, length and data. The data
 * bytes, element list and parsed map are each computed on first request and then cached.
 */
package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

class TerminalMessageTemplate {
    static final String TAG = "TerminalMessageTemplate Class";

    int lenValue;
    byte template;
    ArrayList<TLV> data;
    Hashtable<String, TLV> dataHash;
    HashMap<String, ArrayList<TLV>> parsedTLVs;
    private byte[] bytes;
    private byte[] dataBytes;

    /**
     * Used for null input: template -1 and an empty element list.
     */
    private TerminalMessageTemplate() {
        this.template = -1;
        data = new ArrayList<>();
    }

    public TerminalMessageTemplate(byte[] bytes) {
        this.bytes = bytes;
    }

    public TerminalMessageTemplate(byte template) {
        this.template = template;
        data = new ArrayList<>();
    }

    public TerminalMessageTemplate(byte template, byte[] data) {
        this.template = template;
        this.dataBytes = data;
    }

    /**
     * Null input gives an empty template instead of throwing.
     */
    public static TerminalMessageTemplate parse(byte[] bytes) {
        TerminalMessageTemplate terminalMessageTemplate;
        if (bytes == null) {
            terminalMessageTemplate = new TerminalMessageTemplate();
        } else {
            terminalMessageTemplate = new TerminalMessageTemplate(bytes);
            terminalMessageTemplate.parse();
        }
        return terminalMessageTemplate;
    }

    /**
     * The template is the single byte at position 0 and the length field starts at position 1,
     * decoded by the same rules as TLV. A failure while copying or parsing the data is printed and
     * leaves parsedTLVs null, so getParsedTLVs tries again later.
     */
    private void parse() {
        template = bytes[0];
        int index = 1;
        int len = 0;
        byte b = bytes[index++];
        if ((b & 0x80) == 128) {
            if (Bond.DEBUG) {
                Log.v(TAG, "Multiple Len Bytes");
            }
            int currentTotalLenBytes = (byte) (b & 0x7f);
            if (Bond.DEBUG) {
                Log.v(TAG, "Total Len Bytes: " + currentTotalLenBytes);
            }
            if (index + currentTotalLenBytes >= bytes.length) {
                throw new IllegalArgumentException("Incorrecrt TLV packet.");
            }
            for (int i = 0; i < currentTotalLenBytes; i++) {
                b = bytes[index++];
                len = (len * 256) + (b & 0xff);
                continue;
            }
        } else {
            len = (b & 0xff);
        }
        if (Bond.DEBUG) {
            Log.v(TAG, "TerminalMessageTemplate len: " + len);
        }
        if (len != bytes.length - 2) {
        }
        lenValue = len;
        dataBytes = new byte[len];
        try {
            System.arraycopy(bytes, index, dataBytes, 0, len);
            parseData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseData() {
        // parseTLVs makes a fresh map on each call, so later calls to it do not replace the map
        // held here.
        parsedTLVs = TLV.parseTLVs(getDataBytes());
    }

    /**
     * Encodes the data length the same way as the TLV tag/value constructor, then overwrites the
     * bytes field with the template byte, length field and data.
     */
    public byte[] getBytes() {
        byte[] dataBytes = getDataBytes();
        byte[] len = new byte[1];
        int index = 0;
        byte[] lenBytes = ByteArrayUtil.intToByteArray(dataBytes.length);
        if (lenBytes.length > 1) {
            len = new byte[lenBytes.length + 1];
            byte multipleByteIndicationByte = (byte) (lenBytes.length + 128);
            len[index++] = multipleByteIndicationByte;
        } else if (dataBytes.length > 127) {
            len = new byte[2];
            byte multipleByteIndicationByte = -127;
            len[index++] = multipleByteIndicationByte;
        }
        for (int i = 0; i < lenBytes.length; i++) {
            len[index++] = lenBytes[i];
        }

        bytes = new byte[dataBytes.length + len.length + 1];
        bytes[0] = template;
        System.arraycopy(len, 0, bytes, 1, len.length);
        System.arraycopy(dataBytes, 0, bytes, len.length + 1, dataBytes.length);
        return bytes;
    }

    /**
     * For a template parsed from bytes this decodes only top-level elements, and throws if the
     * data is malformed.
     */
    public ArrayList<TLV> getData() {
        if (data == null) {
            data = TLV.getTLVs(getDataBytes());
        }
        return data;
    }

    public void setData(ArrayList<TLV> data) {
        this.data = data;
    }

    public HashMap<String, ArrayList<TLV>> getParsedTLVs() {
        if (parsedTLVs == null) {
            parseData();
        }
        return parsedTLVs;
    }

    public int getLen() {
        return lenValue;
    }

    public byte getTemplate() {
        return template;
    }

    public void setTemplate(byte template) {
        this.template = template;
    }

    public String getTemplateString() {
        byte[] templateBytes = {template};
        return ByteArrayUtil.byteArrayToHexString(templateBytes);
    }

    /**
     * Once computed the data block is cached, so TLVs added with addTLV after the first call here,
     * or after getBytes, are not included.
     */
    public byte[] getDataBytes() {
        if (dataBytes == null)
            dataBytes = getTLVBytes();
        return dataBytes;
    }

    private byte[] getTLVBytes() {
        ArrayList<Byte> tlvBytes = new ArrayList<>();
        // Concatenates each element's full encoding in list order.
        for (TLV tlv : data) {
            for (byte b : tlv.getBytes()) {
                tlvBytes.add(b);
            }
        }
        byte[] tlvBytesArray = new byte[tlvBytes.size()];
        for (int i = 0; i < tlvBytesArray.length; i++) {
            tlvBytesArray[i] = tlvBytes.get(i);
        }
        return tlvBytesArray;
    }

    void addTLV(TLV tlv) {
        if (data == null)
            data = new ArrayList<TLV>();
        data.add(tlv);
    }
}
