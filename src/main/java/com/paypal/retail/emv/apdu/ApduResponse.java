/*
 * Represents a card's response APDU: a TLV body wrapped in a one-byte template tag, followed by
 * the status bytes SW1 and SW2. The byte-array constructor splits off the status word, checks the
 * template length against the buffer and hands the body to the inherited parse. getBytes rebuilds
 * the template tag, BER length and inherited TLV bytes, then appends the status word; _hasData
 * marks whether a template is present at all.
 */
package com.paypal.retail.emv.apdu;

import com.paypal.retail.emv.BEREncodingUtils;
import com.paypal.retail.emv.tlv.TaggedValueCollection;

import lombok.Getter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

@Getter
public class ApduResponse extends TaggedValueCollection
{
    private int templateId;
    private int sw1;
    private int sw2;

    /**
     * Starts true, so the template constructors serialize a template; only the two-argument
     * constructor and a two-byte buffer clear it.
     */
    private boolean _hasData = true;

    /** Does this response hold data besides the sw block. */
    public boolean is_hasData() {
        return _hasData;
    }

    public ApduResponse(int templateId, int sw1, int sw2)
    {
        this.templateId = templateId;
        this.sw1 = sw1;
        this.sw2 = sw2;
    }

    /** When the response is only a sw block. */
    public ApduResponse(int sw1, int sw2) {
        _hasData = false;
        this.sw1 = sw1;
        this.sw2 = sw2;
    }

    /**
     * Defaults the status word to 90 00, the code that isSuccess accepts.
     */
    public ApduResponse(int templateId)
    {
        this(templateId, 0x90, 0x00);
    }

    /**
     * The template tag is read as the single byte buf[0], and its length starts at buf[1]; a
     * long-form length such as 81 80 is read from the count bytes after it. The length must match
     * exactly the bytes between the length field and the status word.
     */
    public ApduResponse(byte[] buf)
    {
        sw2 = buf[buf.length - 1] & 0xFF;
        sw1 = buf[buf.length - 2] & 0xFF;
        if (buf.length == 2) {
            _hasData = false;
        }
        else
        {
            _hasData = true;
            if (buf.length < 4)
                throw new IllegalArgumentException("Invalid response.");

            int offset = 2;
            int length = buf[1] & 0xFF;
            if (length > 0x7F)
            {
                int count = length & 0x7F;
                if (offset + count > buf.length - 2)
                    throw new IllegalArgumentException("Invalid response length.");
                length = 0;
                for (int i = 0; i < count; i++)
                    length = (length << 8) | (buf[offset++] & 0xFF);
            }
            // For example, with 70 03 5A 01 12 90 00, length is 3, offset is 2 and 7 - 2 - 2 = 3,
            // so the check passes.
            if (length != buf.length - 2 - offset)
                throw new IllegalArgumentException("Invalid response length.");

            if (length > 0)
            {
                byte[] data = new byte[length];
                System.arraycopy(buf, offset, data, 0, data.length);
                parse(data);
            }
            templateId = buf[0] & 0xFF;
        }

    }

    /**
     * When _hasData is set, an empty collection still writes the template byte and a length of 00
     * before the status word.
     */
    @Override
    public byte[] getBytes() throws IOException
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        if (_hasData) {
            output.write(templateId);
            byte[] buf = super.getBytes();
            BEREncodingUtils.writeLength(output, buf.length);
            output.write(buf);
        }
        output.write(sw1);
        output.write(sw2);
        return output.toByteArray();
    }

    public boolean isSuccess()
    {
        return (sw1 == 0x90 && sw2 == 0x00);
    }
}
