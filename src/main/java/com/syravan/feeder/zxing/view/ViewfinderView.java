/*
 * Draws the scan screen's overlay from the camera manager's framing rectangle: four dimmed bands
 * around it, a moving line inside, dots for candidate points and a white outline. The decode
 * thread adds points through addPossibleResultPoint while onDraw, on the UI thread, draws and
 * clears them, both under a lock on the same list. Each onDraw schedules the next redraw, so the
 * animation runs for as long as the view is drawn.
 */
package com.syravan.feeder.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.syravan.feeder.zxing.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay on the camera preview: darkens all but the framing rectangle, outlines it, sweeps a red
 * scan line down it, and marks the points the decoder has found in the latest frames.
 */
public final class ViewfinderView extends View {

    private static final long ANIMATION_DELAY_MS = 80L;
    private static final int MASK_COLOR = 0x80000000;
    private static final int LASER_COLOR = 0xFFE53935;
    private static final int POINT_COLOR = 0xC0FFEB3B;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /**
     * Filled from the decode thread and emptied in onDraw, so every access locks this list.
     */
    private final List<ResultPoint> possibleResultPoints = new ArrayList<>();
    private int laserY;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = CameraManager.get().getFramingRect();
        int width = getWidth();
        int height = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(LASER_COLOR);
        // Each draw moves the line round(2 × density) pixels and wraps at the frame height. At
        // density 3 with a 600-pixel-tall frame it steps 6 pixels and is back at the top after 100
        // draws, about 8 s at 80 ms each. frame.height() must not be 0, or the modulo throws.
        laserY = (laserY + Math.round(2 * density)) % frame.height();
        canvas.drawRect(frame.left, frame.top + laserY, frame.right, frame.top + laserY + density, paint);

        synchronized (possibleResultPoints) {
            if (!possibleResultPoints.isEmpty()) {
                // The points are in the pixels of the frame's cropped part.
                Rect preview = CameraManager.get().getFramingRectInPreview();
                // Example: a 600-pixel-wide frame over a 300-pixel-wide cropped preview gives
                // scaleX 2, so a point at x 100 is drawn 200 pixels right of frame.left.
                float scaleX = frame.width() / (float) preview.width();
                float scaleY = frame.height() / (float) preview.height();
                paint.setColor(POINT_COLOR);
                for (ResultPoint point : possibleResultPoints) {
                    canvas.drawCircle(frame.left + point.getX() * scaleX, frame.top + point.getY() * scaleY, 3 * density, paint);
                }
                // Cleared once drawn, so each point shows in one draw only and the list does not
                // grow from frame to frame.
                possibleResultPoints.clear();
            }
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(Color.WHITE);
        canvas.drawRect(frame, paint);

        postInvalidateDelayed(ANIMATION_DELAY_MS, frame.left, frame.top, frame.right, frame.bottom);
    }

    public void drawViewfinder() {
        invalidate();
    }

    /** Called from the decode thread. */
    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (possibleResultPoints) {
            possibleResultPoints.add(point);
        }
    }
}
