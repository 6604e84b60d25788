/*
 * Shows a signature pad built from a custom view that collects finger strokes in a single path.
 * The Done button is turned on by a moving stroke. It is turned off again by Clear or by its own
 * tap. On Done the strokes are rendered into a bitmap at the pad's current size and stored through
 * the transaction manager before the controller finalizes.
 */
package com.paypal.merchant.sdk.internal.ui.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.paypal.merchant.sdk.R;
import com.paypal.merchant.sdk.internal.ui.SDKTransactionActivity;
import com.paypal.merchant.sdk.internal.util.Logging;

/**
 * Takes the customer's signature. Done gives it to the session and finalizes the payment; Back
 * leaves it to the controller, which voids a chip payment and ignores it for a swipe.
 */
public class SignatureActivity extends SDKTransactionActivity {
    private static final String LOG_TAG = SignatureActivity.class.getSimpleName();

    private SignatureView mSignatureView;
    private View mDoneButton;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        Logging.d(LOG_TAG, "onCreate IN");
        initLayout();
    }

    @Override
    public void initLayout() {
        super.initLayout();
        setContentView(R.layout.sdk_signature);
        // The pad is created in code and placed inside the layout's frame, so its size comes from
        // that frame, and the signature bitmap has the same size.
        mSignatureView = new SignatureView(this);
        ((FrameLayout) findViewById(R.id.sdk_signature_pad)).addView(mSignatureView);
        mDoneButton = findViewById(R.id.sdk_signature_done);
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button first keeps a second tap from storing the signature and
                // finalizing twice.
                mDoneButton.setEnabled(false);
                // The bitmap is drawn at tap time, so it holds every stroke made since the last
                // Clear.
                mTransactionManager.setBitmapToTransactionSession(mSignatureView.getBitmap());
                mSDKUITransactionController.finalizePayment();
            }
        });
        findViewById(R.id.sdk_signature_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSignatureView.clear();
                // After a clear an empty pad cannot be submitted; Done comes back only once a new
                // stroke moves.
                mDoneButton.setEnabled(false);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The base onBackPressed is not called, so the screen stays open unless the controller
        // closes it.
        mSDKUITransactionController.cancelTransactionOnSignatureScreen();
    }

    /**
     * Draws the strokes of a finger and renders them as a bitmap.
     */
    private class SignatureView extends View {

        private final Path mPath = new Path();
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SignatureView(Context context) {
            super(context);
            mPaint.setColor(Color.BLACK);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeWidth(6f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(mPath, mPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // A down event only moves the pen, so a tap without movement adds no line and leaves
            // Done unchanged.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mPath.moveTo(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                mPath.lineTo(event.getX(), event.getY());
                mDoneButton.setEnabled(true);
            }
            // Every event, including up and cancel, triggers a redraw and is consumed, so the
            // touch never reaches parent views.
            invalidate();
            return true;
        }

        void clear() {
            // Resetting the path drops all strokes; the Done button is handled by the caller.
            mPath.reset();
            invalidate();
        }

        /**
         * The strokes on a white background, at the size of the view.
         */
        Bitmap getBitmap() {
            // The width and height must be positive, which holds once the view is laid out;
            // createBitmap throws for a zero size.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // A new ARGB_8888 bitmap starts out transparent, so filling it white first gives the
            // signature an opaque background.
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(mPath, mPaint);
            return bitmap;
        }
    }
}
