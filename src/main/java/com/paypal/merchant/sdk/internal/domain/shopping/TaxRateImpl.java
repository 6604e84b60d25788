/*
 * Represents a named tax rate stored as a fraction (0.0825 for 8.25%) with an optional numeric ID,
 * plus nested helpers for Bundle conversion, validation, formatting and tax math. NoTax is a
 * shared zero-rate sentinel: Validator.isValid rejects it by reference, while Tools.isNoTax
 * matches it by name and rate value. Equality compares names exactly and rates numerically.
 * Tools.refreshIdCounter sets the static counter to the highest ID in a list.
 */
package com.paypal.merchant.sdk.internal.domain.shopping;

import android.os.Bundle;
import android.text.TextUtils;

import com.paypal.merchant.sdk.domain.shopping.TaxRate;
import com.paypal.merchant.sdk.internal.util.BigDecimalUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Locale;

public final class TaxRateImpl implements TaxRate {

	/**
	 * Marks a rate without an assigned ID. The sugar constructors use it, and isIdValid accepts
	 * only IDs above it, so 0 counts as valid.
	 */
	private static final long NoID = -1L;
	private static final String NoTaxName = "NoTax";
	private static final BigDecimal PercentFactor = new BigDecimal("100.0");

	public final static TaxRate NoTax = new TaxRateImpl(NoTaxName, BigDecimal.ZERO);
	private static long mId_counter = 0;
	private String mName;
	private BigDecimal mRate;
	private long mId;

	// Sugar Ctors...
	public TaxRateImpl(BigDecimal rateFraction) {
		this(NoID, NoTaxName, rateFraction);
	}

	public TaxRateImpl(String name, BigDecimal rateFraction) {
		this(NoID, name, rateFraction);
	}

	public TaxRateImpl(long id, String name, BigDecimal rateFraction) {
		mId = id;
		mName = name;
		mRate = rateFraction;
	}

	@Override public String getName() {
		return mName;
	}

	@Override public void setName(String name) {
		mName = name;
	}

	@Override public BigDecimal getRate() {
		return mRate;
	}

	@Override public void setRate(BigDecimal rateFraction) {
		mRate = rateFraction;
	}

	/**
	 * Scales the stored fraction by 100.0; for example, 0.0825 gives 8.25000.
	 */
	@Override public BigDecimal getRateAsPercent() {
		return mRate.multiply(PercentFactor);
	}

	@Override
	public long getId() {
		return mId;
	}

	@Override
	public void setId(long id) {
		mId = id;
	}

	@Override
	public boolean equals(Object obj){
		// Names must match exactly, including case and spaces. Rates match by compareTo, so 0.08
		// equals 0.080, and two null rates match by reference.
		TaxRate t = (TaxRate)obj;
		return obj != null &&
				this.mName.equals(t.getName()) &&
				(this.mRate == t.getRate()
						|| (this.mRate != null && t.getRate() != null && this.mRate.compareTo(t.getRate()) == 0));
	}

	@Override
	public int hashCode(){
		// Hashes the name with spaces removed plus the two-decimal percent string; "Sales Tax" at
		// 0.0825 hashes "SalesTax8.25%".
		String nameRate = this.mName.replace( " ", "");
		nameRate.toLowerCase();
		String rateAsPercent = Formatter.taxRateAsPercent(this);
		return (nameRate + rateAsPercent).hashCode();
	}

	public static class Converters {

		private static final String NAME = "name";
		private static final String RATE = "rate";
		private static final String ID = "id";

		public static Bundle toBundle(TaxRate taxRate) {
			Bundle bundle;
			if (taxRate == null) {
				bundle = null;
			} else {
				bundle = new Bundle();
				bundle.putString(NAME, taxRate.getName());
				// The rate is stored as a string to keep its exact scale; a null rate throws here.
				bundle.putString(RATE, taxRate.getRate().toString());
				bundle.putLong(ID, taxRate.getId());
			}
			return bundle;
		}

		public static TaxRate fromBundle(Bundle taxRate) {
			TaxRate t;

			if (taxRate == null) {
				t = null;
			} else {
				String name = taxRate.getString(NAME);
				String rate = taxRate.getString(RATE);
				// A bundle without an ID entry gives 0, which isIdValid accepts.
				long id = taxRate.getLong(ID);
				BigDecimal rateBD = new BigDecimal(rate);
				t = new TaxRateImpl(id, name, rateBD);
			}
			return t;
		}
	}

	public static class Validator {
		public static boolean isValid(TaxRate taxRate) {
			return taxRate != null
					&& taxRate != NoTax
					&& (taxRate.getRate() == null || taxRate.getRate().signum() != 0)
					&& !TextUtils.isEmpty(taxRate.getName());
		}

		public static boolean isIdValid(long id) {
			return id > NoID;
		}
	}

	public static class Formatter {
		public static String taxRateAsPercent(TaxRate taxRate) {
			return String.format(Locale.US, "%.2f", Double.parseDouble(taxRate.getRateAsPercent().toString())) + "%";
		}

		public static String formatTaxrateForHereAPI(TaxRate taxRate) {
			final int maxDecimalPlaces = 2;
			final RoundingMode roundingMode = RoundingMode.HALF_UP;
			// Rounds half-up to two places and adds no percent sign; for example, 0.08255 gives
			// 8.255, then "8.26".
			return taxRate.getRate().multiply(new BigDecimal("100.0"))
					.setScale(maxDecimalPlaces, roundingMode)
					.toString();
		}
	}

	public static class Tools {
		public static double getTaxAmount(final TaxRate taxRate, final double totalAmount) {
			// String.valueOf keeps the double's short decimal form, so 19.99 enters as exactly
			// 19.99; final rounding is left to BigDecimalUtils.formatAsDouble.
			final BigDecimal beforeTax = new BigDecimal(String.valueOf(totalAmount));
			final BigDecimal taxAmount = beforeTax.multiply(taxRate.getRate());
			return BigDecimalUtils.formatAsDouble(taxAmount);
		}

		public static boolean isNoTax(TaxRate tax) {
			return tax.equals(TaxRateImpl.NoTax);
		}

		public static void refreshIdCounter(List<TaxRate> taxRateItems) {
			long maxIdnumber = getMaxIdNumber(taxRateItems);
			setIdCounter(maxIdnumber);
		}

		private static long getMaxIdNumber(List<TaxRate> taxes) {
			// Starting at 0 means an empty list, or one with only negative IDs, gives 0, and
			// refreshIdCounter then sets the counter to 0.
			long maxId = 0;
			for (TaxRate item : taxes) {
				long id = item.getId();
				if (id > maxId) {
					maxId = id;
				}
			}
			return maxId;
		}

		private static void setIdCounter(long n) {
			if (n > NoID) {
				mId_counter = n;
			}
		}
	}
}
