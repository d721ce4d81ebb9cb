/*
 * Shows one news item full-size after a card in the news list is tapped. buildNewsItemSelected
 * records the chosen list position. On the UI thread, it swaps HSNewsAndSpecials.scrollHolds for a
 * new holder, bigHold, with the same index and id, and then requests the whole feed again.
 * handleAPIResponse takes the entry at the recorded position and loads its title, image, time and
 * details into a single WebView inside bigHold. The statics newsId, wbh and bigHold carry what the
 * response needs from the build step.
 */
package au.com.calmerio.cafpg.plugins;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.calmerio.cafpg.Constants;
import au.com.calmerio.cafpg.HSMenuActivity;
import au.com.calmerio.cafpg.download.HSAPICall;
import au.com.calmerio.cafpg.download.HSAPIHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class HSNewsItemSelected implements Cloneable, HSAPIHandler {
	
	public static int screenWidth;
	public static int screenHeight;
	
	public static LinearLayout bigHold;
	
	public static String newsId;
	public static HSNewsItem newsItemSelected;
	public static ArrayList<HSNewsItem> newsItems;
	public static LinearLayout.LayoutParams wbh;
	
	@JavascriptInterface
	public static void buildNewsItemSelected(String thisNewsId){
		// An empty id keeps the previous newsId, so "" after "3" still shows item 3.
		// Constants.newsItemSelectedId is given the raw value either way.
		if (!thisNewsId.equals("")) newsId = thisNewsId;
		Constants.newsItemSelectedId = thisNewsId;
		// The views are rebuilt inside runOnUiThread whichever thread calls this method.
		HSMenuActivity.getSingleton().runOnUiThread(new Runnable(){public void run(){
			HSMenuActivity.getSingleton().getApplicationContext();
			ViewGroup layout = HSNewsAndSpecials.scrollHolds;
			// If the news list was never built, there is nothing to replace and no request is
			// made.
			if (layout != null){
				layout.removeAllViewsInLayout();
				HSMenuActivity.getSingleton().clearBitmaps();
				System.gc();
				screenWidth = layout.getMeasuredWidth();
				screenHeight = layout.getMeasuredHeight();
				ViewGroup parent = (ViewGroup) layout.getParent();
				// Without a parent nothing is swapped and no request is sent, so bigHold keeps its
				// previous value.
				if(parent!=null){
					int index = parent.indexOfChild(layout);
					parent.removeViewAt(index);
					// Kept static because the response handler sizes the WebView with it.
					wbh = new LinearLayout.LayoutParams(screenWidth, screenHeight);	
					bigHold = new LinearLayout(HSMenuActivity.getSingleton().getApplicationContext());
					bigHold.setId(layout.getId());
					bigHold.setLayoutParams(wbh);
					HashMap<String, String> getNewsFeedHashMap = new HashMap<String, String>();
					getNewsFeedHashMap.put("apiKey", Constants.apiKey);
					// The full feed is fetched again; the item is then picked out by position
					// rather than requested on its own.
					new HSAPICall().execute("getNewsFeed", new HSNewsItemSelected(), getNewsFeedHashMap);
					parent.addView(bigHold, index);
					HSMenuActivity.activityStack.push("buildGallerySelected");
				}
			}
		}});
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void handleAPIResponse(Object response){
		
		// Integer.valueOf(newsId) turns the recorded position back into an index, so "2" selects
		// the third entry.
		newsItems = (ArrayList<HSNewsItem>)response;
		
		// The selected item is looked up by its index in the feed
		newsItemSelected = newsItems.get(Integer.valueOf(newsId));
		
		String data = "<html><head>";
		data += "<meta name='viewport' content='user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1, width=device-width, target-densitydpi=medium-dpi' />";
		data += "<script type='text/javascript' src='jquery.js'></script>";
		data += "<script type='text/javascript' src='spin.js'></script>";
		data += "<script type='text/javascript' src='index.js'></script>";
		// The icon URL is given to the page scripts as the JavaScript string variable url, escaped
		// by jsStringContent so that its characters cannot end the literal or the script tag.
		data += "<script type='text/javascript'>var url = '" + jsStringContent(String.valueOf(newsItemSelected.getIcon())) + "';</script>";
		data += "<link rel='stylesheet' href='index.css' />";
		data += "<style>";
		data += ".thumb {border: 3px solid rgb(0, 0, 0);overflow:hidden;width: 90%;height: auto;margin-left:auto;margin-right:auto;margin-top:10px;margin-bottom:10px;display:block;}";
		data += "</style>";
		data += "</head><body onload='javascript:loadingImage();'>";

		@SuppressWarnings("unused")
		TextView txtHTML = new TextView(HSMenuActivity.getSingleton().getApplicationContext());
				
		// Seconds are converted to milliseconds in long arithmetic, as in the list view.
		Date timeCreated = new Date(Integer.valueOf(newsItemSelected.getCreated()).intValue() * 1000L);
		
		data += "<h1>"+TextUtils.htmlEncode(String.valueOf(newsItemSelected.getTitle()))+"</h1>";
		data += "<div class='loading' id='img_container'></div>";
		data += "<div class='post_time'>Updated: " + timeCreated.toString() + "</div>";
		// Details are HTML-encoded, so any markup they contain is shown as text.
		data += "<div class='detail'>"+TextUtils.htmlEncode(String.valueOf(newsItemSelected.getDetails()))+"</div>";

		data += "</div></body></html>";
		
		WebView webView = new WebView(HSMenuActivity.getSingleton().getApplicationContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		// The asset base URL lets jquery.js, spin.js, index.js and index.css load from the app's
		// assets.
		webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", "");
				
		webView.setLayoutParams(wbh);
		bigHold.addView(webView);

		
	}
	
	private static String jsStringContent(String s){
		StringBuilder sb = new StringBuilder(s.length());
		for (int k = 0; k < s.length(); ++k){
			char ch = s.charAt(k);
			if (ch == '\\' || ch == '\'' || ch == '"' || ch == '<' || ch == '>' || ch == '&' || ch < 0x20 || ch == 0x2028 || ch == 0x2029){
				// A char is never above 0xFFFF, so %04x always gives exactly four lowercase hex
				// digits.
				sb.append(String.format("\\u%04x", (int) ch));
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}
	
}
