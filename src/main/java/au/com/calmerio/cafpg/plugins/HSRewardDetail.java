/*
 * Replaces a screen's layout with a WebView that shows one reward as an inline HTML page: its
 * title, the required number of check-ins, the validation period and the description. The new
 * container takes the old layout's id and its position in the parent.
 */
package au.com.calmerio.cafpg.plugins;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import au.com.calmerio.cafpg.HSMenuActivity;

public class HSRewardDetail {
	
	public static void buildRewardDetails(ViewGroup layout, Context c, HSReward reward) {
		if(layout != null) {

			layout.removeAllViewsInLayout();
			HSMenuActivity.getSingleton().clearBitmaps();
			System.gc();
			// Read before the layout is removed, and also written into the page's body CSS width,
			// so the page matches its container.
			int screenWidth = layout.getMeasuredWidth(); 
			
			ViewGroup parent = (ViewGroup) layout.getParent();
			int index = parent.indexOfChild(layout);  
			parent.removeViewAt(index); 
				
			LinearLayout detailView = new LinearLayout(c);
			LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			detailView.setId(layout.getId());
			detailView.setLayoutParams(tlp);
			
			
			// The detail block is 95% wide with a 2.5% left margin, which leaves equal space on
			// both sides; the floated clear div adds 40px of space below it.
			String data = "<html><head><meta name='viewport' content='user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1, width=device-width, height=device-height, target-densitydpi=medium-dpi' /><style>body {font-family:Helvetica !important;width:"+screenWidth+"px;margin:0;padding:0;font-size:18px; } .detail { width:95%; margin-left:2.5%; margin-top:20px; float:left; font-size:20px }.clear { width:100%; float:left; height:40px; } h1 { text-align:center; }</style></head><body>" +
				"<br /><h1>" + reward.getTitle() + "</h1><div class='detail'><p><b>Required number of check-ins</b>: " + reward.getCheck_ins() + "<br />You will have "+ reward.getValidation_period() + " to validate this reward.</p>" + reward.getDescription() +
				"</div><div class='clear'></div></body></html>"; 
			
			
			WebView webView = new WebView(c);
			webView.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
			
			detailView.addView(webView);
			
			// Inserted at the index the old layout held.
			parent.addView(detailView, index);
			
			
		}	
		
	}
}
