package com.paypal.retail.emv.tlv;

import java.util.ArrayList;

/** An EMV data object list (PDOL, CDOL, DDOL, TDOL...): tags with the length each value must have, no values. */
public class DataObjectList extends ArrayList<TaggedLength>
{
    public DataObjectList(byte[] buf)
    {
        for (int idx = 0; idx < buf.length;)
        {
            TaggedLength entry = new TaggedLength(buf, idx);
            idx += entry.getTotalLength();
            add(entry);
        }
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        for (TaggedLength entry : this)
        {
            if (sb.length() > 0)
                sb.append(", ");
            sb.append(entry.getTag() != null ? entry.getTag().name() : "Unknown tag")
                    .append(" (0x").append(Integer.toHexString(entry.getRawTagValue())).append(") ")
                    .append(entry.getLength());
        }
        return sb.toString();
    }
}
