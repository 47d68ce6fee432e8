/*
 * A clickable row that inflates list_item and fills it from custom XML attributes: two texts with
 * their sizes and colours, a left icon and a right icon. The right icon is either a fixed arrow
 * or, in switch mode, an on/off toggle that flips on tap and reports through SwitchChangeListener.
 * The public flags mirror the current state, and the setters keep the views in step with them.
 */
package com.syravan.feeder.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syravan.feeder.R;
import com.syravan.feeder.utils.WidgetUtil;

public class ListItem extends LinearLayout {

	private TextView item_title1, item_title2;
	private ImageView item_icon1, item_icon2;
	private View view;
	/**
	 * Writing these fields directly does not touch the views; use the matching setters.
	 */
	public boolean isSwitch = false; // 是否是switch按钮的item
	public boolean isSwitchOn = false; // switch是否打开
	public boolean isText2Visible = true; // 是否显示第二个文本

	private Context context;
	private SwitchChangeListener switchChangeListener;

	public ListItem(Context context) {
		this(context, null);
	}

	public ListItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init(attrs, defStyle);
	}

	/**
	 * 初始化
	 */
	private void init(AttributeSet attrs, int defStyle) {
		// Attributes missing from the XML fall back to the defaults given below.
		TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.MyListItem, defStyle, 0);
		// 获取xml文件中的数据
		String text1Value = t.getString(R.styleable.MyListItem_item_text1);
		String text2Value = t.getString(R.styleable.MyListItem_item_text2);
		Drawable icon1 = t.getDrawable(R.styleable.MyListItem_item_icon1);
		Drawable icon2 = t.getDrawable(R.styleable.MyListItem_item_icon2);
		// Sizes are converted to sp because setTextSize(float) treats its value as sp.
		float text1Size = WidgetUtil.px2sp(context, t.getDimension(R.styleable.MyListItem_item_text1_size,
				getResources().getDimension(R.dimen.list_item_size)));
		float text2Size = WidgetUtil.px2sp(context, t.getDimension(R.styleable.MyListItem_item_text2_size,
				getResources().getDimension(R.dimen.list_item_size_small)));
		int text1Color = t.getColor(R.styleable.MyListItem_item_text1_color,
				context.getResources().getColor(R.color.black));
		int text2Color = t.getColor(R.styleable.MyListItem_item_text2_color,
				context.getResources().getColor(R.color.gray));
		isText2Visible = t.getBoolean(R.styleable.MyListItem_item_text2_isvisible, true);
		isSwitch = t.getBoolean(R.styleable.MyListItem_item_issw, false);

		// Read before setIsSwitch runs, which applies it when the row is a switch.
		isSwitchOn = t.getBoolean(R.styleable.MyListItem_item_issw_on, false);
		// 加载子view的布局
		view = LayoutInflater.from(context).inflate(R.layout.list_item, null);
		// 实例化组件
		item_icon1 = view.findViewById(R.id.item_icon1);
		item_icon2 = view.findViewById(R.id.item_icon2);
		item_title1 = view.findViewById(R.id.item_title1);
		item_title2 = view.findViewById(R.id.item_title2);
		// 设置文字颜色和字号大小
		item_title1.setTextColor(text1Color);
		item_title2.setTextColor(text2Color);
		item_title1.setTextSize(text1Size);
		item_title2.setTextSize(text2Size);
		// 设置icon
		if (icon1 == null) {
			// A missing icon1 hides the view so it takes no space; setIcon1 shows it again.
			item_icon1.setVisibility(View.GONE);
		} else {
			item_icon1.setImageDrawable(icon1);
		}
		// Any XML icon2 is replaced right after by setIsSwitch, with either the arrow or the
		// on/off image.
		item_icon2.setImageDrawable(icon2);
		// No listener can be registered yet, so the starting state is not reported.
		setIsSwitch(isSwitch);

		// 设置title
		item_title1.setText(text1Value);
		if (isText2Visible) {
			item_title2.setText(text2Value);
		} else {
			// The XML text is never set when hidden, so a later setTitle2Visible(true) shows an
			// empty text until setTitle2Text is called.
			item_title2.setVisibility(View.GONE);

		}
		// 基本的样式属性纠正
		setGravity(Gravity.CENTER_VERTICAL);
		setClickable(true);
		setBackgroundResource(R.drawable.ipc_linebutton);
		// 加载view到Viewgroup中
		addView(view, -1, -2);
		// Recycled only once every attribute has been read.
		t.recycle();
	}

	/**
	 * 是否是switch按钮的item
	 * 
	 * @param bol
	 */
	public void setIsSwitch(boolean bol) {
		// Switch mode applies the current isSwitchOn image and adds the tap toggle. Leaving switch
		// mode shows the arrow and removes the click handler.
		this.isSwitch = bol;
		if (bol) {
			setIsSwitchOn(this.isSwitchOn);
			item_icon2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each tap flips the state and goes through setIsSwitchOn, which updates the
					// image and notifies the listener.
					isSwitchOn = !isSwitchOn;
					setIsSwitchOn(isSwitchOn);
				}
			});
		} else {
			setIcon2(R.mipmap.go_right);
			item_icon2.setOnClickListener(null);
			item_icon2.setClickable(false);
		}
	}

	public void setOnSwitchChangeListener(SwitchChangeListener listener) {
		switchChangeListener = listener;
	}

	/**
	 * 是否打开switch
	 * 
	 * @param bol
	 */
	public void setIsSwitchOn(boolean bol) {
		// Reports every call to the listener, including programmatic calls and repeats of the same
		// value. It also swaps the image even when the row is not in switch mode.
		this.isSwitchOn = bol;
		if (bol) {
			setIcon2(R.mipmap.on);
		} else {
			setIcon2(R.mipmap.off);
		}
		if (switchChangeListener != null) {
			switchChangeListener.switchChange(bol);
		}
	}

	/**
	 * 设置第一个ICON
	 */
	public void setIcon1(int rsId) {
		// Shows the icon again in case init hid it.
		item_icon1.setVisibility(View.VISIBLE);
		item_icon1.setImageResource(rsId);
	}

	/**
	 * 设置第二个ICON
	 */
	public void setIcon2(int rsId) {
		item_icon2.setImageResource(rsId);
	}

	/**
	 * 设置title1的文本
	 */
	public void setTitle1Text(String text) {
		item_title1.setText(text);
	}

	/**
	 * 设置title2的文本
	 */
	public void setTitle2Text(String text) {
		item_title2.setText(text);
	}

	// 获取第二个文本
	public String getTitle2Text() {
		return item_title2.getText().toString();
	}

	/**
	 * 设置title2是否显示
	 * 
	 * @param bol
	 */
	public void setTitle2Visible(boolean bol) {
		// Only visibility changes; the text stays as it was.
		this.isText2Visible = bol;
		item_title2.setVisibility(bol ? View.VISIBLE : View.GONE);
	}

	/**
	 * Receives the new state on every setIsSwitchOn call.
	 */
	public interface SwitchChangeListener {
		public void switchChange(boolean on);
	}
}
