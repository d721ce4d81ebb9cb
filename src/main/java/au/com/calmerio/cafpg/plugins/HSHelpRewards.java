/*
 * Replaces the content container with a WebView of the same id, size and position that loads the
 * remote QR rewards page, passing the API key as a query parameter, with HSWebViewClient handling
 * its navigation.
 */
package au.com.calmerio.cafpg.plugins;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import au.com.calmerio.cafpg.Constants;
import au.com.calmerio.cafpg.HSMenuActivity;
import au.com.calmerio.cafpg.HSWebViewClient;

public class HSHelpRewards {
	
	public static void buildHelpRewards(ViewGroup layout, Context c){
		if(layout!=null){
			layout.removeAllViewsInLayout();
			HSMenuActivity.getSingleton().clearBitmaps();
			System.gc();
			
			// Read before the old view is removed, so the WebView covers the same area.
			int screenWidth 	= layout.getMeasuredWidth();
			int screenHeight	= layout.getMeasuredHeight();

			//get parent to remove view and place again as new layout
			ViewGroup parent = (ViewGroup) layout.getParent();

			//remove this view from parent by rewriting the parent
			int index = parent.indexOfChild(layout);
			parent.removeViewAt(index);

			LinearLayout.LayoutParams wvlp = new LinearLayout.LayoutParams(screenWidth, screenHeight);
			
			String helpRequestURL = "https://www.appmaker.example/qr_rewards.php?apiKey=" + Constants.apiKey;
			
			WebView webView 	= new WebView(c);
			// The WebView takes the old id so lookups by id still find the content area.
			webView.setId(layout.getId());
			webView.setWebViewClient(new HSWebViewClient());
			webView.loadUrl(helpRequestURL);
			webView.setLayoutParams(wvlp);

			parent.addView(webView, index);
		}
	}

}
