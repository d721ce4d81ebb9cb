/*
 * Shows the detail page for one service chosen from the list that HSServices builds.
 * buildServiceSelected records the chosen index, then on the UI thread swaps
 * HSServices.scrollHolds for a new container of the same size and fetches the service list again
 * through HSAPICall. handleAPIResponse takes the entry at that index and renders it in a WebView
 * whose scripts and styles load from the app's assets. The two steps share state through static
 * fields, so the builder must set them before the response arrives.
 */
package au.com.calmerio.cafpg.plugins;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

import au.com.calmerio.cafpg.Constants;
import au.com.calmerio.cafpg.HSMenuActivity;
import au.com.calmerio.cafpg.download.HSAPICall;
import au.com.calmerio.cafpg.download.HSAPIHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class HSServiceSelected implements Cloneable, HSAPIHandler{
	
	/**
	 * Holds a list position as text, for example "2" for the third service; an empty id leaves the
	 * previous value in place, so the last chosen service is shown again.
	 */
	public static String serviceId;
	public static ArrayList<HSService> services;
	public static HSService serviceSelected;
	public static int screenWidth, screenHeight;
	public static LinearLayout bigHold;
	/**
	 * Set by the builder and read later by handleAPIResponse to size and hold the WebView.
	 */
	public static LinearLayout.LayoutParams wbh;
	
	@JavascriptInterface
	public static void buildServiceSelected(String id) {
		
		if(!id.equals("")) {
			serviceId = id;
		}
		
		// View changes are posted to the UI thread because the caller may not be on it.
		HSMenuActivity.getSingleton().runOnUiThread(new Runnable() {
			public void run() {
				HSMenuActivity.getSingleton().getApplicationContext();
				ViewGroup layout = HSServices.scrollHolds;
				
				if(layout != null) {

					layout.removeAllViewsInLayout();
					HSMenuActivity.getSingleton().clearBitmaps();
					System.gc();
					screenWidth = layout.getMeasuredWidth(); 
					screenHeight = layout.getMeasuredHeight();
					
					ViewGroup parent = (ViewGroup) layout.getParent();
					// Without a parent nothing is rebuilt and no request is made.
					if(parent != null) {
						int index = parent.indexOfChild(layout);  
						parent.removeViewAt(index); 
						
						wbh = new LinearLayout.LayoutParams(screenWidth, screenHeight);
						
						bigHold = new LinearLayout(HSMenuActivity.getSingleton().getApplicationContext());
						bigHold.setId(layout.getId());
						bigHold.setLayoutParams(wbh);
						
						@SuppressWarnings("unchecked")
						HashMap<String, String> getServicesHashMap = new HashMap<String, String>();
						getServicesHashMap.put("apiKey", Constants.apiKey);
						// A new instance serves as the handler; it reads only the static fields
						// set above.
						new HSAPICall().execute("getServices", new HSServiceSelected(), getServicesHashMap);
						
						parent.addView(bigHold, index);
						HSMenuActivity.activityStack.push("buildGallerySelected");	
					}				
				}
			}
		});
	}

	public void handleAPIResponse(Object response) {
		services = (ArrayList<HSService>) response;
		
		// Integer.valueOf turns the stored text back into an index; the list that is fetched again
		// must keep the order the list screen used, or a different service is shown.
		serviceSelected = services.get(Integer.valueOf(serviceId));
	
		// The icon URL is placed inside a JavaScript string literal through jsString and becomes
		// the page global url that the loaded scripts can read.
		String data = "<html><head><meta name='viewport' content='user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1, width=device-width, target-densitydpi=medium-dpi' />" +
		"<script type='text/javascript' src='jquery.js'></script><script type='text/javascript' src='spin.js'></script><script type='text/javascript' src='index.js'></script><script type='text/javascript'>var url = '"+ jsString(serviceSelected.getIcon()) +"';</script><link rel='stylesheet' href='index.css' /><style>.thumb {border: 3px solid rgb(0, 0, 0);overflow:hidden;width: 90%;height: auto;margin-left:auto;margin-right:auto;margin-top:10px;margin-bottom:10px;display:block;}</style></head><body onload='javascript:loadingImage();'>";
		
		// Description and detail are HTML-encoded; String.valueOf turns a null into the text
		// "null".
		data += "<h1>"+TextUtils.htmlEncode(String.valueOf(serviceSelected.getDescription()))+"</h1>"
		+ "<div class='loading' id='img_container'></div>"
		+ "<div class='detail'>"
		+ TextUtils.htmlEncode(String.valueOf(serviceSelected.getDetail())) + "</div>";
		
		data += "</div></body></html>";
		
		WebView webView = new WebView(HSMenuActivity.getSingleton().getApplicationContext());
		webView.getSettings().setJavaScriptEnabled(true);	
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		
		// The base URL lets the relative names jquery.js, spin.js, index.js and index.css resolve
		// to the app's asset files.
		webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", "");
		
		webView.setLayoutParams(wbh);
		
		bigHold.addView(webView);
	}

	private static String jsString(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (Character.isLetterOrDigit(ch) || "-_./:?=&%~#+,@!".indexOf(ch) >= 0) {
				sb.append(ch);
			} else {
				sb.append(String.format("\\u%04x", (int) ch));
			}
		}
		return sb.toString();
	}
}
