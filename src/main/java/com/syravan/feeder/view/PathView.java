/*
 * Draws a timeline of five columns in which the height stands for 24 hours, with each vertical
 * line blue for its top and bottom quarters and orange for the middle half. setData stores one
 * array of time strings per column and requests a redraw. onDraw hands off to drawFrame, which
 * fixes the geometry through calculateLeft, draws the lines, and then places an icon and a label
 * at the height of each non-empty time.
 */
package com.syravan.feeder.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.syravan.feeder.R;
import com.syravan.feeder.utils.WidgetUtil;

import java.util.List;

public class PathView extends View {

    private Context context;
    float leftSpace;
    private float yInterval, xInterval;
    private Paint paintLine, paintPoint, linkPaint;
    private Paint textPaint;
    private int orange, blue;
    /**
     * Pixel y of the last time entry drawn, cut to an int; each draw overwrites it.
     */
    public int scrollDis = 0;

    /**
     * Size of the plotting area in pixels, with the margins on both sides removed.
     */
    private float xMaxValue, yMaxValue;
    private float left, top;//距离左边的位置
    private int yLineCount = 23;
    private int xLineCount = 5;
    private String[] time = {"00:00:00", "00:30:00", "01:00:00", "09:00:00",
            "18:00:00", "23:59:59", "06:00:00", "06:10:00", "23:00:00", "23:50:00", "18:30:00", "19:00:00"};

    List<String[]> data;

    public PathView(Context context) {
        super(context);
        init(context);
    }

    public PathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PathView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context cont) {
        context = cont;
        paintLine = new Paint();
        paintLine.setAntiAlias(true);
        paintLine.setColor(Color.BLACK);
        paintLine.setStrokeWidth(2f);

        paintPoint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintPoint.setColor(Color.RED);
        paintPoint.setStrokeWidth(20);

        linkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linkPaint.setColor(Color.BLACK);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        int textSize = WidgetUtil.sp2px(context, 10);
        textPaint.setTextSize(textSize);

        orange = getResources().getColor(R.color.orange);
        blue = getResources().getColor(R.color.mainColor);
    }

    public void setTextSize(int size) {
        textPaint.setTextSize(size);
    }

    /**
     * The list needs at least five arrays, because drawFrame reads indices 0 to 4.
     */
    public void setData(List<String[]> list) {
        data = list;
        invalidate();
    }

    /**
     * The margins are set again on each call, but the four sizes are derived only while they are
     * still zero, so they keep their first-draw values after a resize. With yLineCount at 23 the
     * height splits into 24 intervals, one per hour: a 480 px plot gives a yInterval of 20 px.
     */
    private void calculateLeft() {

        left = WidgetUtil.Dp2Px(context, 25);
        top = WidgetUtil.Dp2Px(context, 10);

        if (xMaxValue == 0)
            xMaxValue = getWidth() - left * 2;
        if (yMaxValue == 0)
            yMaxValue = getHeight() - top * 2;

        if (yInterval == 0)
            yInterval = yMaxValue / (1 + yLineCount);

        if (xInterval == 0)
            xInterval = xMaxValue / xLineCount;
    }

    private void drawFrame(Canvas c) {
        calculateLeft();

        for (int i = 0; i <= yLineCount + 1; i++) {
            float y = top + i * yInterval;
        }
        for (int i = 0; i <= xLineCount; i++) {
            leftSpace = left + i * xInterval;
            paintLine.setColor(blue);
            // 画时间坐标轴
            c.drawLine(leftSpace, top, leftSpace, top + yMaxValue * 0.25f, paintLine);
            // On the 24-hour scale, 0.25 and 0.75 of the height are 06:00 and 18:00, so the orange
            // segment spans the same range as the daytime icon test below.
            paintLine.setColor(orange);
            c.drawLine(leftSpace, top + yMaxValue * 0.25f, leftSpace, top + yMaxValue * 0.75f, paintLine);
            paintLine.setColor(blue);
            c.drawLine(leftSpace, top + yMaxValue * 0.75f, leftSpace, top + yMaxValue, paintLine);
        }

        if (data != null) {
            for (int i = 0; i < xLineCount; i++) {
                String[] dayTimes = data.get(i);
                for (int j = 0; j < dayTimes.length; j++) {
                    String text = dayTimes[j];
                    if (text.equals("")) continue;
                    float Text_W = getTextW(textPaint, text);
                    float Text_H = getTextH(textPaint);
                    // Only hours and minutes are read, and sec stays 0. For "07:30", timeTmp is
                    // 7.5 and y is top + 7.5 * yInterval.
                    String[] str = text.split(":");
                    int h = Integer.parseInt(str[0]);
                    int min = Integer.parseInt(str[1]);
                    int sec = 0;
                    float timeTmp = h * 3600 + min * 60 + sec;
                    timeTmp /= 3600.0f;
                    float y = top + timeTmp * yInterval;
                    scrollDis = (int) y;
                    BitmapDrawable bmpDraw = (BitmapDrawable) getResources().getDrawable(R.mipmap.show_f);
                    BitmapDrawable bmpDraw2 = (BitmapDrawable) getResources().getDrawable(R.mipmap.show);
                    Bitmap bmp = bmpDraw.getBitmap();
                    int bw = bmp.getWidth();
                    // The size always comes from the daytime icon, so the night icon is placed as
                    // if it had the same size.
                    int bh = bmp.getHeight();
                    // Times from 6.0 to 18.0 hours inclusive keep the daytime icon: "07:30" keeps
                    // it, while "19:00" switches.
                    if (!(timeTmp >= 6f && timeTmp <= 18f)) {
                        bmp = bmpDraw2.getBitmap();
                    }
                    // The icon begins a third of its width to the left of the column line and is
                    // centred on y. The label begins two thirds of the icon width to the right of
                    // the line.
                    c.drawBitmap(bmp, left + i * xInterval - bw / 3f, y - bh / 2f, null);
                    c.drawText(text, left + i * xInterval + bw / 1.5f, y + Text_H / 3, textPaint);//绘制文字
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFrame(canvas);
    }

    /**
     * @param paint
     * @return a text_height
     */
    public float getTextH(Paint paint) {
        // Rounds the distance from ascent to descent up to a whole pixel. drawFrame adds a third
        // of it to y to lower the text baseline.
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * @param paint
     * @param text
     * @return a text_width
     */
    private float getTextW(Paint paint, String text) {
        return paint.measureText(text);
    }


}
