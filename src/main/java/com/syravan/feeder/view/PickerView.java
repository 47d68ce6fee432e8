/*
 * Draws a vertical wheel of text rows and lets the user drag it to change the selected index. The
 * rows come from setData, or are built by setDataType for the numeric types. selected indexes the
 * list, and offset is the pixel shift of the rows during a drag, kept within half a row.
 * onTouchEvent moves both values, onDraw paints the rows around selected, scaled and faded by
 * their distance from the centre, and getValue reads the centred row.
 */
package com.syravan.feeder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syravan.feeder.utils.WidgetUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: drag up or down, the centred row is the value. Data type 0 shows the list given
 * to setData, 1 (the default) the hours "0".."23", 2 the minutes "0".."59".
 */
public class PickerView extends View {
    private List<String> data = new ArrayList<String>();
    private int dataType;
    /**
     * The number of visible rows. onMeasure, onDraw and onTouchEvent divide the height by it, so
     * it must stay above zero.
     */
    private int count = 5;
    private int selected;
    /**
     * The pixel shift of the rows during a drag, positive downward. It returns to 0 when the list
     * or value changes and when the finger lifts.
     */
    private float offset;
    private float lastY;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // Builds the hour list by default, so a picker with no further setup shows 0 to 23.
        setDataType(1);
    }

    public void setDataType(int type) {
        dataType = type;
        if (type != 0) {
            List<String> numbers = new ArrayList<String>();
            // Any type other than 0 and 2 gets 24 entries, the same as hours.
            for (int i = 0; i < (type == 2 ? 60 : 24); i++) {
                numbers.add(String.valueOf(i));
            }
            setData(numbers);
        }
    }

    public void setData(List<String> list) {
        data = list;
        // The selection returns to the first row whenever the list changes, so a caller restoring
        // a value must call setValue after setData.
        selected = 0;
        offset = 0;
        invalidate();
    }

    /** Number of visible rows. */
    public void setCount(int count) {
        this.count = count;
        requestLayout();
    }

    public String getValue() {
        return data.isEmpty() ? "" : data.get(selected);
    }

    /** Selects the row; hours and minutes match by number, so "00" selects "0". */
    public void setValue(String value) {
        // For the numeric types, the parsed number is the index, since row i holds i. Text that is
        // not a number throws NumberFormatException. An out-of-range number, or text not found in
        // a type 0 list (index -1), is ignored.
        int i = dataType == 0 ? data.indexOf(value) : Integer.parseInt(value.trim());
        if (i >= 0 && i < data.size()) {
            selected = i;
            offset = 0;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 36 dp per row, so five rows want 180 dp, subject to the parent's limits.
        int height = resolveSize(count * WidgetUtil.Dp2Px(getContext(), 36), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowHeight = (float) getHeight() / count;
        float centreY = getHeight() / 2f;
        // Draws one extra row past each edge, so a row sliding in during a drag is already
        // visible. With count 5, i runs from -3 to 3.
        for (int i = -count / 2 - 1; i <= count / 2 + 1; i++) {
            int index = selected + i;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            float y = centreY + i * rowHeight + offset;
            // scale is 1 at the centre and falls linearly to 0 at centreY + rowHeight away. For
            // example, with 5 rows in 180 px (row 36, centre 90), a row 72 px away gets 1 - 72/126
            // ≈ 0.43. Its text is then about 15 px and its alpha 155.
            float scale = Math.max(0f, 1f - Math.abs(y - centreY) / (centreY + rowHeight));
            paint.setTextSize(rowHeight * (0.3f + 0.3f * scale));
            paint.setColor(i == 0 ? Color.rgb(0x33, 0x33, 0x33) : Color.rgb(0x99, 0x99, 0x99));
            paint.setAlpha((int) (80 + 175 * scale));
            // Shifting the baseline by half of ascent plus descent centres the glyphs on y instead
            // of resting them on it.
            canvas.drawText(data.get(index), getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float rowHeight = (float) getHeight() / count;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Dragging down by half a row brings the previous row to the centre.
                while (offset > rowHeight / 2 && selected > 0) {
                    selected--;
                    offset -= rowHeight;
                }
                while (offset < -rowHeight / 2 && selected < data.size() - 1) {
                    selected++;
                    offset += rowHeight;
                }
                // When an end of the list stops the loops, this clamp keeps the wheel from sliding
                // more than half a row past the first or last entry.
                offset = Math.max(-rowHeight / 2, Math.min(rowHeight / 2, offset));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting the finger snaps the selected row to the centre. No fling or animation
                // follows.
                offset = 0;
                invalidate();
                break;
        }
        return true;
    }
}
