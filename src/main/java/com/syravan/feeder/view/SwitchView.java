/*
 * An ImageView that shows the on or off image for a boolean state. setOn changes the state and the
 * image without telling anyone, while a click toggles the state and then reports it to the
 * listener.
 */
package com.syravan.feeder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.syravan.feeder.R;

public class SwitchView extends ImageView {
 
	private boolean isOn = false;
	public SwitchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public SwitchView(Context context) {
		this(context, null);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init(Context context) {
		setImageResource(R.mipmap.off);
	}

	public void setOn(boolean bol){
		this.isOn = bol;
		if(this.isOn ){
			setImageResource(R.mipmap.on);
		}else{
			setImageResource(R.mipmap.off);
		}
	}
	OnCheckChangeListener onCheckChangeListener;
	/**
	 * This also installs the click handler, so clicks do nothing until a listener has been set.
	 */
	public void setOnCheckChangeListener(OnCheckChangeListener listener){
		this.onCheckChangeListener = listener;
		setOnCickToggle();
	}
	private void setOnCickToggle(){
		this.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggle();
				// Runs after toggle, so the listener gets the state that was just updated.
				onCheckChangeListener.onCheckChange(isOn);
			}
		});
	}
	public void toggle(){
		isOn = !isOn;
		setOn(isOn);
	}
	public boolean isChecked(){
		return isOn;
	}
	public interface OnCheckChangeListener{
		public void onCheckChange(boolean isOn);
	}
}
