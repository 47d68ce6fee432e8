/*
 * Picks a brand-introduction page and shows it in a WebView with JavaScript, a wide viewport and
 * zoom turned on. Three choices apply in order, each replacing the one before: a page chosen by
 * the device language, then a brand URL from DeviceInfoManager, then a fixed site when
 * AppConfig.useVendorSite is set.
 */
package com.syravan.feeder.act.setting;

import android.os.Bundle;
import android.webkit.WebView;

import com.syravan.feeder.AppConfig;
import com.syravan.feeder.R;
import com.syravan.feeder.info.DeviceInfoManager;
import com.syravan.feeder.base.BleBaseActivity;

import java.util.Locale;

/**
 * 品牌简介界面
 */
public class BrandActivity extends BleBaseActivity {
    private String url;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feeder_brand);
        setTitle(R.string.brand);

        // Joins the language with the lower-cased country, e.g. zh + TW gives "zhtw" and en + US
        // gives "enus"; Taiwan and Hong Kong get the Traditional page, mainland China the
        // Simplified one, and everything else, including zh with any other country, gets English.
        String localeString = Locale.getDefault().getLanguage()
                + Locale.getDefault().getCountry().toLowerCase();
        if (localeString.contains("zhtw") || localeString.contains("zhhk")) {
            url = "https://api.vendor.example/Documents/Common/Web/Vendor_BrandIntroduce/Vendor_BrandIntroduce_zh-Hant.html";
        } else if (localeString.contains("zhcn")) {
            url = "https://api.vendor.example/Documents/Common/Web/Vendor_BrandIntroduce/Vendor_BrandIntroduce_zh-Hans.html";
        } else {
            url = "https://api.vendor.example/Documents/Common/Web/Vendor_BrandIntroduce/Vendor_BrandIntroduce_en.html";
        }

        String brandUrl = DeviceInfoManager.getInstance(this).getBrandUrl();
        if (!brandUrl.equals("")){
            if(!brandUrl.contains("http")){
                brandUrl = "http://"+brandUrl;
            }
            url = brandUrl;
        }

        if (AppConfig.useVendorSite){
            url = "http://www.vendor.example";
        }

		webView = findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setSupportZoom(true);
		webView.loadUrl(url);
    }
}
