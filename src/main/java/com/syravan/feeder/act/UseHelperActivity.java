/*
 * Screen that runs the BLE base activity setup when created and then sets its title to the
 * use-instruction string.
 */
package com.syravan.feeder.act;

import android.os.Bundle;
import android.widget.TextView;

import com.syravan.feeder.R;
import com.syravan.feeder.base.BleBaseActivity;

/**
 * 使用帮助
 *
 */
public class UseHelperActivity extends BleBaseActivity {
    private TextView baseTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.use_instruction);
    }
}
