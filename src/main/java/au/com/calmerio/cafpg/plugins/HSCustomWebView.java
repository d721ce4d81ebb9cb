/*
 * Replaces a view with a full-size WebView that opens a plugin page after adding the app's apiKey
 * as cak and, when HSUser.decode returns a user, that user's id as cauid. The new holder takes the
 * old view's slot, index and id. It shows a "Loading..." label tagged "loading", also stored in
 * the static loading field, while the WebView starts hidden with Callback as its client.
 */
package au.com.calmerio.cafpg.plugins;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.calmerio.cafpg.Callback;
import au.com.calmerio.cafpg.Constants;
import au.com.calmerio.cafpg.HSMenuActivity;

public class HSCustomWebView{
	public static Context context;
	public static int screenWidth,screenHeight;
	public static TextView loading=null;

	/**
	 * pluginURL must be non-null, since contains is called on it before anything else.
	 */
	public static void buildCustomWebView(ViewGroup viewToReplace, Context c, String pluginURL){
		HSUser currentUser = HSUser.decode(c);
		
		if(viewToReplace!=null){
			if(currentUser!=null){
				// The separator depends on what the URL already has. With any '=' the params
				// follow '&' (page?x=1 becomes page?x=1&cak=...). With '?' but no '=' they are
				// appended directly (page? becomes page?cak=...). With neither, a '?' is added
				// (page becomes page?cak=...).
				if(pluginURL.contains("=")){
					pluginURL = pluginURL+"&cak="+Constants.apiKey+"&cauid="+currentUser.getUser_id();
				}else{
					if(pluginURL.contains("?")){
						if(pluginURL.contains("&")){
							pluginURL = pluginURL+"cak="+Constants.apiKey+"&cauid="+currentUser.getUser_id();
						}else{
							if(pluginURL.contains("=")){
								pluginURL = pluginURL+"&cak="+Constants.apiKey+"&cauid="+currentUser.getUser_id();
							}else{
								pluginURL = pluginURL+"cak="+Constants.apiKey+"&cauid="+currentUser.getUser_id();
							}
						}
					}else{
						pluginURL = pluginURL+"?cak="+Constants.apiKey+"&cauid="+currentUser.getUser_id();
					}
				}
			}else{
				// Same separator rules, but only cak is added because no user is stored.
				if(pluginURL.contains("=")){
					pluginURL = pluginURL+"&cak="+Constants.apiKey;
				}else{
					if(pluginURL.contains("?")){
						if(pluginURL.contains("&")){
							pluginURL = pluginURL+"cak="+Constants.apiKey;
						}else{
							if(pluginURL.contains("=")){
								pluginURL = pluginURL+"&cak="+Constants.apiKey;
							}else{
								pluginURL = pluginURL+"cak="+Constants.apiKey;
							}
						}
					}else{
						pluginURL = pluginURL+"?cak="+Constants.apiKey;
					}
				}
			}
				
			viewToReplace.removeAllViewsInLayout();
			HSMenuActivity.getSingleton().clearBitmaps();
			System.gc();

			// Size comes from the old view's measured dimensions, so it must already have been
			// measured; before a measure pass both are 0.
			screenWidth = viewToReplace.getMeasuredWidth();
			screenHeight = viewToReplace.getMeasuredHeight();
			ViewGroup parent = (ViewGroup)viewToReplace.getParent();
			int index = parent.indexOfChild(viewToReplace);
			parent.removeViewAt(index);

			LinearLayout.LayoutParams wbh = new LinearLayout.LayoutParams(screenWidth,screenHeight);

			LinearLayout hold = new LinearLayout(c);
				hold.setId(viewToReplace.getId());
				hold.setLayoutParams(wbh);
				hold.setBackgroundColor(Constants.projectColor);

				WebView webView = new WebView(c);
				webView.setLayoutParams(wbh);
					webView.getSettings().setJavaScriptEnabled(true);
					webView.getSettings().setDomStorageEnabled(true);
					webView.setWebChromeClient(new WebChromeClient());
					webView.setWebViewClient(new Callback());
					webView.loadUrl(pluginURL);
					// Starts GONE, so only the loading label shows in the holder at first.
					webView.setVisibility(View.GONE);

					loading = new TextView(c);
					loading.setText("Loading...");
					loading.setTextColor(Color.WHITE);
					loading.setTextSize(18);
					// Top padding of half the height less 10px roughly centres the label; a height
					// of 800 gives 390.
					loading.setPadding(0,(screenHeight/2)-10,0,0);
					loading.setWidth(screenWidth);
					loading.setGravity(Gravity.CENTER_HORIZONTAL);
					loading.setTag("loading");

				hold.addView(loading);
				hold.addView(webView);

			parent.addView(hold, index);
		}
	}
}
