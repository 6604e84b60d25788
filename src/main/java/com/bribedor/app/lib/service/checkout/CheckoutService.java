package com.bribedor.app.lib.service.checkout;

import com.bribedor.app.lib.model.checkout.Checkout;
import com.bribedor.app.lib.model.checkout.CheckoutPayment;
import com.bribedor.app.lib.model.checkout.QuoteAddCouponParam;
import com.bribedor.app.lib.model.checkout.SaveQuoteParam;
import com.bribedor.app.lib.model.sales.Order;

import java.util.List;

/**
 * Checkout of an order. The server calls update the given checkout in place and return it.
 */
public interface CheckoutService {

    Checkout create();

    SaveQuoteParam createSaveQuoteParam();

    QuoteAddCouponParam createQuoteAddCouponParam();

    CheckoutPayment createPaymentMethod();

    Checkout saveCart(Checkout checkout) throws Exception;

    /**
     * Saves the addresses and the shipping method of the given code (null: none chosen).
     */
    Checkout saveShipping(Checkout checkout, String shippingMethodCode) throws Exception;

    Checkout saveQuote(Checkout checkout, SaveQuoteParam saveQuoteParam) throws Exception;

    Checkout addCouponToQuote(Checkout checkout, QuoteAddCouponParam quoteAddCouponParam) throws Exception;

    Order placeOrder(Checkout checkout, List<CheckoutPayment> listPayment) throws Exception;

    /**
     * Sends the order's receipt; returns the server's message, or "false" on failure.
     */
    String sendEmail(String email, String orderIncrementId) throws Exception;
}
