/*
 * Fills two edit fields with the phone number and email of the user held by the base activity,
 * once, on creation.
 */
package com.syravan.feeder.act;

import android.os.Bundle;
import android.widget.EditText;

import com.syravan.feeder.R;
import com.syravan.feeder.base.BleBaseActivity;

public class AccountInfoActivity extends BleBaseActivity {
	
	private EditText mobile_et;
	private EditText email_et;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_info);
		setTitle(R.string.account_info);
		
		mobile_et =  this.findViewById(R.id.mobile_et);
		email_et = this.findViewById(R.id.email_et);
		
		mobile_et.setText(user.getPhone());
		email_et.setText(user.getEmail());
	}

}
