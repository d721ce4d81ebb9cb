/*
 * Replaces the on-screen people list with a detail page for one specialist. A script calls
 * buildSpecialistSelected with an index, and on the UI thread it swaps the list holder for a new
 * LinearLayout with the same id, size and position, then requests the people list from the API.
 * When the list arrives, handleAPIResponse takes the entry at the stored index, builds an HTML
 * page from it and puts a WebView inside the new holder. The two steps share state only through
 * static fields, so the response handler relies on bigHold and wbh from the latest build call.
 */
package au.com.calmerio.cafpg.plugins;

import android.text.Html;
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

import org.json.JSONObject;

public class HSSpecialistSelected implements Cloneable,HSAPIHandler {
	
	public static ArrayList<HSSpecialist> specialists;
	public static HSSpecialist specialistSelected;
	public static int screenHeight;
	public static int screenWidth;
	public static LinearLayout.LayoutParams wbh;
	public static LinearLayout bigHold;
	public static String specialistId;
	
	@JavascriptInterface
	public static void buildSpecialistSelected(String pos){
		// An empty pos keeps the previous specialistId, so the page is rebuilt for the specialist
		// chosen last time.
		if(pos.equals("") == false){
			specialistId = pos;
		}
        // Views can only be removed and inserted on the UI thread, but this method is entered from
        // the WebView's JavaScript bridge.
        HSMenuActivity.getSingleton().runOnUiThread(new Runnable() {
 
			@Override
			public void run() {
				HSMenuActivity.getSingleton().getApplicationContext();
				final ViewGroup tempView = HSOurPeople.scrollHolds;
				if(tempView != null){
					tempView.removeAllViewsInLayout();
					HSMenuActivity.getSingleton().clearBitmaps();
					System.gc();
								
					// The old holder's size is read before it is detached. It becomes the size of
					// both the new holder and the WebView.
					screenWidth = tempView.getMeasuredWidth();
					screenHeight = tempView.getMeasuredHeight();
			
					ViewGroup tempPapa = (ViewGroup) tempView.getParent();
					if(tempPapa != null){
								
						// The new holder goes back in at this same index with the same id, so it
						// takes the old holder's place in the layout.
						int index = tempPapa.indexOfChild(tempView);
						tempPapa.removeViewAt( index );
					
						wbh = new LinearLayout.LayoutParams(screenWidth, screenHeight);
					
						bigHold = new LinearLayout(HSMenuActivity.getSingleton().getApplicationContext());
						bigHold.setId(tempView.getId());				
						bigHold.setLayoutParams(wbh);
					
						HashMap<String,String> getPeopleHashMap = new HashMap<String,String>();
						getPeopleHashMap.put("apiKey", Constants.apiKey);
						HSAPICall peopleCall = new HSAPICall();
						// The handler is a new instance, but everything it reads is static, so it
						// still sees the holder built above.
						peopleCall.execute("getOurPeople",new HSSpecialistSelected(),getPeopleHashMap);
					
						tempPapa.addView(bigHold, index);
						HSMenuActivity.activityStack.push("buildGallerySelected");
				}
			}
			}	 
        });
	}
	
	@Override
	public void handleAPIResponse(Object t) {
		specialists = (ArrayList<HSSpecialist>) t;
	    // specialistId must be a decimal index into the returned list. For example, "2" selects
	    // the third specialist. A non-numeric value makes Integer.valueOf throw
	    // NumberFormatException, and an index past the end makes get throw
	    // IndexOutOfBoundsException.
	    specialistSelected = specialists.get(Integer.valueOf(specialistId));
		
		String str="<html><head><meta name='viewport' content='user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1, width=device-width, target-densitydpi=medium-dpi' />"
		+"<script type='text/javascript' src='jquery.js'></script><script type='text/javascript' src='spin.js'></script><script type='text/javascript' src='index.js'></script><script type='text/javascript'>var url="
		+ JSONObject.quote(specialistSelected.getIcon())+ ";</script>"
		+ "<link rel='stylesheet' href='index.css' /><style>.thumb {border: 3px solid rgb(0, 0, 0);overflow:hidden;width: 90%;height: auto;margin-left:auto;margin-right:auto;margin-top:10px;margin-bottom:10px;display:block;}</style>"
	    +"</head><body onload='javascript:loadingImage();'>";
		// htmlEncode escapes markup in the name, and String.valueOf renders a null name as the
		// text "null".
		str += "<h1>"+TextUtils.htmlEncode(String.valueOf(specialistSelected.getName()))+"</h1>" + "<div class='loading' id='img_container'></div>";
		str += "<div class='specialty'>"+TextUtils.htmlEncode(String.valueOf(specialistSelected.getSpecialty()))+"</div>";
		// The bio is parsed and re-serialised through android.text.Html, so only markup that class
		// understands survives.
		str += "<div class='detail'>"+Html.toHtml(Html.fromHtml(String.valueOf(specialistSelected.getBio())))+"</div>";
		str += "</div></body></html>";
		WebView web = new WebView(HSMenuActivity.getSingleton().getApplicationContext());
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setDomStorageEnabled(true);
		web.setWebChromeClient(new WebChromeClient());
		// This base URL makes the relative jquery.js, spin.js, index.js and index.css paths
		// resolve to the app's asset folder.
		web.loadDataWithBaseURL("file:///android_asset/", str, "text/html", "UTF-8","");
		web.setLayoutParams(wbh);
		bigHold.addView(web);
	}
}
