/*
 * Replaces a view with an empty holder and requests the gallery list through HSAPICall. When the
 * response arrives, handleAPIResponse fills the holder with one WebView that lists each gallery's
 * first image and description. The two methods share only static fields (scrollHolds, screenWidth,
 * screenHeight), so a response always lands in the holder from the latest build. Page script loads
 * the thumbnails, and the page can call HSGallerySelected under the name injectedObject.
 */
package au.com.calmerio.cafpg.plugins;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

import au.com.calmerio.cafpg.Constants;
import au.com.calmerio.cafpg.HSMenuActivity;
import au.com.calmerio.cafpg.download.HSAPICall;
import au.com.calmerio.cafpg.download.HSAPIHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class HSGalleries implements HSAPIHandler{
	/**
	 * Last list received; each response replaces it.
	 */
	public static ArrayList<HSGallery> galleries;
	public static int screenWidth,screenHeight;
	public static LinearLayout scrollHolds,layoutToPass;
	
	public static void buildGalleries(ViewGroup viewToReplace, Context c){
		if(viewToReplace!=null){
			viewToReplace.removeAllViewsInLayout();
			HSMenuActivity.getSingleton().clearBitmaps();
			System.gc();

			screenWidth = viewToReplace.getMeasuredWidth();
			screenHeight = viewToReplace.getMeasuredHeight();
			ViewGroup parent = (ViewGroup)viewToReplace.getParent();
			int index = parent.indexOfChild(viewToReplace);
			parent.removeViewAt(index);

			LinearLayout.LayoutParams wbh = new LinearLayout.LayoutParams(screenWidth, screenHeight);

			scrollHolds = new LinearLayout(c);
			scrollHolds.setId(viewToReplace.getId());
			scrollHolds.setLayoutParams(wbh);
			layoutToPass = scrollHolds;
			//PARAMS
			HashMap<String,String> getPeopleHashMap = new HashMap<String,String>();
				getPeopleHashMap.put("apiKey",Constants.apiKey);
			// The empty holder is attached right after the request is started, and
			// handleAPIResponse adds the WebView to it once the result comes back.
			new HSAPICall().execute("getGalleries", new HSGalleries(),getPeopleHashMap);

			parent.addView(scrollHolds, index);
		}
	}
	
	@Override
	public void handleAPIResponse(Object result){
		// The result must be an ArrayList of HSGallery. Null entries are skipped, but the div ids
		// still use list positions, so ids can have gaps (entries 0 and 2 alone give ids 0 and 2).
		galleries = (ArrayList<HSGallery>)result;

		LinearLayout.LayoutParams wbh = new LinearLayout.LayoutParams(screenWidth,screenHeight);

		String data = "<html><head><meta name='viewport' content='user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1, width=device-width, target-densitydpi=medium-dpi' /><script type='text/javascript' src='jquery.js'></script><script type='text/javascript' src='spin.js'></script><script type='text/javascript' src='index.js'></script><link rel='stylesheet' href='index.css' /></head><body><div class='container'>";
		for(int i=0;i<galleries.size();i++){
			if(galleries.get(i)!=null){
				// Item "1" is the thumbnail source and sits in a single-quoted JS string inside an
				// inline script, so it goes through jsString. The description sits in markup, so
				// it goes through htmlEncode. A missing item becomes the text "null" through
				// String.valueOf.
				data = data+"<div class='image_text_hold'><div class='gallery_thumbnail_display' id='"+i+"'></div>" +
					"<script type='text/javascript'>" +
						"$(function () {" +
							"loadingImageThumbnail('"+jsString(String.valueOf(galleries.get(i).getGalleryItems().get("1")))+"', '"+i+"');" +
						"});" +
					"</script>" +
					"<div class='gallery_title'>"+TextUtils.htmlEncode(String.valueOf(galleries.get(i).getDescription()))+"</div>" +
				"</div>";
			}
		}
		data = data+"</div></body></html>";
		WebView webView = new WebView(HSMenuActivity.getSingleton().getApplicationContext());
		webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDomStorageEnabled(true);
			webView.addJavascriptInterface(new HSGallerySelected(), "injectedObject");
			webView.setWebChromeClient(new WebChromeClient());
			webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html","UTF-8","");
			webView.setLayoutParams(wbh);

		scrollHolds.addView(webView);
	}

	private static String jsString(String s){
		StringBuilder b = new StringBuilder();
		for(char ch : s.toCharArray()){
			if(ch<0x20||ch=='<'||ch=='>'||ch=='&'||ch=='\''||ch=='"'||ch=='\\'||ch=='\u2028'||ch=='\u2029'){
				b.append(String.format("\\u%04x",(int)ch));
			}else{
				b.append(ch);
			}
		}
		return b.toString();
	}
}
