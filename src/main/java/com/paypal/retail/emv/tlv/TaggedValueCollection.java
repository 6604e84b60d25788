/*
 * Keeps an ordered list of TLV elements, decoded from a buffer or added one by one, and serializes
 * them back. When several TlvTag names share a decoded tag number, parse adds an alias element for
 * each other name so a lookup by any of them succeeds. Aliases are tracked by identity and skipped
 * by getBytes, so each decoded element is written only once. Lookups scan the list in order and
 * return the first match.
 */
package com.paypal.retail.emv.tlv;

import com.paypal.retail.emv.BEREncodingUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public class TaggedValueCollection
{
    /**
     * Protected so subclasses such as ApduResponse share the list; parse replaces it with a new
     * one.
     */
    protected List<TaggedValue> tlvs = new ArrayList<>();

    /**
     * Identity-based, so only the exact alias objects that parse created are recognized.
     */
    private final Set<TaggedValue> aliases = Collections.newSetFromMap(new IdentityHashMap<TaggedValue, Boolean>());

    /** Create an empty collection. */
    public TaggedValueCollection()
    {
    }

    public TaggedValueCollection(byte[] buf)
    {
        parse(buf);
    }

    public void add(TaggedValue tv) {
        tlvs.add(tv);
    }

    public void add(TlvTag tag, byte[] value) {
        tlvs.add(new TaggedValue(tag, value));
    }

    /**
     * Discards the previous contents, then decodes elements back to back, moving idx by each
     * element's totalLength until the buffer is used up. An element that overruns the buffer
     * throws from the TaggedValue constructor.
     */
    protected void parse(byte[] buf)
    {
        tlvs = new ArrayList<>();
        aliases.clear();

        if (buf.length < 3)
            throw new IllegalArgumentException("Malformed TLV packet.");

        for (int idx = 0; idx < buf.length;)
        {
            TaggedValue tlvItem = new TaggedValue(buf, idx);

            // add an alias entry for every other tag sharing this number
            List<TlvTag> allTags = TlvTag.valuesOf(tlvItem.getTag().getNumber());
            for (int i = 0; i < allTags.size(); i++) {
                if (allTags.get(i) != tlvItem.getTag()) {
                    TaggedValue alias = new TaggedValue(allTags.get(i), tlvItem);
                    aliases.add(alias);
                    tlvs.add(alias);
                }
            }

            idx += tlvItem.getTotalLength();

            tlvs.add(tlvItem);
        }
    }

    /**
     * Compares the number of each element's TlvTag and returns the first match in list order,
     * which may be an alias.
     */
    public TaggedValue getTag(int tagValue)
    {
        if (tlvs != null)
        {
            for (int i = 0; i < tlvs.size(); i++)
            {
                if (tlvs.get(i).getTag().getNumber() == tagValue)
                    return tlvs.get(i);
            }
        }

        return null;
    }

    /**
     * Compares TlvTag identity, so asking by an alias name returns that alias.
     */
    public TaggedValue getTag(TlvTag tag)
    {
        if (tlvs != null)
        {
            for (int i = 0; i < tlvs.size(); i++)
            {
                if (tlvs.get(i).getTag() == tag)
                    return tlvs.get(i);
            }
        }

        return null;
    }

    /**
     * Returns null both when the tag is absent and when resolve yields null.
     */
    public Object getTagValue(TlvTag tag)
    {
        TaggedValue tagObject = getTag(tag);
        return tagObject == null ? null : tagObject.resolve();
    }

    public <T> T getTypedValue(TlvTag tag)
    {
        TaggedValue tagObject = getTag(tag);
        return tagObject == null ? null : tagObject.resolveToType();
    }

    public List<TaggedValue> getTlvs()
    {
        return tlvs;
    }

    @Override
    public String toString()
    {
        String s = null;

        if (tlvs == null)
            s = "Empty TLV Collection";
        else
        {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < tlvs.size(); i++)
            {
                TaggedValue t = tlvs.get(i);
                TlvTag tag = t.getTag();
                // Elements without a TlvTag are printed as raw hex, since resolve needs the tag's
                // format.
                if (tag != null)
                {
                    sb.append(tag.name()).append(" (0x").append(t.getTagString()).append(") = ");
                    Object v = t.resolve();
                    if (v == null)
                        sb.append("<null>");
                    else if (v instanceof byte[])
                        sb.append(BEREncodingUtils.hex((byte[])v));
                    else
                        sb.append(v.toString());
                }
                else
                {
                    sb.append("Unknown tag (").append(t.getTagString()).append(')');
                    sb.append(" = ").append(BEREncodingUtils.hex(t.getValue()));
                }
                sb.append('\n');
            }
            s = sb.toString();
        }

        return s;
    }

    /**
     * Writes each non-alias element as tag, BER length and value, in list order. Elements added
     * through add are never aliases, so they are always written.
     */
    public byte[] getBytes() throws IOException
    {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        for (int i = 0; i < tlvs.size(); i++)
        {
            TaggedValue tlv = tlvs.get(i);
            if (aliases.contains(tlv))
                continue;
            byte[] value = tlv.getValue();
            BEREncodingUtils.writeTag(os, tlv.getRawTagValue());
            BEREncodingUtils.writeLength(os, value != null ? value.length : 0);
            os.write(value);
        }

        return os.toByteArray();
    }

}
