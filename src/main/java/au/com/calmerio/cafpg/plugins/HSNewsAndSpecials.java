/*
 * Replaces a given layout with a scrollable column of news feed entries, each drawn as a small
 * HTML card in its own WebView. buildNewsAndSpecials measures the old layout and puts a new holder
 * in its slot with the same id. It then starts a "getNewsFeed" HSAPICall with a fresh instance as
 * handler. handleAPIResponse, called with the resulting list, fills the static column wvs and
 * hangs it inside a ScrollView on scrollHolds. The two calls share their state only through the
 * static fields, so the build step must have set them before a response is handled. Tapping a card
 * opens HSNewsItemSelected with the card's list position.
 */
package au.com.calmerio.cafpg.plugins;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import au.com.calmerio.cafpg.Constants;
import au.com.calmerio.cafpg.HSMenuActivity;
import au.com.calmerio.cafpg.TapAwareRelativeLayout;
import au.com.calmerio.cafpg.download.HSAPICall;
import au.com.calmerio.cafpg.download.HSAPIHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class HSNewsAndSpecials implements HSAPIHandler {
	
	/**
	 * Measured size of the layout being replaced; every holder and card in both methods is sized
	 * from these.
	 */
	public static int screenWidth;
	public static int screenHeight;
	
	public static int nextItem = 3;
	public static int previousItem = -1;
	
	/**
	 * Vertical column that receives one card per item; it is created by the build step and filled
	 * by the response handler.
	 */
	public static LinearLayout wvs;
	
	public static ArrayList<HSNewsItem> newsItems;
	
	/**
	 * Holder that sits in the parent where the old layout was; the scroll view is added to it once
	 * the feed arrives.
	 */
	public static LinearLayout scrollHolds;
	
	public static void buildNewsAndSpecials(ViewGroup layout, Context c){
		
		// With no layout nothing is replaced and no request is sent.
		if (layout != null) {
			
			layout.removeAllViewsInLayout();
			HSMenuActivity.getSingleton().clearBitmaps();
			System.gc();
			
			screenWidth = layout.getMeasuredWidth();
			screenHeight = layout.getMeasuredHeight();
			// The layout must have a ViewGroup parent; its index is kept so the holder can be put
			// back in the same slot at the end of this method.
			ViewGroup parent = (ViewGroup) layout.getParent();
			int index = parent.indexOfChild(layout);
			
			parent.removeViewAt(index);
			
			// Full-size params shared by the holder and the column, so the list fills the area the
			// old layout took.
			final LinearLayout.LayoutParams wbh = new LinearLayout.LayoutParams(screenWidth, screenHeight);
			@SuppressWarnings("unused")
			final LinearLayout.LayoutParams wbw = new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			@SuppressWarnings("unused")
			final LinearLayout.LayoutParams wbhSpace = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, screenHeight);
			@SuppressWarnings("unused")
			final LinearLayout.LayoutParams wsws = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			// The new holder takes the place (and id) of the old layout
			scrollHolds = new LinearLayout(c);
			scrollHolds.setId(layout.getId());
			scrollHolds.setLayoutParams(wbh);
			
			wvs = new LinearLayout(c);
			wvs.setLayoutParams(wbh);
			wvs.setOrientation(LinearLayout.VERTICAL);
			
			// The only request parameter sent is the API key.
			HashMap<String, String> getNewsFeedHashMap = new HashMap<String, String>();
			getNewsFeedHashMap.put("apiKey", Constants.apiKey);
			
			// The handler keeps its state in statics, so a new instance is enough to receive the
			// response.
			new HSAPICall().execute("getNewsFeed", new HSNewsAndSpecials(), getNewsFeedHashMap);
			
			parent.addView(scrollHolds, index);
			
		}
		
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void handleAPIResponse(Object response){
		
		
		final LinearLayout.LayoutParams wbh = new LinearLayout.LayoutParams(screenWidth, screenHeight);
		@SuppressWarnings("unused")
		final LinearLayout.LayoutParams wbw = new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		@SuppressWarnings("unused")
		final LinearLayout.LayoutParams wbhSpace = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, screenHeight);
		@SuppressWarnings("unused")
		final LinearLayout.LayoutParams wsws = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		final ScrollView scrollVert = new ScrollView(HSMenuActivity.getSingleton().getApplicationContext());
		scrollVert.setLayoutParams(wbh);
		
		// The response is cast to a list of HSNewsItem; null entries are tolerated and skipped
		// below.
		newsItems = (ArrayList<HSNewsItem>)response;
		// Show at most 15 news items
		int amountToMake = newsItems.size() < 15 ? newsItems.size() : 15;
		// For example, a feed of 20 items gives cards for positions 0 to 14, while a feed of 4
		// gives 4 cards.
		for (int i = 0; i < amountToMake; ++i){
			
			if (newsItems.get(i) != null){
		
				@SuppressWarnings("unused")
				TextView txtHTML = new TextView(HSMenuActivity.getSingleton().getApplicationContext());
				// getCreated holds seconds as text; multiplying by 1000L in long arithmetic gives
				// milliseconds, so "1500000000" becomes 1500000000000. A non-numeric value makes
				// Integer.valueOf throw.
				Date timeCreated = new Date(Integer.valueOf(newsItems.get(i).getCreated()).intValue() * 1000L);
				// The script and stylesheet paths are relative and resolve against the asset base
				// URL passed to loadDataWithBaseURL.
				String data = "<html><head>";
				data += "<meta name='viewport' content='user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1, width=device-width, target-densitydpi=medium-dpi' />";
				data += "<script type='text/javascript' src='jquery.js'></script>";
				data += "<script type='text/javascript' src='spin.js'></script>";
				data += "<script type='text/javascript' src='index.js'></script>";
				data += "<link rel='stylesheet' href='index.css' />";
				data += "<style>";
				data += ".thumb {border: 3px solid rgb(0, 0, 0);overflow:hidden;width: 90%;height: auto;margin-left:auto;margin-right:auto;margin-top:10px;margin-bottom:10px;display:block;}";
				data += "</style>";
				data += "</head><body>";
				// The id is the position in newsItems, not a feed id; null entries that are
				// skipped leave gaps, but the positions still match the list that
				// HSNewsItemSelected fetches again.
				final String thisId = String.valueOf(i);
				data += "<div id='" + i + "' style='width:100%; position:relative; float:left;'>";
				data += "<div style='width:30%; position:relative; float:left;'>";
				// Icon and title are HTML-encoded, so quotes or angle brackets in them stay as
				// text and do not alter the markup.
				data += "<div style='background:transparent url(\"" + TextUtils.htmlEncode(String.valueOf(newsItems.get(i).getIcon())) + "\") no-repeat left center; background-size:100%; min-height:150px;'></div>";
				data += "</div>";
				data += "<div style='width:60%; position:relative; float:left;'>";
				data += "<h1>" + TextUtils.htmlEncode(String.valueOf(newsItems.get(i).getTitle())) + "</h1>";
				data += "<div class='post_time'>Updated: " + timeCreated.toString() + "</div>";
				data += "</div>";
				data += "<div style='width:10%; position:relative; float:left; '>";
				data += "<div style='font-size:26px; line-height:150px;'>></div>";
				data += "</div>";
				data += "</div>";
				data += "<div style='height:1px; width:100%; position:relative; float:left; background-color:black;'></div>";
				data += "</body></html>";
				
				final LinearLayout.LayoutParams wbw2 = new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				WebView webView = new WebView(HSMenuActivity.getSingleton().getApplicationContext());
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setDomStorageEnabled(true);
				webView.setWebChromeClient(new WebChromeClient());
				// The same action is set on the WebView and on its wrapper, both opening the item
				// at this position.
				webView.setOnClickListener(new View.OnClickListener(){public void onClick(View v){HSNewsItemSelected.buildNewsItemSelected(String.valueOf(thisId));}});
				webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", "");

				webView.setLayoutParams(wbw2);
				
				// Clickable wrapper so taps on the item open the selected news view
				final TapAwareRelativeLayout wvh = new TapAwareRelativeLayout(HSMenuActivity.getSingleton().getApplicationContext());
				wvh.setLayoutParams(wbw2);
				wvh.setClickable(true);
				wvh.setOnClickListener(new View.OnClickListener(){
				    public void onClick(View v) {HSNewsItemSelected.buildNewsItemSelected(String.valueOf(thisId));}
				});
				wvh.addView(webView);
				// Cards are stacked in feed order.
				wvs.addView(wvh);
				
			}
			
		}
		
		scrollVert.addView(wvs);
		// The list becomes visible only here, once every card has been added.
		scrollHolds.addView(scrollVert);
		
	}
	
	
	
}
