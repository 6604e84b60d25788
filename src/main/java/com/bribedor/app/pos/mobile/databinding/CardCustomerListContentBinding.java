/*
 * Shows a Customer's name, email and phone in the card_customer_list_content layout. setCustomer
 * stores the customer, sets dirty bit 0x1, notifies property 3 and requests a rebind.
 * executeBindings then takes the flags under the lock. When bit 0x1, or the 0x2 bit set by
 * invalidateAll, is present, it reads the three fields, blanks email and phone that
 * StringUtil.isNullOrEmpty flags, and writes all three texts through TextViewBindingAdapter. The
 * three text views fill slots 1 to 3 without id entries, and the card view sits at slot 4.
 */
package com.bribedor.app.pos.mobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bribedor.app.lib.model.customer.Customer;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.util.StringUtil;

public class CardCustomerListContentBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Only the card view is found by id, at slot 4. Slots 1 to 3 hold the three text views and
        // slot 0 holds the root.
        sViewsWithIds.put(R.id.content_customer_list_card_view, 4);
    }

    // views
    public final android.widget.RelativeLayout contentCustomerListCardView;
    public final com.bribedor.app.view.BribedorTextView tvCustomerEmail;
    public final com.bribedor.app.view.BribedorTextView tvCustomerName;
    public final com.bribedor.app.view.BribedorTextView tvCustomerPhone;
    // variables
    private Customer mCustomer;

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public CardCustomerListContentBinding(android.databinding.DataBindingComponent bindingComponent,
                                          View root) {
        super(bindingComponent, root, 0);
        // Five slots: the root, the three text views and the card view.
        Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.contentCustomerListCardView = (android.widget.RelativeLayout) bindings[4];
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvCustomerEmail = (com.bribedor.app.view.BribedorTextView) bindings[2];
        // Each bound text view has its tag cleared once mapped, like the root.
        this.tvCustomerEmail.setTag(null);
        this.tvCustomerName = (com.bribedor.app.view.BribedorTextView) bindings[1];
        this.tvCustomerName.setTag(null);
        this.tvCustomerPhone = (com.bribedor.app.view.BribedorTextView) bindings[3];
        this.tvCustomerPhone.setTag(null);
        setRootTag(root);
        // Sets bit 0x2 before any customer is stored, so the first pass runs with a null customer.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 lies inside the 0x3 mask tested in executeBindings, so the first pass after
            // construction writes all three texts even if setCustomer is never called.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            // Id 3 is the same id that setCustomer passes to notifyPropertyChanged.
            case 3:
                setCustomer((Customer) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    public void setCustomer(Customer Customer) {
        this.mCustomer = Customer;
        synchronized(this) {
            // Bit 0x1 marks the customer as changed. ORing keeps a 0x2 bit that is already
            // pending.
            mDirtyFlags |= 0x1L;
        }
        // Listeners registered for property 3 are told of the change before the rebind is
        // requested.
        notifyPropertyChanged(3);
        // Schedules the pass that later calls executeBindings, which applies the new customer to
        // the views.
        super.requestRebind();
    }

    public Customer getCustomer() {
        return mCustomer;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String customerTelephone = null;
        java.lang.String stringValueOfCustomerEmail = null;
        java.lang.String customerEmail = null;
        boolean checkTextIsNullOrEmptyCustomerTelephone = false;
        boolean checkTextIsNullOrEmptyCustomerEmail = false;
        java.lang.String viewDataBindingSafeUnboxForeverStringTvCustomerPhoneFor = null;
        java.lang.String viewDataBindingSafeUnboxForeverStringFor = null;
        java.lang.String customerName = null;
        // Read once into a local, so the whole pass uses one customer even if setCustomer runs
        // meanwhile.
        com.bribedor.app.lib.model.customer.Customer customer = mCustomer;
        java.lang.String stringValueOfCustomerTelephone = null;

        // 0x3 is the union of the setCustomer bit 0x1 and the invalidateAll bit 0x2. With neither
        // bit set, nothing is read or written.
        if ((dirtyFlags & 0x3L) != 0) {


                // With a null customer the three strings stay null. The name text is then set to
                // null, and the email and phone texts depend on what StringUtil.isNullOrEmpty
                // returns for null.
                if (customer != null) {
                    // read customer.telephone
                    customerTelephone = customer.getTelephone();
                    // read customer.email
                    customerEmail = customer.getEmail();
                    // read customer.name
                    customerName = customer.getName();
                }


                // read (customer.telephone)
                stringValueOfCustomerTelephone = (customerTelephone);
                // read (customer.email)
                stringValueOfCustomerEmail = (customerEmail);


                // read StringUtil.isNullOrEmpty(customer.telephone)
                checkTextIsNullOrEmptyCustomerTelephone = StringUtil.isNullOrEmpty(customerTelephone);
                // read StringUtil.isNullOrEmpty(customer.email)
                checkTextIsNullOrEmptyCustomerEmail = StringUtil.isNullOrEmpty(customerEmail);
            // Records in the local flags which branch each emptiness check took: 0x4 or 0x8 for
            // telephone, 0x10 or 0x20 for email.
            if((dirtyFlags & 0x3L) != 0) {
                if(checkTextIsNullOrEmptyCustomerTelephone) {
                        dirtyFlags |= 0x4L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
                // After these branch bits, both checks are inverted so they read true when the
                // value has text, and the ternaries below pick either the value or "".
                if(checkTextIsNullOrEmptyCustomerEmail) {
                                    dirtyFlags |= 0x10L;
                }
                else {
                                    dirtyFlags |= 0x20L;
                }
            }


            // read !StringUtil.isNullOrEmpty(customer.telephone)
            checkTextIsNullOrEmptyCustomerTelephone = !checkTextIsNullOrEmptyCustomerTelephone;
            // read !StringUtil.isNullOrEmpty(customer.email)
            checkTextIsNullOrEmptyCustomerEmail = !checkTextIsNullOrEmptyCustomerEmail;
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

                // read StringUtil.isNullOrEmpty(customer.telephone) ? "" : customer.telephone
                viewDataBindingSafeUnboxForeverStringTvCustomerPhoneFor = ((checkTextIsNullOrEmptyCustomerTelephone) ? stringValueOfCustomerTelephone : "");
                // read StringUtil.isNullOrEmpty(customer.email) ? "" : customer.email
                viewDataBindingSafeUnboxForeverStringFor = ((checkTextIsNullOrEmptyCustomerEmail) ? stringValueOfCustomerEmail : "");
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // binding methods
            TextViewBindingAdapter.setText(this.tvCustomerEmail, viewDataBindingSafeUnboxForeverStringFor);
            // The name is written as read, with no emptiness check, unlike the email and phone.
            TextViewBindingAdapter.setText(this.tvCustomerName, customerName);
            // Example: telephone "" gives isNullOrEmpty true, inverted to false, so the phone view
            // shows "". Telephone "12345" gives false, inverted to true, so the view shows
            // "12345".
            TextViewBindingAdapter.setText(this.tvCustomerPhone, viewDataBindingSafeUnboxForeverStringTvCustomerPhoneFor);
        }
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * Fills in the default component, then DataBindingUtil inflates this layout id under the given
     * parent.
     */
    public static CardCustomerListContentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static CardCustomerListContentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (CardCustomerListContentBinding) DataBindingUtil.<CardCustomerListContentBinding>inflate(inflater, R.layout.card_customer_list_content, root, attachToRoot, bindingComponent);
    }

    public static CardCustomerListContentBinding inflate(
            LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static CardCustomerListContentBinding inflate(
            LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflated without a parent, then checked and wrapped by bind. The constructor's
        // invalidateAll requests the first rebind.
        return bind(inflater.inflate(R.layout.card_customer_list_content, null, false), bindingComponent);
    }

    public static CardCustomerListContentBinding bind(android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static CardCustomerListContentBinding bind(android.view.View view, DataBindingComponent bindingComponent) {
        // A root without this exact layout tag makes bind throw before the constructor runs.
        if (!"layout/card_customer_list_content_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CardCustomerListContentBinding(bindingComponent, view);
    }

    /**
     * Root RelativeLayout, kept private so its tag can be cleared.
     */
    private final android.widget.RelativeLayout mboundView0;

}
