/*
 * Profile-completion screen opened from login when the user's year is missing; it shows a hint on
 * open, then initialises preferences and moves to the main screen once the base class reports the
 * info saved.
 */
package com.syravan.feeder.act.userverify;

import android.content.Intent;
import android.os.Bundle;

import cn.galridor.common.CommonUtil;
import cn.galridor.common.user.ui.BaseUserInfoActivity;

import com.syravan.feeder.PrefUtils;
import com.syravan.feeder.R;
import com.syravan.feeder.act.MainActivity;

public class UserInfoActivity extends BaseUserInfoActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtil.showTip(this, 0, getString(R.string.userinfo_tips));
    }

    @Override
    public void onInfoSaved() {
        super.onInfoSaved();
        // Same initialisation LoginActivity runs before opening the main screen directly.
        PrefUtils.init(this);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
