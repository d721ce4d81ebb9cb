/*
 * Builds a contact panel that lists business locations. buildContact stores the target layout and
 * context in static fields, then starts an HSAPICall for "getLocations" with a new instance of
 * this class as the handler. When the call answers, handleAPIResponse reads those static fields
 * and swaps the placeholder layout for a scrolling list. Each entry in the list shows a web
 * preview of the location's icon, its title, address and distance, and phone, map and email
 * buttons. buildContact must run before the response arrives, and each later call overwrites the
 * shared layout and context.
 */
package au.com.calmerio.cafpg.plugins;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import au.com.calmerio.cafpg.Callback;
import au.com.calmerio.cafpg.Constants;
import au.com.calmerio.cafpg.HSMenuActivity;
import au.com.calmerio.cafpg.R;
import au.com.calmerio.cafpg.download.HSAPICall;
import au.com.calmerio.cafpg.download.HSAPIHandler;

import java.util.ArrayList;

public class HSAboutUsContact implements HSAPIHandler {

	    ArrayList<HSLocation> locations = new ArrayList<HSLocation>();
	   
	    /**
	     * Static so the handler instance created in buildContact can reach the views; they hold
	     * whatever the most recent buildContact call passed.
	     */
	    private static ViewGroup layout = null;
	    private static Context context = null;

		public HSAboutUsContact() {
			super();
		}
		
	
	public static void buildContact(ViewGroup parentLayout, Context _context) {
		layout = parentLayout;
		context = _context;
	    HSAPICall middleMan = new HSAPICall();
	    // The new instance carries no view state of its own; the list of locations comes back as
	    // the response argument of handleAPIResponse.
	    middleMan.execute("getLocations",new HSAboutUsContact() );
	}
	
	
	public void setcurrentLocations(ArrayList<HSLocation> _locations) {
		this.locations = _locations;
	}

	/**
	 * Percent-encodes control characters, space, DEL, both quote marks, angle brackets, backslash
	 * and backtick, and passes every other character through, including non-ASCII. For example, a
	 * b"c becomes a%20b%22c. A null input returns null.
	 */
	private static String encodeUrlForMarkup(String url) {
		if (url == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(url.length());
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c <= 0x20 || c == 0x7F || c == '"' || c == '\'' || c == '<' || c == '>' || c == '\\' || c == '`') {
				// "%%" writes a literal percent sign and "%02X" writes two uppercase hex digits,
				// so a space (0x20) becomes %20.
				sb.append(String.format("%%%02X", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	    
	

	@Override
	public void handleAPIResponse(Object response ) {
	
		
		
		// If buildContact was never called, the response is dropped and nothing is drawn.
		if (layout != null) {
		    
			// The sizes are read before the placeholder is removed and are reused for the scroll
			// view, the container and each row's width. They are 0 if the placeholder has not been
			// measured yet.
			int width = layout.getMeasuredWidth();
			int height = layout.getMeasuredHeight();
			
			layout.removeAllViewsInLayout();
			
			// Releases the bitmaps tracked by the activity; the icons decoded below are added to
			// that same list, so the next response frees them.
			HSMenuActivity.getSingleton().clearBitmaps();
			
			System.gc();
			
			// Swap the placeholder layout for a scrollable list of locations
			ViewGroup contactSidePanel = (ViewGroup)layout.getParent(); 
			// The index is kept so the replacement can be inserted at the same position at the end
			// of the method.
			int viewIndex = contactSidePanel.indexOfChild(layout);
			
			contactSidePanel.removeViewAt(viewIndex);
			
			LinearLayout.LayoutParams layoutPrams = new LinearLayout.LayoutParams(width, height); 
        	
			ScrollView scrollView = new ScrollView(context);
			scrollView.setLayoutParams(layoutPrams);
			
        	LinearLayout bigHold = new LinearLayout(context);
        	bigHold.setLayoutParams(layoutPrams);
			bigHold.setOrientation(LinearLayout.VERTICAL);
			// The new container takes the placeholder's id, so code that looks up that id finds
			// the replacement instead.
			bigHold.setId( layout.getId() );

			LinearLayout locationView = new LinearLayout(context);
			LinearLayout.LayoutParams locationViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT ); 
			locationView.setLayoutParams(locationViewParams);
			locationView.setBackgroundColor(Color.WHITE);
			locationView.setOrientation(LinearLayout.VERTICAL);			

			
			// The response must be an ArrayList of HSLocation, or the cast fails. A null response
			// throws in the loop, and an empty list leaves an empty white panel.
			for (HSLocation location : (ArrayList<HSLocation>)response ) {
				
				
				LinearLayout locaionHold =  new LinearLayout(context);
				LinearLayout.LayoutParams locationHoldParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT ); 
				locaionHold.setLayoutParams(locationHoldParams);
				locaionHold.setOrientation(LinearLayout.VERTICAL);

				LinearLayout currentLocationIconHold = new LinearLayout(context);
				// The preview box is as wide as the placeholder and 300 converted px tall.
				LinearLayout.LayoutParams currentLocationIconHoldPrams = new LinearLayout.LayoutParams( width,  Constants.convertToPx(300)); 
				currentLocationIconHold.setLayoutParams(currentLocationIconHoldPrams);
				
				
				LinearLayout.LayoutParams currentLocationIconPrams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT); 
				WebView currentLocationIcon = new WebView(context);
				// The preview is made non-interactive: long clicks are consumed and the view is
				// disabled and not clickable.
				currentLocationIcon.setOnTouchListener(null);
				currentLocationIcon.setOnLongClickListener(new View.OnLongClickListener() {  
				     @Override  
				     public boolean onLongClick(View v) {  
				         return true;  
				     }  
				 });
				currentLocationIcon.setEnabled(false);
				currentLocationIcon.setClickable(false);
				currentLocationIcon.setWebViewClient(new Callback());
				currentLocationIcon.getSettings().setJavaScriptEnabled(true);
				currentLocationIcon.getSettings().setDomStorageEnabled(true);
				currentLocationIcon.setWebChromeClient(new WebChromeClient());
				// The icon URL is placed into the Constants.data markup in place of the
				// replaceUrlString token. It is encoded first so its quotes or angle brackets
				// cannot end an attribute or open a tag.
				currentLocationIcon.loadDataWithBaseURL("file:///android_asset/", Constants.data.replace("replaceUrlString", encodeUrlForMarkup(location.getIconURL())), "text/html", "UTF-8","");
				currentLocationIcon.setLayoutParams(currentLocationIconPrams);
				currentLocationIcon.setVerticalScrollBarEnabled(false);
				currentLocationIconHold.addView(currentLocationIcon);
				locaionHold.addView(currentLocationIconHold);

				TextView title = new TextView (context);
				title.setText(location.getTitle());
				title.setWidth(width);
				title.setTextSize(27);
				title.setTextColor(Color.BLACK);
				title.setPadding(0, Constants.convertToPx(2), 0, 0);
				title.setGravity(Gravity.CENTER_HORIZONTAL);
				locaionHold.addView(title);
				
				TextView address = new TextView (context);
				address.setText(location.getAddress());
				address.setWidth(width);
				address.setTextSize(14);
				address.setTextColor(Color.BLACK);
				address.setPadding(0, Constants.convertToPx(7), 0, Constants.convertToPx(5));
				address.setGravity(Gravity.CENTER_HORIZONTAL);
				locaionHold.addView(address);
				
				final Location salonLocation = new Location("");
				// The coordinates arrive as strings; a value that is not a number throws
				// NumberFormatException.
				salonLocation.setLatitude(Double.parseDouble(location.getLatitude()));
				salonLocation.setLongitude(Double.parseDouble(location.getLongitude()));
				// A new Location starts at latitude 0 and longitude 0. If no fix is found, the map
				// link uses those coordinates as its start point.
				final Location userLocation = new Location("");
				
				
				// The distance stays 0 when there is no location service or no cached fix. Because
				// the cast truncates, it is also 0 for anything under 1 km; for example, 2,750 m
				// gives 2.75, which becomes 2. A value of 0 leaves the distance text blank.
				int distance = 0;
				
		        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			    if (locationManager != null) {
			    	// Only cached fixes are read, GPS first with network as the fallback; no new
			    	// location update is requested.
			    	Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			        if (lastKnownLocation == null) {
			        	lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			        }
			    	if (lastKnownLocation != null) {
			    		double longitude = lastKnownLocation.getLongitude();
			    		double latitude = lastKnownLocation.getLatitude();
			    		userLocation.setLatitude(latitude);
			    		userLocation.setLongitude(longitude);
			    		distance =  (int) (userLocation.distanceTo(salonLocation) / 1000.0);
			    	}
			    }
				
				TextView distanceToLocation = new TextView (context);
				if (distance != 0) {
					distanceToLocation.setText(String.valueOf(distance)+" km away");
				}
				distanceToLocation.setTextSize(10);
				distanceToLocation.setWidth(width);
				distanceToLocation.setTextColor(Color.BLACK);
				distanceToLocation.setGravity(Gravity.RIGHT);
				locaionHold.addView(distanceToLocation);
				
				LinearLayout iconHold = new LinearLayout(context);
				LinearLayout.LayoutParams iconHoldPrams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,  Constants.convertToPx(100)); 
				iconHold.setLayoutParams(iconHoldPrams);
				iconHold.setOrientation(LinearLayout.HORIZONTAL);
				
				final Resources res = context.getResources();
				ImageView phoneIcon = new ImageView(context);
				Bitmap phoneIconBitmap = BitmapFactory.decodeResource(res, R.drawable.phone_icon);
				// Each icon is scaled to 50 by 50 converted px and registered in allocatedBitmaps
				// so clearBitmaps can release it later.
				phoneIconBitmap = Bitmap.createScaledBitmap(phoneIconBitmap, Constants.convertToPx(50), Constants.convertToPx(50), true);
				HSMenuActivity.getSingleton().allocatedBitmaps.add(phoneIconBitmap);
				phoneIcon.setImageBitmap(phoneIconBitmap);
				phoneIcon.setScaleType(ScaleType.CENTER_INSIDE);
				phoneIcon.setPadding(0, Constants.convertToPx(5), 0, Constants.convertToPx(8));
				phoneIcon.setClickable(true);
				phoneIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					    // ACTION_CALL places the call directly rather than opening the dialler,
					    // which needs the CALL_PHONE permission.
					    Intent callIntent = new Intent(Intent.ACTION_CALL);
					    callIntent.setData(Uri.parse("tel:"+location.getPhone()));
					    HSMenuActivity.getSingleton().startActivity(callIntent);
					}
				});
				iconHold.addView(phoneIcon);

				ImageView mapIcon = new ImageView(context);
				Bitmap mapIconBitmap = BitmapFactory.decodeResource(res, R.drawable.map_icon);
				mapIconBitmap = Bitmap.createScaledBitmap(mapIconBitmap, Constants.convertToPx(50), Constants.convertToPx(50), true);
				HSMenuActivity.getSingleton().allocatedBitmaps.add(mapIconBitmap);
				mapIcon.setImageBitmap(mapIconBitmap);
				mapIcon.setScaleType(ScaleType.CENTER_INSIDE);
				mapIcon.setPadding(0, Constants.convertToPx(5), 0, Constants.convertToPx(8));
				mapIcon.setClickable(true);
				mapIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// saddr is the start point, taken from the user's cached fix, and daddr is
						// the destination, taken from the location's coordinates.
						final Uri uri = Uri.parse( "http://maps.google.com/maps?" + "saddr=" +userLocation.getLatitude()+ "," +userLocation.getLongitude() + "&" + "daddr=" +salonLocation.getLatitude()+ "," +salonLocation.getLongitude() );
						final Intent intent = new Intent( Intent.ACTION_VIEW, uri );
						v.getContext().startActivity( intent );
					}
				});
				iconHold.addView(mapIcon);

				ImageView emailIcon = new ImageView(context);
				Bitmap emailIconBitmap = BitmapFactory.decodeResource(res, R.drawable.email_icon);
				emailIconBitmap = Bitmap.createScaledBitmap(emailIconBitmap, Constants.convertToPx(50), Constants.convertToPx(50), true);
				HSMenuActivity.getSingleton().allocatedBitmaps.add(emailIconBitmap);
				emailIcon.setImageBitmap(emailIconBitmap);
				emailIcon.setScaleType(ScaleType.CENTER_INSIDE);
				emailIcon.setPadding(0, Constants.convertToPx(5), 0, Constants.convertToPx(8));
				emailIcon.setClickable(true);
				emailIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens an email app addressed to the location, with the subject set to
						// "Contact " followed by its title.
						Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" +  location.getEmail()));
						emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Contact " + location.getTitle() );
						v.getContext().startActivity(emailIntent);
					}
				});
				iconHold.addView(emailIcon);

				locaionHold.addView(iconHold);
				locationView.addView(locaionHold);

			}
			scrollView.addView(locationView);
			bigHold.addView(scrollView);
			// Inserting at the saved index puts the list exactly where the placeholder was among
			// its siblings.
			contactSidePanel.addView(bigHold, viewIndex);

		}
	}
	

}
