/*
 * Shows the message layout under the message title, with no state or other work.
 */
package com.syravan.feeder.act.setting;

import android.os.Bundle;

import com.syravan.feeder.R;
import com.syravan.feeder.base.BleBaseActivity;

/**
 * 消息界面
 * 
 */
public class MessageActivity extends BleBaseActivity {
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.message);
        setContentView(R.layout.message);
    }
}
