/*
 * Shows a full-screen store picker that loads the stores from ConfigUtil, saves the first one as
 * the configured store, shows the list in SelectStoreListPanel and wires the start button to
 * SelectStoreActivityListener. onCreate runs its setup steps in a fixed order. Views are looked up
 * before data is bound into the panel, and the listener exists before initControlLayout asks it
 * for the click handler, so reordering these steps would dereference a null field.
 */
package com.bribedor.app.pos.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.bribedor.app.lib.model.store.Store;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.listener.SelectStoreActivityListener;
import com.bribedor.app.pos.mobile.panel.SelectStoreListPanel;
import com.bribedor.app.util.ConfigUtil;
import com.bribedor.app.view.BribedorTextView;

import java.util.List;

public class SelectStoreActivity extends Activity {

    private SelectStoreListPanel mSelectStoreListPanel;
    private BribedorTextView mBtnStart;

    private SelectStoreActivityListener mSelectStoreActivityListener;
    private List<Store> mListStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_store);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initLayout();
        initDataLayout();
        initListener();
        initControlLayout();
    }

    private void initLayout(){
        mSelectStoreListPanel = (SelectStoreListPanel)findViewById(R.id.select_store_list_panel);
        mBtnStart = (BribedorTextView)findViewById(R.id.btn_start);
    }

    private void initDataLayout(){
        mListStore = ConfigUtil.getListStore();
        // Runs before bindList, so by the time the panel shows the list, ConfigUtil already holds
        // the first store and its ID.
        addDefaultStoreToConfig(mListStore);
        mSelectStoreListPanel.bindList(mListStore);
    }

    private void initListener(){
        // The listener is created only once; later calls keep the same instance and just refresh
        // its context.
        if(mSelectStoreActivityListener == null){
            mSelectStoreActivityListener = new SelectStoreActivityListener();
        }
        mSelectStoreActivityListener.setContext(this);
    }

    private void initControlLayout(){
        mBtnStart.setOnClickListener(mSelectStoreActivityListener.getOnClickStart(this));
    }


    // the first store in the list becomes the default store
    private void addDefaultStoreToConfig(List<Store> mListStore) {
        // Calls get(0) without checking the size, so ConfigUtil must return at least one store or
        // this throws.
        Store mStore = mListStore.get(0);
        String mStoreID = mStore.getID();
        ConfigUtil.setStore(mStore);
        ConfigUtil.setStoreId(mStoreID);
    }
}
