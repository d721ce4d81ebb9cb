/*
 * Replaces a given layout with a scrollable list of specialists fetched from the API, each drawn
 * as an HTML card in its own WebView. buildOurPeople takes the context first and the layout
 * second. It measures the layout, puts a same-id holder in its slot and starts a "getOurPeople"
 * HSAPICall with a fresh instance as handler. handleAPIResponse builds a card for every listed
 * specialist except the "First Available" placeholder. It fills the static column wvs and adds it
 * inside a ScrollView to scrollHolds. Tapping a card opens HSSpecialistSelected with the card's
 * list position.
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

import au.com.calmerio.cafpg.Constants;
import au.com.calmerio.cafpg.HSMenuActivity;
import au.com.calmerio.cafpg.TapAwareRelativeLayout;
import au.com.calmerio.cafpg.download.HSAPICall;
import au.com.calmerio.cafpg.download.HSAPIHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class HSOurPeople implements HSAPIHandler {
	
	public static int screenWidth;
	public static int screenHeight;
	
	/**
	 * Full-size params stored statically so the response handler can size its ScrollView the same
	 * way as the holder.
	 */
	public static LinearLayout.LayoutParams wbh;
	
	public static LinearLayout wvs;
	
	public static ArrayList<HSSpecialist> specialists;
	
	public static LinearLayout scrollHolds;
	
	public static void buildOurPeople(Context c, ViewGroup layout){
		
		// A null layout leaves the screen unchanged and sends no request.
		if (layout != null) {
			
			layout.removeAllViewsInLayout();
			HSMenuActivity.getSingleton().clearBitmaps();
			System.gc();
			
			screenWidth = layout.getMeasuredWidth();
			screenHeight = layout.getMeasuredHeight();
			// The layout's index in its parent is kept so that the new holder is inserted in the
			// same slot at the end of this method.
			ViewGroup parent = (ViewGroup) layout.getParent();
			int index = parent.indexOfChild(layout);
			
			parent.removeViewAt(index);
			
			wbh = new LinearLayout.LayoutParams(screenWidth, screenHeight);
			final LinearLayout.LayoutParams wbw = new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			final LinearLayout.LayoutParams wbhSpace = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, screenHeight);
			final LinearLayout.LayoutParams wsws = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			// The new holder takes the place (and id) of the old layout
			scrollHolds = new LinearLayout(c);
			scrollHolds.setId(layout.getId());
			scrollHolds.setLayoutParams(wbh);
			
			wvs = new LinearLayout(c);
			wvs.setLayoutParams(wbh);
			wvs.setOrientation(LinearLayout.VERTICAL);
			
			// Only the API key is sent with the request.
			HashMap<String, String> getPeopleHashMap = new HashMap<String, String>();
			getPeopleHashMap.put("apiKey", Constants.apiKey);
			
			new HSAPICall().execute("getOurPeople", new HSOurPeople(), getPeopleHashMap);
			
			parent.addView(scrollHolds, index);
			
		}
		
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void handleAPIResponse(Object response){
		
		final ScrollView scrollVert = new ScrollView(HSMenuActivity.getSingleton().getApplicationContext());
		scrollVert.setLayoutParams(wbh);
		
		final LinearLayout.LayoutParams wbw = new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		final LinearLayout.LayoutParams wbhSpace = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, screenHeight);
		final LinearLayout.LayoutParams wsws = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// The response is cast to a list of HSSpecialist; null entries are skipped below.
		specialists = (ArrayList<HSSpecialist>)response;
	 
		// Unlike the news list, there is no cap: every specialist gets a card.
		for (int i = 0; i < specialists.size(); ++i) {
			
			if (specialists.get(i) != null){
				
				// The "First Available" placeholder is not listed as a person
				if(!specialists.get(i).getName().equals("First Available")){
		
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
					
					data += "<div id='" + i + "' style='width:100%; position:relative; float:left;'>";
					data += "<div style='width:30%; position:relative; float:left;'>";
					// String.valueOf turns a null icon into the text "null"; the encoding keeps
					// quotes in the URL from breaking the style attribute.
					data += "<div style='background:transparent url(\"" + TextUtils.htmlEncode(String.valueOf(specialists.get(i).getIcon())) + "\") no-repeat left center; background-size:100%; min-height:130px;'></div>";
					data += "</div>";
					data += "<div style='width:60%; position:relative; float:left;'>";
					data += "<h1 style='margin-top:10px;'>" + TextUtils.htmlEncode(String.valueOf(specialists.get(i).getName())) + "</h1>";
					data += "<div style='margin-left:4px;'>" + TextUtils.htmlEncode(String.valueOf(specialists.get(i).getSpecialty())) + "</div>";
					
					// Long bios are cut to 80 characters
					if (specialists.get(i).getBio().length() > 80) {
						data += "<div style='margin-left:4px;' >" + TextUtils.htmlEncode(specialists.get(i).getBio().substring(0, 80))+ "...</div>";
					} else {
						data += "<div style='margin-left:4px;' >" + TextUtils.htmlEncode(specialists.get(i).getBio())+ "</div>";
					}
					
					data += "</div>";
					data += "<div style='width:10%; position:relative; float:left; '>";
					data += "<div style='font-size:26px; line-height:130px;'>></div>";
					data += "</div>";
					data += "</div>";
					data += "<div style='height:1px; width:100%; position:relative; float:left; background-color:black;'></div>";
					
					data += "</body></html>";
					
					
					// The id is the position in the full specialists list, counting skipped
					// placeholders and nulls. If position 0 is "First Available", the first card
					// carries "1".
					final String thisId = String.valueOf(i);
					final LinearLayout.LayoutParams wbw2 = new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
					WebView webView = new WebView(HSMenuActivity.getSingleton().getApplicationContext());
					webView.getSettings().setJavaScriptEnabled(true);
					webView.getSettings().setDomStorageEnabled(true);
					webView.setWebChromeClient(new WebChromeClient());
					// The asset base URL makes the relative script and stylesheet paths load from
					// the app's assets.
					webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", "");

					webView.setLayoutParams(wbw2);
					
					final TapAwareRelativeLayout wvh = new TapAwareRelativeLayout(HSMenuActivity.getSingleton().getApplicationContext());
					wvh.setLayoutParams(wbw2);
					// The wrapper takes the tap and opens the specialist at this list position.
					wvh.setClickable(true);
					wvh.setOnClickListener(new View.OnClickListener(){
					    public void onClick(View v) {HSSpecialistSelected.buildSpecialistSelected(String.valueOf(thisId));}
					});
					wvh.addView(webView);
					wvs.addView(wvh);

				}
			
			}
			
		}
		
		scrollVert.addView(wvs);
		// The scroll view is attached only after all cards are built, so the list appears all at
		// once.
		scrollHolds.addView(scrollVert);
		
	}
	
	
	
}
