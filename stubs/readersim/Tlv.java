// Part of a small stand-in for a chip-and-PIN card reader, written from the SDK's transport code:
// BER-TLV encoding and flat parsing, as the reader's command and reply templates use them.
package readersim;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Tlv {

    private Tlv() {
    }

    /** Tag, length (short form up to 127, then 81 xx or 82 xx xx), value. */
    public static byte[] tlv(String tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] tagBytes = hex(tag);
        out.write(tagBytes, 0, tagBytes.length);
        int length = value.length;
        if (length > 0xFF) {
            out.write(0x82);
            out.write(length >> 8);
        } else if (length > 0x7F) {
            out.write(0x81);
        }
        out.write(length & 0xFF);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    public static byte[] tlv(String tag, String ascii) {
        return tlv(tag, ascii.getBytes(StandardCharsets.ISO_8859_1));
    }

    public static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /**
     * The elements of one level, by tag (upper-case hex) in the order met; a repeated tag keeps all
     * its values. Values are not parsed further. Malformed data throws IllegalArgumentException.
     */
    public static Map<String, List<byte[]>> parse(byte[] data) {
        Map<String, List<byte[]>> elements = new LinkedHashMap<>();
        int i = 0;
        while (i < data.length) {
            int start = i;
            if ((data[i++] & 0x1F) == 0x1F) {
                while (need(data, i) && (data[i++] & 0x80) != 0) {
                    // further tag bytes
                }
            }
            String tag = hex(Arrays.copyOfRange(data, start, i));
            need(data, i);
            int length = data[i++] & 0xFF;
            if (length >= 0x80) {
                int count = length & 0x7F;
                length = 0;
                for (int k = 0; k < count; k++) {
                    need(data, i);
                    length = (length << 8) | (data[i++] & 0xFF);
                }
            }
            if (i + length > data.length) {
                throw new IllegalArgumentException("TLV value runs past the end at " + tag);
            }
            List<byte[]> values = elements.get(tag);
            if (values == null) {
                values = new ArrayList<>();
                elements.put(tag, values);
            }
            values.add(Arrays.copyOfRange(data, i, i + length));
            i += length;
        }
        return elements;
    }

    /** The content of a template (one tag byte, a length, the elements). */
    public static byte[] content(byte[] template) {
        List<byte[]> values = parse(template).values().iterator().next();
        return values.get(0);
    }

    private static boolean need(byte[] data, int index) {
        if (index >= data.length) {
            throw new IllegalArgumentException("TLV ends early");
        }
        return true;
    }

    public static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02X", b & 0xFF));
        }
        return out.toString();
    }
}
