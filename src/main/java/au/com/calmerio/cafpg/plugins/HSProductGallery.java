/*
 * Replaces a container view with a scrollable list of product categories fetched from the API.
 * buildProductGallery detaches the given layout from its parent and records its position. It then
 * builds the empty holders and size parameters into static fields and starts a getProducts call,
 * with a fresh instance as the handler. handleAPIResponse reads those same statics, counts the
 * products in each category, adds one row per distinct category and puts the finished view back at
 * the recorded position. The build call must therefore run before the response arrives, and each
 * build overwrites the statics of the one before.
 */
package au.com.calmerio.cafpg.plugins;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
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
import java.util.HashMap;

/**
 * Implements HSAPIHandler only so that an instance can receive the API result; an instance has no
 * state of its own, and everything it touches is static.
 */
public class HSProductGallery implements HSAPIHandler {

	public static ScrollView scrollView;
	public static LinearLayout biggestHold;
	public static LinearLayout bigHold;
	/**
	 * Category names that already have a row in the current response, in order of first
	 * appearance; cleared on every response so a new list is not skipped.
	 */
	public static ArrayList<String> categoriesAdded = new ArrayList<String>();
	public static ArrayList<HSProduct> productGallery;	
	/**
	 * Number of products per category name, rebuilt on every response before any row is created.
	 */
	public static HashMap<String, Integer> amountPerCategory = new HashMap<String, Integer>();
	/**
	 * Set when a row is tapped; HSProductGallerySelected falls back to it when
	 * Constants.productGallerySelectedCategory is empty.
	 */
	public static String categorySelected;
	/**
	 * Container the layout was taken out of; the callback adds biggestHold back into it.
	 */
	public static ViewGroup parent;
	/** Where the replaced layout sat in parent, for the list that takes its place. */
	public static int index;
	/**
	 * wbh is the full measured size of the replaced layout and is shared by biggestHold,
	 * scrollView and bigHold.
	 */
	public static LinearLayout.LayoutParams wbh;
	public static LinearLayout.LayoutParams wbwrap;
	public static LinearLayout.LayoutParams wvlp;
	public static LinearLayout.LayoutParams iconParams;
	public static LinearLayout.LayoutParams textParams;
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Context from the latest build, used by the callback to create its views.
	 */
	public static Context c;
	
	
	/**
	 * A null layout does nothing, and no API call is made. A non-null layout must sit inside a
	 * ViewGroup parent, because the parent is needed to remove the layout and to reinsert the
	 * gallery.
	 */
	public static void buildProductGallery(ViewGroup layout, Context context){
		
		if (layout != null){
			
			c = context;
			
			// Remove all views from containing view
			layout.removeAllViewsInLayout();
			
			// Force garbage collection
			HSMenuActivity.getSingleton().clearBitmaps();
		    System.gc();
		    
		    // Get the layout's parent
		    parent = (ViewGroup) layout.getParent();
		    		    		    
		    // Get where the layout was
		    index = parent.indexOfChild(layout);
		    
		    // Remove current layout
		    parent.removeViewAt(index);
		    
		    // Get the dimensions of the device based on the container
	 		screenWidth = layout.getMeasuredWidth();
			// The measured sizes come from the layout's last measure pass and are read after it
			// was removed; a layout that was never measured gives 0 for both.
			screenHeight = layout.getMeasuredHeight();
			
			// Biggest holder parameter
			wbh = new LinearLayout.LayoutParams(screenWidth, screenHeight);
			
			// Width based on parent and height based on content
			wbwrap = new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			// Parameter for web views
			wvlp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			
			// Icons get a square box of convertToPx(120). The text area takes the width left after
			// convertToPx(140), which leaves room for the 120 of the icon plus 20 for the arrow.
			iconParams = new LinearLayout.LayoutParams(Constants.convertToPx(120), Constants.convertToPx(120));
			textParams = new LinearLayout.LayoutParams(screenWidth-Constants.convertToPx(140), Constants.convertToPx(120));
						
			biggestHold = new LinearLayout(c);
			biggestHold.setLayoutParams(wbh);
			biggestHold.setOrientation(LinearLayout.VERTICAL);
			// The new outer holder takes over the replaced layout's id, so code that looks the
			// view up by id finds the gallery instead.
			biggestHold.setId(layout.getId());
			
			scrollView = new ScrollView(c);
			scrollView.setLayoutParams(wbh);
			
			// A ScrollView hosts a single direct child, so every row and divider goes into bigHold
			// and only bigHold goes into scrollView.
			bigHold = new LinearLayout(c);
			bigHold.setLayoutParams(wbh);
			bigHold.setOrientation(LinearLayout.VERTICAL);
						
			// Request parameters for the API call
			HashMap<String, String> productsHashMap = new HashMap<String, String>();
			
			// Create key value for first entry
			productsHashMap.put("apiKey", Constants.apiKey);
			
			// The result arrives on a new HSProductGallery instance; because all state is static,
			// the callback works with whatever the most recent build set up.
			new HSAPICall().execute("getProducts", new HSProductGallery(), productsHashMap);
		
		}
		
	}
	
	@Override
	public void handleAPIResponse(Object response) {

		// an empty gallery still shows its empty list
		if (((ArrayList<HSProduct>) response).isEmpty() || ((ArrayList<HSProduct>) response).get(0) instanceof HSProduct) {
						
			productGallery = (ArrayList<HSProduct>) response;
			
			// Counting runs as a separate pass before any row is built, so each row can show its
			// category's total. Example: categories Shoes, Hats, Shoes give Shoes=2 and Hats=1.
			amountPerCategory.clear();
					
			for (final HSProduct product : productGallery){
				if (!amountPerCategory.keySet().contains(product.getCategory())){
					amountPerCategory.put(product.getCategory(), 1);
				}else{
					amountPerCategory.put(product.getCategory(), amountPerCategory.get(product.getCategory()) + 1);
				}				
			}
			
			// The second pass builds a row only for the first product of each category and skips
			// later products in the same category. Rows therefore follow the order in which each
			// category first appears.
			categoriesAdded.clear();
			
			for (final HSProduct product : productGallery){
				
				if (!categoriesAdded.contains(product.getCategory())){
					
					categoriesAdded.add(product.getCategory());
			
					LinearLayout categoryHold = new LinearLayout(c);
					categoryHold.setLayoutParams(wbwrap);
					categoryHold.setOrientation(LinearLayout.HORIZONTAL);
					categoryHold.setBackgroundColor(Color.WHITE);
					categoryHold.setClickable(true);
					// The tapped view is categoryHold. Climbing three parents goes bigHold, then
					// scrollView, then biggestHold, so the whole gallery is replaced by the
					// category screen.
					categoryHold.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							categorySelected = product.getCategory();
							// Both the static field and the Constants value get the category, so
							// HSProductGallerySelected finds it whichever one it reads.
							Constants.productGallerySelectedCategory = product.getCategory();
							
							ViewGroup parent = (ViewGroup)v.getParent();
							ViewGroup parent2 = (ViewGroup)parent.getParent();
							final ViewGroup parent3 = (ViewGroup)parent2.getParent();
							
							// The screen name goes onto HSMenuActivity.activityStack before that
							// screen is built.
							HSMenuActivity.activityStack.push("buildSelectedProductGallery");
							HSProductGallerySelected.buildSelectedProductGallery(parent3, c);
							
						}
					});
			
					LinearLayout iconHold = new LinearLayout(c);
					iconHold.setLayoutParams(iconParams);
		
					// The icon web view is made inert: it is disabled and not clickable, and its
					// long-press handler returns true so the press is consumed.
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
					categoryIcon.getSettings().setDomStorageEnabled(true);
					
					categoryIcon.setWebChromeClient(new WebChromeClient());
					// Every "replaceUrlString" in the Constants.data template becomes the
					// product's icon URL. The asset base URL makes relative references in the
					// template resolve to bundled files.
					categoryIcon.loadDataWithBaseURL("file:///android_asset/", Constants.data.replace("replaceUrlString", product.getIcon()), "text/html", "UTF-8", "");
							
					categoryIcon.setLayoutParams(wvlp);
					categoryIcon.setVerticalScrollBarEnabled(false);
					iconHold.addView(categoryIcon);
					
					categoryHold.addView(iconHold);
					
					LinearLayout textHold = new LinearLayout(c);
					textHold.setLayoutParams(textParams);
					textHold.setOrientation(LinearLayout.VERTICAL);
					
					TextView categoryName = new TextView(c);
					categoryName.setText(product.getCategory());
					categoryName.setTextSize(15);
					categoryName.setTextColor(Constants.projectColor);
					categoryName.setTypeface(null, Typeface.BOLD);
					categoryName.setPadding(Constants.convertToPx(5), Constants.convertToPx(30), 0, 0);
					textHold.addView(categoryName);
					
					TextView amountPerCat = new TextView(c);
					// Row text comes from the count map; for Shoes=2 it reads "2 products...".
					amountPerCat.setText(String.valueOf(amountPerCategory.get(product.getCategory())) + " products...");
					amountPerCat.setTextSize(12);
					amountPerCat.setTextColor(Constants.projectColor);
					amountPerCat.setTypeface(null, Typeface.ITALIC);
					amountPerCat.setWidth(screenWidth-Constants.convertToPx(140));
					amountPerCat.setPadding(0, Constants.convertToPx(10), 0, 0);
					amountPerCat.setGravity(Gravity.RIGHT);
					textHold.addView(amountPerCat);
					
					categoryHold.addView(textHold);
					
					ImageView arrowRight = new ImageView(c);
					
					Bitmap arrowRightBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.arrow_right);
					// Only the decoded original is registered in allocatedBitmaps, which the next
					// build's clearBitmaps call goes through; the scaled result is not added.
					HSMenuActivity.getSingleton().allocatedBitmaps.add(arrowRightBitmap);
					
					// Scaled to a square of convertToPx(20), matching the 20 left over beside the
					// text area.
					arrowRightBitmap = Bitmap.createScaledBitmap(arrowRightBitmap, Constants.convertToPx(20), Constants.convertToPx(20), true);
					
					arrowRight.setImageBitmap(arrowRightBitmap);
					arrowRight.setPadding(0, Constants.convertToPx(40), 0, 0);
					categoryHold.addView(arrowRight);
					
					bigHold.addView(categoryHold);
					
					// A divider 1 pixel tall and the full width follows every row.
					View line = new View(c);
					line.setPadding(0, Constants.convertToPx(10), 0, 0);
					line.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, 1));
					line.setBackgroundColor(Color.rgb(51, 51, 51));
					bigHold.addView(line);
					
				}
				
			}
		
			// Add container to scroll view
			scrollView.addView(bigHold);
			
			// The assembly runs inward to outward: rows into bigHold, bigHold into scrollView,
			// scrollView into biggestHold, and then biggestHold into parent at the saved index.
			// The list therefore appears only once it is complete.
			biggestHold.addView(scrollView);
							
			// Add the gallery back to the parent
			parent.addView(biggestHold, index);
			
		}

	}

}
