/*
 * Displays the category list inside MainActivity and locks both side menus while it is shown.
 * onCreateView builds a CategoryService from ServiceFactory, then wires a CategoryListController
 * with the context, that service and the list panel. It then hands the controller to
 * CategoryFragmentListener and fills the panel from the controller's retained items, or starts a
 * retrieval if there are none. The order of setup steps matters: the service must exist before the
 * controller gets it, and the controller before the listener.
 */
package com.bribedor.app.pos.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bribedor.app.lib.model.catalog.Category;
import com.bribedor.app.lib.service.ServiceFactory;
import com.bribedor.app.lib.service.catalog.CategoryService;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.activity.MainActivity;
import com.bribedor.app.pos.mobile.controller.CategoryListController;
import com.bribedor.app.pos.mobile.listener.CategoryFragmentListener;
import com.bribedor.app.pos.mobile.panel.CategoryListPanel;
import com.bribedor.app.util.ListUtil;

import java.util.List;

public class CategoryFragment extends AbstractFragment {

    /**
     *  SERVICE
     */
    private CategoryService mCategoryService;

    /**
     *  LAYOUT
     */
    private CategoryListPanel mCategoryListPanel;

    /**
     *  LISTENER
     */
    private CategoryFragmentListener mCategoryFragmentListener;

    /**
     *  CONTROLLER
     */
    private CategoryListController mCategoryListController;

    /**
     *  VALUE
     */
    private int mCategorySelection =0;

    public CategoryFragment() {
    }

    public static CategoryFragment newInstance() {
        CategoryFragment mCategoryFragment = new CategoryFragment();
        return mCategoryFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_category, container, false);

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
        mCategoryListPanel = (CategoryListPanel) mRootView.findViewById(R.id.category_list_panel);
    }

    @Override
    protected void initValueLayout() {
        ((MainActivity)getActivity()).isLockMenuLeft(true);
        ((MainActivity)getActivity()).isLockMenuRight(true);
        mCategoryListPanel.setAllowShowWarningWhileEmptyList();
        mCategoryListPanel.setCategorySelection(mCategorySelection);
    }

    @Override
    protected void initService() {
        // Any failure is printed and swallowed, leaving mCategoryService unset, and initController
        // still passes that value to the controller.
        try {
            ServiceFactory mServiceFactory = ServiceFactory.getFactory(mBribedorContext);
            // Generate Category Service
            mCategoryService = mServiceFactory.generateCategoryService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initController() {
        // Keeping the controller across view recreations keeps its item list, which initValue
        // checks to avoid retrieving again.
        if (mCategoryListController == null) {
            mCategoryListController = new CategoryListController();
        }
        mCategoryListController.setBribedorContext(mBribedorContext);
        mCategoryListController.setCategoryService(mCategoryService);
        mCategoryListController.setListPanel(mCategoryListPanel);
        mCategoryListController.setAutoSelectFirstItem(false);
    }

    @Override
    protected void initListener() {
        if (mCategoryFragmentListener == null) {
            mCategoryFragmentListener = new CategoryFragmentListener();
        }
        mCategoryFragmentListener.setContext(getActivity());
        // This needs initController to have run first, or the listener would receive a null
        // controller.
        mCategoryFragmentListener.setCategoryListController(mCategoryListController);
    }


    @Override
    protected void initModel() {
        // The panel's model is initialised before initValue clears and fills the list.
        mCategoryListPanel.initModel();
    }

    @Override
    protected void initValue() {
        List<Category> mListCategory = mCategoryListController.getListItems();
        // Clearing first means rows from an earlier view are not shown twice, whether the list is
        // then retrieved or rebound.
        mCategoryListPanel.clearList();
        // A null or empty list triggers doRetrieve; otherwise the cached categories are rebound
        // without a new retrieval.
        if(ListUtil.isNullOrEmpty(mListCategory)){
            mCategoryListController.doRetrieve();
        } else {
            mCategoryListController.bindList(mListCategory);
        }
    }

    /**
     * Stores the index without touching the panel; it is applied on the next initValueLayout.
     */
    public void indexSelectCategory(int mCategoryIndex) {
        mCategorySelection = mCategoryIndex;
    }
}
