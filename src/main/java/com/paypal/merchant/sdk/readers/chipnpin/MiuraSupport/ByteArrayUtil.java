package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;

class ByteArrayUtil {

	/**
	 * Left-pads to 12 decimal digits and reads them as hex, giving 6 BCD bytes; 1234 becomes 00 00
	 * 00 00 12 34. Amounts longer than 12 digits give more bytes.
	 */
	public final static byte[] encodeAmountToBcdValue(long amount) {
		String amountString = String.valueOf(amount);
		int len = amountString.length();
		for (int i=0; i<12-len; i++) {
			amountString = "0" + amountString;
		}
		return ByteArrayUtil.hexStringToByteArray( amountString );
	}

	public final static byte[] encodeDateToBcdValue(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Three BCD bytes YY MM DD in the default time zone; year 9 is padded to "09".
		// Calendar.MONTH is zero-based, hence the +1.
		int year = c.get(Calendar.YEAR)-2000;
		int month = c.get(Calendar.MONTH)+1;
		int day = c.get(Calendar.DAY_OF_MONTH);

		String yearString = "" + year;
		if (year < 10)
			yearString = "0" + yearString;
		
		String monthString = "" + month;
		if (month < 10)
			monthString = "0" + monthString;
		
		String dayString = "" + day;
		if (day < 10)
			dayString = "0" + dayString;
		
		String dateString = yearString + monthString + dayString;
		return hexStringToByteArray( dateString );
	}

	/**
	 * Three BCD bytes HH MM SS on the 24-hour clock in the default time zone.
	 */
	public final static byte[] encodeTimeToBcdValue(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int min = c.get(Calendar.MINUTE);
		int sec = c.get(Calendar.SECOND);

		String hourString = "" + hour;
		if (hour < 10)
			hourString = "0" + hourString;
		
		String minString = "" + min;
		if (min < 10)
			minString = "0" + minString;
		
		String secString = "" + sec;
		if (sec < 10)
			secString = "0" + secString;
		
		String timeString = hourString + minString + secString;
		return hexStringToByteArray( timeString );
	}
	
	public static final byte[] encodeBcdValue(long val, int length) {
		byte[] b = new byte[length];
		for (int i=0; i<b.length; i++) {
			// Two decimal digits per byte, least significant pair into the last byte; reading "12"
			// as hex yields 0x12. 1234 with length 3 gives 00 12 34, and digits beyond 2*length
			// are dropped.
			int n = (int)((val / pow(100, i)) % 100);
			String ns = Integer.toString(n);
			int decVal = Integer.parseInt(ns, 16);
			b[b.length-(i+1)] = (byte)decVal;
		}
		return b;
	}


	/**
	 * Multiplies in long, so results are exact only while val^pow fits a long; 100^9 does, 100^10
	 * does not.
	 */
	private static final long pow(int val, int pow) {
		long returnVal = 1;

		for (int i=0; i<pow; i++) {
			returnVal *= val;
		}

		return returnVal;
	}
	
	public static byte[] combineBytes(byte[] one, byte[] two)
    {
		byte[] both = new byte[one.length + two.length];
		System.arraycopy(one, 0, both, 0, one.length);
		System.arraycopy(two, 0, both, one.length, two.length);
		return both;
	}

    /**
     * Encode a raw byte array to hex values
     *
     * @param b A byte to encode to hex
     * @return The hex string equivauent of the value
     */
    public final static String byteArrayToHexString(byte[] b)
    {
        return byteArrayToHexString(b, "");
    }

    /**
     * Encode a raw byte array to hex values
     *
     * @param b A byte to encode to hex
     * @param seperator A delimiter to seperate the hex values of each byte in the array
     * @return The hex string equivauent of the value
     */
    public final static String byteArrayToHexString(byte[] b, String seperator)
    {
        // Two uppercase hex digits per byte with the separator after every byte, the last
        // included: {0x0A, 0xFF} with " " gives "0A FF ".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++)
        {
            String s = Integer.toHexString(b[i] & 0xFF).toUpperCase();
            if (s.length() == 1)
            {
                sb.append("0");
            }
            sb.append(s);
            sb.append(seperator);
        }

        return sb.toString();
    }

    /**
     * Convert a hex string to a byte array
     *
     * @param hex The hex string to convert
     * @return The hex string equivelent byte array
     */
    public final static byte[] hexStringToByteArray(String hex)
    {
        return hexStringToByteArray(hex, "");
    }

    /**
     * Convert a hex string to a byte array
     *
     * @param hex The hex string to convert
     * @param seperator The delimiter between each hex value
     * @return The hex string equivelent byte array
     */
    public final static byte[] hexStringToByteArray(String hex, String seperator)
    {
        // Compared by reference; the literal "" from the one-argument overload takes the
        // no-separator branch.
        if (seperator != "")
        {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            int index = 0;
            int lastIndex = 0;
            // Advancing by index + 1 assumes a one-character separator: "0A:FF" with ":" gives 0A
            // FF.
            while ((index = hex.indexOf(seperator, index + 1)) != -1)
            {
                bout.write(Integer.parseInt(hex.substring(lastIndex, index), 16));
                lastIndex = index + 1;
            }
            bout.write(Integer.parseInt(hex.substring(lastIndex), 16));
            return bout.toByteArray();
        }
        else
        {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            int lastIndex = 0;
            // Pairs of characters; whatever remains forms the last byte, so "ABC" gives AB 0C, and
            // an empty string throws NumberFormatException.
            while ((lastIndex + 2) < hex.length())
            {
                bout.write(Integer.parseInt(hex.substring(lastIndex, lastIndex + 2), 16));
                lastIndex += 2;
            }
            bout.write(Integer.parseInt(hex.substring(lastIndex), 16));
            return bout.toByteArray();
        }
    }

    public static byte[] intToByteArray(int intValue) {
		return intToByteArray(intValue, 0);
	}

	/**
	 * Big-endian. 0 means four bytes; fewer keeps the low-order bytes, more pads with leading
	 * zeros: 0x01020304 with 2 gives 03 04, with 6 gives 00 00 01 02 03 04.
	 */
	public static byte[] intToByteArray(int intValue, int numberOfBytes) {
		if(numberOfBytes == 0)
			numberOfBytes = Integer.SIZE / Byte.SIZE;
		byte[] javaBytes = new byte[] { (byte) (intValue >>> 24), (byte) (intValue >>> 16), (byte) (intValue >>> 8), (byte) intValue };
		byte[] blueetibytes = new byte[numberOfBytes];
		if(numberOfBytes <= javaBytes.length)
			System.arraycopy(javaBytes, javaBytes.length-numberOfBytes, blueetibytes, 0, numberOfBytes);
		else
		{
			for(int i = 0; i < numberOfBytes; i++)
			{
				if(i >= numberOfBytes-javaBytes.length)
					blueetibytes[i] = javaBytes[i-(numberOfBytes-javaBytes.length)];
				else
					blueetibytes[i] = 0;
			}
		}
		return blueetibytes;
	}
}
