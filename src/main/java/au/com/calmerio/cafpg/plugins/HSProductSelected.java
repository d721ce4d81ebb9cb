/*
 * Shows one product full screen, in a single web view that takes the place of the given layout.
 * buildProductSelected takes the product stored in HSProductGallerySelected.productSelected and
 * detaches the layout. It then builds an HTML page from the bundled scripts and stylesheet,
 * holding the product's title, detail and icon URL; the URL is handed to the page script as a
 * JavaScript variable. escapeJsString makes the URL fit inside that single-quoted literal.
 * Everything is rebuilt on every call and kept in static fields.
 */
package au.com.calmerio.cafpg.plugins;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import au.com.calmerio.cafpg.Constants;
import au.com.calmerio.cafpg.HSMenuActivity;

public class HSProductSelected {
	
	/**
	 * The same product object as HSProductGallerySelected.productSelected, taken when the screen
	 * is built.
	 */
	public static HSProduct product;
	public static LinearLayout biggestHold;
	public static String catSelected;
	public static ViewGroup parent;
	public static LinearLayout.LayoutParams wbh;
	public static LinearLayout.LayoutParams wvlp;
	public static LinearLayout.LayoutParams textParams;
	public static LinearLayout.LayoutParams iconParams;
	public static LinearLayout.LayoutParams wbwrap;
	public static LinearLayout.LayoutParams wvlpft;
	public static int screenWidth;
	public static int screenHeight;
	public static Context c;
	
	/**
	 * A null layout does nothing. Otherwise the layout needs a ViewGroup parent, and a product
	 * must already have been chosen on the category screen.
	 */
	public static void buildProductSelected(ViewGroup layout, Context context){
		
		if (layout != null){
			
			c = context;
			
			product = HSProductGallerySelected.productSelected;
			
			// Remove all views from containing view
			layout.removeAllViewsInLayout();
			
			// Force garbage collection
			HSMenuActivity.getSingleton().clearBitmaps();
		    System.gc();
		    
		    // Get the layout's parent
		    parent = (ViewGroup) layout.getParent();
		    		    		    
		    // Get where the layout was
		    int index = parent.indexOfChild(layout);
		    
		    // Remove current layout
		    parent.removeViewAt(index);
		    
		    // Get the dimensions of the device based on the container
	 		screenWidth = layout.getMeasuredWidth();
			// These are the last measured sizes of the removed layout, and they become the web
			// view's fixed size through wbh.
			screenHeight = layout.getMeasuredHeight();
					
			// Biggest holder parameter
			wbh = new LinearLayout.LayoutParams(screenWidth, screenHeight);
			
			// Width based on parent and height based on content
			wbwrap = new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);			
			
			// Parameter for web views
			wvlp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			
			textParams = new LinearLayout.LayoutParams(screenWidth-Constants.convertToPx(140), Constants.convertToPx(120));
			new LinearLayout.LayoutParams(screenWidth-Constants.convertToPx(10), screenWidth-Constants.convertToPx(10));
			
			wvlpft = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);			
			
			biggestHold = new LinearLayout(c);
			biggestHold.setLayoutParams(wbh);
			biggestHold.setOrientation(LinearLayout.VERTICAL);
			// The product screen takes over the replaced layout's id, as the list screens do.
			biggestHold.setId(layout.getId());
			
			// The title is HTML-encoded, and String.valueOf turns a null title into the text
			// "null". The icon URL passes through escapeJsString into var url. The detail is
			// inserted as it is, so markup inside it renders.
			String data =	"<html><head>" +
							"<meta name='viewport' content='user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1, width=device-width, target-densitydpi=medium-dpi' />" +
							"<script type='text/javascript' src='jquery.js'>" +
							"</script><script type='text/javascript' src='spin.js'>" +
							"</script><script type='text/javascript' src='index.js'>" +
							"</script><script type='text/javascript'>var url = '"+escapeJsString(product.getIcon())+"';</script>" +
							"<link rel='stylesheet' href='index.css' />" +
							"<style>.thumb {border: 3px solid rgb(0, 0, 0);overflow:hidden;width: 90%;height: auto;margin-left:auto;margin-right:auto;margin-top:10px;margin-bottom:10px;display:block;}</style>" +
							"</head>" +
							"<body onload='javascript:loadingImage();'>" +
							"<h1>"+TextUtils.htmlEncode(String.valueOf(product.getTitle()))+"</h1>" +
							"<div class='loading' id='img_container'>" +
							"</div>" +
							"<div class='detail'>"+product.getDetail()+"</div>" +
							"<div class='clear'></div>" +
							"</body></html>";
			
			WebView webView = new WebView(c);
			webView.setOnTouchListener(null);
			// The long-press handler returns true, so a long press on the product page is
			// consumed.
			webView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// Don't do anything if long click on web view occurs
					return true;
				}
			});
			webView.setClickable(false);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDomStorageEnabled(true);
			webView.setWebChromeClient(new WebChromeClient());
			// Once the page has finished, the page's loadingImage function is run through a
			// javascript: URL.
			webView.setWebViewClient(new WebViewClient(){
			    @Override
			    public void onPageFinished(WebView view, String url){
			    	// Start loading the image once the page has loaded
			    	view.loadUrl("javascript:loadingImage()");
			    }       
			});

			
			// The asset base URL makes jquery.js, spin.js, index.js and index.css resolve to files
			// bundled with the app.
			webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", "");
					
			webView.setLayoutParams(wbh);
			
			biggestHold.addView(webView);
			
			// Add the product view back to the parent
			parent.addView(biggestHold, index);
			
		}
	
	}
	
	private static String escapeJsString(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			// Escaping the angle brackets keeps a "</script>" inside the value from closing the
			// script element. U+2028 and U+2029 count as line terminators inside older JavaScript
			// string literals.
			if (ch == '\\' || ch == '\'' || ch == '"' || ch == '<' || ch == '>' || ch == '&'
					|| ch < 0x20 || ch == '\u2028' || ch == '\u2029') {
				sb.append(String.format("\\u%04x", (int) ch));
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}
	
}
