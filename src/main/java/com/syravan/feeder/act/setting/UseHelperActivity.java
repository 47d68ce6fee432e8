/*
 * Opens the usage-instruction page in a WebView with JavaScript, a wide viewport and zoom enabled,
 * adding a query that names the app flavour and the ROM version.
 */
package com.syravan.feeder.act.setting;

import android.os.Bundle;
import android.webkit.WebView;

import com.syravan.feeder.AppConfig;
import com.syravan.feeder.PrefUtils;
import com.syravan.feeder.R;
import com.syravan.feeder.base.BleBaseActivity;

/**
 * 使用帮助界面
 * 
 */
public class UseHelperActivity extends BleBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.use_instruction);
        setContentView(R.layout.use_help);

        String param = "";

        boolean isVendorApp = AppConfig.isVendorApp;
        String romVer = PrefUtils.getString(this, "ROM_VER");
        // replaceAll takes a regex, so the dot is escaped; a stored "1.2.3" becomes "123", giving
        // "?app=feeder&romVer=123" when AppConfig.isVendorApp is false. The call needs getString
        // to return non-null.
        romVer = romVer.replaceAll("\\.","");
        if (isVendorApp){
            param = param + "?app=vendor&romVer="+romVer;
        }else {
            param = param + "?app=feeder&romVer="+romVer;
        }

        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.loadUrl("https://api.vendor.example/Documents/Common/Web/feeder_use_instruction/feeder-use-info.html"+param);
    }
}
