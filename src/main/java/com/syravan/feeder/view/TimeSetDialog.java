/*
 * A dialog with hour and minute pickers and OK and Cancel buttons; each button dismisses the
 * dialog and then calls the dialogButtonClick callback if one is set. The views are found in
 * onCreate, so setValue and the text setters only work after the dialog has been created, for
 * example by show().
 */
package com.syravan.feeder.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syravan.feeder.R;

public class TimeSetDialog extends Dialog {

	public TimeSetDialog(Context context) {
		super(context);
	}

	public TimeSetDialog(Context context, int theme) {
		super(context, theme);
	}

	private TextView tv_tip;

	private TextView btn_yes, btn_no;
	private PickerView hour_pickview,min_pickview;
	private dialogButtonClick buttonClick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_set_dialog);

		tv_tip = findViewById(R.id.dialog_message);
		btn_yes = findViewById(R.id.dialog_ok);
		btn_no = findViewById(R.id.dialog_cancel);
		hour_pickview = findViewById(R.id.hour_pickview);
		min_pickview = findViewById(R.id.min_pickview);
		min_pickview.setDataType(2);
		btn_yes.getPaint().setFakeBoldText(true);

		btn_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				// The value is stored before buttonOkClick runs, so the callback can read it
				// through getTimeValue.
				value = hour_pickview.getValue() + ":" + min_pickview.getValue();
				if (buttonClick != null) {
					buttonClick.buttonOkClick();
				}
			}
		});
		btn_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (buttonClick != null) {
					buttonClick.buttonCancelClick();
				}
			}
		});
	}

	public void setDialogOnClickListener(dialogButtonClick click) {
		buttonClick = click;
	}

	/**
	 * Hour and minute picker values joined by a colon; it stays null until OK is pressed.
	 */
	String value;

	public String getTimeValue() {
		return value;
	}
	/**
	 * Expects an hour and a minute separated by a colon, such as "8:05". Without a colon, v[1] is
	 * out of range.
	 */
	public void setValue(String value){
		String[] v = value.split(":");
		hour_pickview.setValue(v[0]);
		min_pickview.setValue(v[1]);
	}

	public void setDialogMsg(String msg) {
		tv_tip.setText(msg);
	}

	public void setDialogMsg(int strId) {
		tv_tip.setText(strId);
	}

	public void setDialogOKMsg(String okStr) {
		btn_yes.setText(okStr);
	}

	public void setDialogCancelMsg(String cancelStr) {
		btn_no.setText(cancelStr);
	}

	public void setDialogOKMsg(int okStrId) {
		btn_yes.setText(okStrId);
	}

	public void setDialogCancelMsg(int cancelStrId) {
		btn_no.setText(cancelStrId);
	}

	public interface dialogButtonClick {
		public void buttonOkClick();

		public void buttonCancelClick();
	}
}
