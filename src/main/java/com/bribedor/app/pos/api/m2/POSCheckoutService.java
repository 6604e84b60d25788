/*
 * Maps each checkout step to a call on the signed-in session's quote routes. Saving the cart posts
 * the whole checkout, and later steps put shipping, discount or coupon data to routes under the
 * quote's id. For each of these steps, updateQuote merges the server's answer back into the same
 * checkout object. Placing the order posts the payments and note and wraps the answer in a new
 * order, while the create methods hand out new models without calling the server.
 */
package com.bribedor.app.pos.api.m2;

import com.bribedor.app.lib.connection.ConnectionException;
import com.bribedor.app.lib.connection.http.BribedorConnection.HttpAction;
import com.bribedor.app.lib.model.checkout.Checkout;
import com.bribedor.app.lib.model.checkout.CheckoutPayment;
import com.bribedor.app.lib.model.checkout.QuoteAddCouponParam;
import com.bribedor.app.lib.model.checkout.SaveQuoteParam;
import com.bribedor.app.lib.model.sales.Order;
import com.bribedor.app.lib.service.checkout.CheckoutService;
import com.bribedor.app.pos.api.m2.model.POSCheckout;
import com.bribedor.app.pos.api.m2.model.POSCheckoutPayment;
import com.bribedor.app.pos.api.m2.model.POSModel;
import com.bribedor.app.pos.api.m2.model.POSOrder;
import com.bribedor.app.pos.api.m2.model.POSQuoteAddCouponParam;
import com.bribedor.app.pos.api.m2.model.POSSaveQuoteParam;
import com.bribedor.app.util.ConfigUtil;

import org.json.JSONArray;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * An order is a quote on the server (its id is the quote id once the cart was first saved); the
 * server's answer about the quote is read into the same checkout.
 */
public class POSCheckoutService implements CheckoutService {

    /**
     * A new empty order of the chosen store, stamped with the time it was opened.
     */
    @Override
    public Checkout create() {
        POSCheckout checkout = new POSCheckout(null);
        // Formatted with a US locale so the timestamp does not depend on the device language; the
        // pattern is the session's REST time format.
        checkout.setCreateAt(new SimpleDateFormat(POSDataAccessSession.REST_TIMEFORMAT, Locale.US).format(new Date()));
        checkout.setStoreId(ConfigUtil.getStoreId());
        return checkout;
    }

    @Override
    public SaveQuoteParam createSaveQuoteParam() {
        return new POSSaveQuoteParam(null);
    }

    @Override
    public QuoteAddCouponParam createQuoteAddCouponParam() {
        return new POSQuoteAddCouponParam(null);
    }

    @Override
    public CheckoutPayment createPaymentMethod() {
        return new POSCheckoutPayment(null);
    }

    @Override
    public Checkout saveCart(Checkout checkout) throws Exception {
        // Posts the full checkout JSON. The later routes put checkout.getID() in their path, so
        // they depend on this step having supplied the quote id first.
        return updateQuote(checkout, HttpAction.POST, "quotes", ((POSModel) checkout).toJSON());
    }

    @Override
    public Checkout saveShipping(Checkout checkout, String shippingMethodCode) throws Exception {
        POSCheckout quote = (POSCheckout) checkout;
        // Null address selections become null fields through toJSON rather than failing.
        return updateQuote(checkout, HttpAction.PUT, "quotes/" + quote.getID() + "/shipping",
                POSJson.object("shipping_method", shippingMethodCode,
                        "home_delivery", quote.isHomeDelivery(),
                        "shipping_address", toJSON(quote.getCustomerAddressSelection()),
                        "billing_address", toJSON(quote.getBillingAddressSelection())));
    }

    @Override
    public Checkout saveQuote(Checkout checkout, SaveQuoteParam saveQuoteParam) throws Exception {
        return updateQuote(checkout, HttpAction.PUT, "quotes/" + checkout.getID() + "/discount", toJSON(saveQuoteParam));
    }

    @Override
    public Checkout addCouponToQuote(Checkout checkout, QuoteAddCouponParam quoteAddCouponParam) throws Exception {
        return updateQuote(checkout, HttpAction.PUT, "quotes/" + checkout.getID() + "/coupon", toJSON(quoteAddCouponParam));
    }

    @Override
    public Order placeOrder(Checkout checkout, List<CheckoutPayment> listPayment) throws Exception {
        JSONArray payments = new JSONArray();
        for (CheckoutPayment payment : listPayment) {
            payments.put(toJSON(payment));
        }
        // The checkout is left as it is; the server's answer becomes a separate POSOrder.
        return new POSOrder(POSApi.callForObject(HttpAction.POST, "quotes/" + checkout.getID() + "/order",
                POSJson.object("payments", payments, "note", checkout.getNote())));
    }

    @Override
    public String sendEmail(String email, String orderIncrementId) throws Exception {
        try {
            return POSApi.callForObject(HttpAction.POST, "orders/" + orderIncrementId + "/email",
                    POSJson.object("email", email)).optString("message");
        } catch (ConnectionException e) {
            // A refused or failed connection is answered with the string "false" instead of an
            // exception; other exceptions still propagate.
            return "false";
        }
    }

    /**
     * Changes and returns the same checkout, so callers holding the original reference see the
     * server's answer.
     */
    static Checkout updateQuote(Checkout checkout, HttpAction action, String route, Object body) throws Exception {
        ((POSModel) checkout).update(POSApi.callForObject(action, route, body));
        return checkout;
    }

    static Object toJSON(Object model) {
        // Null passes through, so optional parameters become JSON nulls; any non-null value must
        // be a POSModel or the cast throws ClassCastException.
        return model == null ? null : ((POSModel) model).toJSON();
    }
}
