/*
 * Shows a web page full-size under the title bar. It reads the "title" and "url" extras, builds a
 * WebView in code, adds it to layout_content and loads the url.
 */
package cn.galridor.common.base;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.syravan.feeder.R;
import com.syravan.feeder.base.BleBaseActivity;

/**
 * Shows a web page under the title bar. Extras: "title" and "url".
 */
public class HtmlActivity extends BleBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
		WebView webView = new WebView(this);
		// With a WebViewClient set, links the page follows load inside this WebView and are not
		// handed to another app.
		webView.setWebViewClient(new WebViewClient());
		((LinearLayout) findViewById(R.id.layout_content)).addView(webView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
