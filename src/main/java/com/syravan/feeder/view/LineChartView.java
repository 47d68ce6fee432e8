/*
 * Draws a line chart of the values in data on a fixed 0–300 scale with fixed pixel margins. onDraw
 * sizes the plot from the canvas on each pass and draws horizontal grid lines with labels every 20
 * units, plus x_num + 1 vertical lines. For each value it then draws a labelled point, a drop line
 * to the bottom, the same value under the axis, and a segment to the previous point. A final pass
 * paints a smaller dot, coloured by value thresholds, into each point.
 */
package com.syravan.feeder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 概述：(体温折线图)
 */
public class LineChartView extends View {

    public static final int MAIN_COLOR = Color.parseColor("#81D6CF");
   
    private Context context;

    int w, h;
    int min = 0;
    int max = 300;
    /**
     * Computed once from the starting max and min; later changes to either do not update it.
     */
    float dis = max - min;
    int y_num = 300;
    int[] data = { 37, 200, 100, 88, 59, 137, 39 };
    /**
     * Left/right and top/bottom margins in pixels.
     */
    int x = 100, y = 50;
    int x_num = 6;
    float x_one, y_one;

    public LineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public LineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChartView(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        w = canvas.getWidth() - x * 2;
        h = canvas.getHeight() - y * 2;
        // Pixels per x step and per value unit; with h 600 and dis 300, y_one is 2, so a value of
        // 100 sits 200 px above the bottom.
        x_one = w / (float) x_num;
        y_one = h / (float) dis;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(MAIN_COLOR);
        paint.setTextSize(30);
        paint.setStrokeWidth(2);
        int i = 0;
        String textD;
        float textD_W;
        float textD_h;

        // Every unit is visited but only each 20th draws, giving labels from 300 at the top down
        // to 0 at the bottom.
        for (i = 0; i <= y_num; i++) {
            textD = (max - i) + "";
            textD_W = getTextW(paint, textD);
            textD_h = getTextH(paint);
            if (i % 20 == 0) {
                canvas.drawLine(x, y + y_one * i, x + w, y + y_one * i, paint);
                canvas.drawText(textD, x - textD_W * 1.1f, y + y_one * i + textD_h / 3, paint);
            }
        }

        // Draws x_num + 1 lines, so each of the seven starting values falls on one.
        for (i = 0; i <= x_num; i++) {
            canvas.drawLine(x + x_one * i, y, x + x_one * i, y + h, paint);
        }

        for (i = 0; i < data.length; i++) {
            textD = data[i] + "";

            textD_W = getTextW(paint, textD);
            textD_h = getTextH(paint);

            paint.setColor(MAIN_COLOR);
            // The label is drawn one text height above its point.
            canvas.drawText(textD, x + x_one * i - textD_W / 2, y + h - (data[i] - min) * y_one - textD_h * 1, paint);
            canvas.drawCircle(x + x_one * i, y + h - (data[i] - min) * y_one, 10, paint);

            canvas.drawText(textD, x + x_one * i - textD_W / 2, y + h + textD_h, paint);

            canvas.drawLine(x + x_one * i, y + h - (data[i] - min) * y_one, x + x_one * i, y + h, paint);
            if (i > 0) {
                paint.setColor(MAIN_COLOR);
                canvas.drawLine(x + x_one * (i - 1), y + h - (data[i - 1] - min) * y_one, x + x_one * i,
                        y + h - (data[i] - min) * y_one, paint);
            }

        }
        // Drawn after every segment so no line crosses the inner dots. The radius-7 dot goes
        // inside the radius-10 point: yellow from 38 up to just below 39, red from 39 up, white
        // otherwise, so 37 is white and 200 is red.
        for (i = 0; i < data.length; i++) {
            if (data[i] >= 38 && data[i] < 39) {
                paint.setColor(Color.YELLOW);
            } else if (data[i] >= 39) {
                paint.setColor(Color.RED);
            } else {
                paint.setColor(Color.WHITE);
            }
            canvas.drawCircle(x + x_one * i, y + h - (data[i] - min) * y_one, 7, paint);
        }
    }

    /**
     * Ascent-to-descent height, rounded up.
     */
    private float getTextH(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (float) Math.ceil(fm.descent - fm.ascent);
    }

    private float getTextW(Paint paint, String text) {
        return paint.measureText(text);
    }

}
