/*
 * Replaces the category list with the products of one category. buildSelectedProductGallery reads
 * the list kept in HSProductGallery.productGallery and the chosen category, then detaches the
 * given layout. It builds a header plus one row per matching product into a scroll view and puts
 * that view back where the layout was. Each row shows the product's icon, title and shortened
 * detail. Tapping the row or the detail area stores the product in productSelected and hands the
 * outer holder to HSProductSelected, which reads that field. All state is static and rebuilt on
 * every call.
 */
package au.com.calmerio.cafpg.plugins;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;

public class HSProductGallerySelected {
	
	/**
	 * Refers to the same list object as HSProductGallery.productGallery, so a gallery response
	 * must have filled that list before this screen is built.
	 */
	public static ArrayList<HSProduct> productGallerySelected;
	/**
	 * Read by HSProductSelected.buildProductSelected; both tap handlers set it just before calling
	 * it.
	 */
	public static HSProduct productSelected;
	public static LinearLayout biggestHold;
	public static ScrollView scrollView;
	public static String catSelected;
	public static LinearLayout bigHold;
	public static ViewGroup parent;
	public static LinearLayout.LayoutParams wbh;
	public static LinearLayout.LayoutParams wvlp;
	public static RelativeLayout.LayoutParams rwbwrap;
	public static LinearLayout.LayoutParams wvlpft;
	public static LinearLayout.LayoutParams wbwrap;
	public static LinearLayout.LayoutParams textParams;
	public static RelativeLayout.LayoutParams rwrapbwrap;
	public static RelativeLayout.LayoutParams rlp;
	public static int screenWidth;
	public static int screenHeight;
	public static Context c;
	public static LinearLayout.LayoutParams iconParams;
	
	
	/**
	 * A null layout does nothing. Otherwise the layout must have a ViewGroup parent, and
	 * Constants.productGallerySelectedCategory must be non-null because equals is called on it.
	 */
	public static void buildSelectedProductGallery(ViewGroup layout, Context context){
		
		if (layout != null){
			
			c = context;
			
			productGallerySelected = HSProductGallery.productGallery;
			
			// A non-empty Constants value takes precedence. For example, if it is "" and
			// categorySelected is "Hats", the screen shows Hats. A gallery row tap sets both to
			// the same name.
			if (!Constants.productGallerySelectedCategory.equals("")){
				catSelected = Constants.productGallerySelectedCategory;
			}else{
				catSelected = HSProductGallery.categorySelected;
			}
			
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
			// These are the last measured sizes of the removed layout; a layout that was never
			// measured gives 0.
			screenHeight = layout.getMeasuredHeight();
			
			// Biggest holder parameter
			wbh = new LinearLayout.LayoutParams(screenWidth, screenHeight);
			
			// Width based on parent and height based on content
			wbwrap = new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			// Width based on parent and height based on content
			rwbwrap = new RelativeLayout.LayoutParams(screenWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			// tapAware wraps its content in both directions, so its size follows the detail web
			// view inside it.
			rwrapbwrap = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			// Parameter for web views
			wvlp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			
			// The text column gets the width left after convertToPx(140) for the icon and arrow;
			// its height fills the row rather than using a fixed 120.
			textParams = new LinearLayout.LayoutParams(screenWidth-Constants.convertToPx(140), LinearLayout.LayoutParams.FILL_PARENT);
			
			// Square icon box of convertToPx(120), used by every row's iconHold below.
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(Constants.convertToPx(120), Constants.convertToPx(120));
			
			// The detail web view fills the column's width and takes its height from its content.
			wvlpft = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,	LinearLayout.LayoutParams.WRAP_CONTENT);
						
			rlp = new RelativeLayout.LayoutParams(screenWidth, RelativeLayout.LayoutParams.FILL_PARENT);
			
			biggestHold = new LinearLayout(c);
			biggestHold.setLayoutParams(wbh);
			biggestHold.setOrientation(LinearLayout.VERTICAL);
			biggestHold.setId(layout.getId());
			
			scrollView = new ScrollView(c);
			scrollView.setLayoutParams(wbh);
			
			bigHold = new LinearLayout(c);
			bigHold.setLayoutParams(wbh);
			bigHold.setOrientation(LinearLayout.VERTICAL);
			
			// The header band in the project colour carries the category name in white. It is the
			// first child of bigHold, so it sits above the rows and still shows when no product
			// matches.
			LinearLayout categoryNameHold = new LinearLayout(c);
			categoryNameHold.setBackgroundColor(Constants.projectColor);
			categoryNameHold.setLayoutParams(wbwrap);		
			
			TextView categoryText = new TextView(c);
			categoryText.setText(catSelected);
			categoryText.setTextColor(Color.WHITE);
			categoryText.setTextSize(14);
			categoryNameHold.addView(categoryText);
						
			bigHold.addView(categoryNameHold);
					
			for (final HSProduct product : productGallerySelected){
				
				// Matching uses exact, case-sensitive string equality on the category name;
				// products in other categories get no row.
				if (product.getCategory().equals(catSelected)){
				
					LinearLayout categoryHold = new LinearLayout(c);
					categoryHold.setLayoutParams(wbwrap);
					categoryHold.setOrientation(LinearLayout.HORIZONTAL);
					categoryHold.setBackgroundColor(Color.WHITE);
					// The tapped view is categoryHold. Three parents up is biggestHold (through
					// bigHold and scrollView), so the whole list is replaced by the product
					// screen.
					categoryHold.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							productSelected = product;
							
							ViewGroup parent = (ViewGroup)v.getParent();
							ViewGroup parent2 = (ViewGroup)parent.getParent();
							final ViewGroup parent3 = (ViewGroup)parent2.getParent();
							
							HSMenuActivity.activityStack.push("buildProductSelected");
							HSProductSelected.buildProductSelected(parent3, c);
							
						}
					});
			
					LinearLayout iconHold = new LinearLayout(c);
					iconHold.setLayoutParams(iconParams);
		
					// The icon web view is made inert in the same way as on the category list, and
					// it loads the same template with the placeholder set to this product's icon
					// URL.
					WebView categoryIcon = new WebView(c);
					categoryIcon.setOnTouchListener(null);
					categoryIcon.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							// Don't do anything if long click on web view occurs
							return true;
						}
					});
					categoryIcon.setEnabled(false);
					categoryIcon.setClickable(false);
					categoryIcon.setWebViewClient(new Callback());
					categoryIcon.getSettings().setJavaScriptEnabled(true);
					categoryIcon.setPadding(0, Constants.convertToPx(10), 0, 0);
					categoryIcon.getSettings().setDomStorageEnabled(true);
					
					categoryIcon.setWebChromeClient(new WebChromeClient());
					categoryIcon.loadDataWithBaseURL("file:///android_asset/", Constants.data.replace("replaceUrlString", product.getIcon()), "text/html", "UTF-8", "");
							
					categoryIcon.setLayoutParams(wvlp);
					categoryIcon.setVerticalScrollBarEnabled(false);
					iconHold.addView(categoryIcon);
					
					categoryHold.addView(iconHold);
					
					LinearLayout textHold = new LinearLayout(c);
					textHold.setLayoutParams(textParams);
					textHold.setOrientation(LinearLayout.VERTICAL);
					
					TextView categoryName = new TextView(c);
					categoryName.setText(product.getTitle());
					categoryName.setTextSize(14);
					categoryName.setTextColor(Constants.projectColor);
					categoryName.setTypeface(null, Typeface.BOLD);
					categoryName.setPadding(Constants.convertToPx(10), Constants.convertToPx(10), 0, 0);
					textHold.addView(categoryName);
										
					// The transparent body lets the white row background show through the detail
					// text.
					String data =	"<html><head>" +
									"<meta name='viewport' content='user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1, width=device-width, height=device-height, target-densitydpi=medium-dpi' />" +
									"<link rel='stylesheet' href='index.css' />" +
									"</head>" +
									"<body style='background-color:transparent !important;'>";
														
					// Long details are cut and shown smaller. An 80-character detail shows its
					// first 65 characters plus "..." at 12px, while one of 65 or fewer is shown
					// whole at 14px. The count is taken on the raw string, so any markup in it
					// counts too.
					if (product.getDetail().length() > 65){
						data += "<div style='font-size:12px'>" + product.getDetail().substring(0, 65)  +"...</div>";	
					}else{
						data += "<div style='font-size:14px'>" + product.getDetail() +"</div>";	
					}
					
					data += "</body></html>";
		
					WebView webView = new WebView(c);
					webView.setOnTouchListener(null);
					webView.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							// Returning false leaves the long click to the default handling
							return false;
						}
					});
					// Unlike the icon, the detail web view stays enabled and clickable, and its
					// long press falls through to the default handling.
					webView.setEnabled(true);
					webView.setClickable(true);
					webView.setWebViewClient(new Callback());
					webView.getSettings().setJavaScriptEnabled(true);
					webView.getSettings().setDomStorageEnabled(true);
					
					webView.setWebChromeClient(new WebChromeClient());
					webView.loadData(data, "text/html; charset=UTF-8", null);
							
					webView.setLayoutParams(wvlpft);
					webView.setVerticalScrollBarEnabled(false);
					
					// The detail web view sits inside a TapAwareRelativeLayout whose click handler
					// does the same as the row's, so a tap on the detail area also opens the
					// product.
					TapAwareRelativeLayout tapAware = new TapAwareRelativeLayout(c);
					tapAware.setLayoutParams(rwrapbwrap);
					tapAware.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							productSelected = product;
							
							ViewGroup parent = (ViewGroup)v.getParent();
							ViewGroup parent2 = (ViewGroup)parent.getParent();
							final ViewGroup parent3 = (ViewGroup)parent2.getParent();
							
							HSMenuActivity.activityStack.push("buildProductSelected");
							HSProductSelected.buildProductSelected(parent3, c);
							
						}
					});
					
					// The web view is the layout's only child, and the layout goes into the text
					// column under the title.
					tapAware.addView(webView);
					
					textHold.addView(tapAware);
					
					categoryHold.addView(textHold);
					
					ImageView arrowRight = new ImageView(c);
					
					Bitmap arrowRightBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.arrow_right);
					// Only the decoded original is registered in allocatedBitmaps for the next
					// build's clearBitmaps call; the scaled copy is not.
					HSMenuActivity.getSingleton().allocatedBitmaps.add(arrowRightBitmap);
					
					arrowRightBitmap = Bitmap.createScaledBitmap(arrowRightBitmap, Constants.convertToPx(20), Constants.convertToPx(20), true);
					
					arrowRight.setImageBitmap(arrowRightBitmap);
					// The top padding of 50 lowers the arrow further than on the category list,
					// where it is 40.
					arrowRight.setPadding(Constants.convertToPx(10), Constants.convertToPx(50), 0, 0);
					categoryHold.addView(arrowRight);
					
					bigHold.addView(categoryHold);
					
					// A divider 1 pixel tall and the full width follows each product row.
					View line = new View(c);
					line.setPadding(0, Constants.convertToPx(10), 0, 0);
					line.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, 1));		
					line.setBackgroundColor(Color.rgb(51, 51, 51));
					bigHold.addView(line);
					
				}
				
			}
			
			// Add container to scroll view
			scrollView.addView(bigHold);
			
			// The rows are already in bigHold here, so the list is inserted at the saved index
			// only once it is complete.
			biggestHold.addView(scrollView);
							
			// Add the gallery back to the parent
			parent.addView(biggestHold, index);
		
		}	
	
	}
	
}
