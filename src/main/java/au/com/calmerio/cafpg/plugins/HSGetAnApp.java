/*
 * Replaces the content container with a hold in the project colour that shows a "Loading..." label
 * above a WebView. The WebView starts hidden and loads a remote page through Callback. The label
 * is kept in a static field and tagged, so other code can reach it after the page loads.
 */
package au.com.calmerio.cafpg.plugins;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.calmerio.cafpg.Callback;
import au.com.calmerio.cafpg.Constants;
import au.com.calmerio.cafpg.HSMenuActivity;

public class HSGetAnApp {
	
	public static int screenWidth, screenHeight;
	public static Context context;
	public static TextView loading = null;
	
	public static void buildGetAnApp(ViewGroup layout, Context c){

		if(layout!=null){
			String url = "http://appmaker.example/get_an_app.php";
			
			layout.removeAllViewsInLayout();
			HSMenuActivity.getSingleton().clearBitmaps();
			System.gc();
			
			screenWidth = layout.getMeasuredWidth();
			screenHeight = layout.getMeasuredHeight();
			
			//get parent to remove view and place again as new layout
			ViewGroup parent = (ViewGroup) layout.getParent();

			//remove this view from parent by rewriting the parent
			int index = parent.indexOfChild(layout);
			parent.removeViewAt(index);
			
			//get the right size
			LinearLayout.LayoutParams wbh 		= new LinearLayout.LayoutParams(screenWidth, screenHeight);
			
			//build holds
			LinearLayout hold = new LinearLayout(c);
			hold.setId(layout.getId());
			hold.setLayoutParams(wbh);
			hold.setBackgroundColor(Constants.projectColor);
			
			WebView webView = new WebView(c);
			
			webView.setLayoutParams(wbh);
			webView.setWebChromeClient(new WebChromeClient());
			webView.setWebViewClient(new Callback());
			webView.loadUrl(url);
			
			//hide web view and enable loading screen then web view enabled
			webView.setVisibility(View.GONE);
			
			//initialise loading
			loading = new TextView(c);
			loading.setText("Loading...");
			loading.setTextColor(Color.WHITE);
			loading.setTextSize(18);
			// Half the height minus 10 pixels of top padding puts the text near the middle; a
			// height of 800 gives 390.
			loading.setPadding(0, (screenHeight/2)-10, 0, 0);
			loading.setWidth(screenWidth);
			loading.setGravity(Gravity.CENTER_HORIZONTAL);
			// The tag lets the label be found by tag in the view tree.
			loading.setTag("loading");
			
			//add both views to hold
			hold.addView(loading);
			hold.addView(webView);
			
			//add back again scroll holds with previous scroll
			parent.addView(hold, index);
			
		}
	}

}
