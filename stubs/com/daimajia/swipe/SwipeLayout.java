// A small stand-in for the SwipeLayout library (com.daimajia.swipe), written from its callers:
// only the members this app calls.
package com.daimajia.swipe;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Row whose top (last) child slides left to uncover the first child, e.g. a delete button laid
 * out at the right edge. A drag released past half the button's width, or flung left, opens the
 * row; otherwise it closes. A tap on the closed row is a click on this layout.
 */
public class SwipeLayout extends FrameLayout {

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> mSwipeListeners = new ArrayList<>();
    private final ViewDragHelper mDragHelper;
    private int mSurfaceLeft;

    /**
     * This stub reads none of the library's own layout attributes, such as drag_edge or show_mode,
     * and has only this two-argument constructor. The library reads those attributes and also
     * offers one- and three-argument constructors.
     */
    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    public void addSwipeListener(SwipeListener listener) {
        mSwipeListeners.add(listener);
    }

    public void removeSwipeListener(SwipeListener listener) {
        mSwipeListeners.remove(listener);
    }

    /**
     * Slides the row closed.
     */
    public void close() {
        if (mSurfaceLeft != 0) {
            for (SwipeListener listener : mSwipeListeners) {
                listener.onStartClose(this);
            }
            if (mDragHelper.smoothSlideViewTo(getSurfaceView(), 0, 0)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }

    private View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    private int getOpenWidth() {
        return getChildAt(0).getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        getSurfaceView().offsetLeftAndRight(mSurfaceLeft);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mDragHelper.processTouchEvent(ev);
        if (mDragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING) {
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        } else {
            super.onTouchEvent(ev);
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == getSurfaceView();
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getOpenWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Here the last child can only be dragged left, by up to the first child's width. The
            // library can also be set to swipe from other edges, including top and bottom.
            return Math.max(-getOpenWidth(), Math.min(0, left));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (mSurfaceLeft == 0 && left < 0) {
                for (SwipeListener listener : mSwipeListeners) {
                    listener.onStartOpen(SwipeLayout.this);
                }
            } else if (mSurfaceLeft == -getOpenWidth() && left > mSurfaceLeft && mDragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING) {
                for (SwipeListener listener : mSwipeListeners) {
                    listener.onStartClose(SwipeLayout.this);
                }
            }
            mSurfaceLeft = left;
            for (SwipeListener listener : mSwipeListeners) {
                listener.onUpdate(SwipeLayout.this, left, top);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            for (SwipeListener listener : mSwipeListeners) {
                listener.onHandRelease(SwipeLayout.this, xvel, yvel);
            }
            boolean open = xvel < 0 || (xvel == 0 && mSurfaceLeft < -getOpenWidth() / 2);
            mDragHelper.settleCapturedViewAt(open ? -getOpenWidth() : 0, 0);
            ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state != ViewDragHelper.STATE_IDLE) {
                return;
            }
            for (SwipeListener listener : mSwipeListeners) {
                if (mSurfaceLeft == 0) {
                    listener.onClose(SwipeLayout.this);
                } else if (mSurfaceLeft == -getOpenWidth()) {
                    listener.onOpen(SwipeLayout.this);
                }
            }
        }
    }
}
