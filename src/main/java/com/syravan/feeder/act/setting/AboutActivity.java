/*
 * Fills the about screen with the app version name and with the ROM version and serial number
 * saved in preferences under "ROM_VER" and "SN". It also shows a web address. When
 * AppConfig.useVendorSite is set, a fixed site text is shown and onCreate returns before any
 * listener is registered. Otherwise the address comes from DeviceInfoManager, first at once and
 * then each time it reports changed device info, until onDestroy removes the listener.
 */
package com.syravan.feeder.act.setting;

import android.os.Bundle;
import android.widget.TextView;

import cn.galridor.common.AppUtils;

import com.syravan.feeder.AppConfig;
import com.syravan.feeder.PrefUtils;
import com.syravan.feeder.R;
import com.syravan.feeder.info.DeviceInfo;
import com.syravan.feeder.info.DeviceInfoManager;
import com.syravan.feeder.base.BleBaseActivity;

/**
 * 关于页面
 *
 */
public class AboutActivity extends BleBaseActivity {
    private TextView softVerText, snText, romVerText;
    private TextView webText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feeder_about);
        setTitle(R.string.about);

        snText = findViewById(R.id.sn_tv);
        romVerText = findViewById(R.id.rom_ver_tv);
        softVerText = findViewById(R.id.soft_ver_tv);
        webText = findViewById(R.id.tv_web);

        softVerText.setText(AppUtils.getVersionName(this));
        String romVer = PrefUtils.getString(this, "ROM_VER");
        romVerText.setText(romVer);

        String sn = PrefUtils.getString(this, "SN");
        // The equals call would throw on null, so PrefUtils.getString must return a non-null
        // value; an empty serial leaves the layout's own text in place.
        if (!sn.equals("")){
            snText.setText(sn);
        }

        if (AppConfig.useVendorSite){
            webText.setText("www.vendor.example");
            return;
        }

        String webUrl = DeviceInfoManager.getInstance(this).getWebUrl();
        if (!webUrl.equals("")){
            webText.setText(webUrl);
        }

        DeviceInfoManager.getInstance(this).addListener(new DeviceInfoManager.DeviceInfoListener() {
            @Override
            public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
                // A change without an address is skipped, so an address already on screen stays
                // there.
                if (deviceInfo.webUrl != null && !deviceInfo.webUrl.equals("")){
                    webText.setText(deviceInfo.webUrl);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the device-info listener so the manager stops writing into this screen's views
        // once it is destroyed.
        DeviceInfoManager.getInstance(this).removeListener();
    }
}
