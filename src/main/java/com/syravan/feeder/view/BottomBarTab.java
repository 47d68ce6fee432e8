/*
 * A bottom-bar tab built in code: a FrameLayout holding a centred vertical column of icon and
 * label, with a hidden badge TextView on top. The constructors chain down to init, which builds
 * both children and stores the normal and selected icon resources. setSelected swaps between those
 * two icons. setUnreadCount shows or hides the badge with a count capped at "99+", and
 * getUnreadCount reads the count back from the badge text. setTabPosition records the position and
 * selects the tab when it is 0.
 */
package com.syravan.feeder.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syravan.feeder.R;

public class BottomBarTab extends FrameLayout {

    private Context context;
    private TextView badgeView;
    private ImageView icon;
    private TextView label;
    /**
     * Both ids come from the constructor and are used only by setSelected to pick the drawable.
     */
    private int normalIconRes, selectedIconRes;
    /**
     * Stays -1 until setTabPosition is called.
     */
    private int tabPosition = -1;

    public BottomBarTab(Context context, int normalIconRes, int selectIconRes, CharSequence title) {
        this(context, null, normalIconRes, selectIconRes, title);
    }

    public BottomBarTab(Context context, AttributeSet attrs, int normalIconRes, int selectIconRes, CharSequence title) {
        this(context, attrs, 0, normalIconRes, selectIconRes, title);
    }

    public BottomBarTab(Context context, AttributeSet attrs, int defStyleAttr, int normalIconRes, int selectIconRes, CharSequence title) {
        super(context, attrs, defStyleAttr);
        init(context, normalIconRes, selectIconRes, title);
    }

    /**
     * Truncates toward zero after scaling by density. For example, 5 dp at density 1.5 is 7.5 px
     * and becomes 7.
     */
    private int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    private void init(Context context, int normalIconRes, int selectIconRes, CharSequence title) {
        this.context = context;
        int[] attrsArray = {R.attr.selectableItemBackgroundBorderless};
        TypedArray typedArray = context.obtainStyledAttributes(attrsArray);
        typedArray.recycle();

        LinearLayout iconAndLabelLl = new LinearLayout(context);
        iconAndLabelLl.setOrientation(LinearLayout.VERTICAL);
        iconAndLabelLl.setGravity(Gravity.CENTER);
        LayoutParams iconAndLabelLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconAndLabelLp.gravity = Gravity.CENTER;
        iconAndLabelLl.setLayoutParams(iconAndLabelLp);

        icon = new ImageView(context);
        // A 25 dp square icon, for example 50 px on each side at density 2.0. The size is taken
        // from this view's resources, not from the context argument.
        final int iconW = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, BottomBarTab.this.getResources().getDisplayMetrics());
        LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(iconW, iconW);
        icon.setImageResource(normalIconRes);
        this.normalIconRes = normalIconRes;
        this.selectedIconRes = selectIconRes;
        icon.setLayoutParams(iconLp);
        iconAndLabelLl.addView(icon);

        label = new TextView(context);
        label.setText(title);
        LinearLayout.LayoutParams labelLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        float marginTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, BottomBarTab.this.getResources().getDisplayMetrics());
        labelLp.topMargin = (int) marginTop;
        // setTextSize(float) uses scaled pixels, so the label is 11 sp.
        label.setTextSize(11);
        label.setTextColor(ContextCompat.getColor(context, R.color.white));
        label.setLayoutParams(labelLp);
        iconAndLabelLl.addView(label);

        addView(iconAndLabelLl);

        int badgeHeight = dpToPx(context, 20);
        int badgeLeftRightPadding = dpToPx(context, 5);

        badgeView = new TextView(context);
        badgeView.setBackgroundResource(R.drawable.bg_msg_bubble);
        // The minimum width equals the 20 dp height, so a one-digit count still gets a badge at
        // least as wide as it is tall. Longer text widens it, plus the 5 dp side padding.
        badgeView.setMinWidth(badgeHeight);
        badgeView.setTextColor(Color.WHITE);
        badgeView.setPadding(badgeLeftRightPadding, 0, badgeLeftRightPadding, 0);
        badgeView.setGravity(Gravity.CENTER);
        LayoutParams badgeViewLp = new LayoutParams(LayoutParams.WRAP_CONTENT, badgeHeight);
        // With centred gravity, FrameLayout adds leftMargin to and subtracts bottomMargin from the
        // centred position. This moves the badge 17 dp right of and 14 dp above the middle.
        badgeViewLp.gravity = Gravity.CENTER;
        badgeViewLp.leftMargin = dpToPx(context, 17);
        badgeViewLp.bottomMargin = dpToPx(context, 14);
        badgeView.setLayoutParams(badgeViewLp);
        // Hidden until setUnreadCount receives a positive count.
        badgeView.setVisibility(GONE);

        addView(badgeView);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Both branches set the label to white, so only the icon shows which tab is selected.
        if (selected) {
            icon.setImageResource(selectedIconRes);
            label.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            icon.setImageResource(normalIconRes);
            label.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
    }

    public void setUnreadCount(int count) {
        // Zero or negative counts store "0" and hide the badge, so getUnreadCount then returns 0.
        if (count <= 0) {
            badgeView.setText(String.valueOf(0));
            badgeView.setVisibility(GONE);
            return;
        }
        badgeView.setVisibility(VISIBLE);
        // For example, 150 shows "99+", which getUnreadCount reads back as 99, so counts above 99
        // cannot be recovered from the view.
        if (count > 99) {
            badgeView.setText("99+");
        } else {
            badgeView.setText(String.valueOf(count));
        }
    }

    public int getUnreadCount() {
        if (TextUtils.isEmpty(badgeView.getText())) {
            return 0;
        }
        if (badgeView.getText().toString().equals("99+")) {
            return 99;
        }
        // Any badge text that does not parse as an integer yields 0.
        try {
            return Integer.valueOf(badgeView.getText().toString());
        } catch (Exception e) {
            return 0;
        }

    }

    public void setTabPosition(int position) {
        tabPosition = position;
        // Only position 0 selects the tab. Any other position leaves the current selection as it
        // is.
        if (position == 0) {
            setSelected(true);
        }
    }

    public int getTabPosition() {
        return tabPosition;
    }
}
