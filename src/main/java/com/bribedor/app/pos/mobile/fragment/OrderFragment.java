/*
 * Shows the order history list. The fragment builds the order history service and gives it,
 * together with the list panel, to an OrderController. It then fills the list: orders the
 * controller already holds are rebound to the cleared panel, and otherwise the controller
 * retrieves them. The panel's initModel runs before initValue, which clears or fills that panel.
 */
package com.bribedor.app.pos.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bribedor.app.lib.model.sales.Order;
import com.bribedor.app.lib.service.ServiceFactory;
import com.bribedor.app.lib.service.order.OrderHistoryService;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.controller.OrderController;
import com.bribedor.app.pos.mobile.listener.OrderFragmentListener;
import com.bribedor.app.pos.mobile.panel.OrderListPanel;
import com.bribedor.app.util.ListUtil;

import java.util.List;

public class OrderFragment extends AbstractFragment {

    private OrderListPanel mOrderListPanel;

    private OrderHistoryService mOrderHistoryService;

    private OrderController mOrderController;
    private OrderFragmentListener mOrderFragmentListener;

    public static OrderFragment newInstance() {
        OrderFragment mOrderFragment = new OrderFragment();
        return mOrderFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_order, container, false);
        initLayout(mRootView);
        initValueLayout();
        initService();
        initController();
        initListener();
        initModel();
        initValue();
        return mRootView;
    }

    @Override
    protected void initLayout(View mRootView) {
        mOrderListPanel = (OrderListPanel) mRootView.findViewById(R.id.order_list_panel);
    }

    @Override
    protected void initValueLayout() {
        mOrderListPanel.setAllowShowWarningWhileEmptyList();
    }

    @Override
    protected void initService() {
        // On failure the stack trace is printed and mOrderHistoryService stays null, and that null
        // is still passed to the controller.
        try{
            ServiceFactory mServiceFactory = ServiceFactory.getFactory(mBribedorContext);
            mOrderHistoryService = mServiceFactory.generateOrderHistoryService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initController() {
        // The controller outlives a recreated view because it is only created once. This is what
        // lets initValue find orders that were loaded earlier.
        if (mOrderController == null) {
            mOrderController = new OrderController();
        }
        mOrderController.setBribedorContext(mBribedorContext);
        mOrderController.setOrderHistoryService(mOrderHistoryService);
        mOrderController.setListPanel(mOrderListPanel);
    }

    @Override
    protected void initListener() {
        if (mOrderFragmentListener == null) {
            mOrderFragmentListener = new OrderFragmentListener();
        }
        mOrderFragmentListener.setContext(getActivity());
        mOrderFragmentListener.setOrderController(mOrderController);
    }

    @Override
    protected void initModel() {
        mOrderListPanel.initModel();
    }

    @Override
    protected void initValue() {
        // The first time the view is created, the controller's list is null or empty, so
        // doRetrieve runs. If onCreateView runs again on the same fragment while the controller
        // holds, say, 5 orders, the panel is cleared and those 5 are bound again with no new
        // retrieval. A retrieval that returned no orders leads to another retrieval next time.
        List<Order> mListOrder = mOrderController.getListItems();
        if (ListUtil.isNullOrEmpty(mListOrder)) {
            mOrderController.doRetrieve();
        } else {
            // The panel is cleared first so that it shows only the rows bound from the
            // controller's list.
            mOrderListPanel.clearList();
            mOrderController.bindList(mListOrder);
        }
    }

}
