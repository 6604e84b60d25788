/*
 * Encodes and decodes the tag and length fields of BER-TLV data, and also converts between bytes
 * and hex and computes an XOR checksum over a byte range. readTag and readLength return small
 * holders with the decoded number and the count of bytes it used, so callers advance their offset
 * by that count. writeTag and writeLength append the matching encodings to a
 * ByteArrayOutputStream.
 */
package com.paypal.retail.emv;

import java.io.ByteArrayOutputStream;

public final class BEREncodingUtils
{
    public static class EncodedTag
    {
        public int length;
        public int value;
    }

    /**
     * Packs tag bytes big-endian into value. If the first byte's low five bits are not all set,
     * the tag is one byte. Otherwise bytes are consumed until one has bit 8 clear, so 9F 02 gives
     * value 0x9F02 with length 2.
     */
    public static EncodedTag readTag(byte[] buf, int offset)
    {
        EncodedTag ret = new EncodedTag();
        ret.length = 1;
        int i = offset;
        while (i < buf.length)
        {
            int b = buf[i] & 0xFF;
            ret.value = (ret.value << 8) + b;
            if ((i == offset && (b & 0x1F) != 0x1F) ||
                (i != offset && (b & 0x80) == 0))
                break;

            i++;
            ret.length = ret.length + 1;
        }
        return ret;
    }

    /**
     * The first loop reverses the byte order of a positive tagv into v, and the second emits v
     * from its low byte. For 0x9F02, v becomes 0x029F and the output is 9F then 02; a tag of 0
     * writes nothing.
     */
    public static void writeTag(ByteArrayOutputStream os, int tagv)
    {
        int v = 0;
        while (tagv > 0)
        {
            v = (v << 8) + (tagv & 0xFF);
            tagv >>= 8;
        }
        while (v > 0)
        {
            os.write(v & 0xFF);
            v >>= 8;
        }
    }

    public static class EncodedLength
    {
        public int length;
        public int lengthOfEncoding;
    }

    /**
     * In short form, a first byte below 0x80 is the length itself. In long form, its low seven
     * bits give the count of following bytes, read big-endian: 82 01 2C yields length 300 with
     * lengthOfEncoding 3.
     */
    public static EncodedLength readLength(byte[] buf, int offset)
    {
        EncodedLength ret = new EncodedLength();
        int len = offset;
        ret.lengthOfEncoding = 1;
        int b = buf[len++] & 0xFF;
        if ((b & 0x80) == 0x80)
        {
            b &= 0x7F;
            // The count must stop short of the buffer end, so at least one byte has to follow the
            // length bytes.
            if (len + b >= buf.length)
                throw new IllegalArgumentException("Malformed TLV packet.");

            ret.lengthOfEncoding += b;
            for (int i = 0; i < b; i++)
            {
                // Stops before the next shift by eight could overflow an int.
                if (ret.length > (Integer.MAX_VALUE >> 8))
                    throw new IllegalArgumentException("Malformed TLV packet.");
                ret.length = (ret.length << 8) + (buf[len++] & 0xFF);
            }
        }
        else
            ret.length = b;
        return ret;
    }

    /**
     * Picks the shortest form: one byte up to 127, 81 plus one byte up to 255, and 82 plus two
     * bytes up to 65535. For example, 200 writes 81 C8.
     */
    public static void writeLength(ByteArrayOutputStream os, int length)
    {
        if (length > 0xFFFF)
            throw new IllegalArgumentException("Length too long for TLV format.");

        if (length <= 0x7F)
            os.write(length);
        else if (length > 0xFF)
        {
            os.write(0x82);
            os.write((length >> 8) & 0xFF);
            os.write(length & 0xFF);
        }
        else
        {
            os.write(0x81);
            os.write(length);
        }
    }

    public static int longitudinalRedundancyCheck(byte[] data)
    {
        return longitudinalRedundancyCheck(data, 0, data.length);
    }

    /**
     * XORs the bytes from offset up to end (exclusive), also stopping at the array end; an empty
     * range returns 0.
     */
    public static int longitudinalRedundancyCheck(byte[] data, int offset, int end)
    {
        int lrc = 0;
        for (int i = offset; i < data.length && i < end; i++)
            lrc = lrc ^ (data[i] & 0xFF);
        return lrc;
    }

    public static String hex(byte[] bytes)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; ++i)
            sb.append(Integer.toHexString((bytes[i] & 0xFF) | 0x100).substring(1, 3));

        return sb.toString();
    }

    public static byte[] hexToBytes(String hex)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        hexToBytes(bytes, hex);
        return bytes.toByteArray();
    }

    public static void hexToBytes(ByteArrayOutputStream bytes, String hex)
    {
        int len = hex.length();
        if (len % 2 != 0)
            throw new IllegalArgumentException("Hex string must be a multiple of 2");

        // Each pair of characters becomes one byte, with the first character as the high nibble.
        for (int i = 0; i < len; i += 2)
            bytes.write((byte) ((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i+1), 16)));
    }
}
