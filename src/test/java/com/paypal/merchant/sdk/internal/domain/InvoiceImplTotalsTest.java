package com.paypal.merchant.sdk.internal.domain;

import static org.junit.Assert.assertEquals;

import com.paypal.merchant.sdk.SdkJobTest;
import com.paypal.merchant.sdk.domain.shopping.Discount;
import com.paypal.merchant.sdk.domain.shopping.TaxRate;
import com.paypal.merchant.sdk.domain.shopping.Tip;
import com.paypal.merchant.sdk.internal.domain.shopping.ShippingImpl;
import com.paypal.merchant.sdk.internal.domain.shopping.TaxRateImpl;

import java.math.BigDecimal;
import java.util.Currency;
import org.junit.Test;

// Every InvoiceImpl asks MerchantManagerImpl, a singleton that takes the SDK's services when it
// loads, for the active merchant: the SDK is initialised first, as an app does.
public class InvoiceImplTotalsTest extends SdkJobTest {

    private static final TaxRate SALES = new TaxRateImpl("Sales", new BigDecimal("0.08"));

    @Test
    public void taxFollowsTheDiscountByDefault() {
        InvoiceImpl invoice = cart();
        // coffee 2.99 x 1.5 = 4.485 -> 4.49; muffins 6.00 less 25% = 4.50; water 3.00
        assertEquals(new BigDecimal("11.99"), invoice.getSubTotal());
        // 10% of the subtotal alone
        assertEquals(new BigDecimal("1.20"), invoice.getDiscountTotal());
        // each taxed item bears its weighted share of the discount: (4.49 - 0.45) and (4.50 - 0.45) at 8%
        assertEquals(new BigDecimal("0.64"), invoice.getTaxAmount());
        // 11.99 + 0.64 - 1.20 + 2.00 tip + 5.00 shipping + 0.41 shipping tax (8.25%)
        assertEquals(new BigDecimal("18.84"), invoice.getGrandTotal());

        // a percentage tip is worked on the subtotal: 15% of 11.99 = 1.80
        invoice.setTip(new Tip(Tip.Type.PERCENT, new BigDecimal("15")));
        assertEquals(new BigDecimal("18.64"), invoice.getGrandTotal());

        // disabled tax leaves the total at the next recalculation; shipping tax stays
        invoice.setTaxEnabled(false);
        assertEquals(new BigDecimal("18.64"), invoice.getGrandTotal());
        invoice.recalculate();
        assertEquals(new BigDecimal("0.64"), invoice.getTaxAmount());
        assertEquals(new BigDecimal("18.00"), invoice.getGrandTotal());
    }

    @Test
    public void taxBeforeTheDiscountIsTakenOnFullLinesAndDiscounted() {
        InvoiceImpl invoice = cart();
        invoice.setTaxCalculatedAfterDiscount(false);
        assertEquals(new BigDecimal("11.99"), invoice.getSubTotal());
        // the line discount no longer lowers the taxable amount: 4.49 and 6.00 at 8%
        assertEquals(new BigDecimal("0.84"), invoice.getTaxAmount());
        // 10% of subtotal plus tax, 12.83
        assertEquals(new BigDecimal("1.28"), invoice.getDiscountTotal());
        assertEquals(new BigDecimal("18.96"), invoice.getGrandTotal());

        // adding an item already in the cart adds to its quantity; reaching zero removes it
        InvoiceItemImpl tea = item("4", "1.00", SALES);
        invoice.addItem(tea, new BigDecimal("2"));
        invoice.addItem(tea, new BigDecimal("1"));
        assertEquals(new BigDecimal("3.00"), invoice.getQuantityForItem(tea));
        assertEquals(new BigDecimal("14.99"), invoice.getSubTotal());
        invoice.addItem(tea, new BigDecimal("-3"));
        assertEquals(3, invoice.getItems().size());
        assertEquals(new BigDecimal("11.99"), invoice.getSubTotal());
    }

    @Test
    public void inclusiveTaxIsExtractedAndRoundingFollowsTheCurrency() {
        InvoiceImpl invoice = invoice("USD");
        invoice.addItem(item("1", "10.80", SALES), BigDecimal.ONE);
        invoice.setTaxInclusive(true);
        invoice.setDiscount(discount(Discount.Type.TotalOff, "1.08"));
        assertEquals(new BigDecimal("10.80"), invoice.getSubTotal());
        // (10.80 - 1.08) holds 9.00 net and 0.72 tax, which is not added again
        assertEquals(new BigDecimal("0.72"), invoice.getTaxAmount());
        assertEquals(new BigDecimal("9.72"), invoice.getGrandTotal());

        InvoiceImpl yen = invoice("JPY");
        yen.addItem(item("1", "333", SALES), new BigDecimal("1.5"));
        // 499.5 rounds half up to 500 yen, taxed 40
        assertEquals(new BigDecimal("500"), yen.getSubTotal());
        assertEquals(new BigDecimal("40"), yen.getTaxAmount());
        assertEquals(new BigDecimal("540"), yen.getGrandTotal());
    }

    @Test
    public void aShippingTaxRateAboveOneIsTakenAsAPercent() {
        InvoiceImpl invoice = invoice("USD");
        invoice.addItem(item("1", "10.00", TaxRateImpl.NoTax), BigDecimal.ONE);
        invoice.setShipping(new ShippingImpl(new BigDecimal("10.00"), new TaxRateImpl("Ship", new BigDecimal("8.25"))));
        // 10.00 + 10.00 shipping + 0.83 shipping tax (8.25%, not 8%)
        assertEquals(new BigDecimal("20.83"), invoice.getGrandTotal());
    }

    private static InvoiceImpl cart() {
        InvoiceImpl invoice = invoice("USD");
        InvoiceItemImpl muffins = item("2", "3.00", SALES);
        // a line-item percentage is a fraction
        muffins.setLineItemDiscount(discount(Discount.Type.PercentOff, "0.25"));
        invoice.addItem(item("1", "2.99", SALES), new BigDecimal("1.5"));
        invoice.addItem(muffins, new BigDecimal("2"));
        invoice.addItem(item("3", "1.00", TaxRateImpl.NoTax), new BigDecimal("3"));
        // an invoice percentage is a whole percent
        invoice.setDiscount(discount(Discount.Type.PercentOff, "10"));
        invoice.setTip(new Tip(Tip.Type.AMOUNT, new BigDecimal("2")));
        invoice.setShipping(new ShippingImpl(new BigDecimal("5.00"), new TaxRateImpl("Ship", new BigDecimal("0.0825"))));
        return invoice;
    }

    private static InvoiceImpl invoice(String currency) {
        InvoiceImpl invoice = new InvoiceImpl(new BuyerInfoImpl.Builder().build());
        invoice.setMerchant(new MerchantImpl("Shop", null, null, "owner@shop.example",
                Currency.getInstance(currency), "5550100"));
        return invoice;
    }

    // distinct inventory ids: items sharing one must also share price and tax
    private static InvoiceItemImpl item(String id, String price, TaxRate tax) {
        return new InvoiceItemImpl("item " + id, id, new BigDecimal(price), tax);
    }

    private static Discount discount(final Discount.Type type, final String value) {
        return new Discount() {
            @Override
            public Type getType() {
                return type;
            }

            @Override
            public BigDecimal getValue() {
                return new BigDecimal(value);
            }
        };
    }
}
