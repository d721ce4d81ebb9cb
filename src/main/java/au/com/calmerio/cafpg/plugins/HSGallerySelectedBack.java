/*
 * Rebuilds the same gallery-selection page as HSGallerySelected, but is called directly with a
 * container and a context instead of through the bridge. Its work runs on the caller's thread,
 * pushes nothing onto the activity stack and leaves DOM storage off in the WebView. As in
 * HSGallerySelected, it stores its new container in HSGallerySelected.displayPass, so a thumbnail
 * tap leads into HSGalleryDisplay in the same area.
 */
package au.com.calmerio.cafpg.plugins;

import android.content.Context;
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
import java.util.Map;

public class HSGallerySelectedBack implements HSAPIHandler {
	
	public static ArrayList<HSGallery> galleries;
	public static LinearLayout scrollHolds;
	public static String id;
	public static int screenWidth, screenHeight;
	
	private static String jsEscape(String value){
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch < 128 && (Character.isLetterOrDigit(ch) || "/:._-?=%#,;~+@& ".indexOf(ch) >= 0)) {
				sb.append(ch);
			} else {
				sb.append(String.format("\\u%04x", (int) ch));
			}
		}
		return sb.toString();
	}
	
	@JavascriptInterface
	public static void buildGallerySelected(ViewGroup layout, Context c, String k_id){
		// An empty argument reuses the last gallery index.
		if(!k_id.equals("")){
			id = k_id;
		}
		
		if(layout!=null){
			//remove all included views
			layout.removeAllViewsInLayout();
			
			//remove all bitmaps to free space and call gc to reclaim some space
			HSMenuActivity.getSingleton().clearBitmaps();
			System.gc();
			
			// Measured before detaching, so the replacement fills the old area exactly.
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
			HSGallerySelectedBack.scrollHolds = new LinearLayout(c);
			HSGallerySelectedBack.scrollHolds.setId(layout.getId());
			HSGallerySelectedBack.scrollHolds.setLayoutParams(wbh);
			
			//request the galleries
			HashMap<String, String> getPeopleHashMap = new HashMap<String, String>();
			getPeopleHashMap.put("apiKey", Constants.apiKey);
			
			// The handler reads the static id and size stored above.
			new HSAPICall().execute("getGalleries", new HSGallerySelectedBack(), getPeopleHashMap);
			
			//add view to be pass on next method call and view to get back to
			HSGallerySelected.displayPass = HSGallerySelectedBack.scrollHolds;
			
			//add back again scroll holds with previous scroll
			parent.addView(HSGallerySelectedBack.scrollHolds, index);
			
		}
		
	}

	@Override
	public void handleAPIResponse(Object response) {
		LinearLayout.LayoutParams wbh 		= new LinearLayout.LayoutParams(screenWidth, screenHeight);
		
		galleries = (ArrayList<HSGallery>) response;
		
		// Position in the returned list, parsed from text.
		HSGallery gallerySelected = galleries.get(Integer.valueOf(id));
		
		String data = "<html>" +
				"<head>" +
				"<meta name='viewport' content='user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1, width=device-width, target-densitydpi=medium-dpi' />" +
				"<script type='text/javascript' src='jquery.js'></script>" +
				"<script type='text/javascript' src='spin.js'></script>" +
				"<script type='text/javascript' src='index.js'></script>" +
				"<link rel='stylesheet' href='index.css' />" +
				"</head>" +
				"<h1>"+TextUtils.htmlEncode(String.valueOf(gallerySelected.getDescription()))+"</h1>" +
				"<div class='container'>";
				
				for (Map.Entry<String, String> galleryItem : gallerySelected.getGalleryItems().entrySet()) {
			        
					// Items without an image address are skipped.
					if(galleryItem.getValue()!=null){
						data += "<div class='image_holder'>" +
							"<div class='gallery_thumbnail_display' id='"+TextUtils.htmlEncode(String.valueOf(galleryItem.getKey()))+"'></div>" +
									"<script type='text/javascript'>" +
									"$(function () {loadingImageThumbnailNext('"+jsEscape(galleryItem.getValue())+"', '"+jsEscape(galleryItem.getKey())+"');});" +
									"</script>" +
							"<div class='gallery_title'>Tap to view</div>" +
										"</div>";
					}
				    
				}
				
				data += "</div>" +
				"</body>" +
				"</html>";
		
		WebView webView 	= new WebView(HSMenuActivity.getSingleton().getApplicationContext());
		
		webView.getSettings().setJavaScriptEnabled(true);
		
		webView.setWebChromeClient(new WebChromeClient());
		webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", "");
		// Thumbnail taps reach HSGalleryDisplay through the displayGallery bridge name.
		webView.addJavascriptInterface(new HSGalleryDisplay(), "displayGallery");
		
		webView.setLayoutParams(wbh);
		
		//add final view to scroll holds
		HSGallerySelectedBack.scrollHolds.addView(webView);
		
	}

}
