package cn.galridor.common.util;

import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewUtil {

	/** JavaScript and DOM storage on, since the maker's pages script against window.android. */
	public static void init(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
	}
}
