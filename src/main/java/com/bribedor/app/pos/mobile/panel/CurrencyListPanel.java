/*
 * Lists currencies by name and highlights the one at the selected position with a coloured bar. A
 * tap stores the new position, passes the currency to the CurrencyFragmentListener and refreshes
 * the list so the highlight moves.
 */
package com.bribedor.app.pos.mobile.panel;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.bribedor.app.lib.model.directory.Currency;
import com.bribedor.app.lib.view.AbstractSimpleRecycleView;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.listener.CurrencyFragmentListener;
import com.bribedor.app.view.BribedorTextView;

public class CurrencyListPanel extends AbstractSimpleRecycleView<Currency> {
    private BribedorTextView mTvCurrencyName;
    private View mVSelectCurrency;
    private CurrencyFragmentListener mCurrencyFragmentListener;

    /**
     * Position of the highlighted currency, the first row by default; the caller can set it
     * through setPositionSelectCurrency before rows are bound.
     */
    private int mPositionSelectCurrency = 0;

    public CurrencyListPanel(Context context) {
        super(context);
    }

    public CurrencyListPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CurrencyListPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCurrencyFragmentListener(CurrencyFragmentListener mCurrencyFragmentListener) {
        this.mCurrencyFragmentListener = mCurrencyFragmentListener;
    }

    public void setPositionSelectCurrency(int mPositionSelectCurrency) {
        this.mPositionSelectCurrency = mPositionSelectCurrency;
    }

    @Override
    protected void bindItem(View view, Currency item, int position) {
        initLayout(view);
        initValueLayout(item, position);
    }

    /**
     * notifyDataSetChanged rebinds every row, so the old highlight clears and the new one shows;
     * the listener must be set before a tap.
     */
    @Override
    protected void onClickItem(View view, Currency item, int position) {
        mPositionSelectCurrency = position;
        mCurrencyFragmentListener.getOnClickSelectCurrency(item);
        notifyDataSetChanged();
    }

    private void initLayout(View view) {
        mTvCurrencyName = (BribedorTextView) view.findViewById(R.id.tv_currency_name);
        mVSelectCurrency = view.findViewById(R.id.v_select_currency);
    }

    private void initValueLayout(Currency mCurrency, int position) {
        String mCurrencyName = mCurrency.getCurrencyName();
        mTvCurrencyName.setText(mCurrencyName);

        // App colour for the selected row and transparent for every other row, so a recycled row
        // never keeps an earlier highlight.
        mVSelectCurrency.setBackgroundColor(mPositionSelectCurrency == position ?
                ContextCompat.getColor(getContext(), R.color.app_color) :
                ContextCompat.getColor(getContext(), android.R.color.transparent));

    }
}
