// Part of a small stand-in for the POS platform's server, written from the calls of the app's m2
// backend: quotes (carts) and their totals, coupons, shipping, gift cards, points, store credit, orders.
package com.bribedor.standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A quote keeps what the app sent (customer, lines, addresses, delivery) and what was applied to it
 * (cart discount, coupon, shipping method, points, gift cards); every answer prices it anew.
 */
final class CheckoutRoutes {
    private static final String STORE_CREDIT = "storecredit";

    private CheckoutRoutes() {
    }

    static void add(final StandInServer server) {
        final Map<String, Map<String, Object>> quotes = new HashMap<>();
        final int[] lastId = {0};

        server.route("POST quotes", request -> {
            Map<String, Object> body = request.bodyMap();
            Map<String, Object> quote = quotes.get(String.valueOf(body.get("id")));
            if (quote == null) {
                quote = new LinkedHashMap<>();
                quote.put("id", String.valueOf(++lastId[0]));
                quote.put("gift_cards", new LinkedHashMap<String, Object>());
                quotes.put((String) quote.get("id"), quote);
            }
            for (String key : new String[]{"customer_id", "customer", "store_id", "home_delivery",
                    "shipping_address", "billing_address"}) {
                quote.put(key, body.get(key));
            }
            List<Object> items = new ArrayList<>();
            for (Object line : list(body.get("items"))) {
                Map<String, Object> item = new LinkedHashMap<>(map(line));
                if (text(item.get("id")).isEmpty()) {
                    item.put("id", String.valueOf(++lastId[0]));
                }
                items.add(item);
            }
            quote.put("items", items);
            return priced(server, quote).view;
        });

        server.route("DELETE quotes/{id}/items/{item}", request -> {
            Map<String, Object> quote = quote(quotes, request);
            if (!list(quote.get("items")).removeIf(item -> request.param("item").equals(map(item).get("id")))) {
                throw new StandInServer.Refusal(404, "The cart has no line " + request.param("item") + ".");
            }
            return priced(server, quote).view;
        });

        server.route("PUT quotes/{id}/shipping", request -> {
            Map<String, Object> quote = quote(quotes, request);
            Map<String, Object> body = request.bodyMap();
            for (String key : new String[]{"home_delivery", "shipping_address", "billing_address"}) {
                quote.put(key, body.get(key));
            }
            String code = text(body.get("shipping_method"));
            // without a code, the method chosen before stays while the address still has it
            if (!code.isEmpty()) {
                if (find(list(priced(server, quote).view.get("shipping_methods")), "code", code) == null) {
                    throw new StandInServer.Refusal(400, "The shipping method " + code
                            + " is not available for this address.");
                }
                quote.put("shipping_method", code);
            }
            return priced(server, quote).view;
        });

        server.route("PUT quotes/{id}/discount", request -> {
            Map<String, Object> quote = quote(quotes, request);
            Map<String, Object> body = request.bodyMap();
            quote.put("discount", number(body.get("value")) > 0 ? body : null);
            return priced(server, quote).view;
        });

        server.route("PUT quotes/{id}/coupon", request -> {
            Map<String, Object> quote = quote(quotes, request);
            String code = text(request.bodyMap().get("coupon_code")).trim();
            Map<String, Object> coupon = findIgnoreCase(server.data("coupons"), code);
            if (coupon == null) {
                throw new StandInServer.Refusal(400, "The coupon code \"" + code + "\" is not valid.");
            }
            double minimum = number(coupon.get("min_subtotal"));
            if (priced(server, quote).subtotal < minimum) {
                throw new StandInServer.Refusal(400, "The coupon code \"" + code + "\" needs a subtotal of at least "
                        + money(minimum) + ".");
            }
            quote.put("coupon_code", coupon.get("code"));
            return priced(server, quote).view;
        });

        server.route("PUT quotes/{id}/reward-points", request -> {
            Map<String, Object> quote = quote(quotes, request);
            if (!registered(server, quote)) {
                throw new StandInServer.Refusal(400, "Reward points need a registered customer.");
            }
            quote.put("reward_points", Math.max(0, (long) number(request.bodyMap().get("amount"))));
            return priced(server, quote).view;
        });

        server.route("POST quotes/{id}/gift-cards", request -> {
            Map<String, Object> quote = quote(quotes, request);
            Map<String, Object> body = request.bodyMap();
            String code = text(body.get("code")).trim();
            Map<String, Object> card = findIgnoreCase(server.data("gift_cards"), code);
            if (card == null) {
                throw new StandInServer.Refusal(400, "The gift card \"" + code + "\" is not valid.");
            }
            if (number(card.get("balance")) <= 0) {
                throw new StandInServer.Refusal(400, "The gift card \"" + code + "\" has no balance left.");
            }
            // an amount of 0 uses what the card can pay
            map(quote.get("gift_cards")).put((String) card.get("code"), Math.max(0, number(body.get("amount"))));
            return priced(server, quote).view;
        });

        server.route("POST quotes/{id}/order", request -> {
            Map<String, Object> quote = quote(quotes, request);
            Map<String, Object> order = placeOrder(server, quote, request.bodyMap());
            quotes.remove(quote.get("id"));
            return order;
        });

        server.route("POST orders/{id}/email", request -> {
            String email = text(request.bodyMap().get("email")).trim();
            Map<String, Object> order = find(server.data("orders"), "increment_id", request.param("id"));
            if (order == null) {
                throw new StandInServer.Refusal(404, "There is no order #" + request.param("id") + ".");
            }
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new StandInServer.Refusal(400, "\"" + email + "\" is not an e-mail address.");
            }
            // the request is kept with the order; the stand-in sends no mail
            if (order.get("receipt_emails") == null) {
                order.put("receipt_emails", new ArrayList<>());
            }
            list(order.get("receipt_emails")).add(email);
            return SignInRoutes.object("message", "The receipt of order #" + order.get("increment_id")
                    + " will be sent to " + email + ".");
        });
    }

    private static Map<String, Object> placeOrder(StandInServer server, Map<String, Object> quote,
                                                  Map<String, Object> body) throws StandInServer.Refusal {
        Priced priced = priced(server, quote);
        if (list(quote.get("items")).isEmpty()) {
            throw new StandInServer.Refusal(400, "The cart is empty.");
        }
        if (!priced.pickup && priced.view.get("shipping_method") == null) {
            throw new StandInServer.Refusal(400, "Choose a shipping method for the delivery.");
        }
        List<Object> payments = new ArrayList<>();
        double paid = 0;
        double storeCredit = 0;
        for (Object line : list(body.get("payments"))) {
            Map<String, Object> payment = new LinkedHashMap<>(map(line));
            String code = text(payment.get("code"));
            if (STORE_CREDIT.equals(code)) {
                if (!registered(server, quote)) {
                    throw new StandInServer.Refusal(400, "Store credit needs a registered customer.");
                }
                storeCredit += number(payment.get("amount"));
            } else if (find(server.data("payment_methods"), "code", code) == null) {
                throw new StandInServer.Refusal(400, "Unknown payment method " + code + ".");
            } else if (number(payment.get("amount")) <= 0) {
                // a payment without an amount pays what is still due
                payment.put("amount", round(Math.max(0, priced.grandTotal - paid)));
            }
            paid = round(paid + number(payment.get("amount")));
            payments.add(payment);
        }
        if (payments.isEmpty()) {
            throw new StandInServer.Refusal(400, "Choose a payment method.");
        }
        Map<String, Object> creditBalances = map(server.<Map<String, Object>>data("store_credit").get("balances"));
        String customerId = text(quote.get("customer_id"));
        if (storeCredit > number(creditBalances.get(customerId)) + 0.001) {
            throw new StandInServer.Refusal(400, "The customer's store credit is only "
                    + money(number(creditBalances.get(customerId))) + ".");
        }

        if (storeCredit > 0) {
            creditBalances.put(customerId, round(number(creditBalances.get(customerId)) - storeCredit));
        }
        for (Map.Entry<String, Double> used : priced.giftCards.entrySet()) {
            Map<String, Object> card = findIgnoreCase(server.data("gift_cards"), used.getKey());
            card.put("balance", round(number(card.get("balance")) - used.getValue()));
        }
        if (registered(server, quote)) {
            Map<String, Object> points = map(server.<Map<String, Object>>data("reward_points").get("balances"));
            points.put(customerId, (long) number(points.get(customerId)) - priced.pointsSpent + priced.pointsEarned);
        }

        List<Map<String, Object>> orders = server.data("orders");
        long last = 0;
        for (Map<String, Object> placed : orders) {
            String digits = text(placed.get("increment_id")).replaceAll("\\D", "");
            last = digits.isEmpty() ? last : Math.max(last, Long.parseLong(digits));
        }
        Map<String, Object> customer = map(quote.get("customer"));
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("increment_id", String.format(Locale.US, "%09d", last + 1));
        order.put("customer_id", customerId);
        order.put("customer_email", customer.get("email"));
        order.put("customer_name", (text(customer.get("firstname")) + " " + text(customer.get("lastname"))).trim());
        order.put("status", paid + 0.001 < priced.grandTotal ? "pending" : priced.pickup ? "complete" : "processing");
        order.put("base_grand_total", priced.grandTotal);
        order.put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        order.put("store_id", quote.get("store_id"));
        order.put("items", quote.get("items"));
        order.put("totals", priced.view.get("totals"));
        order.put("shipping_method", priced.view.get("shipping_method"));
        order.put("shipping_address", priced.pickup ? null : quote.get("shipping_address"));
        order.put("payments", payments);
        order.put("total_paid", paid);
        order.put("note", body.get("note"));
        orders.add(0, order);
        return order;
    }

    /** A quote priced: its answer to the app, and the figures an order takes from it. */
    private static final class Priced {
        final Map<String, Object> view = new LinkedHashMap<>();
        double subtotal;
        double grandTotal;
        boolean pickup;
        long pointsSpent;
        long pointsEarned;
        final Map<String, Double> giftCards = new LinkedHashMap<>();
    }

    private static Priced priced(StandInServer server, Map<String, Object> quote) {
        Priced priced = new Priced();
        Map<String, Object> view = priced.view;
        List<Object> totals = new ArrayList<>();
        view.put("id", quote.get("id"));

        // lines: a custom price or item discount comes as the line's unit price
        double quantity = 0;
        double shippableQuantity = 0;
        List<double[]> taxable = new ArrayList<>();
        Map<String, Object> tax = server.data("tax");
        for (Object line : list(quote.get("items"))) {
            Map<String, Object> item = map(line);
            double price = number(item.get("price"));
            double unit = Boolean.TRUE.equals(item.get("is_custom_price")) ? number(item.get("unit_price")) : price;
            double qty = number(item.get("qty"));
            if (number(item.get("default_custom_price")) == 0) {
                item.put("default_custom_price", price);
            }
            item.put("unit_price", round(unit));
            item.put("row_total", round(unit * qty));
            quantity += qty;
            shippableQuantity += Boolean.FALSE.equals(item.get("is_shipable")) ? 0 : qty;
            Map<String, Object> product = map(item.get("product"));
            Object taxClass = item.containsKey("tax_class_id") ? item.get("tax_class_id")
                    : product.containsKey("tax_class_id") ? product.get("tax_class_id")
                    : tax.get("default_tax_class_id");
            taxable.add(new double[]{round(unit * qty), number(map(tax.get("rates")).get(text(taxClass)))});
            priced.subtotal = round(priced.subtotal + round(unit * qty));
        }
        view.put("items", quote.get("items"));
        view.put("items_qty", quantity);
        view.put("subtotal", priced.subtotal);
        totals.add(total("subtotal", "Subtotal", priced.subtotal));

        // the cart discount (an amount, or a percent with the type "%") and the coupon
        double discount = 0;
        List<String> discountNames = new ArrayList<>();
        Map<String, Object> custom = map(quote.get("discount"));
        if (!custom.isEmpty()) {
            double value = number(custom.get("value"));
            discount = Math.min(priced.subtotal,
                    "%".equals(custom.get("type")) ? priced.subtotal * value / 100 : value);
            discountNames.add(text(custom.get("name")).isEmpty() ? "Custom discount" : text(custom.get("name")));
        }
        Map<String, Object> coupon = findIgnoreCase(server.data("coupons"), text(quote.get("coupon_code")));
        if (coupon != null) {
            double value = number(coupon.get("value"));
            discount += Math.min(priced.subtotal - discount,
                    "percent".equals(coupon.get("type")) ? priced.subtotal * value / 100 : value);
            discountNames.add(text(coupon.get("code")));
        }
        discount = round(discount);
        view.put("discount", discount > 0 ? -discount : 0.0);
        view.put("coupon_code", coupon == null ? null : coupon.get("code"));
        if (discount > 0) {
            totals.add(total("discount", "Discount (" + String.join(", ", discountNames) + ")", -discount));
        }

        // shipping: none for pickup at the store's own address
        Map<String, Object> address = map(quote.get("shipping_address"));
        Map<String, Object> storeAddress =
                map(list(server.<Map<String, Object>>data("guest_customer").get("addresses")).get(0));
        priced.pickup = !Boolean.TRUE.equals(quote.get("home_delivery")) || address.isEmpty()
                || text(storeAddress.get("id")).equals(text(address.get("id")));
        List<Object> methods = new ArrayList<>();
        for (Map<String, Object> method : priced.pickup ? new ArrayList<Map<String, Object>>()
                : server.<List<Map<String, Object>>>data("shipping_methods")) {
            if (list(method.get("countries")).contains(address.get("country_id"))
                    && priced.subtotal >= number(method.get("min_subtotal"))) {
                Map<String, Object> offer = new LinkedHashMap<>();
                offer.put("code", method.get("code"));
                offer.put("title", method.get("title"));
                offer.put("price", round(number(method.get("price"))
                        * (Boolean.TRUE.equals(method.get("per_item")) ? shippableQuantity : 1)));
                offer.put("is_default", method.get("is_default"));
                methods.add(offer);
            }
        }
        Map<String, Object> shipping = find(methods, "code", text(quote.get("shipping_method")));
        double shippingPrice = shipping == null ? 0 : number(shipping.get("price"));
        view.put("shipping_methods", methods);
        view.put("shipping_method", shipping);
        totals.add(total("shipping", shipping == null ? "Shipping" : "Shipping (" + shipping.get("title") + ")",
                shippingPrice));

        // tax on each line after its share of the discount
        double taxTotal = 0;
        for (double[] line : taxable) {
            double base = priced.subtotal == 0 ? 0 : line[0] * (1 - discount / priced.subtotal);
            taxTotal += base * line[1] / 100;
        }
        taxTotal = round(taxTotal);
        totals.add(total("tax", "Tax", taxTotal));
        double due = round(priced.subtotal - discount + shippingPrice + taxTotal);

        // reward points, store credit: a registered customer's balances
        boolean registered = registered(server, quote);
        String customerId = text(quote.get("customer_id"));
        Map<String, Object> rewardPoints = server.data("reward_points");
        double pointValue = number(rewardPoints.get("currency_per_point"));
        if (registered) {
            long balance = (long) number(map(rewardPoints.get("balances")).get(customerId));
            long maxPoints = Math.min(balance, (long) Math.floor(due / pointValue + 0.0001));
            priced.pointsSpent = Math.min(maxPoints, (long) number(quote.get("reward_points")));
            Map<String, Object> points = new LinkedHashMap<>();
            points.put("balance", balance);
            points.put("max_points", maxPoints);
            points.put("amount", priced.pointsSpent);
            view.put("reward_point", points);
            view.put("store_credit", SignInRoutes.object("balance",
                    number(map(server.<Map<String, Object>>data("store_credit").get("balances")).get(customerId))));
        } else {
            view.put("reward_point", null);
            view.put("store_credit", null);
        }
        if (priced.pointsSpent > 0) {
            double value = round(Math.min(due, priced.pointsSpent * pointValue));
            totals.add(total("rewardpoints", "Reward points (" + priced.pointsSpent + ")", -value));
            due = round(due - value);
        }

        // gift cards, in the order applied, each up to its balance and to what is still due
        List<Object> usedCodes = new ArrayList<>();
        for (Map.Entry<String, Object> applied : map(quote.get("gift_cards")).entrySet()) {
            double balance = number(findIgnoreCase(server.data("gift_cards"), applied.getKey()).get("balance"));
            double asked = number(applied.getValue());
            double amount = round(Math.min(due, Math.min(balance, asked > 0 ? asked : balance)));
            due = round(due - amount);
            priced.giftCards.put(applied.getKey(), amount);
            Map<String, Object> used = new LinkedHashMap<>();
            used.put("code", applied.getKey());
            used.put("amount", amount);
            used.put("balance", balance);
            usedCodes.add(used);
            if (amount > 0) {
                totals.add(total("giftcard", "Gift card (" + applied.getKey() + ")", -amount));
            }
        }
        view.put("gift_card", SignInRoutes.object("used_codes", usedCodes));

        priced.grandTotal = due;
        priced.pointsEarned = registered ? (long) Math.floor(due * number(rewardPoints.get("earn_per_currency"))) : 0;
        view.put("grand_total", due);
        view.put("reward_points_earn", priced.pointsEarned);
        totals.add(total("grand_total", "Grand Total", due));
        if (priced.pointsEarned > 0) {
            totals.add(total("rewardpoints_label", "Customer will earn", priced.pointsEarned));
        }
        view.put("totals", totals);
        view.put("payment_methods", server.data("payment_methods"));
        return priced;
    }

    private static boolean registered(StandInServer server, Map<String, Object> quote) {
        String id = text(quote.get("customer_id"));
        return !id.isEmpty() && !id.equals(server.<Map<String, Object>>data("guest_customer").get("id"));
    }

    private static Map<String, Object> quote(Map<String, Map<String, Object>> quotes, StandInServer.Request request)
            throws StandInServer.Refusal {
        Map<String, Object> quote = quotes.get(request.param("id"));
        if (quote == null) {
            throw new StandInServer.Refusal(404, "There is no open cart " + request.param("id") + ".");
        }
        return quote;
    }

    private static Map<String, Object> total(String code, String title, double value) {
        Map<String, Object> total = new LinkedHashMap<>();
        total.put("code", code);
        total.put("title", title);
        total.put("value", value);
        return total;
    }

    private static Map<String, Object> find(List<?> items, String key, String value) {
        for (Object item : items == null ? new ArrayList<>() : items) {
            if (value.equals(text(map(item).get(key)))) {
                return map(item);
            }
        }
        return null;
    }

    private static Map<String, Object> findIgnoreCase(List<?> items, String code) {
        for (Object item : items == null ? new ArrayList<>() : items) {
            if (!code.isEmpty() && code.equalsIgnoreCase(text(map(item).get("code")))) {
                return map(item);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object value) {
        return value instanceof List ? (List<Object>) value : new ArrayList<>();
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    private static double number(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue()
                : value instanceof String && !((String) value).isEmpty() ? Double.parseDouble((String) value) : 0;
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static String money(double value) {
        return String.format(Locale.US, "$%.2f", value);
    }
}
