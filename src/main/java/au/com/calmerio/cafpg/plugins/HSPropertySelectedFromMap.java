/*
 * Replaces the layout held in HSProperties.biggestHold with a scrolling detail screen for one
 * property, and is started from page JavaScript with a property id. buildPropertySelected runs on
 * the activity's UI thread: it swaps a new root into the old layout's place, builds layout params
 * sized from the old layout, and requests all properties through HSAPICall with a fresh instance
 * as the handler. handleAPIResponse picks the property matching propId and fills listingHold with
 * a photo carousel, title, address, map WebView and detail WebView. The two methods share only
 * static fields, so the response must follow a build that set the context, params, listingHold and
 * scrollView.
 */
package au.com.calmerio.cafpg.plugins;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import au.com.calmerio.cafpg.Callback;
import au.com.calmerio.cafpg.Constants;
import au.com.calmerio.cafpg.HSMenuActivity;
import au.com.calmerio.cafpg.R;
import au.com.calmerio.cafpg.TapAwareRelativeLayout;
import au.com.calmerio.cafpg.download.HSAPICall;
import au.com.calmerio.cafpg.download.HSAPIHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Instances serve only as the HSAPIHandler given to HSAPICall, and all state is static. A response
 * handled by any instance therefore fills whichever screen was built last.
 */
public class HSPropertySelectedFromMap implements Cloneable, HSAPIHandler{
	
	/**
	 * Holds the full list from the last getProperties response. property is the entry whose id
	 * matched propId, or null when none did.
	 */
	public static ArrayList<HSProperty> properties;
	public static HSProperty property;
	public static ScrollView scrollView;
	public static ViewGroup parent;
	public static LinearLayout listingHold, mapHold, bottomBarHold, biggestHold;
	public static TapAwareRelativeLayout scrollLeft, scrollRight;
	/**
	 * These are rebuilt on each buildPropertySelected from the replaced layout's measured size and
	 * reused by the views that handleAPIResponse creates.
	 */
	public static LinearLayout.LayoutParams wbh, wbwrap, wrapbwrap, tp, bp, mapParams, iconParams, wvlp, wvlpft;
	public static RelativeLayout.LayoutParams arrowLeftParams, arrowRightParams, arrowLeftImageParams, arrowRightImageParams;
	public static int screenWidth, screenHeight;
	public static Context c;
	/**
	 * Holds the id of the property to show. An empty id passed to buildPropertySelected keeps the
	 * previous value.
	 */
	public static String propId;
	/**
	 * Position in imagesArray of the photo now attached. It is reset to 0 on each build and
	 * wrapped at both ends by the arrow handlers.
	 */
	public static int currentImgIndex = 0;
	
	/**
	 * Holds one wrapper per photo, tagged "img", in the order of property.getPhotos(). Only the
	 * wrapper at currentImgIndex is attached to the carousel at a time.
	 */
	public static ArrayList<LinearLayout> imagesArray = new ArrayList<LinearLayout>();
	
	public HSPropertySelectedFromMap(){
		
	}
	
	/**
	 * It can be called from JavaScript off the UI thread, so it stores the id at once and posts
	 * all view work to the activity's UI thread.
	 */
	@JavascriptInterface
	public static void buildPropertySelected(String id){
		
		// With an empty id the previous propId stays, so the same property is looked up again.
		if(!id.equals("")){
			propId = id;
		}
		
		HSMenuActivity.getSingleton().runOnUiThread(new Runnable() {
			public void run() {
				c = HSMenuActivity.getSingleton().getApplicationContext();
				
				HSMenuActivity.activityStack.push("buildPropertySelected");
				
				// Photos from the previous build are dropped so that the carousel starts at the
				// first photo of the new property.
				imagesArray.clear();
				currentImgIndex = 0;
				
				ViewGroup thisLayout = HSProperties.biggestHold;
				// When HSProperties has no layout, nothing is built and no API call is made.
				if(thisLayout != null){
					
					thisLayout.removeAllViewsInLayout();
					HSMenuActivity.getSingleton().clearBitmaps();
					System.gc();
					
					// remove the old layout from its parent; this view is added in its place below
					parent = (ViewGroup)thisLayout.getParent();
					int index = parent.indexOfChild(thisLayout);
					parent.removeViewAt(index);
					
					// A view keeps its measured size after removal, so the new screen takes
					// exactly the old layout's footprint.
					screenWidth = thisLayout.getMeasuredWidth();
					screenHeight = thisLayout.getMeasuredHeight();
					
					wbh = new LinearLayout.LayoutParams(screenWidth, screenHeight);
					
					tp = new LinearLayout.LayoutParams(screenWidth, screenHeight);
					
					bp = new LinearLayout.LayoutParams(screenWidth, Constants.convertToPx(40));
					
					wbwrap = new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
					wrapbwrap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);;
					wvlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					wvlpft = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					
					// The photo area is 300 tall, and the arrow columns below use the same height
					// so they cover the whole photo.
					iconParams = new LinearLayout.LayoutParams(screenWidth, Constants.convertToPx(300));
					
					// The width is screenWidth less 20 with a left margin of 10, which leaves a 10
					// gap on each side. The top margin of 20 separates the map from the address.
					mapParams = new LinearLayout.LayoutParams(screenWidth - Constants.convertToPx(20), Constants.convertToPx(200));
					mapParams.setMargins(Constants.convertToPx(10), Constants.convertToPx(20), 0, 0);
					
					arrowLeftParams = new RelativeLayout.LayoutParams(Constants.convertToPx(50), Constants.convertToPx(300));
					arrowLeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					
					arrowRightParams = new RelativeLayout.LayoutParams(Constants.convertToPx(50), Constants.convertToPx(300));
					arrowRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					
					arrowLeftImageParams = new RelativeLayout.LayoutParams(Constants.convertToPx(20), Constants.convertToPx(30));
					// The top margin of 135 centres the 30-tall arrow in its 300-tall column: (300
					// - 30) / 2 = 135.
					arrowLeftImageParams.setMargins(0, Constants.convertToPx(135), 0, 0);
					arrowLeftImageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					
					arrowRightImageParams = new RelativeLayout.LayoutParams(Constants.convertToPx(20), Constants.convertToPx(30));
					arrowRightImageParams.setMargins(0, Constants.convertToPx(135), 0, 0);
					arrowRightImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					
					scrollView = new ScrollView(c);
					scrollView.setLayoutParams(tp);
					
					biggestHold = new LinearLayout(c);
					biggestHold.setLayoutParams(wbh);
					biggestHold.setOrientation(LinearLayout.VERTICAL);
					// The new root takes the replaced layout's id, so lookups by that id now reach
					// it.
					biggestHold.setId(thisLayout.getId());
					
					listingHold = new LinearLayout(c);
					listingHold.setLayoutParams(tp);
					listingHold.setOrientation(LinearLayout.VERTICAL);
					
					biggestHold.addView(scrollView);
					// It is inserted at the old index so it keeps the replaced layout's place
					// among its siblings.
					parent.addView(biggestHold, index);
					
					// get properties
					HashMap<String,String> hm = new HashMap<String,String>();
					hm.put("apiKey", Constants.apiKey);
					// Every property is fetched, and handleAPIResponse chooses the one whose id
					// matches propId.
					new HSAPICall().execute("getProperties", new HSPropertySelectedFromMap(), hm);
	    		}
			}
		});
	}

	/**
	 * Casts the response to a list of HSProperty and builds the listing from the matching entry.
	 * It relies on the context, params, listingHold and scrollView set by the last build.
	 */
	@Override
	public void handleAPIResponse(Object obj) {
		properties = (ArrayList)obj;
		property = null;
		// The loop has no break, so with duplicate ids the last match wins.
		for(HSProperty p : properties){
			if(p.getId().equals(propId)){
				property = p;
			}
		}
		// no property with that id: nothing to show
		if(property == null){
			return;
		}
		
		final RelativeLayout imagesHold = new RelativeLayout(c);
		imagesHold.setLayoutParams(wrapbwrap);
		
		// Each photo URL replaces the token replaceUrlString in the Constants.data template and is
		// shown in its own WebView inside a wrapper of iconParams size.
		for(String s : property.getPhotos()){
			
			// create icon and add to layout
			LinearLayout iconLayout = new LinearLayout(c);
			iconLayout.setLayoutParams(iconParams);
			iconLayout.setTag("img");
			
			WebView propertyIcon = new WebView(c);
			// Long presses are consumed and the view is disabled so the photo page ignores the
			// user. Taps reach the arrow overlays.
			propertyIcon.setOnTouchListener(null);
			propertyIcon.setOnLongClickListener(new View.OnLongClickListener() {
				@Override 
	            public boolean onLongClick(View v
	            ) { 
	                return true; 
	            } 
			});
			propertyIcon.setEnabled(false);
			propertyIcon.setClickable(false);
			propertyIcon.setWebViewClient(new Callback());
			WebSettings webSettings = propertyIcon.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDomStorageEnabled(true);
			propertyIcon.setWebChromeClient(new WebChromeClient());
			
			propertyIcon.loadDataWithBaseURL("file:///android_asset/", Constants.data.replace("replaceUrlString", s), "text/html", "UTF-8", "");
			propertyIcon.setLayoutParams(wvlp);
			propertyIcon.setVerticalScrollBarEnabled(false);
			iconLayout.addView(propertyIcon);
			
			imagesArray.add(iconLayout);
		}
		
		// a property may have no photos
		if(!imagesArray.isEmpty()){
			// Only the first photo is attached here, and the arrow handlers swap in the rest.
			imagesHold.addView(imagesArray.get(0));
		}
		
		scrollLeft = new TapAwareRelativeLayout(c);
		scrollLeft.setLayoutParams(arrowLeftParams);
		scrollLeft.setClickable(true);
		scrollLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Detaches the shown photo wrapper, found by its "img" tag, before another is
				// attached. The arrow layouts are not LinearLayouts and stay in place.
				for(int i=0; i<imagesHold.getChildCount(); i++){
					View view = imagesHold.getChildAt(i);
					if((view instanceof LinearLayout) && view.getTag().equals("img")){
						imagesHold.removeViewAt(i);
					}
				}
				// Steps back and wraps to the last photo; with 3 photos, index 0 becomes 2. With
				// no photos the index becomes -1, and the isEmpty check below skips the add.
				if(currentImgIndex > 0){
					currentImgIndex --;
				} else {
					currentImgIndex = imagesArray.size()-1;
				}
				if(!imagesArray.isEmpty()){
					imagesHold.addView(imagesArray.get(currentImgIndex));
				}
				// A newly added photo is drawn over the arrows, so both arrows are raised again.
				scrollLeft.bringToFront();
				scrollRight.bringToFront();
			}
		});
		
		Bitmap arrowLeft = BitmapFactory.decodeResource(HSMenuActivity.getSingleton().getResources(), R.drawable.arrow_left_prop);
		// Scaled to 20 by 30 to match arrowLeftImageParams; the right arrow below is scaled the
		// same way.
		arrowLeft = Bitmap.createScaledBitmap(arrowLeft, Constants.convertToPx(20), Constants.convertToPx(30), true);
		ImageView arrowLeftImage = new ImageView(c);
		arrowLeftImage.setLayoutParams(arrowLeftImageParams);
		arrowLeftImage.setImageBitmap(arrowLeft);
		scrollLeft.addView(arrowLeftImage);
		imagesHold.addView(scrollLeft);
		
		scrollRight = new TapAwareRelativeLayout(c);
		scrollRight.setLayoutParams(arrowRightParams);
		scrollRight.setClickable(true);
		scrollRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				for(int i=0; i<imagesHold.getChildCount(); i++){
					View view = imagesHold.getChildAt(i);
					if((view instanceof LinearLayout) && view.getTag().equals("img")){
						imagesHold.removeViewAt(i);
					}
				}
				// Steps forward and wraps to the first photo; with 3 photos, index 2 becomes 0.
				if(currentImgIndex < imagesArray.size()-1){
					currentImgIndex ++;
				} else {
					currentImgIndex = 0;
				}
				if(!imagesArray.isEmpty()){
					imagesHold.addView(imagesArray.get(currentImgIndex));
				}
				scrollLeft.bringToFront();
				scrollRight.bringToFront();
			}
		});
		
		Bitmap arrowRight = BitmapFactory.decodeResource(HSMenuActivity.getSingleton().getResources(), R.drawable.arrow_right_prop);
		arrowRight = Bitmap.createScaledBitmap(arrowRight, Constants.convertToPx(20), Constants.convertToPx(30), true);
		ImageView arrowRightImage = new ImageView(c);
		arrowRightImage.setLayoutParams(arrowRightImageParams);
		arrowRightImage.setImageBitmap(arrowRight);
		scrollRight.addView(arrowRightImage);
		imagesHold.addView(scrollRight);
		
		// listingHold stacks its children vertically in the order they are added: carousel, title,
		// address, map, detail.
		listingHold.addView(imagesHold);
		
		// add title
		TextView title = new TextView(c);
		title.setText(property.getTitle());
		title.setTextSize(20);
		title.setTypeface(null, Typeface.BOLD);
		title.setTextColor(Color.BLACK);
		title.setWidth(screenWidth - Constants.convertToPx(10));
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		listingHold.addView(title);
		
		// add address
		TextView address = new TextView(c);
		// Joined as street, city, state, then country and postcode separated by a space.
		address.setText(property.getStreet_address()+", "+property.getCity()+", "+property.getState()+", "+property.getCountry()+" "+property.getPcode());
		address.setTextSize(16);
		address.setTextColor(Color.BLACK);
		address.setWidth(screenWidth);
		address.setWidth(screenWidth - Constants.convertToPx(10));
		address.setPadding(Constants.convertToPx(10), Constants.convertToPx(20), 0, Constants.convertToPx(10));
		listingHold.addView(address);
		
		LinearLayout mapHold = new LinearLayout(c);
		mapHold.setLayoutParams(mapParams);
		
		// create map
		WebView googleMapWebView = new WebView(c);
		// page that loads the map script
		final String mapdata = "<html><head>"
		    + "<meta name='viewport' content='user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1, width=device-width, target-densitydpi=medium-dpi' />"
		    + "<script type='text/javascript' src='map.js'></script></head><body style='background-color:transparent !important;'>"
			+ "<script type='text/javascript' src='https://maps.googleapis.com/maps/api/js?YOUR_GOOGLE_MAPS_API_KEY&sensor=true&callback=mapsLoaded'></script>"
		    + "<div id='map_canvas' style='width:100%; height:200px; background: #fff url(loading.gif) no-repeat center center;'></div>"
			+ "<input id='start_lat' value='"+TextUtils.htmlEncode(String.valueOf(property.getLat()))+"' />"
			+ "<input id='start_lng' value='"+TextUtils.htmlEncode(String.valueOf(property.getLng()))+"' /></body></html>";
		// The assets base URL lets the page load map.js from the app assets. The coordinates are
		// HTML-escaped and passed as the values of the start_lat and start_lng inputs.
		googleMapWebView.loadDataWithBaseURL("file:///android_asset/", mapdata, "text/html", "UTF-8", "");
		googleMapWebView.setEnabled(true);
		googleMapWebView.setClickable(true);
		googleMapWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override 
            public boolean onLongClick(View v) { 
                return false; 
            } 
		});
		// Returning true consumes every touch before the WebView handles it, so the user cannot
		// pan or zoom the map.
		googleMapWebView.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		      return true;
		    }
		  });
		googleMapWebView.setWebViewClient(new Callback());
		WebSettings webSettings = googleMapWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		googleMapWebView.setWebChromeClient(new WebChromeClient());
		googleMapWebView.setLayoutParams(wvlp);
		googleMapWebView.setVerticalScrollBarEnabled(false);
		mapHold.addView(googleMapWebView);
		
		listingHold.addView(mapHold);
		
		// The detail text is HTML-escaped, so any markup in it shows as plain text, and index.css
		// from the assets styles the page.
		final String data = "<html>" 
			    + "<head>"
			    + "<meta name='viewport' content='user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1, width=device-width, height=device-height, target-densitydpi=medium-dpi' />" 
			    + "<link rel='stylesheet' href='index.css' /></head>"
			    + "<body style='background-color:transparent !important;'><div style='font-size:14px;'>" +  TextUtils.htmlEncode(String.valueOf(property.getDetail())) + "</div>" 
			    + "</body></html>";
		WebView labelWebView = new WebView(c);
		labelWebView.setOnTouchListener(null);
		labelWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override 
            public boolean onLongClick(View v) { 
                return false; 
            } 
		});
		labelWebView.setEnabled(true);
		labelWebView.setClickable(true);
		labelWebView.setWebViewClient(new Callback());
		WebSettings webSettings2 = labelWebView.getSettings();
		webSettings2.setJavaScriptEnabled(true);
		webSettings2.setDomStorageEnabled(true);
		labelWebView.setWebChromeClient(new WebChromeClient());
		labelWebView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", "");
		// A wrap-content height lets the WebView grow to its page, so the outer ScrollView does
		// the scrolling.
		labelWebView.setLayoutParams(wvlpft);
		labelWebView.setVerticalScrollBarEnabled(false);
		listingHold.addView(labelWebView);
		
		
		// listingHold is attached only after it is filled, and it is the single child a ScrollView
		// allows.
		scrollView.addView(listingHold);
	}
}
