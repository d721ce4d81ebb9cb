/*
 * Replaces a given view with the home screen: an image slider drawn by a WebView from bundled
 * assets, plus a bottom bar of three tabs. buildAboutUs puts the new tree into the old view's
 * parent at the same index and gives it the old view's id. It stores its context, panel holder,
 * bottom bar and two sets of bar layout params in static fields, and the tab handlers read these
 * along with the aboutOpen and hoursOpen flags. ABOUT and HOURS toggle remote pages inside a 300dp
 * panel and move the bar between two positions, while CONTACT replaces the whole screen through
 * HSAboutUsContact. When a notification flag in Constants is set, a dialog first offers to jump to
 * the matching screen.
 */
package au.com.calmerio.cafpg.plugins;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.calmerio.cafpg.Constants;
import au.com.calmerio.cafpg.HSMenuActivity;
import au.com.calmerio.cafpg.HSWebViewClient;

public class HSAboutUsHome{
	/**
	 * Each build overwrites these, and the click handlers read them when clicked rather than when
	 * built, so they always act on the latest screen's views.
	 */
	public static RelativeLayout bigHold,relativeWebViewHold,bottomRelative;
	/**
	 * Context from the latest build, used by the dialogs and tab handlers to create views.
	 */
	public static Context c;
	/**
	 * screenHeight is the display height less convertToPx(60), not the height of the replaced
	 * view, and the slider and panel offset are both based on it.
	 */
	public static int screenWidth,screenHeight;
	public static LinearLayout.LayoutParams wrap,sliderParams,bottomBarParams,bottomButtonParams;
	/**
	 * relativeWrap pins the bar to the bottom (panel closed) and bottomParamsNew holds it by a top
	 * margin (panel open); the handlers swap bottomRelative between the two.
	 */
	public static RelativeLayout.LayoutParams wbh,relativeWrap,bottomParamsNew;
	/**
	 * Toggle state for the shared panel. Each build clears both, and each tab's handler clears the
	 * other tab's flag, so at most one is true.
	 */
	public static boolean aboutOpen = false, hoursOpen = false;

	/**
	 * Does nothing when viewToReplace is null; otherwise its parent must be a ViewGroup, because
	 * the method casts it and reinserts the new tree there at the old index.
	 */
	public static void buildAboutUs(ViewGroup viewToReplace, Context con) {
		if(viewToReplace!=null){
			c=con;
			viewToReplace.removeAllViewsInLayout();
			HSMenuActivity.getSingleton().clearBitmaps();
			System.gc();
	    
			DisplayMetrics dm = new DisplayMetrics();
			HSMenuActivity.getSingleton().getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
			// For example, a 1920px display with convertToPx(60) giving 180 leaves a screenHeight
			// of 1740.
			screenHeight = dm.heightPixels-Constants.convertToPx(60);
			ViewGroup parent = (ViewGroup) viewToReplace.getParent(); // must be done before removing the view!
			int index = parent.indexOfChild(viewToReplace);
			parent.removeViewAt(index);

			wbh = new RelativeLayout.LayoutParams(screenWidth,screenHeight);
			wrap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			sliderParams = new LinearLayout.LayoutParams(screenWidth,screenHeight);
			bottomBarParams = new LinearLayout.LayoutParams(screenWidth,Constants.convertToPx(50));
			// Each tab is a third of the width less convertToPx(1), which leaves room for the two
			// 1px dividers; at width 1080 with convertToPx(1) giving 3, three tabs take 1071px and
			// the dividers 2px.
			bottomButtonParams = new LinearLayout.LayoutParams(((screenWidth/3)-Constants.convertToPx(1)),Constants.convertToPx(50));
			bottomParamsNew = new RelativeLayout.LayoutParams(screenWidth,Constants.convertToPx(50));

			RelativeLayout.LayoutParams relativeWebViewParams = new RelativeLayout.LayoutParams(screenWidth,Constants.convertToPx(300));            
			// The panel is 300dp tall and pinned to the bottom of bigHold, so it covers the lower
			// part of the slider.
			relativeWebViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			final LinearLayout biggestHold = new LinearLayout(c);
			biggestHold.setLayoutParams(wrap);
			biggestHold.setOrientation(LinearLayout.VERTICAL);
			// The new root takes the old view's id so it stands in for it under the same id.
			biggestHold.setId(viewToReplace.getId());

			// Only the first set flag in this else-if chain is handled per build, and it is
			// cleared at once so a rebuild does not show the same dialog again. show() does not
			// block, so the rest of this method still builds and attaches the home screen; OK then
			// pushes the target's name onto the activity stack and passes biggestHold to that
			// screen's builder.
			if(Constants.openedByBookingNote==true){
				Constants.openedByBookingNote = false;
				AlertDialog.Builder builder = new AlertDialog.Builder(c);
				builder.setMessage(Constants.pushNoteMessage).setTitle("Booking Notification!");
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id){
						HSMenuActivity.activityStack.push("buildYourBookings");
						HSYourBookings.buildYourBookings(biggestHold,c);
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
				      	dialog.dismiss();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}else if (Constants.openedByRewardNote==true){
				Constants.openedByRewardNote = false;
				AlertDialog.Builder builder = new AlertDialog.Builder(c);
				builder.setMessage(Constants.pushNoteMessage).setTitle("Rewards Notification!");
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id){
						HSMenuActivity.activityStack.push("buildRewards");
						HSYourRewards.buildRewards(biggestHold,c);
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
				      	dialog.dismiss();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}else if (Constants.openedByNewsNote==true){
				Constants.openedByNewsNote = false;
				AlertDialog.Builder builder = new AlertDialog.Builder(c);
				builder.setMessage(Constants.pushNoteMessage).setTitle("News Notification!");
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id){
						HSMenuActivity.activityStack.push("buildNewsAndSpecials");
						HSNewsAndSpecials.buildNewsAndSpecials(biggestHold,c);
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
				      	dialog.dismiss();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}

			relativeWrap = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			relativeWrap.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			bigHold = new RelativeLayout(c);
			bigHold.setLayoutParams(wbh);

			RelativeLayout homeSliderHold = new RelativeLayout(c);
			homeSliderHold.setLayoutParams(wrap);

			// Each slide's image address is a fixed file name per slide with the apiKey appended.
			String homeOneLoad = "https://www.appvendor.example/CMS/API/current_framework/app/plugins/about_us/img/HomeOne_"+Constants.apiKey+".jpg";
			String homeTwoLoad = "https://www.appvendor.example/CMS/API/current_framework/app/plugins/about_us/img/HomeTwo_"+Constants.apiKey+".jpg";
			String homeThreeLoad = "https://www.appvendor.example/CMS/API/current_framework/app/plugins/about_us/img/HomeThree_"+Constants.apiKey+".jpg";

			// The script and stylesheet names are relative, so they resolve against the asset base
			// URL given to loadDataWithBaseURL, and screenHeight reaches buildUnsliderHomeCSS as a
			// quoted string.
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
				"<body style='background: #fff url(loading.gif) no-repeat center center;'>" +
					"<div class='banner'>" +
						"<ul>" +
					        "<li style=\"background-image:url('"+homeOneLoad+"');background-size:cover;background-position:center center;\"></li>" +
					        "<li style=\"background-image:url('"+homeTwoLoad+"');background-size:cover;background-position:center center;\"></li>" +
					        "<li style=\"background-image:url('"+homeThreeLoad+"');background-size:cover;background-position:center center;\"></li>" +
				        "</ul>" +
		    		"</div>" +
		    		"<script>" +
		    			"$(function() {" +
		    				"buildUnsliderHomeCSS('"+screenHeight+"');" +
		    			"});" +
		    		"</script>" +
				"</body>" +
			"</html>";

			WebView webView = new WebView(c);
			// JavaScript and DOM storage are needed for the jQuery slider scripts in the page
			// above.
			webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setDomStorageEnabled(true);
				webView.setWebChromeClient(new WebChromeClient());
				webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html","UTF-8","");
				webView.setLayoutParams(sliderParams);
				webView.setVerticalScrollBarEnabled(false);
				homeSliderHold.addView(webView);
			bigHold.addView(homeSliderHold);
		
			// This is the instance the close handlers restore, so bottomRelative starts pinned to
			// the bottom of bigHold.
			relativeWrap = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			relativeWrap.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			bottomRelative = new RelativeLayout(c);
			bottomRelative.setLayoutParams(relativeWrap);

			final LinearLayout bottomBarHold = new LinearLayout(c);
			bottomBarHold.setLayoutParams(bottomBarParams);
				bottomBarHold.setOrientation(LinearLayout.HORIZONTAL);
				bottomBarHold.setBackgroundColor(Constants.projectColor);

			relativeWebViewHold = new RelativeLayout(c);
			// the new panel starts closed
			aboutOpen = false;
			hoursOpen = false;
			relativeWebViewHold.setLayoutParams(relativeWebViewParams);
			bottomParamsNew.addRule(RelativeLayout.ABOVE, relativeWebViewHold.getId());
			// The panel's top is at screenHeight − 300dp, and this margin puts the bar's top 40dp
			// higher, so the 50dp bar overlaps the panel by 10dp; with screenHeight 1740 and
			// convertToPx(340) giving 1020, the margin is 720px.
			bottomParamsNew.setMargins(0, screenHeight-Constants.convertToPx(340), 0, 0);
			bigHold.addView(relativeWebViewHold);

			final LinearLayout aboutTab = new LinearLayout(c);
			aboutTab.setLayoutParams(bottomButtonParams);
			aboutTab.setBackgroundColor(Constants.projectColor);
			aboutTab.setClickable(true);
			aboutTab.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// When opening, a showing HOURS page is removed first so the panel never holds
					// both pages; then a new WebView loads the about page for the apiKey and the
					// bar moves up. When closing, the panel is emptied and made transparent, and
					// the bar goes back to the bottom.
					if(aboutOpen==false){
						if(hoursOpen==true){
							relativeWebViewHold.setBackgroundColor(Color.TRANSPARENT);
							relativeWebViewHold.removeAllViewsInLayout();
							hoursOpen=false;
						}						
						
						String aboutLoad = "https://www.appvendor.example/CMS/business_info/appInfoFiles/aboutus_"+Constants.apiKey+".html";

						WebView aboutWebView = new WebView(c);
							aboutWebView.setLayoutParams(wrap);
							// HSWebViewClient handles this page's navigation; JavaScript stays at
							// the WebView default (off), unlike the slider.
							aboutWebView.setWebViewClient(new HSWebViewClient());
							aboutWebView.loadUrl(aboutLoad);
						relativeWebViewHold.addView(aboutWebView);
						relativeWebViewHold.setBackgroundColor(Color.WHITE);
						bottomRelative.setLayoutParams(bottomParamsNew);
						aboutOpen=true;
					}else{
						relativeWebViewHold.setBackgroundColor(Color.TRANSPARENT);
						relativeWebViewHold.removeAllViewsInLayout();
						bottomRelative.setLayoutParams(relativeWrap);			
						aboutOpen=false;
					}
				}
			});
				TextView aboutText = new TextView(c);
				aboutText.setText("ABOUT");
				aboutText.setTextColor(Color.WHITE);
				aboutText.setTextSize(16);
				aboutText.setWidth((screenWidth/3)-Constants.convertToPx(1));
				aboutText.setGravity(Gravity.CENTER_HORIZONTAL);
			aboutTab.addView(aboutText);
			bottomBarHold.addView(aboutTab);

			View line = new View(c);
			// 1px divider whose width is part of the tab width sum above.
			line.setLayoutParams(new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
			line.setBackgroundColor(Color.WHITE);
			bottomBarHold.addView(line);

			final LinearLayout hoursTab = new LinearLayout(c);
			hoursTab.setLayoutParams(bottomButtonParams);
			hoursTab.setBackgroundColor(Constants.projectColor);
			hoursTab.setClickable(true);
			hoursTab.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
				
					// Same as the ABOUT handler with the roles swapped; each opening builds a new
					// WebView, so every toggle reloads the hours page.
					if(hoursOpen==false){
						if(aboutOpen==true){
							relativeWebViewHold.setBackgroundColor(Color.TRANSPARENT);
							relativeWebViewHold.removeAllViewsInLayout();
							aboutOpen=false;
						}						
						
						String hoursLoad = "https://www.appvendor.example/CMS/business_info/appInfoFiles/openinghours_"+Constants.apiKey+".html";

						WebView hoursWebView = new WebView(c);
							hoursWebView.setLayoutParams(wrap);
							hoursWebView.setWebViewClient(new HSWebViewClient());
							hoursWebView.loadUrl(hoursLoad);
						relativeWebViewHold.addView(hoursWebView);
						relativeWebViewHold.setBackgroundColor(Color.WHITE);
						bottomRelative.setLayoutParams(bottomParamsNew);
						hoursOpen=true;
					}else{
						relativeWebViewHold.removeAllViewsInLayout();
						relativeWebViewHold.setBackgroundColor(Color.TRANSPARENT);
						bottomRelative.setLayoutParams(relativeWrap);			
						hoursOpen=false;
					}
				}
			});
				TextView hoursText = new TextView(c);
				hoursText.setText("HOURS");
				hoursText.setTextColor(Color.WHITE);
				hoursText.setTextSize(16);
				hoursText.setWidth((screenWidth/3)-Constants.convertToPx(1));
				hoursText.setGravity(Gravity.CENTER_HORIZONTAL);
			hoursTab.addView(hoursText);
			bottomBarHold.addView(hoursTab);

			View line1 = new View(c);
			line1.setLayoutParams(new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
			line1.setBackgroundColor(Color.WHITE);
			bottomBarHold.addView(line1);

			final LinearLayout contactTab = new LinearLayout(c);
			contactTab.setLayoutParams(bottomButtonParams);
			contactTab.setBackgroundColor(Constants.projectColor);
			contactTab.setClickable(true);
			contactTab.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// The tab sits four levels below the root (tab, bottomBarHold, bottomRelative,
					// bigHold, biggestHold), so parentFour is biggestHold; changing the nesting
					// above breaks this walk.
					ViewGroup parentOne = (ViewGroup)v.getParent();
					ViewGroup parentTwo = (ViewGroup)parentOne.getParent();
					ViewGroup parentThree = (ViewGroup)parentTwo.getParent();
					ViewGroup parentFour = (ViewGroup)parentThree.getParent();
					HSAboutUsContact.buildContact(parentFour,c);
					// Unlike the dialog handlers, the stack entry is pushed after the screen is
					// built.
					HSMenuActivity.activityStack.push("buildContact");
				}
			});
				TextView contactText = new TextView(c);
				contactText.setText("CONTACT");
				contactText.setTextColor(Color.WHITE);
				contactText.setTextSize(16);
				contactText.setWidth((screenWidth/3)-Constants.convertToPx(1));
				contactText.setGravity(Gravity.CENTER_HORIZONTAL);
			contactTab.addView(contactText);
			bottomBarHold.addView(contactTab);

		bottomRelative.addView(bottomBarHold);
		bigHold.addView(bottomRelative);

		biggestHold.addView(bigHold);

		// Putting the tree back at the old index keeps the order of the parent's children
		// unchanged.
		parent.addView(biggestHold, index);
	}
}
}
