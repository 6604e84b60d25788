// Part of the stand-in payment service (see PaymentServer): the invoices, with their totals and
// statuses, and the payments, authorizations, captures, voids and refunds taken against them, plus
// the receipt requests (recorded, never sent).
package paymentserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static paymentserver.PaymentServer.INVOICES;
import static paymentserver.PaymentServer.MA;
import static paymentserver.PaymentServer.map;

public class Ledger {
    private static final List<String> PAID = Arrays.asList("Paid", "MarkedAsPaid", "Refunded", "PartiallyRefunded");

    public static class Invoice {
        public final String invoiceId;
        public final String number;
        final PaymentServer.Merchant merchant;
        /** The invoice as the SDK sent it. */
        public Map<String, Object> json;
        /** Draft, Sent, Pending (authorized), Paid, MarkedAsPaid, Canceled, Refunded or PartiallyRefunded. */
        public String status = "Draft";
        public BigDecimal total;

        Invoice(String invoiceId, String number, PaymentServer.Merchant merchant) {
            this.invoiceId = invoiceId;
            this.number = number;
            this.merchant = merchant;
        }
    }

    public static class Transaction {
        public final String id;
        public final String handle;
        /** sale, authorization, capture or refund. */
        public final String kind;
        public final Invoice invoice;
        public final String paymentType;
        public final BigDecimal amount;
        /** completed, authorized, captured, voided, refunded or partially_refunded. */
        public String state = "completed";
        public BigDecimal refunded = BigDecimal.ZERO;
        public BigDecimal captured = BigDecimal.ZERO;
        public String parentId;
        public boolean signed;

        Transaction(String id, String handle, String kind, Invoice invoice, String paymentType, BigDecimal amount) {
            this.id = id;
            this.handle = handle;
            this.kind = kind;
            this.invoice = invoice;
            this.paymentType = paymentType;
            this.amount = amount;
        }
    }

    public static class Receipt {
        public final String invoiceId;
        public final String transactionHandle;
        public final String email;
        public final String phoneNumber;
        public final String transactionType;

        Receipt(String invoiceId, String transactionHandle, String email, String phoneNumber, String transactionType) {
            this.invoiceId = invoiceId;
            this.transactionHandle = transactionHandle;
            this.email = email;
            this.phoneNumber = phoneNumber;
            this.transactionType = transactionType;
        }
    }

    private final PaymentServer mServer;
    private final Map<String, Invoice> mInvoices = new LinkedHashMap<>();
    private final Map<String, Transaction> mTransactions = new LinkedHashMap<>();
    private final List<Receipt> mReceipts = new ArrayList<>();
    private int mNextNumber = 1001;

    Ledger(PaymentServer server) {
        mServer = server;
    }

    void addRoutes() {
        mServer.route("POST " + INVOICES, c -> saved(create(c, c.body)));
        mServer.route("PUT " + INVOICES + "/{}", c -> saved(update(c, c.groups[0], c.body)));
        mServer.route("GET " + INVOICES + "/{}", c -> details(invoice(c, c.groups[0])));
        mServer.route("DELETE " + INVOICES + "/{}", c -> delete(c, c.groups[0]));
        mServer.route("POST /Invoice/CreateInvoice", c -> saved(create(c, c.map("invoice"))));
        mServer.route("POST /Invoice/UpdateInvoice", c -> saved(update(c, c.str("invoiceID"), c.map("invoice"))));
        mServer.route("POST /Invoice/GetInvoiceDetails", c -> details(invoice(c, c.str("invoiceID"))));
        mServer.route("POST /Invoice/DeleteInvoice", c -> delete(c, c.str("invoiceID")));
        mServer.route("POST /Invoice/SendInvoice", c -> changeStatus(c, "Draft", "Sent"));
        mServer.route("POST /Invoice/CancelInvoice", c -> changeStatus(c, "Sent", "Canceled"));
        mServer.route("POST /Invoice/MarkInvoiceAsRefunded", this::markAsRefunded);
        mServer.route("POST " + MA + "MerchantTakePayment", this::takePayment);
        mServer.route("POST " + MA + "MerchantFinalizeTransaction", this::finalizePayment);
        mServer.route("POST /v1/payments/authorization/{}/capture", this::capture);
        mServer.route("POST /v1/payments/authorization/{}/void", this::voidAuthorization);
        mServer.route("POST /v1/payments/(?:sale|capture)/{}/refund", this::refund);
        mServer.route("POST /v1/retail/checkouts/{}/validateCard", this::validateCard);
        mServer.route("POST /v1/retail/checkouts(?:/([^/]+))?/sendReceipt", this::sendReceipt);
    }

    public synchronized Invoice invoice(String invoiceId) {
        return mInvoices.get(invoiceId);
    }

    public synchronized Transaction transaction(String id) {
        return mTransactions.get(id);
    }

    public synchronized List<Receipt> receipts() {
        return new ArrayList<>(mReceipts);
    }

    private Invoice invoice(PaymentServer.Call call, String invoiceId) throws PaymentServer.Refusal {
        Invoice invoice = mInvoices.get(invoiceId);
        if (invoice == null || invoice.merchant != call.merchant) {
            throw new PaymentServer.Refusal(404, "580010", "No such invoice: " + invoiceId);
        }
        return invoice;
    }

    private Transaction transaction(PaymentServer.Call call, String idOrHandle) throws PaymentServer.Refusal {
        for (Transaction transaction : mTransactions.values()) {
            if ((transaction.id.equals(idOrHandle) || transaction.handle.equals(idOrHandle))
                    && transaction.invoice.merchant == call.merchant) {
                return transaction;
            }
        }
        throw new PaymentServer.Refusal(404, "INVALID_RESOURCE_ID", "No such transaction: " + idOrHandle);
    }

    private Invoice create(PaymentServer.Call call, Map<String, Object> json) throws PaymentServer.Refusal {
        String id = mServer.id("INV2-", 16).replaceAll("(INV2-....)(....)(....)(....)", "$1-$2-$3-$4");
        Invoice invoice = new Invoice(id, String.valueOf(mNextNumber++), call.merchant);
        fill(invoice, json);
        mInvoices.put(id, invoice);
        mServer.mLog.add(call.merchant.email + " created invoice " + id + " of " + invoice.total);
        return invoice;
    }

    /** Replaces an unpaid invoice; an id that names no invoice yet (a new one) creates it. */
    private Invoice update(PaymentServer.Call call, String invoiceId, Map<String, Object> json) throws PaymentServer.Refusal {
        if (!mInvoices.containsKey(invoiceId)) {
            return create(call, json);
        }
        Invoice invoice = invoice(call, invoiceId);
        if (!Arrays.asList("Draft", "Sent", "Pending").contains(invoice.status)) {
            throw new PaymentServer.Refusal(400, "580032", "Invoice " + invoiceId + " is " + invoice.status + " and can't be changed.");
        }
        fill(invoice, json);
        mServer.mLog.add(call.merchant.email + " updated invoice " + invoiceId + " to " + invoice.total);
        return invoice;
    }

    /**
     * Works out the total: each line is quantity times unit price less its discount (a percent off
     * comes as a fraction, 0.25 for 25%), plus its tax rate (percent) unless prices include tax;
     * then the invoice discount, the tip (the SDK's "Gratuity" line, which takes no share of the
     * discount), shipping and its tax. As in the SDK, with tax after the discount each taxed line
     * bears a share of the invoice discount (its weight in the subtotal to four places), and each
     * line's tax is rounded.
     */
    private void fill(Invoice invoice, Map<String, Object> json) throws PaymentServer.Refusal {
        PaymentServer.Merchant merchant = invoice.merchant;
        Object currency = json.get("currencyCode");
        if (currency != null && !merchant.currency.equals(String.valueOf(currency))) {
            throw new PaymentServer.Refusal(400, "580021", "The invoice currency must be " + merchant.currency);
        }
        Object itemList = json.get("itemList") instanceof Map ? ((Map<?, ?>) json.get("itemList")).get("item") : null;
        if (!(itemList instanceof List) || ((List<?>) itemList).isEmpty()) {
            throw new PaymentServer.Refusal(400, "580020", "An invoice needs at least one item.");
        }
        boolean inclusive = "true".equals(String.valueOf(json.get("taxInclusive")));
        BigDecimal subtotal = BigDecimal.ZERO;
        BigDecimal tax = BigDecimal.ZERO;
        BigDecimal tip = BigDecimal.ZERO;
        List<BigDecimal[]> taxed = new ArrayList<>();
        for (Object entry : (List<?>) itemList) {
            Map<?, ?> item = (Map<?, ?>) entry;
            BigDecimal line = number(item.get("quantity")).multiply(number(item.get("unitPrice")));
            if (item.containsKey("discountAmount")) {
                line = line.subtract(number(item.get("discountAmount"))).max(BigDecimal.ZERO);
            } else if (item.containsKey("discountPercent")) {
                line = line.subtract(merchant.money(line.multiply(number(item.get("discountPercent")))));
            }
            if ("Gratuity".equals(item.get("name"))) {
                tip = tip.add(merchant.money(line));
                continue;
            }
            subtotal = subtotal.add(merchant.money(line));
            if (item.containsKey("taxRate") && !inclusive) {
                taxed.add(new BigDecimal[]{line, number(item.get("taxRate"))});
            }
        }
        BigDecimal discount = json.containsKey("discountAmount") ? number(json.get("discountAmount"))
                : json.containsKey("discountPercent") ? merchant.money(percent(subtotal, json.get("discountPercent"))) : BigDecimal.ZERO;
        boolean after = subtotal.signum() > 0 && Boolean.TRUE.equals(json.get("taxCalculatedAfterDiscount"));
        for (BigDecimal[] line : taxed) {
            BigDecimal share = after ? merchant.money(discount.multiply(line[0].divide(subtotal, 4, RoundingMode.HALF_UP))) : BigDecimal.ZERO;
            tax = tax.add(merchant.money(percent(merchant.money(line[0]).subtract(share), line[1])));
        }
        BigDecimal shipping = json.containsKey("shippingAmount") ? number(json.get("shippingAmount")) : BigDecimal.ZERO;
        if (json.containsKey("shippingTaxRate")) {
            shipping = shipping.add(merchant.money(percent(shipping, json.get("shippingTaxRate"))));
        }
        invoice.json = json;
        invoice.total = merchant.money(subtotal.subtract(merchant.money(discount)).add(merchant.money(tax)).add(tip).add(shipping));
    }

    private static BigDecimal number(Object value) {
        return new BigDecimal(String.valueOf(value));
    }

    private static BigDecimal percent(BigDecimal amount, Object percent) {
        return amount.multiply(number(percent)).divide(new BigDecimal(100), 6, RoundingMode.HALF_UP);
    }

    private Map<String, Object> saved(Invoice invoice) {
        return map("invoiceID", invoice.invoiceId, "invoiceNumber", invoice.number, "invoiceURL", url(invoice),
                "totalAmount", invoice.total.movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString());
    }

    private String url(Invoice invoice) {
        return mServer.url() + "/invoice/" + invoice.invoiceId;
    }

    private Object details(Invoice invoice) {
        Map<String, Object> json = new LinkedHashMap<>(invoice.json);
        json.put("number", invoice.number);
        return map("invoiceID", invoice.invoiceId, "invoice", json, "invoiceURL", url(invoice),
                "invoiceDetails", map("status", invoice.status, "totalAmount", invoice.total.toPlainString(),
                        "currencyCode", invoice.merchant.currency));
    }

    private Object delete(PaymentServer.Call call, String invoiceId) throws PaymentServer.Refusal {
        Invoice invoice = invoice(call, invoiceId);
        if (!invoice.status.equals("Draft")) {
            throw new PaymentServer.Refusal(400, "580033", "Only a draft invoice can be deleted; " + invoiceId + " is " + invoice.status);
        }
        mInvoices.remove(invoiceId);
        mServer.mLog.add(call.merchant.email + " deleted invoice " + invoiceId);
        return map();
    }

    private Object changeStatus(PaymentServer.Call call, String from, String to) throws PaymentServer.Refusal {
        Invoice invoice = invoice(call, call.str("invoiceID"));
        if (!invoice.status.equals(from)) {
            throw new PaymentServer.Refusal(400, "580034", "Invoice " + invoice.invoiceId + " is " + invoice.status + ", not " + from);
        }
        invoice.status = to;
        mServer.mLog.add(call.merchant.email + ": invoice " + invoice.invoiceId + " " + to);
        return map("invoiceID", invoice.invoiceId, "invoiceNumber", invoice.number, "invoiceURL", url(invoice));
    }

    private Object takePayment(PaymentServer.Call call) throws PaymentServer.Refusal {
        PaymentServer.Merchant merchant = call.merchant;
        Invoice invoice = invoice(call, call.str("invoiceId"));
        if (PAID.contains(invoice.status) || invoice.status.equals("Pending") || invoice.status.equals("Canceled")) {
            throw new PaymentServer.Refusal(400, "580030", "Invoice " + invoice.invoiceId + " is " + invoice.status);
        }
        String type = call.str("paymentType");
        if (!merchant.paymentTypes.contains(type)) {
            throw new PaymentServer.Refusal(400, "580035", "This merchant can't take payment type " + type);
        }
        if (!merchant.currency.equals(call.str("currency"))) {
            throw new PaymentServer.Refusal(400, "580021", "The currency must be " + merchant.currency);
        }
        BigDecimal total = merchant.money(call.body.get("total"));
        if (total.signum() <= 0) {
            throw new PaymentServer.Refusal(400, "580036", "The amount must be above zero.");
        }
        boolean auth = "Auth".equals(call.str("action"));
        if (type.equals("card")) {
            checkCard(call.map("secureData"));
            if (total.compareTo(merchant.minCardCharge) < 0 || total.compareTo(merchant.maxCardCharge) > 0) {
                throw new PaymentServer.Refusal(400, "580037", "Card payments must be between " + merchant.minCardCharge
                        + " and " + merchant.maxCardCharge);
            }
        } else if (type.equals("tab")) {
            PaymentServer.CustomerCheckin checkin = mServer.openCheckin(merchant, call.str("checkinId"));
            if (checkin == null) {
                throw new PaymentServer.Refusal(400, "580053", "No open customer check-in " + call.str("checkinId"));
            }
            checkin.status = "PAID";
        } else if (auth) {
            throw new PaymentServer.Refusal(400, "580038", "Only card payments can be authorized.");
        }
        Transaction transaction = new Transaction(mServer.id("", 17), mServer.id("TH-", 12), auth ? "authorization" : "sale",
                invoice, type, total);
        transaction.state = auth ? "authorized" : "completed";
        mTransactions.put(transaction.id, transaction);
        invoice.status = auth ? "Pending" : type.equals("cash") || type.equals("check") ? "MarkedAsPaid" : "Paid";
        mServer.mLog.add(merchant.email + " took " + transaction.kind + " " + transaction.id + " of " + total + " by " + type);
        // The card result is made up: responseCode is always "00" for a card, and authCode is a
        // fixed value for chip data or an mServer.id value for other cards, where a real processor
        // passes back the issuer's code.
        return map("txn_num", transaction.id, "txnHandle", transaction.handle, "responseCode", type.equals("card") ? "00" : "",
                "authCode", call.map("secureData").containsKey("emv") ? "8A023030" : type.equals("card") ? mServer.id("", 6) : "");
    }

    /** A keyed card: Luhn-valid number and an expiry (MMYY, MMYYYY or MM/YY) not in the past. */
    private static void checkCard(Map<String, Object> card) throws PaymentServer.Refusal {
        // a reader's card data comes encrypted: the reader, not this server, has read and checked it
        if (card.containsKey("emv") || card.containsKey("track2")) {
            return;
        }
        if (!"key".equals(card.get("type"))) {
            throw new PaymentServer.Refusal(400, "580039", "Only keyed card data is accepted here.");
        }
        // Only the Luhn checksum, the 12 to 19 digit length and the expiry decide the outcome
        // here, and no card network or issuer is asked as a real payment service would, so any
        // well-formed, unexpired keyed number is approved.
        String number = String.valueOf(card.get("acct"));
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = Character.digit(number.charAt(number.length() - 1 - i), 10);
            sum += i % 2 == 0 ? digit : digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
        }
        String expiry = String.valueOf(card.get("expdate")).replace("/", "");
        Calendar now = Calendar.getInstance();
        boolean expired = true;
        if (expiry.matches("\\d{4}|\\d{6}")) {
            int month = Integer.parseInt(expiry.substring(0, 2));
            int year = Integer.parseInt(expiry.substring(2));
            year = year < 100 ? 2000 + year : year;
            expired = month < 1 || month > 12 || year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
        }
        if (!number.matches("\\d{12,19}") || sum % 10 != 0 || expired) {
            throw new PaymentServer.Refusal(400, "580040", "The card was declined: invalid number or expiry.");
        }
    }

    private Object finalizePayment(PaymentServer.Call call) throws PaymentServer.Refusal {
        Transaction transaction = transaction(call, call.str("txnHandle"));
        if (!transaction.invoice.invoiceId.equals(call.str("invoiceId"))) {
            throw new PaymentServer.Refusal(400, "580041", "The transaction is not a payment of invoice " + call.str("invoiceId"));
        }
        if ("Void".equals(call.str("action"))) {
            if (!transaction.refunded.equals(BigDecimal.ZERO) || transaction.state.equals("voided")) {
                throw new PaymentServer.Refusal(400, "580042", "Transaction " + transaction.id + " can't be voided.");
            }
            transaction.state = "voided";
            transaction.invoice.status = "Canceled";
        } else {
            if (call.str("signature").isEmpty() && "Sign".equals(call.str("action"))
                    && transaction.amount.compareTo(call.merchant.signatureRequiredAbove) > 0) {
                throw new PaymentServer.Refusal(400, "580043", "A signature is required above " + call.merchant.signatureRequiredAbove);
            }
            transaction.signed = !call.str("signature").isEmpty();
        }
        mServer.mLog.add(call.merchant.email + " finalized " + transaction.id + ": " + call.str("action"));
        return map("txn_num", transaction.id);
    }

    private static Map<String, Object> amount(Transaction transaction, BigDecimal total) {
        return map("total", total.toPlainString(), "currency", transaction.invoice.merchant.currency);
    }

    private List<Object> links(String kind, String id) {
        return Arrays.asList(map("href", mServer.url() + "/v1/payments/" + kind + "/" + id, "rel", "self", "method", "GET"),
                map("href", mServer.url() + "/v1/payments/" + kind + "/" + id + "/refund", "rel", "refund", "method", "POST"));
    }

    private BigDecimal requestedAmount(PaymentServer.Call call, Transaction transaction) throws PaymentServer.Refusal {
        Map<String, Object> amount = call.map("amount");
        if (!transaction.invoice.merchant.currency.equals(String.valueOf(amount.get("currency")))) {
            throw new PaymentServer.Refusal(400, "CURRENCY_MISMATCH", "The currency must be " + transaction.invoice.merchant.currency);
        }
        BigDecimal total = transaction.invoice.merchant.money(amount.get("total"));
        if (total.signum() <= 0) {
            throw new PaymentServer.Refusal(400, "VALIDATION_ERROR", "The amount must be above zero.");
        }
        return total;
    }

    private Transaction authorization(PaymentServer.Call call) throws PaymentServer.Refusal {
        Transaction authorization = transaction(call, call.groups[0]);
        if (!authorization.kind.equals("authorization") || !authorization.state.equals("authorized")) {
            throw new PaymentServer.Refusal(400, "AUTHORIZATION_ALREADY_COMPLETED",
                    "Authorization " + authorization.id + " is " + authorization.state);
        }
        return authorization;
    }

    private Object capture(PaymentServer.Call call) throws PaymentServer.Refusal {
        Transaction authorization = authorization(call);
        BigDecimal total = requestedAmount(call, authorization);
        BigDecimal limit = authorization.amount.multiply(call.merchant.captureTolerancePercent).movePointLeft(2);
        if (authorization.captured.add(total).compareTo(limit) > 0) {
            throw new PaymentServer.Refusal(400, "CAPTURE_AMOUNT_LIMIT_EXCEEDED",
                    "The captures would exceed " + call.merchant.money(limit) + " for this authorization.");
        }
        boolean isFinal = Boolean.TRUE.equals(call.body.get("is_final_capture"));
        Transaction capture = new Transaction(mServer.id("", 17), mServer.id("TH-", 12), "capture", authorization.invoice,
                authorization.paymentType, total);
        capture.parentId = authorization.id;
        mTransactions.put(capture.id, capture);
        authorization.captured = authorization.captured.add(total);
        authorization.state = isFinal ? "captured" : authorization.state;
        authorization.invoice.status = "Paid";
        mServer.mLog.add(call.merchant.email + " captured " + total + " of " + authorization.id + " as " + capture.id);
        return map("id", capture.id, "amount", amount(capture, total), "is_final_capture", isFinal, "state", capture.state,
                "parent_payment", authorization.id, "links", links("capture", capture.id));
    }

    private Object voidAuthorization(PaymentServer.Call call) throws PaymentServer.Refusal {
        Transaction authorization = authorization(call);
        if (authorization.captured.signum() > 0) {
            throw new PaymentServer.Refusal(400, "AUTHORIZATION_ALREADY_COMPLETED", "Authorization " + authorization.id + " has captures.");
        }
        authorization.state = "voided";
        authorization.invoice.status = "Canceled";
        mServer.mLog.add(call.merchant.email + " voided " + authorization.id);
        return map("id", authorization.id, "amount", amount(authorization, authorization.amount), "state", "voided",
                "links", links("authorization", authorization.id));
    }

    private Object refund(PaymentServer.Call call) throws PaymentServer.Refusal {
        Transaction payment = transaction(call, call.groups[0]);
        if (!payment.kind.equals("sale") && !payment.kind.equals("capture") || payment.state.equals("voided")) {
            throw new PaymentServer.Refusal(400, "TRANSACTION_REFUSED", payment.id + " is not a refundable payment.");
        }
        if (payment.paymentType.equals("cash") || payment.paymentType.equals("check")) {
            throw new PaymentServer.Refusal(400, "TRANSACTION_REFUSED", "A cash or cheque payment is refunded by marking its invoice refunded.");
        }
        BigDecimal total = requestedAmount(call, payment);
        BigDecimal refundable = payment.amount.subtract(payment.refunded);
        if (total.compareTo(refundable) > 0) {
            throw new PaymentServer.Refusal(400, "REFUND_EXCEEDED_TRANSACTION_AMOUNT",
                    "Refund of " + total + " exceeds the " + refundable + " left of payment " + payment.id);
        }
        Transaction refund = new Transaction(mServer.id("", 17), mServer.id("TH-", 12), "refund", payment.invoice,
                payment.paymentType, total);
        refund.parentId = payment.id;
        mTransactions.put(refund.id, refund);
        payment.refunded = payment.refunded.add(total);
        boolean whole = payment.refunded.compareTo(payment.amount) == 0;
        payment.state = whole ? "refunded" : "partially_refunded";
        payment.invoice.status = whole ? "Refunded" : "PartiallyRefunded";
        mServer.mLog.add(call.merchant.email + " refunded " + total + " of " + payment.id);
        return map("id", refund.id, "amount", amount(refund, total), "state", "completed", "sale_id", payment.id,
                "links", links("refund", refund.id));
    }

    private Object markAsRefunded(PaymentServer.Call call) throws PaymentServer.Refusal {
        Invoice invoice = invoice(call, call.str("invoiceID"));
        if (!invoice.status.equals("MarkedAsPaid")) {
            throw new PaymentServer.Refusal(400, "580060", "Only an invoice paid in cash or by cheque can be marked refunded; "
                    + invoice.invoiceId + " is " + invoice.status);
        }
        for (Transaction transaction : mTransactions.values()) {
            if (transaction.invoice == invoice && transaction.kind.equals("sale")) {
                transaction.refunded = transaction.amount;
                transaction.state = "refunded";
            }
        }
        invoice.status = "Refunded";
        mServer.mLog.add(call.merchant.email + " marked invoice " + invoice.invoiceId + " refunded");
        return map("invoiceID", invoice.invoiceId, "invoiceNumber", invoice.number, "invoiceURL", url(invoice));
    }

    private Object validateCard(PaymentServer.Call call) throws PaymentServer.Refusal {
        Transaction payment = transaction(call, call.groups[0]);
        boolean eligible = (payment.kind.equals("sale") || payment.kind.equals("capture"))
                && !payment.paymentType.equals("cash") && !payment.paymentType.equals("check")
                && !payment.state.equals("voided") && payment.amount.compareTo(payment.refunded) > 0;
        return map("status", eligible ? "ELIGIBLE" : "NOT_ELIGIBLE");
    }

    private Object sendReceipt(PaymentServer.Call call) throws PaymentServer.Refusal {
        Invoice invoice = invoice(call, call.str("invoiceId"));
        String handle = call.groups[0];
        if (handle != null && transaction(call, handle).invoice != invoice) {
            throw new PaymentServer.Refusal(400, "580070", "Transaction " + handle + " is not a payment of " + invoice.invoiceId);
        }
        String email = call.body.containsKey("email") ? call.str("email") : null;
        String phone = call.body.containsKey("phoneNumber") ? call.str("phoneNumber") : null;
        if (email != null ? !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : phone == null || !phone.matches("\\+?[0-9]{7,15}")) {
            throw new PaymentServer.Refusal(400, "580071", "A valid e-mail address or phone number is needed.");
        }
        mReceipts.add(new Receipt(invoice.invoiceId, handle, email, phone, call.str("transactionType")));
        mServer.mLog.add(call.merchant.email + " asked for a receipt of " + invoice.invoiceId + " to " + (email != null ? email : phone));
        return map();
    }
}
