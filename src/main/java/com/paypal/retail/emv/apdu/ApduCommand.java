/*
 * Models a smart-card command APDU with class, instruction, P1, P2, a data body and an expected
 * response length Le. A command comes from parsing raw bytes, or from setters, the Lombok builder
 * and the append methods, which all add to one data buffer. getBytes serializes header, Lc, data
 * and Le in the one-byte-length form, while the parsing constructor also accepts the form with a
 * zero at byte 4 and a two-byte length.
 */
package com.paypal.retail.emv.apdu;

import com.paypal.retail.emv.BEREncodingUtils;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ApduCommand
{
    // Structure of a command:
    // four header bytes, Lc byte, data bytes, Le byte

    private ByteArrayOutputStream bytes;
    @Getter @Setter
    private int commandClass = 0;
    @Getter @Setter
    private int instruction;
    @Getter @Setter
    private int p1;
    @Getter @Setter
    private int p2;
    @Getter @Setter
    private int le;
    @Getter @Setter
    private boolean emptyData;

    public ApduCommand()
    {
        this.bytes = new ByteArrayOutputStream();
    }

    /**
     * Four bytes give a header-only command, and five give a header plus Le. Longer buffers first
     * take the last byte as Le, then reset it to 0 when the declared data length uses every byte
     * after the length field, meaning no Le byte was sent.
     */
    public ApduCommand(byte[] buf)
    {
        this();

        if (buf.length < 4)
            throw new IllegalArgumentException("Invalid APDU bytes.");

        commandClass = buf[0] & 0xFF;
        instruction = buf[1] & 0xFF;
        p1 = buf[2] & 0xFF;
        p2 = buf[3] & 0xFF;

        if (buf.length == 4)
            return;

        le = buf[buf.length - 1] & 0xFF;

        if (buf.length == 5)
            return;

        // A zero at byte 4 selects a two-byte length at bytes 5 and 6, with data from byte 7. For
        // example, 00 00 03 plus three data bytes gives len 3, which equals buf.length - 7, so Le
        // becomes 0.
        if (buf[4] == 0)
        {
            if (buf.length < 7)
                throw new IllegalArgumentException("Invalid APDU length bytes.");

            int msbLen = buf[5] & 0xFF;
            int lsbLen = buf[6] & 0xFF;
            int len = (msbLen << 8) + lsbLen;
            if (len > buf.length - 7)
                throw new IllegalArgumentException("Invalid APDU length bytes.");
            if (len == buf.length - 7)
                le = 0;
            bytes.write(buf, 7, len);
        }
        else
        {
            // Here byte 4 is Lc and data starts at byte 5. With Lc 04, four data bytes and one
            // trailing byte, len is buf.length - 6, so the trailing byte stays as Le.
            int len = buf[4] & 0xFF;
            if (len > buf.length - 5)
                throw new IllegalArgumentException("Invalid APDU length bytes.");
            if (len == buf.length - 5)
                le = 0;
            bytes.write(buf, 5, len);
        }
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("APDUCommand class %02X instruction %02X: P1(%02X) P2(%02X). Expecting %02X", commandClass,
                instruction, p1, p2, le));
        if (bytes.size() > 0)
        {
            sb.append(". Data:");
            byte[] data = bytes.toByteArray();
            for (int i = 0; i < data.length; ++i)
            {
                // Data is printed as uppercase hex, eight bytes per line.
                if ((i % 8) == 0)
                    sb.append('\n');
                sb.append(String.format("%02X", data[i]));
            }
        }
        return sb.toString();
    }

    /**
     * Each append method writes into the same data buffer and returns this, so chained calls
     * accumulate data in call order.
     */
    public ApduCommand appendHex(String hex) throws IOException
    {
        BEREncodingUtils.hexToBytes(bytes, hex);
        return this;
    }

    public ApduCommand appendAscii(String ascii) throws IOException
    {
        bytes.write(ascii.getBytes("US-ASCII"));
        return this;
    }

    public ApduCommand appendBytes(byte[] buf) throws IOException
    {
        bytes.write(buf);
        return this;
    }

    public byte[] getDataBytes()
    {
        return bytes.toByteArray();
    }

    /**
     * Lc is one byte, so a body over 255 bytes is rejected. With emptyData set, Lc and data are
     * left out and only the 5 bytes of header and Le are written; otherwise an empty body still
     * writes an Lc of 00.
     */
    public byte[] getBytes() throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(commandClass);
        baos.write(instruction);
        baos.write(p1);
        baos.write(p2);
        if (bytes.size() > 255)
            throw new IllegalArgumentException("Message size is too long.");
        if (!emptyData )
        {
            baos.write(bytes.size());
            if (bytes.size() > 0)
                baos.write(bytes.toByteArray());
        }
        // ByteArrayOutputStream.write keeps only the low eight bits of each int field.
        baos.write(le);
        return baos.toByteArray();
    }

    /**
     * A null buffer is replaced with a new empty one, so the append and serialize methods never
     * work on null. A buffer that is passed in is used directly, not copied.
     */
    @Builder
    public ApduCommand(ByteArrayOutputStream bytes, int commandClass, int instruction, int p1, int p2, int le,
            boolean emptyData) {
        super();
        this.bytes = bytes != null ? bytes : new ByteArrayOutputStream();
        this.commandClass = commandClass;
        this.instruction = instruction;
        this.p1 = p1;
        this.p2 = p2;
        this.le = le;
        this.emptyData = emptyData;
    }

}
