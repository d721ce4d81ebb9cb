/*
 * Builds the services list screen: it swaps a layout for a new full-size container, requests the
 * services through HSAPICall, and fills the container once the reply arrives. Each service becomes
 * its own small WebView row showing an icon, a title and a shortened detail, wrapped in a
 * clickable holder that opens HSServiceSelected at that service's list position. Sizes, context
 * and containers are kept in static fields, because the response is handled by a separate instance
 * that holds no state of its own.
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

public class HSServices implements HSAPIHandler{
	
	/**
	 * scrollHolds takes the old layout's slot and is what HSServiceSelected later replaces; wvs
	 * stacks the rows vertically inside the scroll view.
	 */
	public static LinearLayout scrollHolds, wvs;
	public static Context c;
	public static int screenWidth, screenHeight;
	public static LinearLayout.LayoutParams wbh, widthWrap, wrapHeight, wrap;
	public static ArrayList<HSService> services;
	
	public static void buildServices(ViewGroup layout, Context context) {
		// Stored statically because handleAPIResponse uses it to create the ScrollView.
		c = context;
		
		if(layout != null) {

			layout.removeAllViewsInLayout();
			HSMenuActivity.getSingleton().clearBitmaps();
			System.gc();
			screenWidth = layout.getMeasuredWidth(); 
			screenHeight = layout.getMeasuredHeight();
			
			ViewGroup parent = (ViewGroup) layout.getParent();
			int index = parent.indexOfChild(layout);  
			parent.removeViewAt(index); 
			
			// Width and height come from the old layout's measured size, which is only non-zero
			// once that layout has been measured.
			wbh = new LinearLayout.LayoutParams(screenWidth, screenHeight);
			widthWrap = new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			wrapHeight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, screenHeight);
			wrap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			scrollHolds = new LinearLayout(c);
			scrollHolds.setId(layout.getId());
			scrollHolds.setLayoutParams(wbh);
			
			wvs = new LinearLayout(c);
			wvs.setLayoutParams(wbh);	
			wvs.setOrientation(LinearLayout.VERTICAL);
			

			@SuppressWarnings("unchecked")
			HashMap<String, String> getServicesHashMap = new HashMap<String, String>();
			getServicesHashMap.put("apiKey", Constants.apiKey);
			// A new instance serves as the handler; it reads only the static fields set above.
			new HSAPICall().execute("getServices", new HSServices(), getServicesHashMap);

			// Inserted straight away, so the slot stays empty until the response fills it.
			parent.addView(scrollHolds, index);
			
		}
	}
	
	public void handleAPIResponse(Object response) {
		services = (ArrayList<HSService>) response;
		
		ScrollView scrollVert = new ScrollView(c);
		scrollVert.setLayoutParams(wbh);
		
		// Null entries are skipped but i still counts them, so each row's id stays equal to its
		// position in services, the index HSServiceSelected looks up.
		for(int i = 0; i < services.size(); i++) {
			if(services.get(i) != null) {
				String data = "<html><head><meta name='viewport' content='user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1, width=device-width, target-densitydpi=medium-dpi' /><script type='text/javascript' src='jquery.js'></script><script type='text/javascript' src='spin.js'></script><script type='text/javascript' src='index.js'></script><link rel='stylesheet' href='index.css' /><style>.thumb {border: 3px solid rgb(0, 0, 0);overflow:hidden;width: 90%;height: auto;margin-left:auto;margin-right:auto;margin-top:10px;margin-bottom:10px;display:block;}</style></head><body>";
				
				data += "<div id='"+i+"' style='width:100%; position:relative; float:left;'>"
					+"<div style='width:30%; position:relative; float:left;'>"
						+"<div style='background:transparent url(\""+cssUrl(services.get(i).getIcon())+"\") no-repeat left center; background-size:100%; min-height:120px;'></div>"
					+"</div>"
					+"<div style='width:60%; position:relative; float:left;'>"
					+"<h1 style='margin-top:10px;'>"+TextUtils.htmlEncode(String.valueOf(services.get(i).getDescription()))+"</h1>";
				
					// Details longer than 100 chars are cut to the first 100 and followed by
					// "...", so a 150-char detail shows 100 chars; shorter ones are shown whole.
					if(services.get(i).getDetail().length() > 100) {
						data += "<div style='margin-left:4px;' >"+TextUtils.htmlEncode(services.get(i).getDetail().substring(0, 100))+"...</div>";
					}
					else {
						data += "<div style='margin-left:4px;' >"+TextUtils.htmlEncode(services.get(i).getDetail())+"</div>";
					}
					
					data += "</div>"
					+"<div style='width:10%; position:relative; float:left; '><div style='font-size:26px; line-height:120px;'>></div></div>"
				+"</div><div style='height:1px; width:100%; position:relative; float:left; background-color:black;'></div>";
		
				data += "</body></html>";
				
				// Made final so the click listener can capture this row's position.
				final String thisId = String.valueOf(i);
				
				// A new params object for each row, sized to full width with its height wrapped to
				// the page.
				LinearLayout.LayoutParams wbw = new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				
				WebView webView = new WebView(HSMenuActivity.getSingleton().getApplicationContext());
				webView.getSettings().setJavaScriptEnabled(true);	
				webView.getSettings().setDomStorageEnabled(true);
				webView.setWebChromeClient(new WebChromeClient());
				
				webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", "");
				
				webView.setLayoutParams(wbw);
				
				// The click listener sits on this holder rather than on the WebView it wraps.
				TapAwareRelativeLayout wvh = new TapAwareRelativeLayout(HSMenuActivity.getSingleton().getApplicationContext());
				wvh.setLayoutParams(wbw);
				wvh.setClickable(true);
		
				wvh.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						HSServiceSelected.buildServiceSelected(String.valueOf(thisId));
					}
				});
				
				wvh.addView(webView);
				
				wvs.addView(wvh);
			}
		}
		
		// The rows are attached only after the loop, so the whole list appears at once.
		scrollVert.addView(wvs);
		scrollHolds.addView(scrollVert);
	}

	/**
	 * Keeps letters, digits and the listed URL characters, and writes any other char as a
	 * backslash, its hex code and a space; the space ends the escape, so "a b" becomes a\20 b and
	 * the following b is not read as hex. The result is then HTML-encoded for use inside the
	 * attribute.
	 */
	private static String cssUrl(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (Character.isLetterOrDigit(ch) || "-_./:?=&%~#+,@!".indexOf(ch) >= 0) {
				sb.append(ch);
			} else {
				sb.append('\\').append(Integer.toHexString(ch)).append(' ');
			}
		}
		return TextUtils.htmlEncode(sb.toString());
	}

}
