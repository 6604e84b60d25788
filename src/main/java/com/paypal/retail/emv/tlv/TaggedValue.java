/*
 * Holds one BER-TLV element: its tag, the raw tag number, the value bytes and the total encoded
 * size. An element is decoded from a buffer at an offset, built from a tag and value, or copied
 * from another element under a different tag name. resolve converts the value to a Java object
 * chosen by the tag's value format, and caches some results.
 */
package com.paypal.retail.emv.tlv;

import com.paypal.retail.emv.BEREncodingUtils;

import lombok.Getter;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class TaggedValue
{
    @Getter
    private TlvTag tag;
    @Getter
    private int rawTagValue;
    @Getter
    private int totalLength;
    @Getter
    private byte[] value;

    /**
     * Cache that resolve fills for most formats; Binary1 and BinaryVariableLength results are
     * recomputed on each call.
     */
    private Object resolvedValue; // DO NOT USE, use resolve()

    public TaggedValue(byte[] buf, int offset)
    {
        parse(buf, offset);
    }

    /** Create a tag/value that overrides the names for the tlv. */
    public TaggedValue(TlvTag tag, TaggedValue instance)
    {
        this.tag = tag;
        this.rawTagValue = instance.rawTagValue;
        this.value = instance.value;
        this.totalLength = instance.totalLength;
    }

    /** Create a tag/value manually with no encoding. */
    public TaggedValue(TlvTag tag, byte[] value)
    {
        this.tag = tag;
        this.rawTagValue = tag.getNumber();
        this.value = value;

        // encode tag and length to compute the totalLength
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        BEREncodingUtils.writeTag(os, rawTagValue);
        BEREncodingUtils.writeLength(os, value.length);
        this.totalLength = value.length + os.size();
    }

    /**
     * Decodes the tag and then the length, and checks that the declared length fits in the
     * remaining buffer before copying the value. totalLength covers tag, length and value, so the
     * caller can step straight to the next element.
     */
    private void parse(byte[] buf, int offset)
    {
        if (buf.length - offset < 3)
            throw new IllegalArgumentException("Malformed TLV packet.");

        int idx = offset;

        // tag

        rawTagValue = 0;
        BEREncodingUtils.EncodedTag encTag = BEREncodingUtils.readTag(buf, idx);
        idx += encTag.length;
        rawTagValue = encTag.value;
        tag = TlvTag.valueOf(rawTagValue);

        // value length

        if (idx >= buf.length)
            throw new IllegalArgumentException("Malformed TLV packet.");
        BEREncodingUtils.EncodedLength encLength = BEREncodingUtils.readLength(buf, idx);
        idx += encLength.lengthOfEncoding;
        if (idx + encLength.length > buf.length)
            throw new IllegalArgumentException("Malformed TLV packet.");

        value = new byte[encLength.length];
        totalLength = idx - offset + encLength.length;

        // copy the value

        System.arraycopy(buf, idx, value, 0, encLength.length);
    }

    /**
     * Gives lowercase hex without leading zeros: 0x9F02 gives "9f02" and 0x05 gives "5".
     */
    public String getTagString()
    {
        return Integer.toHexString(rawTagValue);
    }

    /**
     * Returns the cached object if there is one; otherwise converts value by the tag's format.
     * Alpha formats become an ASCII string, and Binary1 and Binary2 become unsigned big-endian
     * ints. Tlv and Dol are parsed as nested structures, Numeric becomes the hex digits of its
     * bytes, and BinaryVariableLength returns the value array itself.
     */
    public Object resolve()
    {
        if (resolvedValue != null)
            return resolvedValue;

        Object resolved = null;

        switch(tag.getValueFormat())
        {
            case Alpha:
            case AlphaNumeric:
            case AlphaWithSpace:
                try
                {
                    resolved = new String(value, "US-ASCII");
                    resolvedValue = resolved;
                }
                catch (UnsupportedEncodingException e)
                {
                    throw new RuntimeException("The world has ended, US-ASCII is no longer supported.");
                }

                break;

            case Binary1:
                // format binary1 is unsigned
                resolved = value[0] & 0xFF;
                break;

            case Binary2:
                // format binary2 is unsigned
                int msb = value[0] & 0xFF;
                int lsb = value[1] & 0xFF;
                // For example, bytes 01 2C give (1 << 8) + 44 = 300.
                resolved = (msb << 8) + lsb;
                resolvedValue = resolved;
                break;

            case BinaryVariableLength:
                resolved = value;
                break;

            case Tlv:
                resolved = new TaggedValueCollection(value);
                resolvedValue = resolved;
                break;

            case Dol:
                resolved = new DataObjectList(value);
                resolvedValue = resolved;
                break;

            case Numeric:
                resolved = BEREncodingUtils.hex(value);
                resolvedValue = resolved;
                break;

            case CompressedNumeric:
                throw new RuntimeException();
        }

        return resolved;
    }

    /**
     * The unchecked cast assumes the caller's type matches what resolve yields for this tag's
     * format; a mismatch surfaces as a ClassCastException where the result is used.
     */
    public <T> T resolveToType()
    {
        return (T)resolve();
    }

}
