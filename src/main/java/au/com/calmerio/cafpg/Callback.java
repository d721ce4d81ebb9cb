/*
 * Reveals a web view once its page finishes loading and hides the sibling tagged "loading" under
 * the same parent, so the label stays up until the content is ready.
 */
package au.com.calmerio.cafpg;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page once it has loaded and hides the "loading" label beside it.
 */
public class Callback extends WebViewClient {

	@Override
	public void onPageFinished(WebView view, String url) {
		view.setVisibility(View.VISIBLE);
		// Only a view inside a ViewGroup can have a labelled sibling; otherwise the view is just
		// made visible and nothing is hidden.
		if (view.getParent() instanceof ViewGroup) {
			View loading = ((ViewGroup) view.getParent()).findViewWithTag("loading");
			if (loading != null) {
				loading.setVisibility(View.GONE);
			}
		}
	}
}
