/*
 * Draws a vertical bar chart with one bar per column for the first num_x values. The bars are
 * scaled against a y range of max_y, which is split into num_y grid rows. initData sets the scale,
 * bar colour and grid switch, and setData stores the values with their x labels and asks for a
 * redraw. onDraw rebuilds the whole layout from the canvas size on every pass. It then draws the
 * optional grid with y labels, each bar with its x label and a value label above it, and a closing
 * right-hand border.
 */
package com.syravan.feeder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.syravan.feeder.R;
import com.syravan.feeder.utils.WidgetUtil;

/**
 * 概述：(柱状图)
 */
public class ColumnChartView extends View {

    private int color = Color.parseColor("#4DBA7A");
    private int screenW, screenH;
    private Context context;

    /**
     * Margins, cell sizes and bar width are recomputed at the start of every onDraw, so their
     * starting values only matter before the first draw.
     */
    float rectW = 100;
    int x1 = 110, y = 100;
    int w, h;
    int num_x = 5, num_y = 40;//分别为X和Y轴的线段条数
    int one_x, one_y;
    /**
     * Value units per grid row: y labels multiply by it and bar heights divide by it.
     */
    int everyone;
    int max_y = 40;
    /**
     * Fraction of each column's width that the bar takes.
     */
    float percent = 0.6f;
    private int[] data;
    private String[] xdata;
    boolean hasline = true;
    /**
     * Only its measured width is used, to place each x label.
     */
    String formateString = "10/02";

    public ColumnChartView(Context context) {
        this(context, null);
    }

    public ColumnChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColumnChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Computed here from the defaults, 40 / 40 = 1 unit per grid row, and again by initData,
        // so labels and bar heights follow its max_y and num_y.
        everyone = max_y / num_y;
        this.context = context;

    }

    /**
     * onDraw reads data[i] and xdata[i] for every i below num_x, so both arrays need at least
     * num_x entries; null data draws only the grid.
     */
    public void setData(int[] data, String[] xdata) {
        this.data = data;
        this.xdata = xdata;
        invalidate(); // 重绘
    }

    /**
     * Nothing is redrawn here; the values take effect on the next draw, for example one requested
     * by setData. num_x and num_y must be non-zero because onDraw divides by them. everyone uses
     * integer division, so max_y 100 with num_y 20 gives 5, while max_y 50 with num_y 20 gives 2.
     */
    public void initData(int num_x, int num_y, int max_y,
            float percent, int color, boolean hasline, String formateString) {
        this.num_x = num_x;
        this.percent = percent;
        this.max_y = max_y;
        this.num_y = num_y;
        everyone = max_y / num_y;
        this.color = color;
        this.hasline = hasline;
        this.formateString = formateString;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        x1 = WidgetUtil.Dp2Px(context, 35);
        y = WidgetUtil.Dp2Px(context, 40);
        // The plot loses a margin on each side: 40dp top and bottom, 35dp left and right.
        h = canvas.getHeight() - y * 2;
        w = canvas.getWidth() - x1 * 2;
        // Cell sizes are truncated to whole pixels, and w and h shrink to exact multiples of them,
        // so the last grid line lands on x1 + w; a width of 1003 px with num_x 5 gives one_x 200
        // and w 1000.
        one_x = w / num_x;
        w = one_x * num_x;
        one_y = h / num_y;
        h = one_y * num_y;
        rectW = one_x * percent;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.LTGRAY);
        int textSize = WidgetUtil.sp2px(context, 13);
        paint.setTextSize(textSize);
        paint.setStrokeWidth(1);
        // The unit caption is centred on the y axis just above the plot, and is drawn only when
        // grid lines are on.
        String t = getResources().getString(R.string.times);
        float t_w = getTextW(paint, t);
        float t_h = getTextH(paint);
        if (hasline) {
            canvas.drawText(t, x1 - t_w / 2, y - t_h, paint);
            // Lines and labels appear on every fifth row from the top; with num_y 40 and everyone
            // 1, row 0 reads 40 and row 40, the bottom, reads 0.
            for (int i = 0; i <= num_y; i++) {
                if (i % 5 == 0) {//显示Y轴刻度
                    canvas.drawLine(x1, y + one_y * i, x1 + w, y + one_y * i, paint);
                    String text = (num_y - i) * everyone + "";
                    float text_W = getTextW(paint, text);
                    float h_ = getTextH(paint);
                    // The label's baseline sits on its grid line, ending 2 px left of the axis.
                    canvas.drawText(text, x1 - text_W - 2, y + one_y * i, paint);
                }
            }
        }

        // Without data, no bars, no x labels and no closing border are drawn.
        if (data != null) {
            float textHp = getTextH(paint);
            // i is declared outside the loop so that afterwards it equals num_x, which places the
            // closing line at x1 + w.
            int i = 0;
            for (i = 0; i < num_x; i++) {
                paint.setTextSize(WidgetUtil.sp2px(context, 7));
                // Each x label is offset by half the width of formateString rather than its own
                // width, so only labels as wide as that pattern sit exactly centred.
                float textW = paint.measureText(formateString);
                paint.setColor(Color.LTGRAY);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.LTGRAY);
                paint.setStrokeWidth(1);
                if (hasline) {//画X轴竖线
                    canvas.drawLine(x1 + one_x * i, y, x1 + one_x * i, y + h, paint);
                }
                // Labels sit one text height below the plot's bottom edge.
                canvas.drawText(xdata[i], x1 + one_x * i + one_x / 2 - textW / 2, y + h + textHp, paint);
                paint.setColor(color);
                paint.setStyle(Paint.Style.FILL);
                paint.setAntiAlias(true);
                paint.setStrokeWidth(1);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setTextSize(WidgetUtil.sp2px(context, 13));
                String text = data[i] + "";
                float tw = getTextW(paint, text);
                float th = getTextH(paint);
                // The clamp leaves the caller's array as it is. The label was built before it, so
                // an over-range value still shows its real number above a full-height bar.
                int value = data[i];
                if (value > max_y) {
                    value = max_y;
                }
                RectF rect = new RectF();
                // Bars are centred in their column. Height is value * one_y / everyone, so with
                // one_y 10 and everyone 1 a value of 25 gives a 250 px bar running from y + h -
                // 250 down to the baseline y + h.
                rect.left = x1 + one_x * i - rectW / 2 + one_x / 2;
                rect.top = y + h - (float) (value * one_y) / everyone;
                rect.right = rect.left + rectW;
                rect.bottom = rect.top + (float) (value * one_y) / everyone;

                canvas.drawRect(rect, paint);
                // The value's baseline sits half a text height above the bar top.
                canvas.drawText(text, x1 + one_x * i + one_x / 2 - tw / 2, y + h - (float) (value * one_y)
                        / everyone - th / 2, paint);
            }
            // The closing border runs at x1 + one_x * num_x, and the time caption starts at its
            // bottom corner, below the plot.
            if (hasline) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.LTGRAY);
                paint.setStrokeWidth(1);
                canvas.drawLine(x1 + one_x * i, y, x1 + one_x * i, y + h, paint);
                String tt = getResources().getString(R.string.time);
                float tt_w = getTextW(paint, tt);
                float tt_h = getTextH(paint);
                canvas.drawText(tt, x1 + one_x * i, y + h + tt_h, paint);
            }
        }
    }

    /**
     * Height from the font's top to its descent, rounded up, plus 2 px of spacing.
     */
    private float getTextH(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (float) (Math.ceil(fm.descent - fm.top) + 2);
    }

    private float getTextW(Paint paint, String text) {
        return paint.measureText(text);
    }

}
