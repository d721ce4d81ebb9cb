/*
 * Shows one gallery as a full-size image slider inside a WebView, opened from the
 * gallery-selection page through the JavaScript bridge. buildGallery swaps the container stored in
 * HSGallerySelected.displayPass for a fresh LinearLayout of the same id and size, then requests
 * all galleries. handleAPIResponse picks the gallery at index id, writes its images into slider
 * HTML and adds the WebView to that container. The static fields carry id, item_id, the measured
 * size and the container from the first step to the callback, so buildGallery must run before the
 * response arrives.
 */
package au.com.calmerio.cafpg.plugins;

import android.content.Context;
import android.graphics.Color;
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
import java.util.Map;

public class HSGalleryDisplay implements Cloneable, HSAPIHandler {
	
	/**
	 * Static, so the separate handler instance created for the API call sees what buildGallery
	 * stored.
	 */
	public static ArrayList<HSGallery> galleries;
	public static LinearLayout scrollHolds;
	public static String id;
	public static String item_id;
	public static int screenWidth, screenHeight;
	
	/**
	 * Keeps ASCII letters, digits and common URL punctuation and turns every other character into
	 * a CSS hex escape closed by a space, so an image address cannot end the quoted url() or the
	 * style attribute; an apostrophe becomes "\27 " and a space "\20 ". A null value becomes the
	 * text "null".
	 */
	private static String cssEscape(String value){
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch < 128 && (Character.isLetterOrDigit(ch) || "/:._-?=%#,;~+@".indexOf(ch) >= 0)) {
				sb.append(ch);
			} else {
				sb.append('\\').append(Integer.toHexString(ch)).append(' ');
			}
		}
		return sb.toString();
	}
	
	@JavascriptInterface
	public void buildGallery(String i_id){
		item_id = i_id;
		// Bridge calls from page script arrive off the UI thread, and views may only be changed on
		// the UI thread.
		HSMenuActivity.getSingleton().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Context c = HSMenuActivity.getSingleton().getApplicationContext();
				ViewGroup layout = HSGallerySelected.displayPass;
				id = HSGallerySelected.id;
				
				// With no passed container nothing is rebuilt and no request is sent.
				if(layout!=null){
					//remove all included views
					layout.removeAllViewsInLayout();
					
					//remove all bitmaps to free space and call gc to reclaim some space
					HSMenuActivity.getSingleton().clearBitmaps();
					
					System.gc();
					
					// Read before the old view is detached; this size is used for the new
					// container now and for the WebView in the callback.
					screenWidth = layout.getMeasuredWidth();
					screenHeight = layout.getMeasuredHeight();
					
					//get parent to remove view and place again as new layout
					ViewGroup parent = (ViewGroup) layout.getParent();

					if(parent==null){
						return;
					}
					
					//remove this view from parent by rewriting the parent
					int index = parent.indexOfChild(layout);
					parent.removeViewAt(index);
					
					//get the right size
					LinearLayout.LayoutParams wbh 		= new LinearLayout.LayoutParams(screenWidth, screenHeight);
					
					//build scroll holds
					HSGalleryDisplay.scrollHolds = new LinearLayout(c);
					// Reusing the old id and the same child index means lookups of the content
					// area by id find the new container.
					HSGalleryDisplay.scrollHolds.setId(layout.getId());
					HSGalleryDisplay.scrollHolds.setLayoutParams(wbh);
					
					//request the galleries
					HashMap<String, String> getPeopleHashMap = new HashMap<String, String>();
					getPeopleHashMap.put("apiKey", Constants.apiKey);
					
					new HSAPICall().execute("getGalleries", new HSGalleryDisplay(), getPeopleHashMap);
					
					//add back again scroll holds with previous scroll
					parent.addView(HSGalleryDisplay.scrollHolds, index);
					
					HSMenuActivity.activityStack.push("buildGalleryDisplay");
					
				}
			}
		});
	}

	@Override
	public void handleAPIResponse(Object response) {
		LinearLayout.LayoutParams wbh 		= new LinearLayout.LayoutParams(screenWidth, screenHeight);
		
		galleries = (ArrayList<HSGallery>) response;
		// id is a text position in the returned list, so "2" selects the third gallery; a
		// non-numeric id throws NumberFormatException.
		HSGallery gallerySelected = galleries.get(Integer.valueOf(id));
		
		String data = "<html>" +
				"<head>" +
				"<meta name='viewport' content='user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1, width=device-width, target-densitydpi=medium-dpi' />" +
				"<script type='text/javascript' src='jquery.js'></script>" +
				"<script type='text/javascript' src='spin.js'></script>" +
				"<script type='text/javascript' src='index.js'></script>" +
				"<script type='text/javascript' src='unslider.js'></script>" +
				"<script type='text/javascript' src='unslider-add.js'></script>" +
				"<link rel='stylesheet' href='index.css' />" +
				"<link rel='stylesheet' href='unslider.css' />" +
				"</head>" +
				"<body style='background: rgb(233,233,233) url(loading.gif) no-repeat center center;'>";
				
				int go_to = 0;
				
				// Arrows are only drawn when there is more than one image to move to.
				if(gallerySelected.getGalleryItems().size()>1){
					data += "<a style='float:left;" +
										"background: transparent url(arrow_left_galleries.png) no-repeat center center;'" +
										" href=\"javascript:unsliderClick('prev_arrow');\" id='prev_arrow' class=\"unslider-arrow prev\"></a>" +
				"<a style='float:right !important; " +
								"right:0px;" +
								"background: transparent url(arrow_right_galleries.png) no-repeat center center;'" +
								" href=\"javascript:unsliderClick('next_arrow');\" id='next_arrow' class=\"unslider-arrow next\"></a>";
				}
				
				data+="<div class='banner'><ul>";
				
				int count = 0;
				
				// go_to ends as the zero-based position, in map iteration order, of the item whose
				// numeric key equals item_id; with keys "5", "9", "12" and item_id "9" it is 1,
				// and it stays 0 when nothing matches.
				for (Map.Entry<String, String> galleryItem : gallerySelected.getGalleryItems().entrySet()) {
			        
					if(Integer.parseInt(galleryItem.getKey())==Integer.parseInt(item_id)){
						go_to = count;
					}
					
					data += "<li style=\"background-image:url('" + cssEscape(galleryItem.getValue()) + "');\">" +
								"</li>";
				    count++;
				}
				
				// The starting slide index is handed to buildUnsliderCSS once the document is
				// ready.
				data +="</ul></div>" +
				"<script>" +
					"$(function() {" +
						"buildUnsliderCSS('"+go_to+"');" +
					"});" +
				"</script>";
				data += "</body>" +
				"</html>";
		
		WebView webView 	= new WebView(HSMenuActivity.getSingleton().getApplicationContext());
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		
		webView.setWebChromeClient(new WebChromeClient());
		// The asset base URL makes the relative script, stylesheet and image names load from the
		// app's bundled assets.
		webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", "");
		
		webView.setLayoutParams(wbh);
		webView.setVerticalScrollBarEnabled(false);
		webView.setBackgroundColor(Color.WHITE);
		
		//add final view to scroll holds
		HSGalleryDisplay.scrollHolds.addView(webView);
		
	}

}
