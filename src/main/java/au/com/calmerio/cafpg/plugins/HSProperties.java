/*
 * Builds the property listings screen in place of a measured layout: buildProperties detaches the
 * given view, puts one vertical holder in its slot, and starts a "getProperties" request whose
 * result arrives in handleAPIResponse. That handler stores the properties, collects the distinct
 * countries, states and cities, enables the filter header, fills the map and calls buildListing.
 * The filter screens run in the order country, state, city through buildCountryFilter,
 * buildStateFilter and buildCityFilter, and each step can go back, forward or return to the
 * listings. All state lives in static fields that every method and click listener shares, so each
 * build overwrites the previous screen's views while the chosen filters carry over.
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

/*
Properties Listing / Main Property View Class
Handles Initial Creation of Class and Functions
 */
public class HSProperties implements Cloneable, HSAPIHandler {
    /**
     * Context used to create every view, set by buildProperties; all other methods and listeners
     * assume it is already set.
     */
    public static Context c;
    /**
     * Parent of the layout passed to buildProperties, where biggestHold is inserted at the
     * detached layout's index.
     */
    public static ViewGroup parent;
    /**
     * Header line that shows "+ Add a Filter" or the chosen filters; the filter steps rewrite or
     * append to its text as the user moves through them.
     */
    public static TextView filterText;

    /**
     * Holder that takes the listing area's place while a filter step is shown; each build*Filter
     * empties it before adding its own option list.
     */
    public static LinearLayout filterDisplay;

    /**
     * Shared size and left offset for the tick holder on every filter row, set once per
     * buildProperties call.
     */
    public static RelativeLayout.LayoutParams tickParams;

    /**
     * True while the map fills biggestHold, so each tab's click only rebuilds the stack when
     * switching away from the other view.
     */
    public static boolean mapShowing = false;

    /**
     * Measured size of the layout passed to buildProperties, in pixels; every width and height
     * below is derived from these two values.
     */
    public static int screenWidth, screenHeight;

    /**
     * biggestHold is the vertical stack that replaces the caller's layout; listHold, filterHold
     * and mapHold are moved in and out of it as screens change.
     */
    public static LinearLayout biggestHold, listHold, filterHold, mapHold;

    public static LinearLayout.LayoutParams wvlp;

    public static LinearLayout.LayoutParams wbh;

    /**
     * fp and maptp reserve the screen height minus the 40-unit tab bar, so the map plus the bar
     * fill the whole screen.
     */
    public static LinearLayout.LayoutParams fp, maptp;
    public static LinearLayout.LayoutParams wbwrap;
    public static LinearLayout.LayoutParams iconParams;
    public static LinearLayout.LayoutParams filterNavParams;
    public static LinearLayout.LayoutParams filterParams, bp;
    public static LinearLayout.LayoutParams lineparams;
    public static LinearLayout.LayoutParams closeParams;
    public static LinearLayout.LayoutParams tp;

    /**
     * The two halves of the bottom tab bar; each one's listener changes the other's background, so
     * both must exist before either is tapped.
     */
    public static LinearLayout listTab, mapTab;
    public static LinearLayout bottomBarHold;

    public static ScrollView scrollView;

    /**
     * Distinct values collected from the downloaded properties by handleAPIResponse; only
     * countries feeds a filter screen, since the state and city steps scan properties directly.
     */
    public static ArrayList<String> countries = new ArrayList<String>(), states = new ArrayList<String>(), cities = new ArrayList<String>();

    /**
     * An empty string means no filter at that level; as static fields the choices outlive a
     * rebuild, which is why buildProperties reads them to write the header text.
     */
    public static String chosenCountryFilter = "", chosenStateFilter = "", chosenCityFilter = "";

    /**
     * Downloaded listings, null until handleAPIResponse runs; buildListing and the state and city
     * steps iterate it, so they must not run before the response.
     */
    public static ArrayList<HSProperty> properties;

    /**
     * Guards the header's click listener so a second tap does not rebuild the country step while a
     * filter screen is already open.
     */
    public static boolean filterScreenShowing = false;

    /**
     * Tick images for the rows of the current filter step, matched by tag in the click listeners;
     * each build*Filter clears its own list before refilling it.
     */
    public static ArrayList<ImageView> countryTicks = new ArrayList<ImageView>(), stateTicks = new ArrayList<ImageView>(), cityTicks = new ArrayList<ImageView>();

    //====
    //Properties Screen Build
    //====
    //Public function to build the properties listing screen, recieves the surrounding entity and the parent activity context
    public static void buildProperties(ViewGroup thisView, Context thisContext) {
        //Only build when a layout is provided
        if (thisView != null) {
            // Assigned first because every view constructor below uses c.
            c = thisContext;
            // A fresh build always opens on the listings with no filter screen, so both flags are
            // reset to match.
            HSProperties.mapShowing = false;
            HSProperties.filterScreenShowing = false;

            //Force garbage collection
            thisView.removeAllViewsInLayout();
            HSMenuActivity.getSingleton().clearBitmaps();
            System.gc();

            //Store parent and detach the calling layout so the new holder can take its place
            parent = (ViewGroup) thisView.getParent();
            // The slot index is kept so biggestHold can be added back at the same position,
            // keeping the sibling order in the parent unchanged.
            int index = parent.indexOfChild(thisView);
            parent.removeViewAt(index);

            //Build all Layout Params
            screenWidth = thisView.getMeasuredWidth();
            screenHeight = thisView.getMeasuredHeight();

            // Measured size is zero until the layout has been through a measure pass, so the
            // caller must pass a layout that is already laid out or every derived width becomes
            // zero or negative.
            wbh = new LinearLayout.LayoutParams(screenWidth, screenHeight);
            // The scrolling listing area is the screen height minus 80 units: 40 for the filter
            // header and 40 for the tab bar below it.
            tp = new LinearLayout.LayoutParams(screenWidth, screenHeight - Constants.convertToPx(80));
            maptp = new LinearLayout.LayoutParams(screenWidth, screenHeight - Constants.convertToPx(40));
            fp = new LinearLayout.LayoutParams(screenWidth, screenHeight - Constants.convertToPx(40));
            filterParams = new LinearLayout.LayoutParams(screenWidth, Constants.convertToPx(40));
            bp = new LinearLayout.LayoutParams(screenWidth, Constants.convertToPx(40));
            wbwrap = new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            wvlp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);

            // Two square photo slots per row: for a 1080-pixel width and a convertToPx(20) of 40,
            // each side is 540 - 40 = 500 pixels, leaving room for the left margin of
            // convertToPx(10).
            iconParams = new LinearLayout.LayoutParams((screenWidth/2) - Constants.convertToPx(20), (screenWidth/2) - Constants.convertToPx(20));
            iconParams.setMargins(Constants.convertToPx(10), Constants.convertToPx(5), 0, Constants.convertToPx(5));
            lineparams = new LinearLayout.LayoutParams(screenWidth, 1);
            lineparams.setMargins(0, Constants.convertToPx(10), 0, Constants.convertToPx(5));
            // The "Go" area is the width minus 80 units, so it fits between the 40-unit back and
            // next arrows on the same bar.
            closeParams = new LinearLayout.LayoutParams(screenWidth - Constants.convertToPx(80), Constants.convertToPx(40));
            closeParams.gravity = Gravity.CENTER_HORIZONTAL;
            closeParams.setMargins(0, Constants.convertToPx(15), 0, 0);

            tickParams = new RelativeLayout.LayoutParams(Constants.convertToPx(30), Constants.convertToPx(30));
            // The left margin pushes the 30-unit tick to 40 units from the right edge, placing it
            // at the far end of each filter row.
            tickParams.setMargins(screenWidth - Constants.convertToPx(40), 0, 0, 0);

            filterNavParams = new LinearLayout.LayoutParams(screenWidth, Constants.convertToPx(40));


            //Build container views
            //Scrollview to keep listings details in
            scrollView = new ScrollView(c);
            scrollView.setLayoutParams(tp);
            //Tag to identify the scroll view
            scrollView.setTag("sv");

            //Bottom level holder to stack elements in zIndex
            biggestHold = new LinearLayout(c);
            biggestHold.setLayoutParams(wbh);
            biggestHold.setOrientation(LinearLayout.VERTICAL);
            //Take the id of the calling layout
            biggestHold.setId(thisView.getId());

            //Create the holder layout for the listings to show within the scroll view
            listHold = new LinearLayout(c);
            listHold.setLayoutParams(tp);
            listHold.setOrientation(LinearLayout.VERTICAL);

            //Create the filter header holder
            filterHold = new LinearLayout(c);
            filterHold.setLayoutParams(wbwrap);
            filterHold.setOrientation(LinearLayout.VERTICAL);
            filterHold.setClickable(true);

            filterText = new TextView(c);
            filterText.setTextSize(16);
            filterText.setPadding(0, Constants.convertToPx(5), 0, 0);
            // globalColoursRGB holds channels as fractions of 1; each is scaled to 0 to 255 and
            // truncated, so 0.5 gives 127, and an alpha of 153 out of 255 draws the text at 60
            // percent opacity.
            filterText.setTextColor(Color.argb(153, (int) (Constants.globalColoursRGB[0] * 255), (int) (Constants.globalColoursRGB[1] * 255), (int) (Constants.globalColoursRGB[2] * 255)));
            filterText.setWidth(screenWidth);
            filterText.setGravity(Gravity.CENTER_HORIZONTAL);
            // The header names only the levels that are set, stopping at the first empty one:
            // country "AU" with state "NSW" and no city gives "Filtered: AU, NSW".
            if (chosenCountryFilter.equals("")) {
                filterText.setText("+ Add a Filter");
            } else {
                if (!chosenStateFilter.equals("")) {
                    if (!chosenCityFilter.equals("")) {
                        filterText.setText("Filtered: " + chosenCountryFilter + ", " + chosenStateFilter + ", " + chosenCityFilter);
                    } else {
                        filterText.setText("Filtered: " + chosenCountryFilter + ", " + chosenStateFilter);
                    }
                } else {
                    filterText.setText("Filtered: " + chosenCountryFilter);
                }
            }

            filterHold.addView(filterText);



            // Sized like the listing area so swapping it in for the scroll view keeps the header
            // and bar in place.
            filterDisplay = new LinearLayout(c);
            filterDisplay.setOrientation(LinearLayout.VERTICAL);
            filterDisplay.setLayoutParams(tp);

            View line = new View(c);
            line.setLayoutParams(lineparams);
            line.setBackgroundColor(Color.rgb(51, 51, 51));
            filterHold.addView(line);

            //Add to biggest container
            biggestHold.addView(filterHold);

            //<editor-fold defaultstate="collapsed" desc="Map Holder Build">
            mapHold = new LinearLayout(c);
            mapHold.setLayoutParams(maptp);
            mapHold.setOrientation(LinearLayout.VERTICAL);
            mapHold.setTag("mapHold");

            bottomBarHold = new LinearLayout(c);
            bottomBarHold.setLayoutParams(bp);
            bottomBarHold.setOrientation(LinearLayout.HORIZONTAL);
            bottomBarHold.setTag("bottom");

            // Each tab takes half the width, so two tabs fill the 40-unit bar exactly.
            LinearLayout.LayoutParams tbp = new LinearLayout.LayoutParams(screenWidth/2, Constants.convertToPx(40));

            //Tab to return to the list of available properties
            listTab = new LinearLayout(c);
            listTab.setLayoutParams(tbp);
            listTab.setBackgroundColor(Color.argb(51, (int) (Constants.globalColoursRGB[0] * 255), (int) (Constants.globalColoursRGB[1] * 255), (int) (Constants.globalColoursRGB[2] * 255)));
            listTab.setClickable(true);
            // Switching to the listings rebuilds the stack as header, scroll view, tab bar;
            // removeAllViews must come first, because adding a view that still has a parent throws
            // an IllegalStateException.
            listTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (HSProperties.mapShowing) {
                        //Properly set the tabs
                        listTab.setBackgroundColor(Color.argb(51, (int) (Constants.globalColoursRGB[0] * 255), (int) (Constants.globalColoursRGB[1] * 255), (int) (Constants.globalColoursRGB[2] * 255)));
                        // The selected tab takes the faint 51/255 tint and the other tab the
                        // project colour, so the tint marks the view that is showing.
                        mapTab.setBackgroundColor(Constants.projectColor);

                        //Remove existing elements
                        biggestHold.removeAllViews();

                        //Add in filter header
                        biggestHold.addView(filterHold);

                        //Add in the scrollview holding the listings
                        biggestHold.addView(scrollView);

                        //Add in the tab bar
                        biggestHold.addView(bottomBarHold);

                        HSProperties.mapShowing = false;
                    }
                }
            });
            TextView listText = new TextView(c);
            listText.setPadding(0, Constants.convertToPx(7), 0, 0);
            listText.setText("Listings");
            listText.setTextColor(Color.WHITE);
            listText.setTextSize(18);
            listText.setWidth(screenWidth/2);
            listText.setGravity(Gravity.CENTER_HORIZONTAL);
            listTab.addView(listText);

            //Add a tab allowing users to change the view with a tap on a tab
            bottomBarHold.addView(listTab);

            mapTab = new LinearLayout(c);
            mapTab.setLayoutParams(tbp);
            mapTab.setBackgroundColor(Constants.projectColor);
            mapTab.setClickable(true);
            // Switching to the map leaves out the filter header, so the map's height of screen
            // minus 40 plus the 40-unit bar fills biggestHold.
            mapTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!HSProperties.mapShowing) {
                        //Properly set the tabs
                        mapTab.setBackgroundColor(Color.argb(51, (int) (Constants.globalColoursRGB[0] * 255), (int) (Constants.globalColoursRGB[1] * 255), (int) (Constants.globalColoursRGB[2] * 255)));
                        listTab.setBackgroundColor(Constants.projectColor);

                        //Remove existing elements
                        biggestHold.removeAllViews();

                        //Add in the map
                        biggestHold.addView(mapHold);

                        //Add in the tab bar
                        biggestHold.addView(bottomBarHold);

                        // Set only after the swap so the guard above ignores repeated taps on the
                        // tab already shown.
                        HSProperties.mapShowing = true;
                    }
                }
            });
            TextView mapText = new TextView(c);
            mapText.setPadding(0, Constants.convertToPx(7), 0, 0);
            mapText.setText("Map");
            mapText.setTextColor(Color.WHITE);
            mapText.setTextSize(18);
            mapText.setWidth(screenWidth/2);
            mapText.setGravity(Gravity.CENTER_HORIZONTAL);
            mapTab.addView(mapText);

            //Add a tab allowing users to change the view with a tap on a tab
            bottomBarHold.addView(mapTab);
            //</editor-fold>

            //Add listings hold to scroll view
            scrollView.addView(listHold);


            //Add elements to biggest holder and then to the attach point
            biggestHold.addView(scrollView);
            biggestHold.addView(bottomBarHold);
            // biggestHold holds the detached layout's id and index, so code that finds the old
            // layout by id now finds this holder instead.
            parent.addView(biggestHold, index);


            // The request parameters carry only the API key; the response is delivered to
            // handleAPIResponse.
            HashMap<String, String> propertiesHashMap = new HashMap<String, String>();
            propertiesHashMap.put("apiKey", Constants.apiKey);
            // A new instance is passed as the handler; since every field is static, the instance
            // only supplies the handleAPIResponse callback, and the filter header stays inert
            // until that callback installs its listener.
            new HSAPICall().execute("getProperties", new HSProperties(), propertiesHashMap);
        }
    }


    //====
    //Filter By Country Functions
    //====
    public static void buildCountryFilter() {
        //Remove existing elements
        biggestHold.removeAllViews();

        //Add in filter header
        biggestHold.addView(filterHold);

        //Add in the holder that contains the currently selected filters
        biggestHold.addView(filterDisplay);

        //Remove existing filter items to stop duplication when repeatedly building filters
        filterDisplay.removeAllViews();
        // Emptied here because the row listeners search countryTicks by tag; stale ticks from an
        // earlier build would otherwise match too.
        countryTicks.clear();

        //Holder for available filter items
        LinearLayout countryFilter = new LinearLayout(c);
        countryFilter.setOrientation(LinearLayout.VERTICAL);
        countryFilter.setLayoutParams(wbwrap);

        TextView countryText = new TextView(c);
        countryText.setText("Filter by country:");
        countryText.setTextSize(18);
        countryText.setPadding(Constants.convertToPx(7), Constants.convertToPx(7), 0, 0);
        countryText.setTextColor(Color.BLACK);
        countryFilter.addView(countryText);

        View line5 = new View(c);
        line5.setLayoutParams(lineparams);
        line5.setBackgroundColor(Color.rgb(51, 51, 51));
        countryFilter.addView(line5);

        //Add the selectable countries to the filter options
        for (String country : countries) {
            // The row's tag holds the country name, and the click listener reads it back with
            // v.getTag() to set the filter.
            LinearLayout countrySelect = new LinearLayout(c);
            countrySelect.setLayoutParams(wbwrap);
            countrySelect.setTag(country);

            //Add invisible ticks to check against if they have been selected
            RelativeLayout tickHold = new RelativeLayout(c);
            tickHold.setLayoutParams(tickParams);

            ImageView countryTickImage = new ImageView(c);
            // The decoded bitmap is registered in allocatedBitmaps before scaling; the view then
            // shows the 30-unit scaled result.
            Bitmap countryTickImageBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.tick);
            HSMenuActivity.getSingleton().allocatedBitmaps.add(countryTickImageBitmap);
            countryTickImageBitmap = Bitmap.createScaledBitmap(countryTickImageBitmap, Constants.convertToPx(30), Constants.convertToPx(30), true);
            countryTickImage.setImageBitmap(countryTickImageBitmap);
            //Show the tick only on the chosen filter
            if (country.equals(chosenCountryFilter)) {
                // Only the row matching chosenCountryFilter shows its tick, so reopening this step
                // marks the earlier choice.
                countryTickImage.setVisibility(View.VISIBLE);
            } else {
                countryTickImage.setVisibility(View.INVISIBLE);
            }
            countryTickImage.setTag(country);
            countryTicks.add(countryTickImage);
            tickHold.addView(countryTickImage);
            countrySelect.addView(tickHold);

            //Toggle whether the country is set as the filter
            countrySelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the chosen country clears the filter and hides its tick, staying on
                    // this step; tapping any other country stores it, clears state and city
                    // because they belonged to the old country, and moves on to the state step.
                    if (country.equals(chosenCountryFilter)) {
                        for (ImageView tick : countryTicks) {
                            if (tick.getTag().equals(country)) {
                                tick.setVisibility(View.INVISIBLE);
                                chosenCountryFilter = "";
                            }
                        }

                    } else {
                        chosenCountryFilter = String.valueOf(v.getTag());
                        //Another country's state and city no longer apply
                        chosenStateFilter = "";
                        chosenCityFilter = "";
                        buildStateFilter();
                    }
                }
            });

            TextView countrySelectText = new TextView(c);
            countrySelectText.setText(country);
            countrySelectText.setTextSize(18);
            countrySelectText.setPadding(Constants.convertToPx(12), Constants.convertToPx(7), 0, 0);
            countrySelectText.setTextColor(Color.BLACK);
            countrySelect.addView(countrySelectText);

            //Build and append to the filter function
            countryFilter.addView(countrySelect);

            View line3 = new View(c);
            line3.setLayoutParams(lineparams);
            line3.setBackgroundColor(Color.rgb(51, 51, 51));
            countryFilter.addView(line3);
        }





        // The navigation bar under each filter step holds a back arrow, the "Go" area and, when
        // this level has a choice, a forward arrow.
        LinearLayout directFilter = new LinearLayout(c);
        directFilter.setLayoutParams(filterNavParams);
        directFilter.setOrientation(LinearLayout.HORIZONTAL);
        directFilter.setBackgroundColor(Color.argb(153, (int) (Constants.globalColoursRGB[0] * 255), (int) (Constants.globalColoursRGB[1] * 255), (int) (Constants.globalColoursRGB[2] * 255)));

        LinearLayout prevFilter = new LinearLayout(c);
        prevFilter.setLayoutParams(new LinearLayout.LayoutParams(Constants.convertToPx(40), Constants.convertToPx(40)));
        // Back from the first step leaves the filters as they are, returns to the listings and
        // rebuilds them with the current choices; resetting filterScreenShowing lets the header
        // open the filters again.
        prevFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterScreenShowing = false;

                //Remove existing elements
                filterDisplay.removeAllViews();
                biggestHold.removeAllViews();

                //Add in filter header
                biggestHold.addView(filterHold);

                //Add in the scrollview holding the listings
                biggestHold.addView(scrollView);

                //Add in the tab bar
                biggestHold.addView(bottomBarHold);

                buildListing();
            }
        });

        Bitmap arrowLeftImage = BitmapFactory.decodeResource(HSMenuActivity.getSingleton().getResources(), R.drawable.arrow_left_filt);
        arrowLeftImage = Bitmap.createScaledBitmap(arrowLeftImage, Constants.convertToPx(20), Constants.convertToPx(40), true);
        ImageView arrowLeft = new ImageView(c);
        arrowLeft.setLayoutParams(new LinearLayout.LayoutParams(Constants.convertToPx(20), Constants.convertToPx(40)));
        arrowLeft.setImageBitmap(arrowLeftImage);
        prevFilter.addView(arrowLeft);
        directFilter.addView(prevFilter);

        TextView closeText = new TextView(c);
        closeText.setText("Go");
        closeText.setTextColor(Color.WHITE);
        closeText.setWidth(screenWidth - Constants.convertToPx(40));
        closeText.setHeight(Constants.convertToPx(40));
        closeText.setGravity(Gravity.CENTER_VERTICAL);
        // The second setGravity call replaces the first, so the text is centred both ways.
        closeText.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        closeText.setTextSize(18);
        LinearLayout closeFilter = new LinearLayout(c);
        closeFilter.setLayoutParams(closeParams);
        // "Go" on the country step clears all three levels and resets the header, so the listings
        // come back unfiltered.
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterText.setText("+ Add a filter");
                chosenCountryFilter = "";
                chosenStateFilter = "";
                chosenCityFilter = "";
                filterScreenShowing = false;

                //Remove existing elements
                filterDisplay.removeAllViews();
                biggestHold.removeAllViews();

                //Add in filter header
                biggestHold.addView(filterHold);

                //Add in the scrollview holding the listings
                biggestHold.addView(scrollView);

                //Add in the tab bar
                biggestHold.addView(bottomBarHold);

                buildListing();
            }
        });
        closeFilter.addView(closeText);
        directFilter.addView(closeFilter);

        // The forward arrow appears only once a country is chosen, because the state step lists
        // the states of that country.
        if (!chosenCountryFilter.equals("")) {
            LinearLayout nextFilter = new LinearLayout(c);
            nextFilter.setLayoutParams(new LinearLayout.LayoutParams(Constants.convertToPx(40), Constants.convertToPx(40)));
            nextFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buildStateFilter();
                }
            });
            Bitmap arrowRightImage = BitmapFactory.decodeResource(HSMenuActivity.getSingleton().getResources(), R.drawable.arrow_right_filt);
            arrowRightImage = Bitmap.createScaledBitmap(arrowRightImage, Constants.convertToPx(20), Constants.convertToPx(40), true);
            ImageView arrowRight = new ImageView(c);
            arrowRight.setPadding(Constants.convertToPx(20), 0, 0, 0);
            arrowRight.setLayoutParams(new LinearLayout.LayoutParams(Constants.convertToPx(40), Constants.convertToPx(40)));
            arrowRight.setImageBitmap(arrowRightImage);
            nextFilter.addView(arrowRight);
            directFilter.addView(nextFilter);
        }

        // Options go into filterDisplay, which is already in biggestHold below the header, and the
        // navigation bar is added last so it sits under the option list.
        filterDisplay.addView(countryFilter);
        biggestHold.addView(directFilter);
    }


    //====
    //Filter By State Functions
    //====
    public static void buildStateFilter() {
        // Entering the state step rewrites the header to the country alone, dropping any state or
        // city text left from a later step.
        filterText.setText("Filtered: " + chosenCountryFilter);

        //Remove existing elements
        biggestHold.removeAllViews();

        //Add in filter header
        biggestHold.addView(filterHold);

        //Add in the holder that contains the currently selected filters
        biggestHold.addView(filterDisplay);

        //Remove existing filter items to stop duplication when repeatedly building filters
        filterDisplay.removeAllViews();
        // Cleared for the same reason as countryTicks: the state row listeners match ticks by tag.
        stateTicks.clear();

        //Holder for available filter items
        LinearLayout stateFilter = new LinearLayout(c);
        stateFilter.setOrientation(LinearLayout.VERTICAL);
        stateFilter.setLayoutParams(wbwrap);

        TextView stateText = new TextView(c);
        stateText.setText("Filter by state:");
        stateText.setTextSize(18);
        stateText.setPadding(Constants.convertToPx(7), Constants.convertToPx(7), 0, 0);
        stateText.setTextColor(Color.BLACK);
        stateFilter.addView(stateText);

        View line6 = new View(c);
        line6.setLayoutParams(lineparams);
        line6.setBackgroundColor(Color.rgb(51, 51, 51));
        stateFilter.addView(line6);

        //Add the selectable states to the filter options
        ArrayList<String> statesAdded = new ArrayList<String>();
        for(HSProperty property : properties) {
            // States are taken from properties whose country matches, or from all of them when no
            // country is set, skipping repeats: for AU/NSW, AU/VIC, AU/NSW and NZ/AKL with country
            // AU, the rows are NSW and VIC.
            if((property.getCountry().equals(chosenCountryFilter) || chosenCountryFilter.equals("")) && !statesAdded.contains(property.getState())) {
                // Kept in a final local so the click listener created in this pass reads this
                // row's state.
                final String state = property.getState();
                statesAdded.add(state);
                LinearLayout stateSelect = new LinearLayout(c);
                stateSelect.setLayoutParams(wbwrap);
                // The row's tag carries the state name, read back by the click handler below.
                stateSelect.setTag(state);

                //Add invisible ticks to check against if they have been selected
                RelativeLayout tickHold = new RelativeLayout(c);
                tickHold.setLayoutParams(tickParams);

                ImageView stateTickImage = new ImageView(c);
                Bitmap stateTickImageBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.tick);
                HSMenuActivity.getSingleton().allocatedBitmaps.add(stateTickImageBitmap);
                stateTickImageBitmap = Bitmap.createScaledBitmap(stateTickImageBitmap, Constants.convertToPx(30), Constants.convertToPx(30), true);
                stateTickImage.setImageBitmap(stateTickImageBitmap);
                //Show the tick only on the chosen filter
                if (state.equals(chosenStateFilter)) {
                    stateTickImage.setVisibility(View.VISIBLE);
                } else {
                    stateTickImage.setVisibility(View.INVISIBLE);
                }
                stateTickImage.setTag(state);
                stateTicks.add(stateTickImage);
                tickHold.addView(stateTickImage);
                stateSelect.addView(tickHold);

                //Toggle whether the state is set as the filter
                stateSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (state.equals(chosenStateFilter)) {
                            for (ImageView tick : stateTicks) {
                                if (tick.getTag().equals(state)) {
                                    tick.setVisibility(View.INVISIBLE);
                                    chosenStateFilter = "";
                                }
                            }

                        } else {
                            chosenCountryFilter = String.valueOf(v.getTag());
                            buildStateFilter();
                        }
                    }
                });
                // A tap on a state row records that state, clears the city chosen for any earlier
                // state, and opens the city step.
                stateSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chosenStateFilter = String.valueOf(v.getTag());
                        //Another state's city no longer applies
                        chosenCityFilter = "";
                        buildCityFilter();
                    }
                });

                TextView stateSelectText = new TextView(c);
                stateSelectText.setText(state);
                stateSelectText.setTextSize(18);
                stateSelectText.setPadding(Constants.convertToPx(12), Constants.convertToPx(7), 0, 0);
                stateSelectText.setTextColor(Color.BLACK);
                stateSelect.addView(stateSelectText);

                //Build and append to the filter function
                stateFilter.addView(stateSelect);

                View line3 = new View(c);
                line3.setLayoutParams(lineparams);
                line3.setBackgroundColor(Color.rgb(51, 51, 51));
                stateFilter.addView(line3);
            }
        }

        // Same navigation bar as the country step, but back returns to the country step and "Go"
        // keeps the country.
        LinearLayout directFilter = new LinearLayout(c);
        directFilter.setLayoutParams(filterNavParams);
        directFilter.setOrientation(LinearLayout.HORIZONTAL);
        directFilter.setBackgroundColor(Color.argb(153, (int) (Constants.globalColoursRGB[0] * 255), (int) (Constants.globalColoursRGB[1] * 255), (int) (Constants.globalColoursRGB[2] * 255)));

        LinearLayout prevFilter = new LinearLayout(c);
        prevFilter.setLayoutParams(new LinearLayout.LayoutParams(Constants.convertToPx(40), Constants.convertToPx(40)));
        prevFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back rebuilds the country step, which shows the tick on the country still held
                // in chosenCountryFilter.
                buildCountryFilter();
            }
        });
        Bitmap arrowLeftImage = BitmapFactory.decodeResource(HSMenuActivity.getSingleton().getResources(), R.drawable.arrow_left_filt);
        arrowLeftImage = Bitmap.createScaledBitmap(arrowLeftImage, Constants.convertToPx(20), Constants.convertToPx(40), true);
        ImageView arrowLeft = new ImageView(c);
        arrowLeft.setLayoutParams(new LinearLayout.LayoutParams(Constants.convertToPx(20), Constants.convertToPx(40)));
        arrowLeft.setImageBitmap(arrowLeftImage);
        prevFilter.addView(arrowLeft);
        directFilter.addView(prevFilter);

        TextView closeText = new TextView(c);
        closeText.setText("Go");
        closeText.setTextColor(Color.WHITE);
        closeText.setWidth(screenWidth - Constants.convertToPx(40));
        closeText.setHeight(Constants.convertToPx(40));
        closeText.setGravity(Gravity.CENTER_VERTICAL);
        closeText.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        closeText.setTextSize(18);
        LinearLayout closeFilter = new LinearLayout(c);
        closeFilter.setLayoutParams(closeParams);
        // "Go" here drops state and city but keeps the country, then shows the listings filtered
        // by country alone.
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chosenStateFilter = "";
                chosenCityFilter = "";
                filterScreenShowing = false;

                //Remove existing elements
                filterDisplay.removeAllViews();
                biggestHold.removeAllViews();

                //Add in filter header
                biggestHold.addView(filterHold);

                //Add in the scrollview holding the listings
                biggestHold.addView(scrollView);

                //Add in the tab bar
                biggestHold.addView(bottomBarHold);

                buildListing();
            }
        });
        closeFilter.addView(closeText);
        directFilter.addView(closeFilter);

        // Forward to the city step is offered only once a state is chosen.
        if (!chosenStateFilter.equals("")) {
            LinearLayout nextFilter = new LinearLayout(c);
            nextFilter.setLayoutParams(new LinearLayout.LayoutParams(Constants.convertToPx(40), Constants.convertToPx(40)));
            nextFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buildCityFilter();
                }
            });
            Bitmap arrowRightImage = BitmapFactory.decodeResource(HSMenuActivity.getSingleton().getResources(), R.drawable.arrow_right_filt);
            arrowRightImage = Bitmap.createScaledBitmap(arrowRightImage, Constants.convertToPx(20), Constants.convertToPx(40), true);
            ImageView arrowRight = new ImageView(c);
            arrowRight.setPadding(Constants.convertToPx(20), 0, 0, 0);
            arrowRight.setLayoutParams(new LinearLayout.LayoutParams(Constants.convertToPx(40), Constants.convertToPx(40)));
            arrowRight.setImageBitmap(arrowRightImage);
            nextFilter.addView(arrowRight);
            directFilter.addView(nextFilter);
        }

        filterDisplay.addView(stateFilter);
        biggestHold.addView(directFilter);
    }


    //====
    //Filter by city Functions
    //====
    public static void buildCityFilter() {
        //Remove existing elements
        biggestHold.removeAllViews();

        //Add in filter header
        biggestHold.addView(filterHold);

        //Add in the holder that contains the currently selected filters
        biggestHold.addView(filterDisplay);

        //Remove existing filter items to stop duplication when repeatedly building filters
        filterDisplay.removeAllViews();
        cityTicks.clear();

        // Appends the state to the header text left by the state step, which reads "Filtered:
        // <country>" at that point.
        filterText.setText(filterText.getText() + ", " + chosenStateFilter);

        //Holder for available filter items
        LinearLayout cityFilter = new LinearLayout(c);
        cityFilter.setOrientation(LinearLayout.VERTICAL);
        cityFilter.setLayoutParams(wbwrap);

        TextView cityText = new TextView(c);
        cityText.setText("Filter by City:");
        cityText.setTextSize(18);
        cityText.setPadding(Constants.convertToPx(7), Constants.convertToPx(7), 0, 0);
        cityText.setTextColor(Color.BLACK);
        cityFilter.addView(cityText);

        View line7 = new View(c);
        line7.setLayoutParams(lineparams);
        line7.setBackgroundColor(Color.rgb(51, 51, 51));
        cityFilter.addView(line7);

        //Add the selectable cities to the filter options
        ArrayList<String> citiesAdded = new ArrayList<String>();
        for(HSProperty property : properties) {
            // Cities are filtered by state only, or listed in full when no state is set, and
            // repeats are skipped: NSW/Sydney, NSW/Newcastle and NSW/Sydney give the rows Sydney
            // and Newcastle.
            if((property.getState().equals(chosenStateFilter) || chosenStateFilter.equals("")) && !citiesAdded.contains(property.getCity())) {
                final String city = property.getCity();
                citiesAdded.add(property.getCity());
                LinearLayout citySelect = new LinearLayout(c);
                citySelect.setLayoutParams(wbwrap);
                citySelect.setTag(city);

                //Add invisible ticks to check against if they have been selected
                RelativeLayout tickHold = new RelativeLayout(c);
                tickHold.setLayoutParams(tickParams);

                ImageView cityTickImage = new ImageView(c);
                Bitmap cityTickImageBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.tick);
                HSMenuActivity.getSingleton().allocatedBitmaps.add(cityTickImageBitmap);
                cityTickImageBitmap = Bitmap.createScaledBitmap(cityTickImageBitmap, Constants.convertToPx(30), Constants.convertToPx(30), true);
                cityTickImage.setImageBitmap(cityTickImageBitmap);
                //Show the tick only on the chosen filter
                if (city.equals(chosenCityFilter)) {
                    cityTickImage.setVisibility(View.VISIBLE);
                } else {
                    cityTickImage.setVisibility(View.INVISIBLE);
                }
                cityTickImage.setTag(city);
                cityTicks.add(cityTickImage);
                tickHold.addView(cityTickImage);
                citySelect.addView(tickHold);

                //Set the city as the filter and return to the listings
                citySelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Choosing a city ends the filter flow: the city is set from the row tag,
                        // appended to the header, and the listings are rebuilt with all three
                        // levels.
                        chosenCityFilter = String.valueOf(v.getTag());
                        filterText.setText(filterText.getText() + ", " + chosenCityFilter);
                        filterScreenShowing = false;

                        //Remove existing elements
                        filterDisplay.removeAllViews();
                        biggestHold.removeAllViews();

                        //Add in filter header
                        biggestHold.addView(filterHold);

                        //Add in the scrollview holding the listings
                        biggestHold.addView(scrollView);

                        //Add in the tab bar
                        biggestHold.addView(bottomBarHold);

                        buildListing();
                    }
                });

                TextView citySelectText = new TextView(c);
                citySelectText.setText(city);
                citySelectText.setTextSize(18);
                citySelectText.setPadding(Constants.convertToPx(12), Constants.convertToPx(7), 0, 0);
                citySelectText.setTextColor(Color.BLACK);
                citySelect.addView(citySelectText);

                //Build and append to the filter function
                cityFilter.addView(citySelect);

                View line4 = new View(c);
                line4.setLayoutParams(lineparams);
                line4.setBackgroundColor(Color.rgb(51, 51, 51));
                cityFilter.addView(line4);
            }
        }

        LinearLayout directFilter = new LinearLayout(c);
        directFilter.setLayoutParams(filterNavParams);
        directFilter.setOrientation(LinearLayout.HORIZONTAL);
        directFilter.setBackgroundColor(Color.argb(153, (int) (Constants.globalColoursRGB[0] * 255), (int) (Constants.globalColoursRGB[1] * 255), (int) (Constants.globalColoursRGB[2] * 255)));

        LinearLayout prevFilter = new LinearLayout(c);
        prevFilter.setLayoutParams(new LinearLayout.LayoutParams(Constants.convertToPx(40), Constants.convertToPx(40)));
        prevFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildStateFilter();
            }
        });
        Bitmap arrowLeftImage = BitmapFactory.decodeResource(HSMenuActivity.getSingleton().getResources(), R.drawable.arrow_left_filt);
        arrowLeftImage = Bitmap.createScaledBitmap(arrowLeftImage, Constants.convertToPx(20), Constants.convertToPx(40), true);
        ImageView arrowLeft = new ImageView(c);
        arrowLeft.setLayoutParams(new LinearLayout.LayoutParams(Constants.convertToPx(20), Constants.convertToPx(40)));
        arrowLeft.setImageBitmap(arrowLeftImage);
        prevFilter.addView(arrowLeft);
        directFilter.addView(prevFilter);

        TextView closeText = new TextView(c);
        closeText.setText("Go");
        closeText.setTextColor(Color.WHITE);
        closeText.setWidth(screenWidth - Constants.convertToPx(80));
        closeText.setHeight(Constants.convertToPx(40));
        closeText.setGravity(Gravity.CENTER_VERTICAL);
        closeText.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        closeText.setTextSize(18);
        LinearLayout closeFilter = new LinearLayout(c);
        closeFilter.setLayoutParams(closeParams);
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Go" on the city step drops only the city, keeping country and state for the
                // rebuilt listings.
                chosenCityFilter = "";
                filterScreenShowing = false;

                //Remove existing elements
                filterDisplay.removeAllViews();
				biggestHold.removeAllViews();

                //Add in filter header
                biggestHold.addView(filterHold);

                //Add in the scrollview holding the listings
                biggestHold.addView(scrollView);

                //Add in the tab bar
                biggestHold.addView(bottomBarHold);

                buildListing();
            }
        });
        closeFilter.addView(closeText);
        directFilter.addView(closeFilter);

        // The forward arrow shows only after a city has been chosen; it returns to the listings
        // like a city tap does.
        if (!chosenCityFilter.equals("")) {
            LinearLayout nextFilter = new LinearLayout(c);
            nextFilter.setLayoutParams(new LinearLayout.LayoutParams(Constants.convertToPx(40), Constants.convertToPx(40)));
            nextFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adds the chosen city to the header before leaving the filter screens.
                    filterText.setText(filterText.getText() + ", " + chosenCityFilter);
                    filterScreenShowing = false;

                    //Remove existing elements
                    filterDisplay.removeAllViews();
                    biggestHold.removeAllViews();

                    //Add in filter header
                    biggestHold.addView(filterHold);

                    //Add in the scrollview holding the listings
                    biggestHold.addView(scrollView);

                    //Add in the tab bar
                    biggestHold.addView(bottomBarHold);

                    buildListing();
                }
            });
            Bitmap arrowRightImage = BitmapFactory.decodeResource(HSMenuActivity.getSingleton().getResources(), R.drawable.arrow_right_filt);
            arrowRightImage = Bitmap.createScaledBitmap(arrowRightImage, Constants.convertToPx(20), Constants.convertToPx(40), true);
            ImageView arrowRight = new ImageView(c);
            arrowRight.setPadding(Constants.convertToPx(20), 0, 0, 0);
            arrowRight.setLayoutParams(new LinearLayout.LayoutParams(Constants.convertToPx(40), Constants.convertToPx(40)));
            arrowRight.setImageBitmap(arrowRightImage);
            nextFilter.addView(arrowRight);
            directFilter.addView(nextFilter);
        }

        filterDisplay.addView(cityFilter);
        biggestHold.addView(directFilter);
    }






    //=====
    //Build and Add Listing Functions
    //=====
    public static void buildListing() {
        // The listing is rebuilt from scratch each call, so removing the old rows first stops them
        // from piling up.
        listHold.removeAllViews();
        //Build property detail views based on which picture and description data has been retrieved
        for(HSProperty property : properties) {
            // An empty filter matches every value at its level: with country "AU" and empty state
            // and city, every AU property is listed whatever its state or city.
            if((chosenCountryFilter.equals("") || chosenCountryFilter.equals(property.getCountry())) &&
                (chosenStateFilter.equals("") || chosenStateFilter.equals(property.getState())) &&
                    (chosenCityFilter.equals("") || chosenCityFilter.equals(property.getCity()))) {
                // Captured in a final local so each row's click opens its own property.
                final String propId = property.getId();

                TapAwareRelativeLayout tapAware = new TapAwareRelativeLayout(c);
                tapAware.setClickable(true);
                tapAware.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hands biggestHold to the detail screen with this property's id, and
                        // records the screen name on activityStack.
                        HSPropertySelected.buildPropertySelected(biggestHold, c, propId);
                        HSMenuActivity.activityStack.push("buildPropertySelected");
                    }
                });

                LinearLayout listingHold = new LinearLayout(c);
                listingHold.setOrientation(LinearLayout.VERTICAL);
                listingHold.setLayoutParams(wbwrap);
                listingHold.setClickable(true);
                tapAware.addView(listingHold);

                //Holder for the property images
                LinearLayout imagesHold = new LinearLayout(c);
                imagesHold.setOrientation(LinearLayout.HORIZONTAL);
                imagesHold.setLayoutParams(wbwrap);

                // Shows the first two photos when there are more than one, the single photo when
                // there is exactly one, and no image row content when there are none.
                if(property.getPhotos().size() > 1) {
                    for(int i = 0; i < 2; i++) {
                        LinearLayout iconHold = new LinearLayout(c);
                        iconHold.setLayoutParams(iconParams);

                        WebView propertyIcon = new WebView(c);
                        propertyIcon.setOnTouchListener(null);
                        // Returning true consumes the long press, so the WebView's own long-press
                        // handling never runs on the thumbnail.
                        propertyIcon.setOnLongClickListener(new View.OnLongClickListener() {
                            public boolean onLongClick(View v) {
                                return true;
                            }
                        });
                        // The WebView is disabled and not clickable so taps reach the surrounding
                        // TapAwareRelativeLayout and open the property.
                        propertyIcon.setEnabled(false);
                        propertyIcon.setClickable(false);
                        propertyIcon.setWebViewClient(new Callback());
                        propertyIcon.getSettings().setJavaScriptEnabled(true);
                        propertyIcon.getSettings().setDomStorageEnabled(true);
                        propertyIcon.setWebChromeClient(new WebChromeClient());
                        // Constants.data is an HTML template whose "replaceUrlString" marker is
                        // replaced with the encoded photo URL; the asset folder base lets relative
                        // references in the template load bundled files.
                        propertyIcon.loadDataWithBaseURL("file:///android_asset/", Constants.data.replace("replaceUrlString", encodeUrl(property.getPhotos().get(i))), "text/html", "UTF-8", "");
                        propertyIcon.setLayoutParams(wvlp);
                        propertyIcon.setVerticalScrollBarEnabled(false);
                        iconHold.addView(propertyIcon);
                        imagesHold.addView(iconHold);
                    }
                } else if(property.getPhotos().size() > 0) {
                    LinearLayout iconHold = new LinearLayout(c);
                    iconHold.setLayoutParams(iconParams);

                    WebView propertyIcon = new WebView(c);
                    propertyIcon.setOnTouchListener(null);
                    propertyIcon.setOnLongClickListener(new View.OnLongClickListener() {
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
                    // Same template and settings as the two-photo case, using the only photo at
                    // index 0.
                    propertyIcon.loadDataWithBaseURL("file:///android_asset/", Constants.data.replace("replaceUrlString", encodeUrl(property.getPhotos().get(0))), "text/html", "UTF-8", "");
                    propertyIcon.setLayoutParams(wvlp);
                    propertyIcon.setVerticalScrollBarEnabled(false);
                    iconHold.addView(propertyIcon);
                    imagesHold.addView(iconHold);
                }


                listingHold.addView(imagesHold);

                TextView propertyTitle = new TextView(c);
                propertyTitle.setText(property.getTitle());
                propertyTitle.setTextSize(16);
                propertyTitle.setTypeface(null, Typeface.BOLD);
                propertyTitle.setTextColor(Color.BLACK);
                propertyTitle.setWidth(screenWidth - Constants.convertToPx(10));
                propertyTitle.setPadding(Constants.convertToPx(5), Constants.convertToPx(5), 0, 0);
                listingHold.addView(propertyTitle);

                TextView propertyAddress = new TextView(c);
                // The address line joins street, city and country; state and postcode are not
                // shown in the listing.
                propertyAddress.setText(property.getStreet_address() + ", " + property.getCity() + ", " + property.getCountry());
                propertyAddress.setTextSize(14);
                propertyAddress.setTextColor(Color.BLACK);
                propertyAddress.setWidth(screenWidth);
                // This second setWidth replaces the first, leaving a 10-unit margin beside the
                // 5-unit left padding.
                propertyAddress.setWidth(screenWidth - Constants.convertToPx(10));
                propertyAddress.setPadding(Constants.convertToPx(5), Constants.convertToPx(5), 0, Constants.convertToPx(10));
                listingHold.addView(propertyAddress);

                // The row is added before its divider, so every listing is followed by a one-pixel
                // line.
                listHold.addView(tapAware);

                View line = new View(c);
                line.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, 1));
                line.setBackgroundColor(Color.rgb(51, 51, 51));
                listHold.addView(line);
            }
        }

        //Bring the tabs back to the front in zIndex
        bottomBarHold.bringToFront();
    }

    //Escape a value for use inside a double quoted JavaScript string within a script tag
    private static String escapeJs(Object value) {
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks are
        // not doubled again: He said "hi" becomes He said \"hi\". Replacing "</" with "<\/" keeps
        // a value from closing the surrounding script tag.
        return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("</", "<\\/");
    }

    //Percent-encode characters that would end a quoted attribute, script string or tag around a URL
    private static String encodeUrl(Object value) {
        // Only quotes, angle brackets, backslash and line breaks are changed, so an existing %
        // escape passes through unchanged; for example, a single quote becomes %27.
        return String.valueOf(value).replace("\"", "%22").replace("'", "%27").replace("<", "%3C").replace(">", "%3E").replace("\\", "%5C").replace("\n", "%0A").replace("\r", "%0D");
    }


    //Handler of incoming downloaded data from HSAPICall class
    @Override
    public void handleAPIResponse(Object output) {
        //Assign the downloaded data to the class variable
        properties = (ArrayList<HSProperty>) output;

        //Find country states and cities
        for(HSProperty property : properties) {
            // Each list keeps first-seen order without repeats, checked with contains, which costs
            // one scan of the list per property.
            if(!countries.contains(property.getCountry())) {
                countries.add(property.getCountry());
            }
            if(!states.contains(property.getState())) {
                states.add(property.getState());
            }
            if(!cities.contains(property.getCity())) {
                cities.add(property.getCity());
            }
        }

        //Assign Filter View Click Listener
        filterHold.setOnClickListener(new View.OnClickListener() {
            // Installed only after the data arrives, so the filter steps, which iterate
            // properties, cannot open while it is still null.
            @Override
            public void onClick(View v) {
                if(!filterScreenShowing) {
                    filterScreenShowing = true;
                    buildCountryFilter();
                }
            }
        });

        //Build the map and all listings
        final WebView map = new WebView(c);
        // The page head loads map.js from the assets and the body loads the remote map script with
        // mapsLoaded as its callback; the map_canvas div fills the WebView.
        String mapdata = "<html><head><meta name='viewport' content='user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1, width=device-width, target-densitydpi=medium-dpi' /><script type='text/javascript' src='map.js'></script></head><body style='margin:0px; padding:0px; background: #fff url(loading.gif) no-repeat center center;'><script type='text/javascript' src='https://maps.googleapis.com/maps/api/js?YOUR_GOOGLE_MAPS_API_KEY&sensor=true&callback=mapsLoaded'></script><div id='map_canvas' style='width:100%; height:100%;'></div>";
        for(HSProperty property : properties) {
            // One script block per property calls addAnnotation with lat wrapped in Number(), lng
            // as a string, the title, the id as ident, and an address of street, city, state,
            // country and then postcode after a space; every value goes through escapeJs.
            mapdata += "<script type='text/javascript'>"
                    + "addAnnotation({ lat : Number(\"" + escapeJs(property.getLat()) + "\") ," + "lng : \"" + escapeJs(property.getLng()) + "\", "
                    + "title : \"" + escapeJs(property.getTitle()) + "\", " + "ident : \"" + escapeJs(property.getId()) + "\", " + "address : \""
                    + escapeJs(property.getStreet_address()) + ", " + escapeJs(property.getCity()) + ", " + escapeJs(property.getState()) + ", " + escapeJs(property.getCountry())
                    + " " + escapeJs(property.getPcode()) + "\"});"
                    + "</script>";
        }

        // Fills the listing area as soon as properties are set, before the map page is loaded.
        buildListing();
        mapdata += "</body></html>";
        // The closing tags are added first, and the asset base lets map.js and loading.gif resolve
        // from the bundled assets.
        map.loadDataWithBaseURL("file:///android_asset/",mapdata, "text/html", "UTF-8", "");
        map.setWebViewClient(new Callback());
        map.getSettings().setJavaScriptEnabled(true);
        map.getSettings().setDomStorageEnabled(true);
        // Exposes HSPropertySelectedFromMap to the page's scripts under the name injectedObject.
        map.addJavascriptInterface(new HSPropertySelectedFromMap(), "injectedObject");
        map.setWebChromeClient(new WebChromeClient());
        map.setLayoutParams(wvlp);
        map.setVerticalScrollBarEnabled(false);
        // The map is added to mapHold, which appears only after the map tab swaps it into
        // biggestHold.
        mapHold.addView(map);
    }
}
