/*
 * Shows a searchable customer list on a screen with both side menus locked, with buttons to go
 * back, use a guest or add a new customer. The customer service and the list panel go to the
 * controller, and the controller goes to the listener. initModel also gives that controller to the
 * search panel, so the list and the search work through one controller. initValue reuses the
 * controller's list when it has items and otherwise starts a retrieve. An Otto subscriber adds
 * newly created customers to that list and refreshes the panel.
 */
package com.bribedor.app.pos.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bribedor.app.lib.model.customer.Customer;
import com.bribedor.app.lib.panel.SearchAutoCompletePanel;
import com.bribedor.app.lib.service.ServiceFactory;
import com.bribedor.app.lib.service.customer.CustomerService;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.activity.MainActivity;
import com.bribedor.app.pos.mobile.controller.CustomerController;
import com.bribedor.app.pos.mobile.event.AddNewCustomerEvent;
import com.bribedor.app.pos.mobile.listener.CustomerFragmentListener;
import com.bribedor.app.pos.mobile.panel.CustomerListPanel;
import com.bribedor.app.util.ListUtil;
import com.bribedor.app.view.BribedorTextView;
import com.squareup.otto.Subscribe;

import java.util.List;

public class CustomerFragment extends AbstractFragment {

    private RelativeLayout mRlCustomerBack;
    private SearchAutoCompletePanel mPanelSearchCustomer;
    private BribedorTextView mBtnUseGuest;
    private CustomerListPanel mCustomerListPanel;
    private ImageView mImAddCustomer;

    private CustomerService mCustomerService;
    private CustomerController mCustomerController;
    private CustomerFragmentListener mCustomerFragmentListener;

    public static CustomerFragment newInstance() {
        CustomerFragment mCustomerFragment = new CustomerFragment();
        return mCustomerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_customer, container, false);
        // The toolbar is set up before initLayout, which looks up the back button on mToolbar.
        initToolBar(R.layout.toolbar_customer);
        initLayout(mRootView);
        initValueLayout();
        initService();
        initController();
        initListener();
        initControlLayout();
        initModel();
        initValue();
        return mRootView;
    }

    @Override
    protected void initLayout(View mRootView) {
        mRlCustomerBack = (RelativeLayout) mToolbar.findViewById(R.id.rl_customer_back);
        mPanelSearchCustomer = (SearchAutoCompletePanel) mRootView.findViewById(R.id.panel_search_customer);
        mBtnUseGuest = (BribedorTextView) mRootView.findViewById(R.id.btn_use_guest);
        mCustomerListPanel = (CustomerListPanel) mRootView.findViewById(R.id.customer_list_panel);
        mImAddCustomer = (ImageView)mRootView.findViewById(R.id.im_add_customer);
    }

    /**
     * Both menu locks cast the host to MainActivity, so any other hosting activity throws
     * ClassCastException.
     */
    @Override
    protected void initValueLayout() {
        ((MainActivity) getActivity()).isLockMenuLeft(true);
        ((MainActivity) getActivity()).isLockMenuRight(true);

        mCustomerListPanel.setAllowShowWarningWhileEmptyList();
    }

    @Override
    protected void initService() {
        // A factory failure is only printed and leaves mCustomerService null for the controller.
        try {
            ServiceFactory mServiceFactory = ServiceFactory.getFactory(mBribedorContext);
            mCustomerService = mServiceFactory.generateCustomerService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initController() {
        if (mCustomerController == null) {
            mCustomerController = new CustomerController();
        }
        mCustomerController.setBribedorContext(mBribedorContext);
        mCustomerController.setCustomerService(mCustomerService);
        // The controller is given the list panel, which initValue later fills through the
        // controller.
        mCustomerController.setListPanel(mCustomerListPanel);
    }

    @Override
    protected void initListener() {
        if (mCustomerFragmentListener == null) {
            mCustomerFragmentListener = new CustomerFragmentListener();
        }
        mCustomerFragmentListener.setContext(getActivity());
        mCustomerFragmentListener.setCustomerController(mCustomerController);
    }

    @Override
    protected void initControlLayout() {
        mRlCustomerBack.setOnClickListener(mCustomerFragmentListener.getOnClickToolbarBack());
        mBtnUseGuest.setOnClickListener(mCustomerFragmentListener.getOnClickUseGuest());
        mImAddCustomer.setOnClickListener(mCustomerFragmentListener.getOnClickAddNewCustomer());
    }

    @Override
    protected void initModel() {
        // Runs after initController and initListener, so the search panel receives the controller
        // already set up with its service and list panel.
        mCustomerListPanel.initModel();
        mPanelSearchCustomer.setListController(mCustomerController);
    }

    @Override
    protected void initValue() {
        List<Customer> mListCustomer = mCustomerController.getListItems();
        // When the controller already holds customers, the panel is cleared and rebound from them;
        // the controller survives view recreation because of the null check in initController. A
        // null or empty list starts a retrieve instead.
        if (ListUtil.isNullOrEmpty(mListCustomer)) {
            mCustomerController.doRetrieve();
        } else {
            mCustomerListPanel.clearList();
            mCustomerController.bindList(mListCustomer);
        }
    }

    /**
     * Otto calls this when an AddNewCustomerEvent is posted to a bus that this fragment is
     * registered on.
     */
    @Subscribe
    public void addNewCustomerToList(AddNewCustomerEvent mAddNewCustomerEvent) {
        Customer mCustomer = mAddNewCustomerEvent.getCustomer();
        List<Customer> mListCustomer = mCustomerController.getListItems();
        // A non-empty list gets the new customer at index 0, so it shows at the top; otherwise the
        // customer is simply added. notifyDataSetChanged then redraws the panel from the changed
        // list.
        if(!ListUtil.isNullOrEmpty(mListCustomer)){
           mListCustomer.add(0, mCustomer);
        }else{
            mListCustomer.add(mCustomer);
        }
        mCustomerListPanel.notifyDataSetChanged();
    }
}
