/*
 * Web view client that loads every clicked link in the same view instead of handing it to another
 * app.
 */
package au.com.calmerio.cafpg;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens the links of a page in the same view.
 */
public class HSWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		// Returning true tells the WebView the load was handled here.
		return true;
	}
}
