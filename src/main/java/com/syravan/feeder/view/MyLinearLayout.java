/*
 * A LinearLayout that draws a fingerprint bitmap centred on the finger while pressed and keeps it
 * for one second after release. onTouchEvent records the touch point and press state and triggers
 * redraws, and onDraw paints or recycles the bitmap based on that state. Touches are still passed
 * to the superclass, so click listeners set on the layout fire as usual.
 */
package com.syravan.feeder.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.syravan.feeder.R;

public class MyLinearLayout extends LinearLayout {

    private Bitmap mBitmapFg;
    private Paint paint;
    /**
     * Set on ACTION_DOWN and cleared by a runnable posted one second after ACTION_UP or
     * ACTION_CANCEL.
     */
    boolean isPress = false;
    float x, y;
    private int mHeight;
    private int mWidth;

    public MyLinearLayout(Context context) {
        this(context, null);
    }

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initBitmap();
    }

    private void initBitmap() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBitmapFg = BitmapFactory.decodeResource(getResources(), R.drawable.switch_mode_fingerprint);
        // Cached bitmap size, used to centre the image on the touch point.
        mHeight = mBitmapFg.getHeight();
        mWidth = mBitmapFg.getWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isPress) {
            if (x > 0 && y > 0) {
                // The bitmap is recycled on any draw while not pressed, so the next pressed draw
                // decodes it again.
                if (mBitmapFg.isRecycled()) {
                    this.initBitmap();
                }
                // Integer halves centre the image. For example, a 60×40 bitmap touched at (100,
                // 80) is drawn with its top-left corner at (70, 60).
                canvas.drawBitmap(mBitmapFg, x - (mWidth / 2), y - (mHeight / 2), paint);
            }
        } else {
            mBitmapFg.recycle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int touchMode = event.getAction();
        // x and y update on every event, but only ACTION_DOWN and the delayed reset call
        // invalidate, so a move alone does not redraw the image.
        x = event.getX();
        y = event.getY();
        if (touchMode == MotionEvent.ACTION_DOWN) {
            isPress = true;
            invalidate();
        } else if (touchMode == MotionEvent.ACTION_UP || touchMode == MotionEvent.ACTION_CANCEL) {
            // 延时1秒后取消按下状态并重绘
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    isPress = false;
                    invalidate();
                }
            }, 1000);
        }
        return super.onTouchEvent(event);
    }
}
