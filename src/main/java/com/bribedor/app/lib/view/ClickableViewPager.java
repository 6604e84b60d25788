/*
 * Turns a ViewPager into a clickable one. A GestureDetector watches every touch event alongside
 * the pager's normal handling. When it confirms a single tap, it passes the index of the page then
 * showing to the registered listener, if there is one.
 */
package com.bribedor.app.lib.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * ViewPager that reports a tap on its current page; swipes still turn the pages.
 */
public class ClickableViewPager extends ViewPager {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener mOnItemClickListener;
    /**
     * Created in each constructor, so it is set before any touch event is dispatched.
     */
    private GestureDetector mTapDetector;

    public ClickableViewPager(Context context) {
        super(context);
        initTapDetector();
    }

    public ClickableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTapDetector();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private void initTapDetector() {
        mTapDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(getCurrentItem());
                }
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector's return value is ignored and the event always goes on to the pager, so
        // paging keeps working.
        mTapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
