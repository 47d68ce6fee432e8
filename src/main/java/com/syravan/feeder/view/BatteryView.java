/*
 * Draws a battery icon scaled to the view's size. The length of the fill follows the last charge
 * given to setBattery.
 */
package com.syravan.feeder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Battery icon: an outline with a cap, filled to the charge level; red at 20% and below.
 */
public class BatteryView extends View {
    private int battery;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Charge in percent. */
    public void setBattery(int percent) {
        // Clamps the charge to 0..100, so -5 draws empty and 150 draws full. invalidate then
        // redraws the icon with the new value.
        battery = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        // The outline is a tenth of the height thick, but never under 2 px. The cap takes the
        // rightmost tenth of the width.
        float stroke = Math.max(2f, h / 10);
        float cap = w / 10;
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        canvas.drawRect(stroke / 2, stroke / 2, w - cap - stroke / 2, h - stroke / 2, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(w - cap, h / 3, w, h * 2 / 3, paint);
        paint.setColor(battery > 20 ? Color.rgb(0x4c, 0xaf, 0x50) : Color.RED);
        float inner = w - cap - 2 * stroke;
        // The fill starts 1.5 strokes in, and a full charge spans the inner width minus one
        // stroke. For w=100 and h=40: stroke is 4, cap is 10, inner is 82, a full fill is 78 px,
        // and 50% spans x from 6 to 45.
        canvas.drawRect(stroke * 1.5f, stroke * 1.5f, stroke * 1.5f + (inner - stroke) * battery / 100, h - stroke * 1.5f, paint);
    }
}
