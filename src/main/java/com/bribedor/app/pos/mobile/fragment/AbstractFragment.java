/*
 * Base fragment that ties each instance to BusManager from onCreate to onDestroy. It also supplies
 * empty init hooks that subclasses override and call in their own order from onCreateView.
 * initService gives a subclass a BribedorContext bound to the host activity, and initToolBar swaps
 * the shared toolbar's content.
 */
package com.bribedor.app.pos.mobile.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;

import com.bribedor.app.lib.context.BribedorContext;
import com.bribedor.app.pos.mobile.activity.MainActivity;
import com.bribedor.app.pos.mobile.manager.BusManager;
import com.bribedor.app.pos.mobile.manager.BribedorManager;

/**
 * AbstractFragment
 */
abstract public class AbstractFragment extends Fragment {
    protected Toolbar mToolbar;
    protected View mRootView;
    protected BribedorContext mBribedorContext;

    public AbstractFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceStateMvp) {
        super.onCreate(savedInstanceStateMvp);
        // Registration here is paired with BusManager.unregister in onDestroy, so both overrides
        // must keep calling super.
        BusManager.register(this);
        // Every fragment except HomeFragment is handed to BribedorManager here.
        if(!(this instanceof HomeFragment)) {
            BribedorManager.getIntance().putCurrentFragmentToOrder(this);
        }
    }

    protected void initToolBar(int resLayout) {
        // The cast throws ClassCastException if the host activity is not a MainActivity.
        mToolbar = ((MainActivity) getActivity()).getToolbarMain();
        // Removing the old children first keeps one screen's toolbar content from stacking on the
        // previous one.
        mToolbar.removeAllViews();
        // With a null parent, the inflated root's XML layout params are not applied.
        View mViewToolbarHome = LayoutInflater.from(getActivity()).inflate(resLayout, null);
        mToolbar.addView(mViewToolbarHome);
    }

    protected void initLayout(View mRootView){
    }
    protected void initValueLayout(){

    }
    protected void initService() {
        // A fresh context is built on each call and bound to whichever activity currently hosts
        // the fragment.
        mBribedorContext = new BribedorContext();
        mBribedorContext.setActivity(getActivity());
    }

    protected void initController() {
    }

    protected void initListener() {
    }

    protected void initControlLayout(){
    }

    protected void initModel(){
    }

    protected void initValue() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusManager.unregister(this);
    }
}
