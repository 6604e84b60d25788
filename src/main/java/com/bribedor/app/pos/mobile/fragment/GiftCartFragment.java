/*
 * Shows the gift cards used on the selected order, or one blank card to fill in when none are
 * used, in a list panel with a custom keyboard and an add button. onCreateView wires it in a fixed
 * order: views, the selected checkout, the plugins service, a GiftCardController built on that
 * service, a GiftCardFragmentListener given the controller and views, the add-button click, and
 * finally the list data. Each step reads fields filled by the steps before it, so reordering them
 * leaves nulls behind.
 */
package com.bribedor.app.pos.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bribedor.app.lib.model.checkout.Checkout;
import com.bribedor.app.lib.model.plugins.GiftCard;
import com.bribedor.app.lib.model.plugins.GiftCardRespone;
import com.bribedor.app.lib.service.ServiceFactory;
import com.bribedor.app.lib.service.plugins.PluginsService;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.controller.GiftCardController;
import com.bribedor.app.pos.mobile.listener.GiftCardFragmentListener;
import com.bribedor.app.pos.mobile.manager.BribedorManager;
import com.bribedor.app.pos.mobile.panel.CustomKeyBoardPanel;
import com.bribedor.app.pos.mobile.panel.GiftCardListPanel;
import com.bribedor.app.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class GiftCartFragment extends AbstractFragment {

    // Controller
    private GiftCardController mGiftCardController;

    // Listener
    private GiftCardFragmentListener mGiftCardFragmentListener;

    // Panel
    private GiftCardListPanel mGiftCardListPanel;
    private CustomKeyBoardPanel mCustomKeyBoardPanel;

    // Layout
    private ImageView mImAddGiftcard;
    private RelativeLayout mRlLoading;

    // Data
    private List<GiftCard> mListGiftCard;
    private Checkout mCheckout;
    private PluginsService mPluginsService;

    public GiftCartFragment() {
    }

    /**
     * create function
     *
     * @return new instance of fragment GiftCartFragment
     */
    public static GiftCartFragment newInstance() {
        GiftCartFragment mGiftCartFragment = new GiftCartFragment();
        return mGiftCartFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_giftcard, container, false);
        initLayout(mRootView);
        initValueLayout();
        initService();
        initController();
        initListener();
        initControlLayout();
        initValue();
        return mRootView;
    }

    @Override
    protected void initLayout(View mRootView) {
        // Panel
        mGiftCardListPanel = (GiftCardListPanel) mRootView.findViewById(R.id.giftcard_list_panel);
        mCustomKeyBoardPanel = (CustomKeyBoardPanel) mRootView.findViewById(R.id.custom_keyboard_panel);
        // Layout
        mImAddGiftcard = (ImageView) mRootView.findViewById(R.id.im_add_giftcard);
        mRlLoading = (RelativeLayout) mRootView.findViewById(R.id.rl_loading);

    }

    @Override
    protected void initValueLayout() {
        // The checkout is fetched once here and kept in mCheckout, and initValue reads its gift
        // card data from that field.
        mCheckout = BribedorManager.getIntance().getSelectOrder();
        // Layout info screen
        mRlLoading.setOnClickListener(null);
    }

    @Override
    protected void initService() {
        // A failure is only printed, and mPluginsService then stays null and is still passed to
        // the controller.
        try {
            ServiceFactory mServiceFactory = ServiceFactory.getFactory(mBribedorContext);
            mPluginsService = mServiceFactory.generatePluginsService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initController() {
        // Created only on the first call. Later onCreateView calls on the same instance reuse it,
        // but its context and service are set again and createWapper runs again.
        if (mGiftCardController == null) {
            mGiftCardController = new GiftCardController();
        }
        mGiftCardController.setBribedorContext(mBribedorContext);
        mGiftCardController.setPluginsService(mPluginsService);
        mGiftCardController.createWapper();
    }

    @Override
    protected void initListener() {
        // Follows the same reuse pattern as the controller. The listener must hold its views and
        // controller before initControlLayout asks it for a click handler.
        if (mGiftCardFragmentListener == null) {
            mGiftCardFragmentListener = new GiftCardFragmentListener();
        }
        mGiftCardFragmentListener.setContext(getActivity());
        mGiftCardFragmentListener.setGiftCardController(mGiftCardController);
        mGiftCardFragmentListener.setGiftCardListPanel(mGiftCardListPanel);
        mGiftCardFragmentListener.setImAddGiftcard(mImAddGiftcard);
        mGiftCardFragmentListener.setCustomKeyBoardPanel(mCustomKeyBoardPanel);
        mGiftCardFragmentListener.setRlLoading(mRlLoading);
    }

    @Override
    protected void initControlLayout() {
        mImAddGiftcard.setOnClickListener(mGiftCardFragmentListener.getOnClickAddNewGiftCard());
    }

    @Override
    protected void initValue() {
        // Assumes the checkout and its gift card data are non-null.
        GiftCardRespone mGiftCard = mCheckout.getGiftCard();
        List<GiftCard> mListGiftCardUse = mGiftCard.getUsedCodes();
        // With no used codes, a one-element list holding a new card from the controller gives the
        // user a first entry to fill. Otherwise the used codes are bound directly, and
        // mListGiftCard is left unset.
        if (ListUtil.isNullOrEmpty(mListGiftCardUse)) {
            mListGiftCard = new ArrayList<>();
            GiftCard mFirstGiftCard = mGiftCardController.createGiftCard();
            mListGiftCard.add(mFirstGiftCard);
            mGiftCardListPanel.bindList(mListGiftCard);
        } else {
            mGiftCardListPanel.bindList(mListGiftCardUse);
        }
    }
}
