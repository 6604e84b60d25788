/*
 * Holds a tag and its declared length with no value, as data object lists carry them. It is built
 * either from a tag and length, deriving totalLength by encoding them, or by decoding at a buffer
 * offset with the shared BER readers. totalLength is the byte count of tag plus length, which a
 * caller uses to step to the next entry.
 */
package com.paypal.retail.emv.tlv;

import com.paypal.retail.emv.BEREncodingUtils;

import lombok.Getter;
import lombok.Setter;

import java.io.ByteArrayOutputStream;

public class TaggedLength
{
    @Getter @Setter
    private TlvTag tag;
    @Getter @Setter
    private int length;
    @Getter
    private int totalLength;
    @Getter
    private int rawTagValue;

    /** Create a tag/length manually. */
    public TaggedLength(TlvTag tag, int length)
    {
        this.tag = tag;
        this.length = length;
        this.rawTagValue = tag.getNumber();
        this.totalLength = getBytes().length;
    }

    public TaggedLength(byte[] buf, int offset)
    {
        if (buf.length - offset < 3)
            throw new IllegalArgumentException("Malformed DOL packet.");

        int idx = offset;

        // tag
        rawTagValue = 0;
        BEREncodingUtils.EncodedTag encTag = BEREncodingUtils.readTag(buf, idx);
        idx += encTag.length;
        rawTagValue = encTag.value;
        // rawTagValue keeps the number as read, so getBytes re-encodes the tag from that number
        // whatever TlvTag.valueOf returns.
        tag = TlvTag.valueOf(rawTagValue);

        // length
        if (idx >= buf.length)
            throw new IllegalArgumentException("Malformed TLV packet.");
        BEREncodingUtils.EncodedLength encLength = BEREncodingUtils.readLength(buf, idx);
        idx += encLength.lengthOfEncoding;
        length = encLength.length;
        // For example, tag 9F 02 with length byte 06 at offset 0 leaves idx at 3, so totalLength
        // is 3.
        totalLength = idx - offset;
    }

    /** Return just the encoded tag and length. */
    public byte[] getBytes()
    {
        ByteArrayOutputStream lenStream = new ByteArrayOutputStream();
        BEREncodingUtils.writeTag(lenStream, rawTagValue);
        BEREncodingUtils.writeLength(lenStream, length);
        return lenStream.toByteArray();
    }

}
