/*
 * Builds a property detail screen in two stages. buildPropertySelected swaps the given layout out
 * of its parent for a new vertical container that holds a ScrollView, derives layout params from
 * the old layout's measured size, and starts an asynchronous "getProperties" API call. When the
 * response arrives, handleAPIResponse runs on a fresh instance, finds the property whose id
 * matches the stored id, and fills the scroll view with a photo carousel, title, address, map and
 * detail text. Both stages share state only through static fields, so buildPropertySelected must
 * run first, and each new call overwrites the previous context, id and photo list.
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
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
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

public class HSPropertySelected implements Cloneable,HSAPIHandler{

	/**
	 * Takes the replaced layout's place and id in the parent, so later lookups by that id find
	 * this container.
	 */
	public static LinearLayout biggestHold;
	public static HSProperty property;
	public static Context c;
	public static LinearLayout.LayoutParams wbh;
	public static LinearLayout.LayoutParams tp;
	public static LinearLayout.LayoutParams bp;
	public static LinearLayout.LayoutParams wbwrap;
	public static LinearLayout.LayoutParams wrapbwrap;
	public static LinearLayout.LayoutParams iconParams;
	public static ScrollView scrollView;
	public static LinearLayout listingHold;
	public static LinearLayout mapHold;
	public static LinearLayout bottomBarHold;
	public static LinearLayout.LayoutParams mapParams;
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Set before the API call and read when the response arrives, because the response handler
	 * receives only the property list.
	 */
	public static String propId;
	public static ViewGroup parent;
	public static ArrayList<HSProperty> properties;
	/**
	 * Index into imagesArray of the photo currently attached to the carousel; reset to 0 on every
	 * build to match the first photo shown.
	 */
	public static int currentImgIndex = 0;
	/**
	 * One holder per photo URL, all built up front while only one is attached at a time; cleared
	 * on every build so photos from an earlier property do not carry over.
	 */
	public static ArrayList<LinearLayout> imagesArray = new ArrayList<LinearLayout>();
	public static RelativeLayout.LayoutParams arrowLeftParams;
	public static RelativeLayout.LayoutParams arrowRightParams;
	public static RelativeLayout.LayoutParams arrowLeftImageParams;
	public static RelativeLayout.LayoutParams arrowRightImageParams;
	public static LinearLayout.LayoutParams wvlp;
	public static LinearLayout.LayoutParams wvlpft;
	/**
	 * Tap areas laid over the photo's left and right edges; both click handlers read and move
	 * them, so they are kept in static fields.
	 */
	public static TapAwareRelativeLayout scrollLeft;
	public static TapAwareRelativeLayout scrollRight;

	public static void buildPropertySelected(ViewGroup layout, Context context,String propertyId) {
		
		// With a null layout nothing is replaced and no request is made.
		if(null != layout)
		{
			propId = propertyId;
			c = context;
			imagesArray.clear();
			currentImgIndex = 0;
	
			layout.removeAllViewsInLayout();
			
			HSMenuActivity.getSingleton().clearBitmaps();
			System.gc();
			
			// The layout must already be attached to a ViewGroup parent, since the parent is used
			// at once to find its index.
			parent = (ViewGroup) layout.getParent();
			
			int index = parent.indexOfChild(layout);
	        parent.removeViewAt(index);
	        
	        // The removed view keeps its last measured size, so the layout must have been measured
	        // already; otherwise both values are 0 and every width-based param collapses.
	        screenWidth = layout.getMeasuredWidth();
	        screenHeight = layout.getMeasuredHeight();
	        
	        wbh = new LinearLayout.LayoutParams(screenWidth, screenHeight);
	        
	        tp = new LinearLayout.LayoutParams(screenWidth, screenHeight);
			bp = new LinearLayout.LayoutParams(screenWidth, Constants.convertToPx(40));
			wbwrap = new LinearLayout.LayoutParams(screenWidth, LayoutParams.WRAP_CONTENT);
			wrapbwrap = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			wvlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			wvlpft = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			iconParams = new LinearLayout.LayoutParams(screenWidth,Constants.convertToPx(300));
			
			// Width minus 20dp with a 10dp left margin leaves 10dp on each side; for example, if
			// convertToPx(20) is 40 on a 1080px screen, the map is 1040px wide.
			mapParams = new LinearLayout.LayoutParams(screenWidth - Constants.convertToPx(20),Constants.convertToPx(200));
			mapParams.setMargins(Constants.convertToPx(10), Constants.convertToPx(20), 0, 0);
			
			arrowLeftParams = new RelativeLayout.LayoutParams(Constants.convertToPx(50),Constants.convertToPx(300));
			arrowLeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			arrowRightParams = new RelativeLayout.LayoutParams(Constants.convertToPx(50),Constants.convertToPx(300));
			arrowRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			arrowLeftImageParams = new RelativeLayout.LayoutParams(Constants.convertToPx(20),Constants.convertToPx(30));
			// A 30dp-tall arrow with a 135dp top margin inside a 300dp-tall tap area leaves 135dp
			// below it, so the arrow sits vertically centred.
			arrowLeftImageParams.setMargins(0, Constants.convertToPx(135), 0, 0);
			arrowLeftImageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			
			arrowRightImageParams = new RelativeLayout.LayoutParams(Constants.convertToPx(20),Constants.convertToPx(30));
			arrowRightImageParams.setMargins(0, Constants.convertToPx(135), 0, 0);
			arrowRightImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			scrollView = new ScrollView(c);
			scrollView.setLayoutParams(tp);
			
	        biggestHold = new LinearLayout(c);
			biggestHold.setLayoutParams(wbh);
			biggestHold.setOrientation(LinearLayout.VERTICAL);
			biggestHold.setId(layout.getId());
			
			listingHold = new LinearLayout(c);
			listingHold.setLayoutParams(tp);
			listingHold.setOrientation(LinearLayout.VERTICAL);
				
			biggestHold.addView(scrollView);
			// Reinserting at the same index keeps the new container in the old layout's position
			// among its siblings.
			parent.addView(biggestHold, index);
	        
			HashMap<String, String> propertiesHashMap = new HashMap<String, String>();
		    propertiesHashMap.put("apiKey", Constants.apiKey);
		    // The response goes to a new instance, which still sees the state set above because
		    // all of that state is static.
		    new HSAPICall().execute("getProperties",new HSPropertySelected(),propertiesHashMap);
		}
	}

	@Override
	public void handleAPIResponse(Object object) {
		
		// The cast assumes the "getProperties" call delivers an ArrayList of HSProperty.
		properties = (ArrayList<HSProperty>) object;
		property = null;
		
		// The loop does not stop at a match, so if ids repeat, the last matching property is
		// shown.
		for(HSProperty prop : properties)
		{
			if(prop.getId().equals(propId))
			{
				property = prop;
			}
		}
		
		// no property with that id: nothing to show
		if(property == null)
		{
			return;
		}
		
		// Holds the one photo currently shown plus the two arrow tap areas.
		final RelativeLayout imagesHold = new RelativeLayout(c);
		imagesHold.setLayoutParams(wrapbwrap);
		
		for(final String url : property.getPhotos())
		{
			LinearLayout iconHold = new LinearLayout(c);
			iconHold.setLayoutParams(iconParams);
			iconHold.setTag("img");
			
			// Each photo is shown in its own WebView. Long presses are consumed and the view is
			// disabled so the photo does not react to presses.
			WebView propertyIcon = new WebView(c);
			propertyIcon.setOnTouchListener(null);
			propertyIcon.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return true;	
				}
			});
			propertyIcon.setEnabled(false);
			propertyIcon.setClickable(false);
			propertyIcon.setWebViewClient(new Callback());
			propertyIcon.getSettings().setJavaScriptEnabled(true);
			propertyIcon.getSettings().setDomStorageEnabled(true);
			propertyIcon.setWebChromeClient(new WebChromeClient());
			
			// The page comes from Constants.data with "replaceUrlString" replaced by the photo
			// URL; the asset base URL lets relative references resolve to bundled files.
			propertyIcon.loadDataWithBaseURL("file:///android_asset/", Constants.data.replace("replaceUrlString",url), "text/html", "UTF-8", "");
			
			propertyIcon.setLayoutParams(wvlp);
			propertyIcon.setVerticalScrollBarEnabled(false);
			iconHold.addView(propertyIcon);
			
			imagesArray.add(iconHold);
		}
		
		// a property may have no photos
		if(!imagesArray.isEmpty())
		{
			// Shows the first photo, matching currentImgIndex 0.
			imagesHold.addView(imagesArray.get(0));
		}
		
		scrollLeft = new TapAwareRelativeLayout(c);
		scrollLeft.setLayoutParams(arrowLeftParams);
		scrollLeft.setClickable(true);
		scrollLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The "img" tag marks photo holders, and only one is attached at a time, so this
				// detaches the photo currently shown.
				for(int i=0; i<imagesHold.getChildCount(); i++)
				{
					View child = imagesHold.getChildAt(i);
					
					if(child instanceof LinearLayout)
					{
						if(child.getTag().equals("img"))
						{
							imagesHold.removeViewAt(i);
						}
					}
				}
				
				// Steps back with wrap-around: with 3 photos, index 0 becomes 2. With no photos
				// the index becomes -1, but the emptiness check below keeps it from being used.
				if(currentImgIndex > 0)
				{
					currentImgIndex -= 1;
				}
				else
				{
					currentImgIndex = imagesArray.size()-1;
				}
				
				if(!imagesArray.isEmpty())
				{
					imagesHold.addView(imagesArray.get(currentImgIndex));
				}
				
				// The re-added photo is drawn last and would cover the arrows, so both arrows are
				// raised to stay visible and tappable.
				scrollLeft.bringToFront();
				scrollRight.bringToFront();
			}
		});
		
		// Decoded from resources and scaled to the same 20 by 30 dp size as the ImageView's
		// params.
		Bitmap arrowLeftImage = BitmapFactory.decodeResource(HSMenuActivity.getSingleton().getResources(), R.drawable.arrow_left_prop);               
		arrowLeftImage = Bitmap.createScaledBitmap(arrowLeftImage, Constants.convertToPx(20), Constants.convertToPx(30), true);
		
		ImageView arrowLeft = new ImageView(c);
		arrowLeft.setLayoutParams(arrowLeftImageParams);
		arrowLeft.setImageBitmap(arrowLeftImage);
		
		scrollLeft.addView(arrowLeft);
		
		imagesHold.addView(scrollLeft);
		
		scrollRight = new TapAwareRelativeLayout(c);
		scrollRight.setLayoutParams(arrowRightParams);
		scrollRight.setClickable(true);
		scrollRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				for(int i=0; i<imagesHold.getChildCount(); i++)
				{
					View child = imagesHold.getChildAt(i);
					
					if(child instanceof LinearLayout)
					{
						if(child.getTag().equals("img"))
						{
							imagesHold.removeViewAt(i);
						}
					}
				}
				
				// Steps forward with wrap-around: with 3 photos, index 2 becomes 0. With no
				// photos, 0 < -1 is false, so the index stays 0.
				if(currentImgIndex < imagesArray.size()-1)
				{
					currentImgIndex += 1;
				}
				else
				{
					currentImgIndex = 0;
				}
				
				if(!imagesArray.isEmpty())
				{
					imagesHold.addView(imagesArray.get(currentImgIndex));
				}
				
				scrollLeft.bringToFront();
				scrollRight.bringToFront();
			}
		});
		
		Bitmap arrowRightImage = BitmapFactory.decodeResource(HSMenuActivity.getSingleton().getResources(), R.drawable.arrow_right_prop);               
		arrowRightImage = Bitmap.createScaledBitmap(arrowRightImage, Constants.convertToPx(20), Constants.convertToPx(30), true);
		
		ImageView arrowRight = new ImageView(c);
		arrowRight.setLayoutParams(arrowRightImageParams);
		arrowRight.setImageBitmap(arrowRightImage);
		
		scrollRight.addView(arrowRight);
		
		imagesHold.addView(scrollRight);
		
		// The listing stacks, top to bottom, the carousel, title, address, map and detail text.
		listingHold.addView(imagesHold);
		
		TextView propertyTitle = new TextView(c);
		propertyTitle.setText(property.getTitle());
		propertyTitle.setTextSize(20.0f);
		propertyTitle.setTypeface(null,Typeface.BOLD);
		propertyTitle.setTextColor(Color.BLACK);
		// Leaves 10dp less than the screen width.
		propertyTitle.setWidth(screenWidth - Constants.convertToPx(10));
		propertyTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		
		listingHold.addView(propertyTitle);
		
		TextView propertyAddress = new TextView(c);
		propertyAddress.setText(property.getStreet_address()+", "+property.getCity()+", "+property.getState()+", "+property.getCountry()+" "+property.getPcode());
		propertyAddress.setTextSize(16.0f);
		propertyAddress.setTextColor(Color.BLACK);
		propertyAddress.setWidth(screenWidth);
		propertyAddress.setWidth(screenWidth - Constants.convertToPx(10));
		propertyAddress.setPadding(Constants.convertToPx(10), Constants.convertToPx(20), 0, Constants.convertToPx(10));
		
		listingHold.addView(propertyAddress);
		
		LinearLayout mapHold = new LinearLayout(c);
		mapHold.setLayoutParams(mapParams);
		
		WebView map = new WebView(c);
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("<html>");
		sb.append("<head>");
		sb.append("<meta name='viewport' content='user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1, width=device-width, target-densitydpi=medium-dpi' />");
		// The page loads map.js from the assets and then the Maps JavaScript API with a mapsLoaded
		// callback; the coordinates reach the page script through the start_lat and start_lng
		// inputs.
		sb.append("<script type='text/javascript' src='map.js'>");
		sb.append("</script>");
		sb.append("</head>");
		sb.append("<body style='background-color:transparent !important;'>");
		sb.append("<script type='text/javascript' src='https://maps.googleapis.com/maps/api/js?YOUR_API_KEY&sensor=true&callback=mapsLoaded'>");
		sb.append("</script>");
		sb.append("<div id='map_canvas' style='width:100%; height:200px; background: #fff url(loading.gif) no-repeat center center;'></div>");
		// The coordinates are HTML-encoded so they cannot end the value attribute.
		sb.append("<input id='start_lat' value='" + TextUtils.htmlEncode(String.valueOf(property.getLat())) + "' />");
		sb.append("<input id='start_lng' value='" + TextUtils.htmlEncode(String.valueOf(property.getLng())) + "' />");
		sb.append("</body>");
		sb.append("</html>");
		
		map.loadDataWithBaseURL("file:///android_asset/", sb.toString(), "text/html", "UTF-8", "");
		map.setEnabled(true);
		map.setClickable(true);
		
		map.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
		    public boolean onLongClick(View v) {
		       return false;
		    }
		});
		
		// Returning true consumes every touch before the WebView sees it, so the map does not
		// respond to pan or zoom gestures.
		map.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	        	return true;
	        }
	    });
	
		map.setWebViewClient(new Callback());
		map.getSettings().setJavaScriptEnabled(true);
		map.getSettings().setDomStorageEnabled(true);
		map.setWebChromeClient(new WebChromeClient());
		map.setLayoutParams(wvlp);
		map.setVerticalScrollBarEnabled(false);
		
		mapHold.addView(map);
		
		listingHold.addView(mapHold);
		
		StringBuilder stylesheetSb = new StringBuilder();
		
		stylesheetSb.append("<html>");
		stylesheetSb.append("<head>");
		stylesheetSb.append("<meta name='viewport' content='user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1, width=device-width, height=device-height, target-densitydpi=medium-dpi' />");
        stylesheetSb.append("<link rel='stylesheet' href='index.css' />");
        stylesheetSb.append("</head>");
        stylesheetSb.append("<body style='background-color:transparent !important;'>");
        stylesheetSb.append("<div style='font-size:14px;'>");
        // The detail text is HTML-encoded so it shows literally instead of being parsed as markup;
        // a null detail shows as the text "null".
        stylesheetSb.append(TextUtils.htmlEncode(String.valueOf(property.getDetail())));
        stylesheetSb.append("</div>");
        stylesheetSb.append("</body>");
        stylesheetSb.append("</html>");
		
		WebView webView = new WebView(c);
		webView.setOnTouchListener(null);
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
			   return false;
			}
		});
		webView.setEnabled(true);
		webView.setClickable(true);
		webView.setWebViewClient(new Callback());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.loadDataWithBaseURL("file:///android_asset/", stylesheetSb.toString(), "text/html", "UTF-8", "");
		// Wrap-content height lets the detail view grow with its text inside the scroll view.
		webView.setLayoutParams(wvlpft);
		webView.setVerticalScrollBarEnabled(false);
		
		listingHold.addView(webView);
		
		// Attached last, once all children have been added; a ScrollView takes a single child,
		// which is why everything sits inside listingHold.
		scrollView.addView(listingHold);
	}
}
