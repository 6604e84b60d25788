/*
 * Models a shipping charge as a cost plus a TaxRate and an optional address, with nested helpers
 * for tax math, validity checks, Bundle conversion and display formatting. Empty is a sentinel
 * with zero cost and TaxRateImpl.NoTax; Validators.isValid rejects it by reference, and
 * Tools.getTaxAmount therefore returns zero for it. Converter writes cost, rate and tax name as
 * strings under fixed keys, and fromBundle parses them back, so both sides must keep the same
 * keys.
 */
package com.paypal.merchant.sdk.internal.domain.shopping;

import android.os.Bundle;

import com.paypal.merchant.sdk.domain.Address;
import com.paypal.merchant.sdk.domain.shopping.Shipping;
import com.paypal.merchant.sdk.domain.shopping.TaxRate;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;
import java.util.Locale;

public final class ShippingImpl implements Shipping {

	/**
	 * Emptiness is tested by reference, so this one instance must serve as the sentinel; its rate
	 * is the shared NoTax object, and setters called on it affect every holder.
	 */
	public final static Shipping Empty = new ShippingImpl(BigDecimal.ZERO, TaxRateImpl.NoTax);

	private BigDecimal mCost;
	private TaxRate mTaxRate;
	private Address mAddress;


	public ShippingImpl(BigDecimal shippingCost, TaxRate taxRate) {
		mCost = shippingCost;
		mTaxRate = taxRate;
	}

	public ShippingImpl(BigDecimal shippingCost) {
		mCost = shippingCost;
		mTaxRate = TaxRateImpl.NoTax;
	}

	@Override public BigDecimal getCost() {
		return mCost;
	}

	@Override public void setCost(BigDecimal shippingCost) {
		mCost = shippingCost;
	}

	@Override public TaxRate getTaxRate() {
		return mTaxRate;
	}

	@Override public void setTaxRate(TaxRate taxRate) {
		mTaxRate = taxRate;
	}

	/**
	 * Replaces the rate object rather than changing it, so a shared rate such as NoTax stays
	 * untouched; the new rate gets the NoTax name and no ID.
	 */
	@Override public void setTaxValue(BigDecimal taxValue) {
		mTaxRate = new TaxRateImpl(taxValue);
	}

	@Override public Address getAddress() {
		return mAddress;
	}

	@Override public void setAddress(Address shippingAddress) {
		mAddress = shippingAddress;
	}

	@Override public void setCosts(BigDecimal shippingAmount, BigDecimal shippingTax, String taxName) {
	}

	public String getTaxName() {
		return mTaxRate.getName();
	}

	/**
	 * Changes the current TaxRate in place, so anything else holding the same rate object sees the
	 * new name.
	 */
	public void setTaxName(String taxName) {
		mTaxRate.setName(taxName);
	}

	public static class Tools {
		/**
		 * Returns zero for null or Empty. A rate above 1 is taken as a percentage and converted to
		 * a fraction first. For example, cost 10.00 at rate 0.0825 gives 0.825, which rounds to
		 * 0.83. At rate 8.25 the rate becomes 0.0825, so the result is also 0.83. A rate of exactly 1
		 * counts as a fraction, that is 100%.
		 */
		public static BigDecimal getTaxAmount(final Shipping shipping) {
			BigDecimal ret;
			if (Validators.isValid(shipping)) {
				final int maxDecimalDigits = 2;
				final RoundingMode roundingMode = RoundingMode.HALF_UP;
				BigDecimal shippingAmount = shipping.getCost();
				BigDecimal shippingTaxRate = shipping.getTaxRate().getRate();
				// a rate above 1 is taken as a percentage and converted to a fraction
				if (shippingTaxRate.doubleValue() > 1.0) {
					BigDecimal oneHundreth = new BigDecimal(0.01d);
					// The 0.01 factor is built from a double, so the product is rounded back to
					// four places; for example, 8.25 becomes 0.0825.
					shippingTaxRate = shippingTaxRate.setScale(4, roundingMode).multiply(oneHundreth).setScale(4, roundingMode);
				}
				shippingTaxRate = shippingTaxRate.setScale(4, roundingMode);
				BigDecimal shippingTaxAmount = shippingAmount.multiply(shippingTaxRate);
				ret = shippingTaxAmount.setScale(maxDecimalDigits, roundingMode);
			} else {
				ret = BigDecimal.ZERO;
			}
			return ret;
		}
	}

	public static class Validators {
		public static boolean isValid(Shipping shipping) {
			return shipping != null && shipping != ShippingImpl.Empty;
		}

		public static boolean hasTax(Shipping shipping) {
			TaxRate tax = shipping.getTaxRate();
			// Gives true only for a nonzero rate that has a non-empty name, so a named zero rate
			// or an unnamed nonzero rate both give false; a null rate makes compareTo throw.
			return tax != null && tax != null && tax.getRate().compareTo(BigDecimal.ZERO) != 0
					&& tax.getName() != null && StringUtil.isNotEmpty(tax.getName());
		}
	}

	public static class Converter {

		private static final String Value = "value";
		private static final String TaxRate = "tax_rate";
		private static final String TaxName = "tax_name";

		/**
		 * Values are stored as decimal strings so BigDecimal precision survives the round trip; a
		 * null cost, rate or name throws NullPointerException.
		 */
		public static Bundle toBundle(Shipping shipping) {
			Bundle bundle = new Bundle();
			bundle.putString(Value, shipping.getCost().toString());
			bundle.putString(TaxRate, shipping.getTaxRate().getRate().toString());
			bundle.putString(TaxName, shipping.getTaxRate().getName().toString());
			return bundle;
		}

		public static Shipping fromBundle(Bundle tipBundle) {
			String value = tipBundle.getString(Value);
			String taxRateStr = tipBundle.getString(TaxRate);
			String taxName = tipBundle.getString(TaxName);

			// The rebuilt rate carries no ID, because toBundle stores none.
			TaxRate taxRate = new TaxRateImpl(taxName, new BigDecimal(taxRateStr));
			return new ShippingImpl(new BigDecimal(value), taxRate);
		}
	}

	public static class Formatters {
		/**
		 * Uses the US locale, so the decimal point is always a dot, and the symbol comes from the
		 * currency; a cost of 5 in US dollars gives "$5.00" under a US default locale.
		 */
		public static String formatShippingAsString(Shipping shipping, Currency currency) {
			String shippingString = new StringBuilder(currency.getSymbol())
					.append(String.format(Locale.US, "%.2f", shipping.getCost())).toString();
			return shippingString;
		}

		public static String taxRateAsPercent(Shipping shipping) {
			// Prints the rate in percent form, so a stored fraction of 0.0825 shows as "8.25%".
			return String.format(Locale.US, "%.2f", shipping.getTaxRate().getRateAsPercent()) + "%";
		}
	}

}
