/*
 * Models an invoice that doubles as a shopping cart: an ordered item list with a matching quantity
 * map, plus a cart-wide discount, tip, shipping and tax switches, from which it derives subtotal,
 * discount total, tax and grand total. Mutators that affect money call recalculate, which runs the
 * static Tools helpers in an order chosen by the tax-inclusive and tax-after-discount flags,
 * stores the results in fields, and then notifies registered update listeners. Remote save, send,
 * cancel and sync go through the InvoiceService singleton and report to a handler; save stores the
 * server id that send and cancel later pass. The Builder copies or assembles the money settings
 * and always ends with a recalculation.
 */
package com.paypal.merchant.sdk.internal.domain;

import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.domain.BuyerInfo;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.InvoiceItem;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.PaymentMethod;
import com.paypal.merchant.sdk.domain.PaymentTerms;
import com.paypal.merchant.sdk.domain.ReceiptDetails;
import com.paypal.merchant.sdk.domain.TransactionRecord;
import com.paypal.merchant.sdk.domain.shopping.Discount;
import com.paypal.merchant.sdk.domain.shopping.Shipping;
import com.paypal.merchant.sdk.domain.shopping.TaxRate;
import com.paypal.merchant.sdk.domain.shopping.Tip;
import com.paypal.merchant.sdk.internal.MerchantManagerImpl;
import com.paypal.merchant.sdk.internal.TransactionRecordImpl;
import com.paypal.merchant.sdk.internal.domain.shopping.DiscountImpl;
import com.paypal.merchant.sdk.internal.domain.shopping.ShippingImpl;
import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.service.InvoiceService;
import com.paypal.merchant.sdk.internal.service.InvoiceServiceImpl;
import com.paypal.merchant.sdk.internal.service.ServiceCallback;
import com.paypal.merchant.sdk.internal.util.BigDecimalUtils;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every amount computed here is rounded HALF_UP to the fraction digits of the seller's currency,
 * so a seller must be set before recalculate or getTipAmount runs.
 */
public class InvoiceImpl implements Invoice {
    //region member fields

    private String mInvoiceId;

    /**
     * Filled from the service response after a successful save, send or cancel, or through
     * setInvoiceUrl.
     */
    private String mInvoiceUrl;

    /**
     * Filled by save and cancel responses; a successful send leaves the existing number unchanged.
     */
    private String mInvoiceNumber;

    private BuyerInfo mBuyerInfo;

    /**
     * invoiceSetup and restoreInitialState set this and mDueDate to the same Date object, so a new
     * invoice is due on the instant it was created.
     */
    private Date mInvoiceDate;

    private Date mDueDate;

    private PaymentMethod mPaymentMethod;

    private Merchant mMerchant;

    private Invoice.Status mStatus;

    private PaymentTerms mPaymentTerms;

    /**
     * Only read by equals and hashCode; isPaid() derives its answer from mStatus instead of this
     * flag.
     */
    private boolean mIsPaid;

    private String mMerchantMemo;

    /**
     * Takes part in equals and hashCode only; the cart discount that recalculate computes is kept
     * in mDiscountTotal.
     */
    private BigDecimal mDiscountedAmount;

    /**
     * Null on directly constructed invoices, in which case getTipAmount yields zero; the Builder
     * starts it as a zero amount tip instead.
     */
    private Tip mTip;

    /**
     * Created lazily by addTransactionRecord, so it stays null until the first record is added.
     */
    private ArrayList<TransactionRecord> mTransactionRecords;

    private boolean mIsDirty;

    /**
     * Stored by setCustomAmount without a recalculation; none of the totals computed in this class
     * read it.
     */
    private BigDecimal mCustomAmount;

    private String mCustomAmountDescription;

    /**
     * Compared in equals and included in hashCode; only read back through getTxNum.
     */
    private String mTxNum;

    private String mSoftDescriptor;

    /**
     * Ordered item list; add, remove and clear change it together with mItemQuantities so every
     * listed item has a quantity key.
     */
    private List<InvoiceItem> mItems = new ArrayList<InvoiceItem>();

    /**
     * Quantities keyed by the same item objects as mItems; getQuantityForItem reads a missing key
     * as zero, which lets merges start from nothing.
     */
    private HashMap<InvoiceItem, BigDecimal> mItemQuantities = new HashMap<InvoiceItem, BigDecimal>();

    /**
     * Starts as an empty discount object rather than null, so the discount helpers have an object
     * to validate.
     */
    private Discount mDiscount = DiscountImpl.Empty;

    private Shipping mShipping = ShippingImpl.Empty;

    /**
     * Null at field initialisation, set to zero by the no-argument constructor, and overwritten by
     * every recalculate.
     */
    private BigDecimal mSubTotal = null;

    // THIS IS THE TOTAL TAX AMOUNT
    private BigDecimal mTaxAmount;

    /**
     * When false, tax is still computed by recalculate, but calculateGrandTotal leaves it out of
     * the grand total.
     */
    private boolean mTaxEnabled = true;

    /**
     * True means item prices already contain tax: tax is extracted from them and never added on
     * top in the grand total.
     */
    private boolean mTaxInclusive = false;

    /**
     * Picks the recalculate branch: true, or tax-inclusive pricing, computes the cart discount
     * first and then taxes the discounted amounts.
     */
    private boolean mTaxCalculatedAfterDiscount = true;

    /**
     * Result of calculateGrandTotal, refreshed on each recalculate; null for buyer-only
     * constructors until the first recalculation.
     */
    private BigDecimal mGrandTotal = null;

    /**
     * Cart-level discount amount from the last recalculate; line-item discounts are already folded
     * into item costs and are not part of it.
     */
    private BigDecimal mDiscountTotal = BigDecimal.ZERO;

    // Number of charge attempts above the maximum allowed amount.
    private int mChargeAboveMaximumAllowedCount = 0;

    /**
     * Filled from the SDK setting by the no-argument constructor, from the merchant by
     * setMerchant, or directly by setReferrerCode.
     */
    private String mReferrerCode = null;

    /**
     * Kept free of duplicates by addFlag; getFlags hands out this list itself rather than a copy.
     */
    private List<InvoiceFlag> mFlags = new ArrayList<InvoiceFlag>();

    private ReceiptDetails mReceiptDetails;

    private String mCashierId;

    /*
    Listeners notified whenever the invoice totals are recalculated.
     */
    private transient CopyOnWriteArrayList<InvoiceUpdateListener> mInvoiceUpdateListeners = new CopyOnWriteArrayList<InvoiceUpdateListener>();

    //endregion

    //region Constructors

    public InvoiceImpl() {
        // Uses a fixed default buyer email; the later lines then re-assign merchant, buyer and
        // terms that invoiceSetup has already set.
        invoiceSetup("noreply@invoices.example");

        mMerchant = MerchantManagerImpl.getInstance().getActiveMerchant();

        // Only this constructor picks up the SDK-wide referrer code, and only when it is not
        // empty, so the field otherwise stays null.
        if (StringUtil.isNotEmpty(PayPalHereSDK.getReferrerCode())) {
            mReferrerCode = PayPalHereSDK.getReferrerCode();
        }

        mBuyerInfo = new BuyerInfoImpl.Builder().setEmail("noreply@invoices.example").build();

        mPaymentTerms = PaymentTerms.DUE_ON_RECEIPT;

        // Zeroing both totals means getters return zero before any item is added; the buyer-only
        // constructors leave them null until a recalculation.
        mSubTotal = BigDecimal.ZERO;
        mGrandTotal = BigDecimal.ZERO;
    }

    /**
     * Sets defaults only; subtotal, tax and grand total remain null until something triggers
     * recalculate.
     */
    public InvoiceImpl(final BuyerInfo buyerInfo) {
        invoiceSetup(buyerInfo);
    }

    public InvoiceImpl(final BuyerInfo buyerInfo, final BigDecimal amount) {
        invoiceSetup(buyerInfo);

        // Wraps the amount as a single item named Amount with id zero; addItem with quantity one
        // recalculates, so totals are ready on return.
        final InvoiceItem item = new InvoiceItemImpl("Amount", "0", amount);

        addItem(item, BigDecimal.ONE);
    }

    public InvoiceImpl(final String buyerEmail) {
        invoiceSetup(buyerEmail);
    }

    public InvoiceImpl(final String buyerEmail, final BigDecimal amount) {
        invoiceSetup(buyerEmail);

        // Same single-item wrapping as the BuyerInfo variant, with the buyer built from the email
        // by invoiceSetup.
        final InvoiceItem item = new InvoiceItemImpl("Amount", "0", amount);

        addItem(item, BigDecimal.ONE);
    }

    //endregion

    /**
     * {@inheritDoc}
     */
    @Override
    public BigDecimal getGrandTotal() {
        return mGrandTotal;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BigDecimal getSubTotal() {
        return mSubTotal;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Discount getDiscount() {
        return mDiscount;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDiscount(Discount discount) {
        mDiscount = discount;
        // Each money mutator recalculates at once, so stored totals match the inputs and listeners
        // hear about the change.
        recalculate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Shipping getShipping() {
        return mShipping;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setShipping(final Shipping shippingInfo) {
        mShipping = shippingInfo;
        recalculate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Merchant getSeller() {
        return mMerchant;
    }

    @Override
    public void setCustomAmount(final BigDecimal customAmount, final String customAmountName) {
        // Stored only; no recalculation follows and the grand total is not affected by this
        // amount.
        mCustomAmount = customAmount;
        mCustomAmountDescription = customAmountName;
    }

    @Override
    public String getMemo() {
        return mMerchantMemo;
    }

    @Override
    public String getCardLastFour() { return null; }

    @Override
    public String getId() {
        return mInvoiceId;
    }

    @Override
    public String getAsJSON() {
        // Serialises the current field values through the service converter, so totals appear as
        // of the last recalculate.
        return InvoiceServiceImpl.Converters.toJSONObject(this).toString();
    }

    /**
     * Does nothing at all when handler is null, so no request is sent in that case.
     */
    public void sync(final DefaultResponseHandler<Boolean, PPError<PPError.BasicErrors>> handler) {
        if (handler != null) {
            final InvoiceService invoiceService = InvoiceServiceImpl.getInstance();
            // The callback reads nothing from the response beyond checking it is non-null; it only
            // maps the outcome onto the handler.
            invoiceService.getInvoice(this, new ServiceCallback<InvoiceImpl>() {
                @Override
                public String getCorrelationId() {
                    return null;
                }

                @Override
                public void invoke(InvoiceImpl response) {
                    // Success needs both a success status and a non-null response; otherwise only
                    // the first service error becomes a Failure error, and with no errors an
                    // Unknown error is reported.
                    if (isSuccess() && response != null) {
                        handler.onSuccess(true);
                    } else if (hasErrors()) {
                        ServiceError e = getErrors().get(0);
                        handler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Failure, e.getErrorCode(), e.getMessage()));
                    } else {
                        handler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Unknown, "An unknown error occurred while performing this operation."));
                    }
                }
            });
        }
    }

    @Override
    public void save(final DefaultResponseHandler<Boolean, PPError<PPError.BasicErrors>> handler) {
        // handler is used without a null check, so callers must pass one.
        final InvoiceService invoiceService = InvoiceServiceImpl.getInstance();
        invoiceService.updateInvoice(this, new ServiceCallback<InvoiceStatus>() {
            @Override
            public String getCorrelationId() {
                return null;
            }

            @Override
            public void invoke(final InvoiceStatus response) {
                if (isSuccess() && response != null) {
                    // Stores the server-assigned id, URL and number; send and cancel pass this id,
                    // so a save must have completed before they are called.
                    InvoiceImpl.this.mInvoiceId = response.getInvoiceId();
                    InvoiceImpl.this.mInvoiceUrl = response.getUrl();
                    InvoiceImpl.this.mInvoiceNumber = response.getInvoiceNumber();
                    handler.onSuccess(true);
                } else if (hasErrors()) {
                    ServiceError e = getErrors().get(0);
                    handler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Failure, e.getErrorCode(), e.getMessage()));
                } else {
                    handler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Unknown, "An unknown error occurred while performing this operation."));
                }
            }
        });
    }

    @Override
    public void send(final DefaultResponseHandler<Boolean, PPError<PPError.BasicErrors>> handler) {
        final InvoiceService invoiceService = InvoiceServiceImpl.getInstance();
        // Passes the stored id, which stays null until a save or setInvoiceID supplies it.
        invoiceService.sendInvoice(mInvoiceId, new ServiceCallback<InvoiceStatus>() {
            @Override
            public String getCorrelationId() {
                return null;
            }

            @Override
            public void invoke(InvoiceStatus response) {
                if (isSuccess() && response != null) {
                    // Only id and URL are refreshed here; the previously stored invoice number is
                    // kept.
                    InvoiceImpl.this.mInvoiceId = response.getInvoiceId();
                    InvoiceImpl.this.mInvoiceUrl = response.getUrl();
                    handler.onSuccess(true);
                } else if (hasErrors()) {
                    ServiceError e = getErrors().get(0);
                    handler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Failure, e.getErrorCode(), e.getMessage()));
                } else {
                    handler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Unknown, "An unknown error occurred while performing this operation."));
                }
            }
        });
    }

    @Override
    public void cancel(final DefaultResponseHandler<Boolean, PPError<PPError.BasicErrors>> handler) {
        final InvoiceService invoiceService = InvoiceServiceImpl.getInstance();
        // Only the remote invoice is cancelled; the local status changes through markAsCancelled,
        // which this method does not call.
        invoiceService.cancelInvoice(mInvoiceId, new ServiceCallback<InvoiceStatus>() {
            @Override
            public String getCorrelationId() {
                return null;
            }

            @Override
            public void invoke(InvoiceStatus response) {
                if (isSuccess() && response != null) {
                    InvoiceImpl.this.mInvoiceId = response.getInvoiceId();
                    InvoiceImpl.this.mInvoiceUrl = response.getUrl();
                    InvoiceImpl.this.mInvoiceNumber = response.getInvoiceNumber();
                    handler.onSuccess(true);
                } else if (hasErrors()) {
                    ServiceError e = getErrors().get(0);
                    handler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Failure, e.getErrorCode(), e.getMessage()));
                } else {
                    handler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Unknown, "An unknown error occurred while performing this operation."));
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BigDecimal getTipAmount() {
        BigDecimal tipAmount = BigDecimal.ZERO;

        if (mTip != null) {
            // The currency digits come from the seller, so getSeller must not be null when a tip
            // is set.
            final int maxDecimalDigits = BigDecimalUtils.getDefaultFractionDigits(getSeller().getMerchantCurrency());

            // The tip helper receives the item subtotal from the last recalculate, not the grand
            // total, together with the currency digits.
            tipAmount = Tip.Tools.calculateTipAmount(mTip, mSubTotal, maxDecimalDigits);
        }

        return tipAmount;
    }

    /**
     * Gets number of times trying to charge above maximum amount.
     *
     * @return number of times.
     */
    public int getChargeAttemptAboveMaxCount() {
        return mChargeAboveMaximumAllowedCount;
    }

    /**
     * Sets the number of times trying to charge above the maximum allowed.
     */
    public void setChargeAttemptAboveMaxCount(final int newValue) {
        // Stored as given; this class never increments the count itself.
        mChargeAboveMaximumAllowedCount = newValue;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Tip getTip() {
        return mTip;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTip(final Tip tip) {
        mTip = tip;
        recalculate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getTaxEnabled() {
        return mTaxEnabled;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTaxEnabled(final boolean enabled) {
        // Only stores the flag without recalculating; the grand total reflects it after the next
        // recalculate.
        mTaxEnabled = enabled;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BigDecimal getTaxAmount() {
        // Maps a not-yet-computed tax to zero so calculateGrandTotal can always add it.
        return mTaxAmount != null ? mTaxAmount : BigDecimal.ZERO;
    }

    /**
     * This method is used to clear all items from the cart.
     */
    @Override
    public void clearAllItems() {
        // Both collections are cleared together to keep them in step before totals are recomputed
        // as zero.
        mItems.clear();
        mItemQuantities.clear();

        recalculate();
    }

    /**
     * This method is used to retrieve all items associated with this cart instance.
     *
     * @return a copy of the list of items added to this instance
     */
    @Override
    public List<InvoiceItem> getItems() {
        // The list is a new copy but the items inside are the same objects, so reordering or
        // removing from it does not affect the invoice.
        return new ArrayList<InvoiceItem>(mItems);
    }

    @Override
    public HashMap<InvoiceItem, BigDecimal> getItemQuantities() {

        // Copying the map keeps callers, including the Builder, from changing quantities without
        // going through this class.
        return new HashMap<InvoiceItem, BigDecimal>(mItemQuantities);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addItem(final InvoiceItem item, final BigDecimal quantityToAdd, final boolean autoRecalculate) {
        // Quantity is normalised by the rounding helper first; if it returns null, nothing is
        // added and no recalculation runs.
        final BigDecimal decimal = BigDecimalUtils.roundingQuantityFraction(quantityToAdd);
        if (decimal != null) {
            // Membership uses the item's equals; a repeat add merges into the stored quantity,
            // e.g. 2 plus -2 gives 0 and drops the item.
            if (!mItems.contains(item)) {
                mItems.add(item);
                mItemQuantities.put(item, decimal);
            } else {
                updateItemInInvoice(item, decimal);
            }

            // Passing false lets callers add several items and recalculate once at the end.
            if (autoRecalculate) {
                recalculate();
            }
        }
    }

    public void addItemViaService(final InvoiceItem item, final BigDecimal quantityToAdd, final boolean autoRecalculate) {
        final BigDecimal decimal = BigDecimalUtils.roundingQuantityFraction(quantityToAdd);
        if (decimal != null) {
            // The cast requires an InvoiceItemImpl; any other implementation makes this line throw
            // ClassCastException.
            final InvoiceItemImpl itemImpl = (InvoiceItemImpl) item;

            // Existing items are matched with InvoiceItemImpl.compare instead of contains()
            final List<InvoiceItem> invoiceItems = new ArrayList<InvoiceItem>(mItems);
            boolean alreadyAdded = false;
            InvoiceItem existingItem = null;
            for (InvoiceItem itm: invoiceItems) {
                // The loop runs over a copy of the list, and the first listed item that compare
                // accepts is taken as the match.
                if (itemImpl.compare(itm)) {
                    alreadyAdded = true;
                    existingItem = itm;
                    break;
                }
            }

            // A match is merged through updateItemInInvoice, with the listed item as the map key.
            // Without a match the item is appended.
            if (!alreadyAdded) {
                mItems.add(item);
                mItemQuantities.put(item, decimal);
            } else {
                updateItemInInvoice(existingItem, decimal);
            }

            if (autoRecalculate) {
                recalculate();
            }
        }
    }

    /**
     * Adds the delta to the stored quantity; e.g. 3 plus -1 stores 2, while 1 plus -1 reaches
     * exactly zero and removes the item from both collections.
     */
    private void updateItemInInvoice(final InvoiceItem item, final BigDecimal quantityToAdd) {
        BigDecimal decimal = BigDecimalUtils.roundingQuantityFraction(quantityToAdd);
        if (decimal != null) {
            final BigDecimal oldQuantity = getQuantityForItem(item);
            BigDecimal newQuantity = decimal.add(oldQuantity);
            // compareTo ignores scale, so a sum of 0.00 or 0.000 also counts as zero.
            if (newQuantity.compareTo(BigDecimal.ZERO) == 0) {
                mItems.remove(item);
                mItemQuantities.remove(item);
            } else {
                mItemQuantities.put(item, newQuantity);
            }
        }
    }

    /**
     * This method adds an item instance.
     *
     * @param item
     * @param quantityToAdd if there is already a quantity for this instance, the new quantity will be added to the previous one.
     */
    @Override
    public void addItem(final InvoiceItem item, final BigDecimal quantityToAdd) {
        // This overload always recalculates after adding.
        addItem(item, quantityToAdd, true);
    }

    /**
     * This method adds an item instance.
     *
     * @param item
     * @param quantityToAdd if there is already a quantity for this instance, the new quantity will be added to the previous one.
     */
    public void addItemViaService(final InvoiceItem item, final BigDecimal quantityToAdd) {
        addItemViaService(item, quantityToAdd, true);
    }

    /**
     * Counts quantities only for items priced above zero; e.g. 2 units at 5.00 plus 1 unit at 0.00
     * gives 2.
     */
    public BigDecimal getTotalOfAllQuantitiesInCart() {
        BigDecimal totalItemsCount = BigDecimal.ZERO;

        for (InvoiceItem i : getItems()) {
            if (i.getPrice().compareTo(BigDecimal.ZERO) > 0) {
                BigDecimal itemCount = getQuantityForItem(i);
                totalItemsCount = totalItemsCount.add(itemCount);
            }

        }

        return totalItemsCount;
    }

    /**
     * This method removes an item from this cart.
     *
     * @param item
     */
    @Override
    public void removeItem(InvoiceItem item) {
        // Removes from both collections without recalculating, so totals keep their old values
        // until the next recalculate.
        mItems.remove(item);
        mItemQuantities.remove(item);
    }

    @Override
    public void setQuantityForItem(final InvoiceItem item, final BigDecimal newQuantity) {
        // Replaces rather than adds to the quantity; the null result of the rounding helper again
        // means no change.
        BigDecimal decimal = BigDecimalUtils.roundingQuantityFraction(newQuantity);
        if (decimal != null) {
            // An item absent from mItems gets a map key here but is ignored by the Tools loops,
            // which iterate the item list.
            mItemQuantities.put(item, decimal);

            recalculate();
        }
    }

    @Override
    public BigDecimal getQuantityForItem(final InvoiceItem item) {
        // Absent items read as zero, which updateItemInInvoice and the Tools rely on.
        return !mItemQuantities.containsKey(item) ? BigDecimal.ZERO :
                mItemQuantities.get(item);
    }

    public Builder getBuilder() {
        // Builder seeded from this invoice's current money settings through its getters.
        return new Builder(this);
    }

    public String getTxNum() {
        return mTxNum;
    }

    @Override
    public Invoice getCopy() {
        // The copy carries items, quantities, discount, shipping, tip and tax flags, while ids,
        // buyer, dates, status and memo come from a fresh default invoice; item objects are
        // shared.
        return new Builder(this).build();
    }

    @Override
    public boolean getTaxInclusive() {
        return mTaxInclusive;
    }

    @Override
    public void setTaxInclusive(boolean useInclusiveTax) {
        // Recalculates only on an actual change of the flag.
        if (mTaxInclusive != useInclusiveTax) {
            mTaxInclusive = useInclusiveTax;
            recalculate();
        }
    }

    @Override
    public boolean getTaxCalculatedAfterDiscount() {
        return mTaxCalculatedAfterDiscount;
    }

    @Override
    public void setTaxCalculatedAfterDiscount(final boolean taxCalculatedAfterDiscount) {
        if (mTaxCalculatedAfterDiscount != taxCalculatedAfterDiscount) {
            mTaxCalculatedAfterDiscount = taxCalculatedAfterDiscount;
            recalculate();
        }
    }

    @Override
    public void recalculate() {
        // Subtotal comes first because both branches and the grand total read it.
        mSubTotal = InvoiceImpl.Tools.calculateSubTotal(this);
        // Only when tax is exclusive and applied before the cart discount is tax computed from
        // undiscounted items, and a percentage discount then covers subtotal plus tax; e.g. 10 on
        // 50.00 with 4.00 tax gives 5.40.
        if (!getTaxCalculatedAfterDiscount() && !getTaxInclusive()) {
            mTaxAmount = InvoiceImpl.Tools.calculateTaxesForItems(this);
            mDiscountTotal = calculateDiscountWithItemSubTotal(mSubTotal, mTaxAmount);
        } else {
            //Tax is calculated based on the final price. If a discount is applied to the cart tax will be applied on the final price.
            mDiscountTotal = calculatePreTaxDiscountForItemSubtotal(mSubTotal);
            // In this branch the cart discount exists first and is spread over the items by weight
            // before each item is taxed.
            mTaxAmount = InvoiceImpl.Tools.calculateTaxesAmountForWithTaxDiscount(this, mDiscountTotal, mSubTotal);

        }
        // The grand total reads the fields just set through the getters, so this call must stay
        // last.
        mGrandTotal = InvoiceImpl.Tools.calculateGrandTotal(this, mTaxEnabled);

        // Listeners are told only after every total has been stored.
        dispatchInvoiceUpdatedEvent();
    }

    @Override
    public BigDecimal getTotalOfAllQuantities() {
        return BigDecimal.ZERO;
    }

    @Override
    public InvoiceItem getItemById(String itemId) {
        // Linear scan returning the first item whose inventory id equals itemId, or null; each
        // listed item needs a non-null inventory id because equals is called on it.
        InvoiceItem item = null;
        for (InvoiceItem i : mItems) {
            if (i.getInventoryId().equals(itemId)) {
                item = i;
                break;
            }
        }

        return item;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BigDecimal getDiscountTotal() {
        return mDiscountTotal;
    }

    /**
     * TotalOff takes the value as an amount; any other type is a percentage of the item subtotal,
     * e.g. 10 on 50.00 gives 0.10 × 50.00 = 5.00 after HALF_UP rounding to the currency digits.
     */
    private BigDecimal calculatePreTaxDiscountForItemSubtotal(BigDecimal itemSubtotal) {
        RoundingMode roundingMode = RoundingMode.HALF_UP;
        int maxDecimalDigits = BigDecimalUtils.getDefaultFractionDigits(getSeller().getMerchantCurrency());

        BigDecimal discountTotal = BigDecimal.ZERO;

        Discount discount = getDiscount();

        // A null discount, one the validator rejects, or a zero value all leave the result at
        // zero.
        if (discount != null && DiscountImpl.Validator.isValid(mDiscount)) {
            BigDecimal discountValue = discount.getValue();

            if (!BigDecimalUtils.isZero(discountValue)) {
                if (discount.getType() == Discount.Type.TotalOff) {
                    // A TotalOff amount is used as given, without rounding to the currency digits.
                    discountTotal = discountValue;
                } else {
                    discountTotal = discountValue.multiply(new BigDecimal("0.01"));

                    discountTotal = discountTotal.multiply(itemSubtotal);
                    discountTotal = discountTotal.setScale(maxDecimalDigits, roundingMode);
                }
            }
        }

        return discountTotal;
    }

    /**
     * Same rules as calculatePreTaxDiscountForItemSubtotal except the percentage base includes the
     * tax passed in; TotalOff ignores the tax.
     */
    private BigDecimal calculateDiscountWithItemSubTotal(BigDecimal itemSubtotal, BigDecimal itemTax) {
        RoundingMode roundingMode = RoundingMode.HALF_UP;
        int maxDecimalDigits = BigDecimalUtils.getDefaultFractionDigits(getSeller().getMerchantCurrency());

        BigDecimal discountTotal = BigDecimal.ZERO;

        Discount discount = getDiscount();

        if (discount != null && DiscountImpl.Validator.isValid(mDiscount)) {
            BigDecimal discountValue = discount.getValue();

            if (!BigDecimalUtils.isZero(discountValue)) {
                if (discount.getType() == Discount.Type.TotalOff) {
                    discountTotal = discountValue;
                } else {
                    discountTotal = discountValue.multiply(new BigDecimal("0.01"));

                    discountTotal = discountTotal.multiply(itemSubtotal.add(itemTax));
                    discountTotal = discountTotal.setScale(maxDecimalDigits, roundingMode);
                }
            }
        }

        return discountTotal;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof InvoiceImpl)) return false;

        InvoiceImpl that = (InvoiceImpl) o;

        // Amounts below are compared with compareTo so 5.0 equals 5.00, and items with containsAll
        // so their order does not matter.
        if (mIsPaid != that.mIsPaid) return false;
        if (mTaxEnabled != that.mTaxEnabled) return false;
        if (mTaxInclusive != that.mTaxInclusive) return false;

        if (mDiscount != null ? !mDiscount.equals(that.mDiscount) : that.mDiscount != null) {
            return false;
        }
        if (mDiscountedAmount != null ? !mDiscountedAmount.equals(that.mDiscountedAmount) : that
                .mDiscountedAmount != null) {
            return false;
        }
        if (mGrandTotal != null ? mGrandTotal.compareTo(that.mGrandTotal) != 0 : that
                .mGrandTotal != null) {
            return false;
        }

        if (mItems != null ? !mItems.containsAll(that.mItems) : that.mItems != null) {
            return false;
        }

        if (mShipping != null ? !mShipping.equals(that.mShipping) : that.mShipping != null) {
            return false;
        }
        if (mSubTotal != null ? mSubTotal.compareTo(that.mSubTotal) != 0 : that
                .mSubTotal != null) {
            return false;
        }
        if (mTaxAmount != null ? mTaxAmount.compareTo(that.mTaxAmount) != 0 : that
                .mTaxAmount != null) {
            return false;
        }
        if (mTip != null ? !mTip.equals(that.mTip) : that.mTip != null) {
            return false;
        }
        if (mTxNum != null ? !mTxNum.equals(that.mTxNum) : that.mTxNum != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Items are hashed as a set so list order does not change the hash, matching the
        // order-free item check in equals.
        int result = mItems != null ? new HashSet<InvoiceItem>(mItems).hashCode() : 0;
        result = 31 * result + (mItemQuantities != null ? mItemQuantities.hashCode() : 0);
        result = 31 * result + (mDiscount != null ? mDiscount.hashCode() : 0);
        result = 31 * result + (mShipping != null ? mShipping.hashCode() : 0);
        result = 31 * result + amountHash(mSubTotal);
        result = 31 * result + amountHash(mTaxAmount);
        result = 31 * result + amountHash(mGrandTotal);
        result = 31 * result + (mDiscountedAmount != null ? mDiscountedAmount.hashCode() : 0);
        result = 31 * result + (mTip != null ? mTip.hashCode() : 0);
        result = 31 * result + (mTip != null ? mTip.hashCode() : 0);
        result = 31 * result + (mIsPaid ? 1 : 0);
        result = 31 * result + (mTaxEnabled ? 1 : 0);
        result = 31 * result + (mTaxInclusive ? 1 : 0);
        result = 31 * result + (mTxNum != null ? mTxNum.hashCode() : 0);
        return result;
    }

    private static int amountHash(final BigDecimal amount) {
        // Zero of any scale hashes to 0 and other amounts are stripped of trailing zeros, so 5.0
        // and 5.00 hash alike just as compareTo treats them as equal.
        return amount == null || amount.signum() == 0 ? 0 : amount.stripTrailingZeros().hashCode();
    }

    // ----------------------------------------------------------------------------

    /**
     * initializes the default invoice details
     */
    private void invoiceSetup(final String buyerEmail) {
        // Both invoiceSetup overloads set the same defaults: card payment, due on receipt, the
        // active merchant, now as both dates and DRAFT status.
        mBuyerInfo = new BuyerInfoImpl.Builder().setEmail(buyerEmail).build();

        mPaymentMethod = PaymentMethod.CREDITCARD;

        mPaymentTerms = PaymentTerms.DUE_ON_RECEIPT;

        mMerchant = MerchantManagerImpl.getInstance().getActiveMerchant();

        mInvoiceDate = new Date();
        mDueDate = mInvoiceDate;

        setStatus(Status.DRAFT);
    }

    /**
     * initializes the default invoice details
     */
    private void invoiceSetup(final BuyerInfo buyerInfo) {
        // Keeps the given buyer object as is instead of building one from an email.
        mBuyerInfo = buyerInfo;

        mPaymentMethod = PaymentMethod.CREDITCARD;

        mPaymentTerms = PaymentTerms.DUE_ON_RECEIPT;

        mMerchant = MerchantManagerImpl.getInstance().getActiveMerchant();

        mInvoiceDate = new Date();
        mDueDate = mInvoiceDate;

        setStatus(Status.DRAFT);
    }

    public boolean isActive() {
        // Every status except CANCELED counts as active, FAILURE included.
        return mStatus != Status.CANCELED;
    }

    public boolean isPaid() {
        // Exactly three statuses count as paid: MARKED_AS_PAID, REFUNDED and PAID.
        return mStatus == Status.MARKED_AS_PAID || mStatus == Status.REFUNDED || mStatus == Status.PAID;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    public void setStatus(final Status status) {
        if (mStatus != status) {
            mStatus = status;
        }
    }

    public void markAsFailed() {
        mStatus = Status.FAILURE;
    }

    public void markAsCancelled() {
        mStatus = Status.CANCELED;
    }

    public PaymentTerms getPaymentTerms() {
        return mPaymentTerms;
    }

    public void setPaymentTerms(final PaymentTerms paymentTerms) {
        mPaymentTerms = paymentTerms;
    }

    public void setInvoiceID(final String id) {
        mInvoiceId = id;
    }

    public String getInvoiceUrl() {
        return mInvoiceUrl;
    }

    public void setInvoiceUrl(final String url) {
        mInvoiceUrl = url;
    }

    @Override
    public String getInvoiceNumber() {
        return mInvoiceNumber;
    }

    @Override
    public void setInvoiceNumber(final String number) {
        mInvoiceNumber = number;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PaymentMethod getPaymentMethod() {
        return mPaymentMethod;
    }

    public void setPaymentMethod(final PaymentMethod paymentMethod) {
        mPaymentMethod = paymentMethod;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getDueDate() {
        return mDueDate;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDueDate(Date dueDate) {
        mDueDate = dueDate;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getInvoiceDate() {
        return mInvoiceDate;
    }

    public void setInvoiceDate(final Date invoiceDate) {
        mInvoiceDate = invoiceDate;
    }

    public Merchant getMerchant() {
        return mMerchant;
    }

    public void setMerchant(final Merchant mMerchant) {
        this.mMerchant = mMerchant;

        // The merchant must be non-null since its referrer code is read, and that code replaces
        // any earlier one, including one taken from the SDK.
        mReferrerCode = mMerchant.getReferrerCode();
    }

    /**
     * Gets the sellers memo for this invoice.
     */
    public String getPrivateMemo() {
        return mMerchantMemo;
    }

    /**
     * Sets the sellers memo for this invoice.
     */
    public void setPrivateMemo(final String memo) {
        this.mMerchantMemo = memo;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public BuyerInfo getBuyerInfo() {
        return mBuyerInfo;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setBuyerInfo(BuyerInfo buyerInfo) {
        mBuyerInfo = buyerInfo;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getBuyerEmail() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setBuyerEmail(final String buyerEmail) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getReferrerCode() {
        return mReferrerCode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setReferrerCode(final String referrerCode) {
        mReferrerCode = referrerCode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCashierId() {
        return mCashierId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCashierId(final String cashierId) {
        mCashierId = cashierId;
    }

    public void addTransactionRecord(final TransactionRecord record) {
        // Lazy creation keeps the list null for invoices that never record a transaction.
        if (mTransactionRecords == null) {
            mTransactionRecords = new ArrayList<TransactionRecord>();
        }

        mTransactionRecords.add(record);
    }

    public TransactionRecord createTransactionRecord(final String transactionId) {
        // Records take the invoice id and time at this call, so create them after save has set the
        // id; they are attached only by addTransactionRecord or markAsPaid.
        return new TransactionRecordImpl(transactionId, mInvoiceId, new Date(), this);
    }

    public TransactionRecord createTransactionRecord(final String transactionId, final String authorizationId) {
        return new TransactionRecordImpl(transactionId, authorizationId, mInvoiceId, new Date(), this);
    }

    public TransactionRecord createTransactionRecord(final String transactionId, final BuyerInfo buyerInfo) {
        // Same record as the single-argument variant, with the given buyer attached afterwards.
        TransactionRecordImpl transactionRecord = new TransactionRecordImpl(transactionId, mInvoiceId, new Date(), this);
        transactionRecord.setBuyerInfo(buyerInfo);
        return transactionRecord;
    }

    public TransactionRecord createTransactionRecord(final String transactionId, final String transactionHandle, final String authCode, final String responseCode) {
        // Handle, authorization code and response code are set on the record after construction;
        // none of them change this invoice.
        TransactionRecordImpl transactionRecord = new TransactionRecordImpl(transactionId, mInvoiceId, new Date(), this);
        transactionRecord.setAuthCode(authCode);
        transactionRecord.setTransactionHandle(transactionHandle);
        transactionRecord.setResponseCode(responseCode);
        return transactionRecord;
    }

    public TransactionRecord createTransactionRecord(final String transactionId, final String transactionHandle, final String authCode, final String responseCode, final BuyerInfo buyerInfo) {
        TransactionRecordImpl transactionRecord = new TransactionRecordImpl(transactionId, mInvoiceId, new Date(), this);
        transactionRecord.setAuthCode(authCode);
        transactionRecord.setTransactionHandle(transactionHandle);
        transactionRecord.setResponseCode(responseCode);
        transactionRecord.setBuyerInfo(buyerInfo);
        return transactionRecord;
    }

    private void setSecondaryUserInfo(Merchant merchant) {

    }

    public void markAsPaid(final TransactionRecord record) {
        // Status becomes PAID before the record is appended to the transaction list.
        setStatus(Status.PAID);
        addTransactionRecord(record);
    }
    /**
     * Authorized payments are tracked with the PENDING status.
     */
    public void markAsAuthorized() { setStatus(Status.PENDING); }
    public void cleanUp() {
        // Drops buyer, merchant and dates while items and totals stay; recalculation needs a
        // seller, so restoreInitialState or setMerchant must run before any money change
        // afterwards.
        mBuyerInfo = null;
        mPaymentMethod = PaymentMethod.CREDITCARD;
        mPaymentTerms = PaymentTerms.DUE_ON_RECEIPT;
        mMerchant = null;
        mInvoiceDate = null;
        mDueDate = null;
        setStatus(Status.DRAFT);
    }

    public void restoreInitialState() {
        // Keeps an existing buyer, otherwise builds an empty one; the merchant is re-read from the
        // manager and both dates reset to now.
        if (mBuyerInfo == null) {
            mBuyerInfo = new BuyerInfoImpl.Builder().build();
        }


        mPaymentMethod = PaymentMethod.CREDITCARD;

        mPaymentTerms = PaymentTerms.DUE_ON_RECEIPT;

        mMerchant = MerchantManagerImpl.getInstance().getActiveMerchant();

        mInvoiceDate = new Date();
        mDueDate = mInvoiceDate;

        setStatus(Status.DRAFT);
    }

    public void addFlag(InvoiceFlag flag) {
        // Prevents duplicates, so each flag appears at most once in the list.
        if (!mFlags.contains(flag)) {
            mFlags.add(flag);
        }
    }

    public void clearFlags() {
        mFlags.clear();
    }

    public List<InvoiceFlag> getFlags() {
        // Returns the live list, so changes made by the caller affect this invoice.
        return mFlags;
    }

    @Override
    public void addReceiptDetails(ReceiptDetails receiptDetails) {
        mReceiptDetails = receiptDetails;
    }

    @Override
    public ReceiptDetails getReceiptDetails() {
        return mReceiptDetails;
    }

    @Override
    public void setSoftDescriptor(String softDescriptor) {
        mSoftDescriptor = softDescriptor;
    }

    @Override
    public String getSoftDescriptor() {
        return mSoftDescriptor;
    }

    public BigDecimal getRefundedAmount() {
        // Receipt details must have been added first; a missing refund total inside them reads as
        // zero.
        BigDecimal refundTotal = mReceiptDetails.getRefundTotal();
        if (refundTotal == null) {
            refundTotal = BigDecimal.ZERO;
        }
        return refundTotal;
    }

    /**
     * Add a listener to be notified of changes to this invoice.
     */
    public void addInvoiceUpdateListener(final InvoiceUpdateListener listener) {
        // Null and repeated listeners are ignored, so each listener is notified once per
        // recalculate.
        if (listener != null && !mInvoiceUpdateListeners.contains(listener)) {
            mInvoiceUpdateListeners.add(listener);
        }
    }

    /**
     * Removes a listener subscribed to event notifications.
     */
    public void removeInvoiceUpdateListener(final InvoiceUpdateListener listener) {
        if (listener != null && mInvoiceUpdateListeners.contains(listener)) {
            mInvoiceUpdateListeners.remove(listener);
        }
    }

    private void dispatchInvoiceUpdatedEvent() {
        // CopyOnWriteArrayList iterates over a snapshot, so a listener may add or remove listeners
        // during its callback without disturbing this round.
        for (final InvoiceUpdateListener listener : mInvoiceUpdateListeners) {
            listener.onGrandTotalUpdated(this);
        }
    }

    /**
     * The listeners are not kept with a serialised invoice; a restored one starts with none.
     */
    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The transient field is null after default deserialisation, so it is recreated here
        // before any dispatch iterates it.
        mInvoiceUpdateListeners = new CopyOnWriteArrayList<InvoiceUpdateListener>();
    }

    //region Inner Classes

    public static class Builder {
        /**
         * The Builder mirrors the invoice's money fields; its defaults match InvoiceImpl except
         * the tip, which starts as a zero amount tip instead of null.
         */
        HashMap<InvoiceItem, BigDecimal> mItemQuantities = new HashMap<InvoiceItem, BigDecimal>();
        private List<InvoiceItem> mItems = new ArrayList<InvoiceItem>();

        private Discount mDiscount = DiscountImpl.Empty;

        private Shipping mShipping = ShippingImpl.Empty;

        private Tip mTip = new Tip(Tip.Type.AMOUNT, BigDecimal.ZERO);
        private boolean mTaxEnabled = true;
        private boolean mTaxInclusive = false;
        private boolean mTaxCalculatedAfterDiscount = true;
        private BigDecimal mSubTotal;
        private BigDecimal mTotalTax;

        public Builder() {
        }

        /**
         * Reads through the Invoice getters, which return copies of the item list and quantity
         * map, so builder and source share only the item objects.
         */
        private Builder(final Invoice cart) {
            mDiscount = cart.getDiscount();
            mShipping = cart.getShipping();
            mItems = cart.getItems();
            mItemQuantities = cart.getItemQuantities();
            mSubTotal = cart.getSubTotal();
            mTaxEnabled = cart.getTaxEnabled();
            mTip = cart.getTip();
            mTotalTax = cart.getTaxAmount();
            mShipping = cart.getShipping();
            mTaxInclusive = cart.getTaxInclusive();
            mTaxCalculatedAfterDiscount = cart.getTaxCalculatedAfterDiscount();
        }

        public InvoiceImpl build() {
            // Starts from the no-argument constructor, so the result gets the active merchant,
            // default buyer and SDK referrer code.
            final InvoiceImpl invoice = new InvoiceImpl();

            invoice.mDiscount = mDiscount;
            // Collections are handed over without copying, so later addItem calls on this builder
            // would change the built invoice.
            invoice.mItems = mItems;
            invoice.mSubTotal = mSubTotal;
            invoice.mTaxEnabled = mTaxEnabled;
            invoice.mTip = mTip;
            invoice.mTaxAmount = mTotalTax;
            invoice.mShipping = mShipping;
            invoice.mItemQuantities = mItemQuantities;
            invoice.mTaxInclusive = mTaxInclusive;
            invoice.mTaxCalculatedAfterDiscount = mTaxCalculatedAfterDiscount;
            // Recomputes subtotal, tax, discount and grand total, overwriting values given through
            // setSubTotal or copied from the source.
            invoice.recalculate();
            return invoice;
        }

        public Builder setIsTaxEnabled(boolean taxEnabled) {
            mTaxEnabled = taxEnabled;

            return Builder.this;
        }

        public Builder setTaxInclusive(boolean taxInclusive) {
            mTaxInclusive = taxInclusive;

            return Builder.this;
        }

        public Builder setTaxCalculatedAfterDiscount(boolean taxAfterDiscount) {
            mTaxCalculatedAfterDiscount = taxAfterDiscount;
            return Builder.this;
        }

        /**
         * This method is used to set the subtotal.
         */
        public Builder setSubTotal(BigDecimal subTotal) {
            mSubTotal = subTotal;

            return Builder.this;
        }

        /**
         * This method can be used to set a Discount for this instance.
         */
        public Builder setDiscount(Discount discount) {
            mDiscount = discount;

            return Builder.this;
        }

        /**
         * This method can be used to set a Tip for this invoice instance.
         */
        public Builder setTip(final Tip tip) {
            mTip = tip;

            return Builder.this;
        }

        /**
         * Same merge rule as InvoiceImpl.addItem but with no recalculation; the quantity of a
         * listed item is read straight from the map.
         */
        public Builder addItem(final InvoiceItem item, final BigDecimal quantityToAdd) {
            final BigDecimal decimal = BigDecimalUtils.roundingQuantityFraction(quantityToAdd);
            if (decimal != null) {
                if (!mItems.contains(item)) {
                    mItems.add(item);
                    mItemQuantities.put(item, decimal);
                } else {
                    final BigDecimal oldQuantity = mItemQuantities.get(item);
                    BigDecimal newQuantity = decimal.add(oldQuantity);

                    // A merged quantity of exactly zero removes the item from both collections.
                    if (newQuantity.compareTo(BigDecimal.ZERO) == 0) {
                        mItems.remove(item);
                        mItemQuantities.remove(item);
                    } else {
                        mItemQuantities.put(item, newQuantity);
                    }
                }
            }

            return Builder.this;
        }

        public Builder setShipping(Shipping shipping) {
            mShipping = shipping;

            return Builder.this;
        }
    }

    public static class Tools {

        /**
         * Sums calculateItemCost over every item, then rounds HALF_UP to the currency digits; e.g.
         * 15.00 × 0.4 gives 6.000, stored as 6.00.
         */
        public static BigDecimal calculateSubTotal(Invoice cart) {
            final RoundingMode roundingMode = RoundingMode.HALF_UP;
            final int maxDecimalDigits =
                    BigDecimalUtils.getDefaultFractionDigits(cart.getSeller().getMerchantCurrency());

            BigDecimal subTotal = BigDecimal.ZERO;

            for (final InvoiceItem item : cart.getItems()) {
                final BigDecimal itemCost = calculateItemCost(cart, item);

                subTotal = subTotal.add(itemCost);
            }

            return subTotal.setScale(maxDecimalDigits, roundingMode);
        }

        /**
         * Returns price × quantity less the line discount, rounded to the currency digits.
         */
        public static BigDecimal calculateItemCost(final Invoice cart, final InvoiceItem item) {
            final RoundingMode roundingMode = RoundingMode.HALF_UP;
            final int maxDecimalDigits =
                    BigDecimalUtils.getDefaultFractionDigits(cart.getSeller().getMerchantCurrency());

            final BigDecimal price = item.getPrice();
            final BigDecimal quantity = cart.getQuantityForItem(item);

            BigDecimal itemCost = price.multiply(quantity);

            final Discount lineItemDiscount = item.getLineItemDiscount();

            if (lineItemDiscount != null) {
                // PercentOff multiplies the cost by the discount value as given, so a value of
                // 0.25 on 20.00 removes 5.00.
                if (lineItemDiscount.getType() == Discount.Type.PercentOff) {
                    BigDecimal amountToDiscount = itemCost.multiply(lineItemDiscount.getValue());
                    amountToDiscount = amountToDiscount.setScale(maxDecimalDigits, roundingMode);
                    itemCost = itemCost.subtract(amountToDiscount);
                } else if (lineItemDiscount.getValue().compareTo(itemCost) > 0) {
                    // We are at a zero dollar value (free item)
                    itemCost = new BigDecimal(0);
                } else {
                    // A flat discount is taken once from the whole line total; an amount equal to
                    // the total leaves exactly zero.
                    itemCost = itemCost.subtract(lineItemDiscount.getValue());
                }
            }

            // Rounding here means calculateSubTotal sums values already at currency scale.
            itemCost = itemCost.setScale(maxDecimalDigits, roundingMode);
            return itemCost;
        }

        /**
         * In recalculate this method runs only when tax is computed before the cart discount, so
         * there its line-discount step is skipped and tax comes from price × quantity.
         */
        public static BigDecimal calculateTaxesForItems(final Invoice cart) {
            BigDecimal taxTotal = BigDecimal.ZERO;
            final RoundingMode roundingMode = RoundingMode.HALF_UP;
            final int maxDecimalDigits =
                    BigDecimalUtils.getDefaultFractionDigits(cart.getSeller().getMerchantCurrency());

            //We need to make sure that the first tax amount is converted to the currency decimals
            //Secondly, even if there is no current tax amount needed, we must set the scale since we may have decimals added to the sub total
            //This is the total amount of a specific item (price * quantity)
            //For example:  $15.00 (price) * 0.4 (quantity)
            for (final InvoiceItem item : cart.getItems()) {
                final BigDecimal price = item.getPrice();
                final BigDecimal quantity = cart.getQuantityForItem(item);

                BigDecimal itemContribution = BigDecimal.ZERO;
                // A zero price keeps the contribution at zero, so such an item adds no tax even
                // when it has a rate.
                if (!BigDecimalUtils.isZero(price)) {
                    itemContribution = price.multiply(quantity);

                    //If tax will not be calculated after discount we don't want to change the amount contributed towards this items tax amount.
                    if (cart.getTaxCalculatedAfterDiscount()) {
                        final Discount lineItemDiscount = item.getLineItemDiscount();

                        if (lineItemDiscount != null) {
                            if (lineItemDiscount.getType() == Discount.Type.PercentOff) {
                                BigDecimal amountToRemove = itemContribution.multiply(lineItemDiscount.getValue());
                                amountToRemove = amountToRemove.setScale(maxDecimalDigits, roundingMode);
                                itemContribution = itemContribution.subtract(amountToRemove);
                            } else {
                                //Item discount is flat dollar amount off per item
                                BigDecimal amountToRemove = lineItemDiscount.getValue();
                                if (amountToRemove.compareTo(itemContribution) > 0) {
                                    // We are at a zero dollar value (free item)
                                    itemContribution = BigDecimal.ZERO;
                                } else {
                                    itemContribution = itemContribution.subtract(amountToRemove);
                                }
                            }
                        }
                    }
                }

                // Items with no rate or a zero percent rate add nothing and skip the rounding
                // below.
                if (item.getTaxRate() == null || item.getTaxRate().getRateAsPercent().compareTo(BigDecimal.ZERO) == 0) {
                    //if there is no tax for this item continue to the next item
                    continue;
                }

                final TaxRate taxRate = item.getTaxRate();
                // getRate serves as a multiplier here, added to one for inclusive prices, while
                // the skip check above reads getRateAsPercent.
                final BigDecimal taxRateAmount = taxRate.getRate();

                itemContribution = itemContribution.setScale(maxDecimalDigits, roundingMode);

                BigDecimal amountOfTaxForThisItem;
                if (cart.getTaxInclusive()) {
                    BigDecimal amountToDivideBy = taxRateAmount.add(BigDecimal.ONE);
                    // Inclusive example: 10.80 at 0.08 is divided by 1.08 to 10.0000, and the tax
                    // is 10.80 − 10.0000 = 0.80.
                    BigDecimal taxSub = itemContribution.divide(amountToDivideBy, 4, roundingMode);
                    amountOfTaxForThisItem = itemContribution.subtract(taxSub).setScale(maxDecimalDigits, roundingMode);
                } else {
                    // Exclusive example: 10.00 at 0.08 gives 0.8000, rounded to 0.80.
                    amountOfTaxForThisItem = itemContribution.multiply(taxRateAmount).setScale(maxDecimalDigits, roundingMode);
                }
                // Each item's tax is rounded before summing, so the total can differ by a cent
                // from taxing the whole sum.
                taxTotal = taxTotal.add(amountOfTaxForThisItem);
            }
            return taxTotal.setScale(maxDecimalDigits, roundingMode);
        }

        /**
         * Taxes discounted amounts: line discounts always apply here, and each item then bears a
         * share of the cart discount in proportion to its contribution.
         */
        public static BigDecimal calculateTaxesAmountForWithTaxDiscount(final Invoice cart, BigDecimal discountTotal, BigDecimal itemSubtotal) {
            BigDecimal taxTotal = BigDecimal.ZERO;

            final RoundingMode roundingMode = RoundingMode.HALF_UP;
            final int maxDecimalDigits = BigDecimalUtils.getDefaultFractionDigits(cart.getSeller().getMerchantCurrency());

            //We need to make sure that the first tax amount is converted to the currency decimals
            //Secondly, even if there is no current tax amount needed, we must set the scale since we may have decimals added to the sub total
            //This is the total amount of a specific item (price * quantity)
            //For example:  $15.00 (price) * 0.4 (quantity)
            for (final InvoiceItem item : cart.getItems()) {
                final BigDecimal price = item.getPrice();
                final BigDecimal quantity = cart.getQuantityForItem(item);

                BigDecimal itemContribution = BigDecimal.ZERO;
                if (!BigDecimalUtils.isZero(price)) {
                    itemContribution = price.multiply(quantity);
                    final Discount lineItemDiscount = item.getLineItemDiscount();

                    if (lineItemDiscount != null) {
                        if (lineItemDiscount.getType() == Discount.Type.PercentOff) {
                            BigDecimal amountToRemove = itemContribution.multiply(lineItemDiscount.getValue());
                            amountToRemove = amountToRemove.setScale(maxDecimalDigits, roundingMode);
                            itemContribution = itemContribution.subtract(amountToRemove);
                        } else {
                            //Item discount is flat dollar amount off per item
                            BigDecimal amountToRemove = lineItemDiscount.getValue();
                            if (amountToRemove.compareTo(itemContribution) > 0) {
                                // We are at a zero dollar value (free item)
                                itemContribution = BigDecimal.ZERO;
                            } else {
                                itemContribution = itemContribution.subtract(amountToRemove);
                            }
                        }
                    }
                }

                BigDecimal itemDiscount = BigDecimal.ZERO;

                if (!BigDecimalUtils.isZero(discountTotal)) {
                    BigDecimal itemTotal = itemContribution;
                    // Here we will apply the discount to this item (based on the weighted value of this item).
                    if (!BigDecimalUtils.isZero(itemSubtotal)) {
                        // Weight example: discountTotal 5.00, subtotal 50.00 and an item
                        // contributing 20.00 give a quotient of 0.4000 and an item share of 2.00.
                        BigDecimal quotient = itemTotal.divide(itemSubtotal, 4, roundingMode);
                        itemDiscount = discountTotal.multiply(quotient);
                        itemDiscount = itemDiscount.setScale(maxDecimalDigits, roundingMode);
                    }
                }

                // The share is computed before this check, so untaxed items still count in the
                // weights but add no tax.
                if (item.getTaxRate() == null || item.getTaxRate().getRateAsPercent().compareTo(BigDecimal.ZERO) == 0) {
                    //if there is no tax for this item continue to the next item
                    continue;
                }

                final TaxRate taxRate = item.getTaxRate();
                final BigDecimal taxRateAmount = taxRate.getRate();

                itemContribution = itemContribution.setScale(maxDecimalDigits, roundingMode);
                BigDecimal myTaxAmount;
                if (cart.getTaxInclusive()) {
                    // Inclusive example: 23.76 less a 2.16 share leaves 21.60, which divided by
                    // 1.08 is 20.0000, so the tax is 1.60.
                    BigDecimal taxSub = itemContribution.subtract(itemDiscount);
                    BigDecimal taxFactor = taxRateAmount.add(BigDecimal.ONE);
                    BigDecimal taxSubP2 = taxSub.divide(taxFactor, 4, roundingMode);
                    myTaxAmount = taxSub.subtract(taxSubP2).setScale(maxDecimalDigits, roundingMode);
                } else {
                    // Exclusive example: (20.00 − 2.00) × 0.10 gives 1.80.
                    BigDecimal discountedItemContribution = itemContribution.subtract(itemDiscount);
                    myTaxAmount = discountedItemContribution.multiply(taxRateAmount).setScale(maxDecimalDigits, roundingMode);
                }
                taxTotal = taxTotal.add(myTaxAmount);
            }
            return taxTotal.setScale(maxDecimalDigits, roundingMode);
        }

        /**
         * Combines the stored subtotal, tax, discount, tip and shipping; e.g. 50.00 + 4.00 − 5.00
         * gives 49.00 before tip and shipping.
         */
        public static BigDecimal calculateGrandTotal(Invoice cart, boolean addTaxToTotal) {
            final RoundingMode roundingMode = RoundingMode.HALF_UP;
            final int maxDecimalDigits =
                    BigDecimalUtils.getDefaultFractionDigits(cart.getSeller().getMerchantCurrency());

            BigDecimal total = cart.getSubTotal();
            // Inclusive tax is already inside the subtotal, and addTaxToTotal comes from
            // mTaxEnabled, so tax is added only for exclusive pricing with tax enabled.
            if (!cart.getTaxInclusive() && addTaxToTotal) {
                total = total.add(cart.getTaxAmount());
            }

            total = total.subtract(cart.getDiscountTotal());

            BigDecimal tipAmount = cart.getTipAmount();

            if (tipAmount != BigDecimal.ZERO) {
                total = total.add(tipAmount);
            }

            Shipping shipping = null;

            // Shipping cost is added only when the shipping validator accepts it, and its tax only
            // when hasTax also holds.
            if (ShippingImpl.Validators.isValid(cart.getShipping())) {
                shipping = cart.getShipping();
                total = total.add(shipping.getCost());
                if (ShippingImpl.Validators.hasTax(shipping)) {
                    total = total.add(ShippingImpl.Tools.getTaxAmount(shipping));
                }
            }

            // Final rounding brings the sum back to the currency digits after tip and shipping are
            // added.
            return total.setScale(maxDecimalDigits, roundingMode);
        }
    }

    /**
     * Called by recalculate after every total update, on the thread that triggered the
     * recalculation.
     */
    public interface InvoiceUpdateListener {
        void onGrandTotalUpdated(final InvoiceImpl invoice);
    }

    /**
     * Markers kept in mFlags; addFlag stores each at most once.
     */
    public enum  InvoiceFlag {
        RESUBMIT
    }

    //endregion
}
