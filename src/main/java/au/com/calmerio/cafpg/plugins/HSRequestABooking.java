/*
 * Builds the booking-request screen in stages across three API calls, then sends the user's
 * choices as a booking request. buildRequestABooking either sends a user with no decoded HSUser to
 * the register screen, or detaches the given layout from its parent, sizes shared layout
 * parameters from it and asks for getServices. Each response reaches handleAPIResponse, which
 * tells the stages apart by the type of the list's first element and chains getServices,
 * getOurPeople and getLocations, each call started only after the previous response. All state
 * lives in static fields, so every stage reads what earlier stages left there. The location stage
 * alone puts the finished screen back into the parent, at the position the layout was removed
 * from, and its request row posts the ticked services, date, time, specialist and location with
 * requestBooking.
 */
package au.com.calmerio.cafpg.plugins;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import au.com.calmerio.cafpg.Callback;
import au.com.calmerio.cafpg.Constants;
import au.com.calmerio.cafpg.HSMenuActivity;
import au.com.calmerio.cafpg.R;
import au.com.calmerio.cafpg.download.HSAPICall;
import au.com.calmerio.cafpg.download.HSAPIHandler;
import au.com.calmerio.cafpg.download.OnClickListenerForAPI;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the HSAPIHandler for its own three data calls; an instance has no fields of its own, so
 * the fresh instance created for each call handles whichever stage its response belongs to.
 */
public class HSRequestABooking implements HSAPIHandler {

    /**
     * Filled by the third response; each entry becomes one selectable location row.
     */
    public static ArrayList<HSLocation> locations;
    public static ArrayList<HSSpecialist> specialists;
    /**
     * Taken from the measured size of the replaced layout, and the source of every row width and
     * of the scroll view height below.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Nesting of the built screen: biggestHold holds scrollView and the bottom bar, scrollView
     * holds bigHold, and bigHold holds the five numbered sections in the order the stages append
     * them.
     */
    public static ScrollView scrollView;
    public static LinearLayout biggestHold;
    public static LinearLayout bigHold;
    /**
     * Makes each icon WebView fill its fixed-size holder, 50 square for services and specialists
     * or 110 square for locations.
     */
    public static LinearLayout.LayoutParams wvlp;
    public static LinearLayout.LayoutParams svp;
    public static LinearLayout.LayoutParams firstRowParams;
    public static LinearLayout.LayoutParams standardRowParams;
    public static LinearLayout.LayoutParams lastRowParams;
    public static LinearLayout.LayoutParams llp;
    public static LinearLayout.LayoutParams smallImgParams;
    public static LinearLayout.LayoutParams medImgParams;
    /**
     * Created with its header in the services stage but filled with rows in the specialist stage,
     * so it has to outlive the first stage as a field; locationSelectHold is split the same way
     * between the specialist and location stages.
     */
    public static LinearLayout specialistSelectHold;
    public static LinearLayout locationSelectHold;
    /**
     * Context from the last buildRequestABooking call; every view, dialog and resource lookup in
     * the later stages and in the click handlers uses it.
     */
    public static Context c;
    /**
     * Decoded once when the screen is built; the request click reads its user id, so a login
     * change after building is not seen until the screen is rebuilt.
     */
    public static HSUser user;
    /**
     * Read only when the request row is tapped, to format the date of the booking.
     */
    public static DatePicker dateTimePicker;
    public static TimePicker timePicker;
    /**
     * The container the original layout was taken out of; the location stage adds biggestHold back
     * into it at index.
     */
    public static ViewGroup parent;
    /** Where the replaced layout sat in parent, for the screen that takes its place. */
    public static int index;
    /**
     * services, passServices and finalServices end up as the same list object once the services
     * stage has run; the request click walks finalServices to map ticks back to service ids.
     */
    public static ArrayList<HSService> services;
    /**
     * Hold the id of the tapped specialist and location, or "" until a row is tapped; both are
     * reset to "" in the services stage.
     */
    public static String selectedSpecialist = "";
    public static String selectedLocation = "";
    public static boolean processed = false;
    public static ArrayList<HSService> finalServices;
    public static ArrayList<HSService> passServices;
    /**
     * Step in minutes that the time listener snaps the minute to.
     */
    public static final int TIME_PICKER_INTERVAL=15;
    /**
     * Raised while the listener writes back the snapped time, so the change callbacks caused by
     * that write are not snapped again.
     */
    public static boolean mIgnoreEvent=false;
    /**
     * Minute most recently seen by the time listener, used to tell a step upward from other
     * changes.
     */
    public static int prevTime = 0;
    /**
     * The request row from the most recent tap, kept so the success response can climb from it to
     * the screen's outer container.
     */
    public static View v;
    /**
     * One tick per service, in response order; each tick's id is the numeric service id and its
     * visibility is the only record of whether that service is chosen.
     */
    public static ArrayList<ImageView> serviceTicks = new ArrayList<ImageView>();
    public static ArrayList<ImageView> specialistTicks = new ArrayList<ImageView>();
    public static ArrayList<ImageView> locationTicks = new ArrayList<ImageView>();
    /**
     * Raised when a booking request succeeds; nothing in this class sets it back to false.
     */
    public static boolean justMadeBooking = false;

    /**
     * Returns before any response has arrived: the screen is filled in later by handleAPIResponse.
     * The layout must already be measured, since its measured width and height set every row
     * width; an unmeasured layout gives 0 for both. With a logged-in user and a null layout
     * nothing happens.
     */
    public static void buildRequestABooking(ViewGroup layout, Context context) {
        // A method for building the request a booking user interface, calling the API for accessable services
        user = HSUser.decode(context);
        c = context;
        boolean userFlag = false;
        // userFlag only records whether decode produced a user.
        if(user!=null){
            userFlag = true;
        }
        if (userFlag==false) {
            // User is not registered or logged in and cant do action
            // highlight the users button, clear the others
            for (RelativeLayout cell : HSMenuActivity.cellList) {
                if (cell.getTag().equals("users")) {
                    cell
                            .setBackgroundColor(Color.argb(
                                    51,
                                    (int) (Constants.globalColoursRGB[0] * 255.0),
                                    (int) (Constants.globalColoursRGB[1] * 255.0),
                                    (int) (Constants.globalColoursRGB[2] * 255.0)));
                } else {
                    cell.setBackgroundColor(Color.WHITE);
                }
            }
            // Build the register screen
            HSMenuActivity.activityStack.clear();
            HSRegister.buildRegister(layout,c);
            HSMenuActivity.activityStack.push("buildRegister");
            // Alert the user they cant use the screen
            AlertDialog.Builder builder = new AlertDialog.Builder(c);
            builder.setMessage("You must register or login to view this page")
                    .setTitle("Error!");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }else if (layout != null) {
            //Resize the layout to fit the page
            layout.removeAllViewsInLayout();
            // Bitmaps held for the previous screen are cleared before this screen starts decoding
            // its own.
            HSMenuActivity.getSingleton().clearBitmaps();
            System.gc();
            screenWidth = layout.getMeasuredWidth();
            screenHeight = layout.getMeasuredHeight();
            // The layout is taken out of its parent here and only replaced by biggestHold when the
            // last stage finishes, so the position stays empty while the three calls are in
            // flight, and stays empty if any of them never comes back.
            parent = (ViewGroup) layout.getParent();
            index = parent.indexOfChild(layout);
            parent.removeViewAt(index);
            // The scroll view is 60 shorter than the screen, leaving room for the 60-high bottom
            // bar added in the last stage; for example a height of 1920 with convertToPx(60)
            // giving 180 leaves 1740.
            svp = new LinearLayout.LayoutParams(screenWidth, screenHeight
                    - Constants.convertToPx(60));
            firstRowParams = new LinearLayout.LayoutParams(screenWidth,
                    Constants.convertToPx(60));
            standardRowParams = new LinearLayout.LayoutParams(screenWidth,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            llp = new LinearLayout.LayoutParams(screenWidth,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Height for the request row that acts as the submit button.
            lastRowParams = new LinearLayout.LayoutParams(screenWidth,
                    Constants.convertToPx(100));
            smallImgParams = new LinearLayout.LayoutParams(
                    Constants.convertToPx(50), Constants.convertToPx(50));
            medImgParams = new LinearLayout.LayoutParams(
                    Constants.convertToPx(110), Constants.convertToPx(110));
            wvlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            // biggestHold takes the replaced layout's id, so the new screen occupies the same id;
            // the success path later rebuilds the bookings screen into this same container.
            biggestHold = new LinearLayout(c);
            biggestHold.setLayoutParams(llp);
            biggestHold.setId(layout.getId());
            biggestHold.setOrientation(LinearLayout.VERTICAL);
            scrollView = new ScrollView(c);
            scrollView.setLayoutParams(svp);
            bigHold = new LinearLayout(c);
            bigHold.setLayoutParams(llp);
            bigHold.setOrientation(LinearLayout.VERTICAL);

            // Give advice for first row
            LinearLayout selectFirstRow = new LinearLayout(c);
            // Header of section one: a numbered circle and a hint, in white on the project colour,
            // repeated in the same form for sections two to five.
            selectFirstRow.setLayoutParams(firstRowParams);
            selectFirstRow.setBackgroundColor(Constants.projectColor);
            ImageView circleOne = new ImageView(c);
            // The decoded original is added to the activity's allocatedBitmaps, the list that
            // clearBitmaps is called on at the next build; the scaled copy shown in the view is
            // not added.
            Bitmap circleOneBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.circular_one);
            HSMenuActivity.getSingleton().allocatedBitmaps.add(circleOneBitmap);
            circleOneBitmap = Bitmap.createScaledBitmap(circleOneBitmap, Constants.convertToPx(30), Constants.convertToPx(30), true);
            circleOne.setImageBitmap(circleOneBitmap);
            circleOne.setPadding(Constants.convertToPx(5),
                    Constants.convertToPx(5), Constants.convertToPx(10),
                    Constants.convertToPx(5));
            selectFirstRow.addView(circleOne);
            TextView selectFirstText = new TextView(c);
            selectFirstText.setTextColor(Color.WHITE);
            selectFirstText.setText("Select services for your booking...");
            selectFirstText.setTextSize(16);
            selectFirstText.setPadding(0, Constants.convertToPx(10), 0, 0);
            selectFirstRow.addView(selectFirstText);
            bigHold.addView(selectFirstRow);

            // Make API call
            passServices = new ArrayList<HSService>();
            // passServices is emptied before the call, then replaced by the response list in the
            // services stage.
            HashMap<String, String> getServicesHashMap = new HashMap<String, String>();
            // The key map is sent with getServices; the response arrives in handleAPIResponse as a
            // list of HSService.
            getServicesHashMap.put("apiKey", Constants.apiKey);
            (new HSAPICall()).execute("getServices", new HSRequestABooking(), getServicesHashMap);
        }
    }

    /**
     * Takes each of the three responses as an ArrayList and picks the stage from the class of its
     * first element, so every response must be non-empty, or get(0) throws
     * IndexOutOfBoundsException. Each stage appends to bigHold and then starts the next call,
     * giving the fixed order services, specialists, locations. A list whose first element is none
     * of the three types matches no branch, so nothing is added and the chain stops there.
     */
    @Override
    public void handleAPIResponse(Object response) {
        if ((((ArrayList<?>) response).get(0) instanceof HSService)) {
            // Services
            // Cast object
            services = (ArrayList<HSService>) response;
            // Both names point at the response list itself; no copy is made here.
            passServices = (ArrayList<HSService>) response;
            // Ticks and selections are reset at the start of a build; locationTicks is cleared
            // here rather than in the location stage, while specialistTicks is cleared in the
            // specialist stage.
            serviceTicks = new ArrayList<ImageView>();
            locationTicks = new ArrayList<ImageView>();
            selectedSpecialist = "";
            selectedLocation = "";

            // Populate the top with services, ticks can be selected

            LinearLayout servicesHold = new LinearLayout(c);
            // One row per service: a small icon, the description, and a tick that starts hidden.
            servicesHold.setLayoutParams(llp);
            servicesHold.setOrientation(LinearLayout.VERTICAL);
            for (HSService service : services) {
                LinearLayout serviceRow = new LinearLayout(c);
                serviceRow.setLayoutParams(standardRowParams);
                serviceRow.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout smallImgHold = new LinearLayout(c);
                smallImgHold.setLayoutParams(smallImgParams);
                // Each icon is a WebView showing the Constants.data HTML with "replaceUrlString"
                // swapped for the icon URL, loaded with the app's asset folder as base so relative
                // references in that HTML resolve to bundled assets.
                WebView serviceIcon = new WebView(c);
                serviceIcon.setOnTouchListener(null);
                // Returning true consumes the long press, so the WebView runs no long-press
                // handling of its own; with it also disabled and not clickable, taps are left to
                // the row's listener.
                serviceIcon.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });
                serviceIcon.setEnabled(false);
                serviceIcon.setClickable(false);
                serviceIcon.setWebViewClient(new Callback());
                serviceIcon.getSettings().setJavaScriptEnabled(true);
                serviceIcon.getSettings().setDomStorageEnabled(true);
                serviceIcon.setWebChromeClient(new WebChromeClient());
                serviceIcon
                        .loadDataWithBaseURL(
                                "file:///android_asset/",
                                Constants.data.replace(
                                        "replaceUrlString",
                                        service.getIcon()),
                                "text/html", "UTF-8", "");
                serviceIcon.setLayoutParams(wvlp);
                serviceIcon.setVerticalScrollBarEnabled(false);
                smallImgHold.addView(serviceIcon);
                serviceRow.addView(smallImgHold);
                TextView serviceText = new TextView(c);
                serviceText.setText(service.getDescription());
                serviceText.setTextColor(Color.BLACK);
                serviceText.setTextSize(16);
                serviceText.setPadding(Constants.convertToPx(10),
                        Constants.convertToPx(5), 0, 0);
                serviceRow.addView(serviceText);
                RelativeLayout.LayoutParams tickParams = new RelativeLayout.LayoutParams(Constants.convertToPx(30), Constants.convertToPx(30));
                // A left margin of the screen width minus 40 pushes the 30-wide tick to roughly 10
                // from the right edge of the row.
                tickParams.setMargins(screenWidth - Constants.convertToPx(40), 0, 0, 0);
                RelativeLayout tickHold = new RelativeLayout(c);
                tickHold.setLayoutParams(tickParams);
                final ImageView serviceTickImage = new ImageView(c);
                Bitmap serviceTickImageBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.tick);
                HSMenuActivity.getSingleton().allocatedBitmaps.add(serviceTickImageBitmap);
                serviceTickImageBitmap = Bitmap.createScaledBitmap(serviceTickImageBitmap, Constants.convertToPx(30), Constants.convertToPx(30), true);
                serviceTickImage.setImageBitmap(serviceTickImageBitmap);
                serviceTickImage.setVisibility(View.INVISIBLE);
                // The service id must parse as an integer, or Integer.valueOf throws
                // NumberFormatException; the request click matches ticks back to services through
                // this id.
                serviceTickImage.setId(Integer.valueOf(service.getId()));
                serviceTicks.add(serviceTickImage);
                tickHold.addView(serviceTickImage);
                serviceRow.addView(tickHold);
                serviceRow.setClickable(true);
                // Services allow any number of choices: each tap flips only this row's tick
                // between hidden and shown.
                serviceRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // toggle this service
                        if (serviceTickImage.getVisibility() == View.INVISIBLE) {
                            serviceTickImage.setVisibility(View.VISIBLE);
                        } else if (serviceTickImage.getVisibility() == View.VISIBLE) {
                            serviceTickImage.setVisibility(View.INVISIBLE);
                        }
                    }
                });
                servicesHold.addView(serviceRow);

                // Add a separator
                View line = new View(c);
                line.setLayoutParams(new ViewGroup.LayoutParams(
                        screenWidth, Constants.convertToPx(1)));
                line.setBackgroundColor(Color.rgb(51, 51, 51));
                servicesHold.addView(line);
            }
            bigHold.addView(servicesHold);

            // Same list again; the request click reads finalServices when mapping tick ids to
            // service ids.
            finalServices = passServices;

            // Populate with Date selection and time entry
            LinearLayout dateTimeHold = new LinearLayout(c);
            // Section two holds the date and time pickers, each under a label and thin separators.
            dateTimeHold.setLayoutParams(llp);
            dateTimeHold.setOrientation(LinearLayout.VERTICAL);
            // Give advice for second row
            LinearLayout timeFirstRow = new LinearLayout(c);
            timeFirstRow.setLayoutParams(firstRowParams);
            timeFirstRow.setBackgroundColor(Constants.projectColor);
            ImageView circleTwo = new ImageView(c);
            Bitmap circleTwoBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.circular_two);
            HSMenuActivity.getSingleton().allocatedBitmaps.add(circleTwoBitmap);
            circleTwoBitmap = Bitmap.createScaledBitmap(circleTwoBitmap, Constants.convertToPx(30), Constants.convertToPx(30), true);
            circleTwo.setImageBitmap(circleTwoBitmap);
            circleTwo.setPadding(Constants.convertToPx(5),
                    Constants.convertToPx(5), Constants.convertToPx(10),
                    Constants.convertToPx(5));
            timeFirstRow.addView(circleTwo);
            TextView timeFirstText = new TextView(c);
            timeFirstText.setTextColor(Color.WHITE);
            timeFirstText.setText("Select date & time for your booking...");
            timeFirstText.setTextSize(16);
            timeFirstText.setPadding(0, Constants.convertToPx(10), 0, 0);
            timeFirstRow.addView(timeFirstText);
            dateTimeHold.addView(timeFirstRow);

            // Add a separator
            View line = new View(c);
            line.setPadding(0, Constants.convertToPx(10), 0, 0);
            // This separator is 1 raw pixel high, while the service separators use convertToPx(1).
            line.setLayoutParams(new ViewGroup.LayoutParams(screenWidth,
                    1));
            line.setBackgroundColor(Color.rgb(51, 51, 51));
            dateTimeHold.addView(line);

            TextView dateText = new TextView(c);
            dateText.setText("Select Date:");
            dateText.setTextColor(Color.BLACK);
            dateText.setTextSize(16);
            dateText.setPadding(Constants.convertToPx(10),
                    Constants.convertToPx(10), 0, Constants.convertToPx(10));
            dateTimeHold.addView(dateText);

            // Add a separator
            View line2 = new View(c);
            line2.setLayoutParams(new ViewGroup.LayoutParams(screenWidth,
                    Constants.convertToPx(1)));
            line2.setBackgroundColor(Color.rgb(51, 51, 51));
            dateTimeHold.addView(line2);

            // The date picker carries no range limits here, so any date it offers can be sent.
            dateTimePicker = new DatePicker(c);
            // Blocking descendant focus keeps the picker's inner fields from taking focus, so
            // values change through the picker controls rather than typed input.
            dateTimePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
            dateTimePicker.setPadding(0, Constants.convertToPx(10), 0,
                    Constants.convertToPx(10));
            dateTimeHold.addView(dateTimePicker);

            // Add a separator
            View line3 = new View(c);
            line3.setLayoutParams(new ViewGroup.LayoutParams(screenWidth,
                    1));
            line3.setBackgroundColor(Color.rgb(51, 51, 51));
            dateTimeHold.addView(line3);

            TextView timeText = new TextView(c);
            timeText.setText("Select Time (24 Hour Clock):");
            timeText.setTextColor(Color.BLACK);
            timeText.setTextSize(16);
            timeText.setPadding(Constants.convertToPx(10),
                    Constants.convertToPx(10), 0, Constants.convertToPx(10));
            dateTimeHold.addView(timeText);

            // Add a separator
            View line4 = new View(c);
            line4.setLayoutParams(new ViewGroup.LayoutParams(screenWidth,
                    1));
            line4.setBackgroundColor(Color.rgb(51, 51, 51));
            dateTimeHold.addView(line4);

            timePicker = new TimePicker(c);
            timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
            timePicker.setPadding(0, Constants.convertToPx(20), 0,
                    Constants.convertToPx(10));
            // In 24-hour view getCurrentHour gives 0 to 23, which the request formatting pads
            // straight to two digits.
            timePicker.setIs24HourView(true);
            // Every time change passes through the snapping listener at the end of this class.
            timePicker.setOnTimeChangedListener(mTimePickerListener);
            dateTimeHold.addView(timePicker);

            bigHold.addView(dateTimeHold);

            // Build the specialist section
            specialistSelectHold = new LinearLayout(c);
            // Section three is started here with only its header; its rows and its place in
            // bigHold come with the next response.
            specialistSelectHold.setLayoutParams(llp);
            specialistSelectHold.setOrientation(LinearLayout.VERTICAL);
            // Give advice for third row
            LinearLayout specialistSelectFirstRow = new LinearLayout(c);
            specialistSelectFirstRow.setLayoutParams(firstRowParams);
            specialistSelectFirstRow.setBackgroundColor(Constants.projectColor);
            ImageView circleThree = new ImageView(c);
            Bitmap circleThreeBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.circular_three);
            HSMenuActivity.getSingleton().allocatedBitmaps.add(circleThreeBitmap);
            circleThreeBitmap = Bitmap.createScaledBitmap(circleThreeBitmap, Constants.convertToPx(30), Constants.convertToPx(30), true);
            circleThree.setImageBitmap(circleThreeBitmap);
            circleThree.setPadding(Constants.convertToPx(5),
                    Constants.convertToPx(5), Constants.convertToPx(10),
                    Constants.convertToPx(5));
            specialistSelectFirstRow.addView(circleThree);
            TextView specialistSelectFirstText = new TextView(c);
            specialistSelectFirstText.setTextColor(Color.WHITE);
            specialistSelectFirstText.setText("Select a specialist for your booking...");
            specialistSelectFirstText.setTextSize(16);
            specialistSelectFirstText.setPadding(0, Constants.convertToPx(10), 0, 0);
            specialistSelectFirstRow.addView(specialistSelectFirstText);
            specialistSelectHold.addView(specialistSelectFirstRow);

            // Make API call
            HashMap<String, String> getPeopleHashMap = new HashMap<String, String>();
            // The key map goes with getOurPeople; its response, a list of HSSpecialist, drives the
            // next stage.
            getPeopleHashMap.put("apiKey", Constants.apiKey);
            (new HSAPICall()).execute("getOurPeople", new HSRequestABooking(), getPeopleHashMap);
        }else if((((ArrayList<?>) response).get(0) instanceof HSSpecialist)){
            // Populate with specialists, tap to select
            specialists = (ArrayList<HSSpecialist>) response;

            // Populate with specialists, ticks can be selected
            specialistTicks = new ArrayList<ImageView>();
            // The loop variable is final so each row's click handler can capture its own
            // specialist id.
            for (final HSSpecialist specialist : specialists) {
                LinearLayout specialistRow = new LinearLayout(c);
                specialistRow.setLayoutParams(standardRowParams);
                specialistRow.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout smallImgHold = new LinearLayout(c);
                smallImgHold.setLayoutParams(smallImgParams);
                WebView specialistIcon = new WebView(c);
                specialistIcon.setOnTouchListener(null);
                specialistIcon.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });
                specialistIcon.setEnabled(false);
                specialistIcon.setClickable(false);
                specialistIcon.setWebViewClient(new Callback());
                specialistIcon.getSettings().setJavaScriptEnabled(true);
                specialistIcon.getSettings().setDomStorageEnabled(true);
                specialistIcon.setWebChromeClient(new WebChromeClient());
                specialistIcon
                        .loadDataWithBaseURL(
                                "file:///android_asset/",
                                Constants.data.replace(
                                        "replaceUrlString",
                                        specialist.getIcon()),
                                "text/html", "UTF-8", "");
                specialistIcon.setLayoutParams(wvlp);
                specialistIcon.setVerticalScrollBarEnabled(false);
                smallImgHold.addView(specialistIcon);
                specialistRow.addView(smallImgHold);
                TextView specialistText = new TextView(c);
                specialistText.setText(specialist.getName());
                specialistText.setTextColor(Color.BLACK);
                specialistText.setTextSize(16);
                specialistText.setPadding(Constants.convertToPx(10),
                        Constants.convertToPx(5), 0, 0);
                specialistRow.addView(specialistText);
                // Unlike the service tick, this one is held at the right by gravity and a 10 right
                // margin.
                LinearLayout.LayoutParams tickParams = new LinearLayout.LayoutParams(Constants.convertToPx(30), Constants.convertToPx(30));
                tickParams.gravity = Gravity.RIGHT;
                tickParams.setMargins(0,0,Constants.convertToPx(10),0);
                LinearLayout tickHold = new LinearLayout(c);
                tickHold.setLayoutParams(tickParams);
                tickHold.setOrientation(LinearLayout.HORIZONTAL);
                tickHold.setGravity(Gravity.RIGHT);
                final ImageView specialistTickImage = new ImageView(c);
                Bitmap specialistTickImageBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.tick);
                HSMenuActivity.getSingleton().allocatedBitmaps.add(specialistTickImageBitmap);
                specialistTickImageBitmap = Bitmap.createScaledBitmap(specialistTickImageBitmap, Constants.convertToPx(30), Constants.convertToPx(30), true);
                specialistTickImage.setImageBitmap(specialistTickImageBitmap);
                specialistTickImage.setVisibility(View.INVISIBLE);
                // specialistTicks collects every specialist tick so a tap can hide all but its
                // own.
                specialistTicks.add(specialistTickImage);
                tickHold.addView(specialistTickImage);
                specialistRow.addView(tickHold);
                specialistRow.setClickable(true);
                // Single choice: the first tap on a row shows its tick, records its id and hides
                // every other specialist tick; tapping the chosen row again changes nothing, so a
                // choice can be moved but not cleared.
                specialistRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // select this specialist, tapping again does nothing
                        if (specialistTickImage.getVisibility() == View.INVISIBLE) {
                            specialistTickImage.setVisibility(View.VISIBLE);
                            selectedSpecialist = specialist.getId();
                            for (ImageView specialistTick : specialistTicks) {
                                if (specialistTick != specialistTickImage) {
                                    specialistTick.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    }
                });
                specialistSelectHold.addView(specialistRow);

                // Add a separator
                View line = new View(c);
                line.setLayoutParams(new ViewGroup.LayoutParams(screenWidth,
                        1));
                line.setBackgroundColor(Color.rgb(51, 51, 51));
                specialistSelectHold.addView(line);

            }
            // Section three is attached only once all its rows exist.
            bigHold.addView(specialistSelectHold);

            // Build the location section
            locationSelectHold = new LinearLayout(c);
            // Section four is started here with only its header; the location stage fills it and
            // attaches it.
            locationSelectHold.setLayoutParams(llp);
            locationSelectHold.setOrientation(LinearLayout.VERTICAL);
            // Give advice for fourth row
            LinearLayout locationSelectFirstRow = new LinearLayout(c);
            locationSelectFirstRow.setLayoutParams(firstRowParams);
            locationSelectFirstRow.setBackgroundColor(Constants.projectColor);
            ImageView circleFour = new ImageView(c);
            Bitmap circleFourBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.circular_four);
            HSMenuActivity.getSingleton().allocatedBitmaps.add(circleFourBitmap);
            circleFourBitmap = Bitmap.createScaledBitmap(circleFourBitmap, Constants.convertToPx(30), Constants.convertToPx(30), true);
            circleFour.setImageBitmap(circleFourBitmap);
            circleFour.setPadding(Constants.convertToPx(5),
                    Constants.convertToPx(5), Constants.convertToPx(10),
                    Constants.convertToPx(5));
            locationSelectFirstRow.addView(circleFour);
            TextView locationSelectFirstText = new TextView(c);
            locationSelectFirstText.setTextColor(Color.WHITE);
            locationSelectFirstText.setText("Select a location for your booking...");
            locationSelectFirstText.setTextSize(16);
            locationSelectFirstText.setPadding(0, Constants.convertToPx(10), 0, 0);
            locationSelectFirstRow.addView(locationSelectFirstText);
            locationSelectHold.addView(locationSelectFirstRow);

            // Make API call
            (new HSAPICall()).execute("getLocations", new HSRequestABooking());
        }else if((((ArrayList<?>) response).get(0) instanceof HSLocation)){

                // Caste objects received from API call
                locations = (ArrayList<HSLocation>) response;
                // Populate with locations, ticks can be selected
                for (final HSLocation location : locations) {
                    // Each location row holds a 110 square image, a text column with title,
                    // address and distance, and a tick.
                    LinearLayout locationRow = new LinearLayout(c);
                    locationRow.setLayoutParams(standardRowParams);
                    locationRow.setOrientation(LinearLayout.HORIZONTAL);

                    LinearLayout medImgHold = new LinearLayout(c);
                    medImgHold.setLayoutParams(medImgParams);
                    WebView locationIcon = new WebView(c);
                    locationIcon.setOnTouchListener(null);
                    locationIcon.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return true;
                        }
                    });
                    locationIcon.setEnabled(false);
                    locationIcon.setClickable(false);
                    locationIcon.setWebViewClient(new Callback());
                    locationIcon.getSettings().setJavaScriptEnabled(true);
                    locationIcon.getSettings().setDomStorageEnabled(true);
                    locationIcon.setWebChromeClient(new WebChromeClient());
                    locationIcon
                            .loadDataWithBaseURL(
                                    "file:///android_asset/",
                                    Constants.data.replace(
                                            "replaceUrlString",
                                            location.getIconURL()),
                                    "text/html", "UTF-8", "");
                    locationIcon.setLayoutParams(wvlp);
                    locationIcon.setVerticalScrollBarEnabled(false);
                    medImgHold.addView(locationIcon);
                    locationRow.addView(medImgHold);

                    // The text column is the screen width minus 140, the 110 image plus the 30
                    // tick.
                    LinearLayout.LayoutParams locationTextParams = new LinearLayout.LayoutParams(screenWidth - Constants.convertToPx(140), Constants.convertToPx(110));
                    LinearLayout locationTextHold = new LinearLayout(c);
                    locationTextHold.setOrientation(LinearLayout.VERTICAL);
                    locationTextHold.setLayoutParams(locationTextParams);
                    TextView title = new TextView(c);
                    title.setText(location.getTitle());
                    title.setWidth(screenWidth - Constants.convertToPx(140));
                    title.setTextSize(14);
                    title.setTextColor(Color.BLACK);
                    title.setTypeface(null, Typeface.BOLD);
                    title.setPadding(0, Constants.convertToPx(2), 0, 0);
                    title.setGravity(Gravity.CENTER_HORIZONTAL);
                    locationTextHold.addView(title);
                    TextView address = new TextView(c);
                    address.setText(location.getAddress());
                    address.setWidth(screenWidth - Constants.convertToPx(140));
                    address.setTextSize(12);
                    address.setTextColor(Color.BLACK);
                    address.setPadding(0,Constants.convertToPx(7),0,Constants.convertToPx(5));
                    address.setGravity(Gravity.CENTER_HORIZONTAL);
                    locationTextHold.addView(address);
                    // Distance defaults to 0, so when no last known position is available the row
                    // reads "0 km away".
                    Integer distanceInKilometers = 0;
                    Location salonLocation = new Location("");
                    // Coordinates arrive as strings; a value that does not parse as a double
                    // throws NumberFormatException and a null one throws NullPointerException,
                    // ending the stage.
                    salonLocation.setLatitude(Double.parseDouble(location.getLatitude()));
                    salonLocation.setLongitude(Double.parseDouble(location.getLongitude()));
                    boolean isGPSEnabled = false;
                    double currentLongitude;
                    double currentLatitude;
                    // Only the last known fixes are read; no location updates are requested, so
                    // the position can be stale.
                    LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
                    if (lm != null) {
                        // Prefer the last GPS fix, fall back to the network provider
                        Location currentLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        // isGPSEnabled is true only when a GPS fix exists; otherwise the network
                        // provider's last fix is tried.
                        isGPSEnabled = currentLocation != null;
                        if (isGPSEnabled == false) {
                            currentLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        }
                        if (currentLocation != null) {
                            currentLongitude = currentLocation.getLongitude();
                            currentLatitude = currentLocation.getLatitude();
                            // The copy carries just latitude and longitude, matching the bare
                            // salon location it is measured against.
                            Location currentLocationCopy = new Location("");
                            currentLocationCopy.setLatitude(currentLatitude);
                            currentLocationCopy.setLongitude(currentLongitude);
                            // distanceTo gives metres; dividing by 1000 and casting to int
                            // truncates, so 2750 metres shows as 2 km and anything under 1000
                            // metres as 0.
                            distanceInKilometers = (int) (currentLocationCopy.distanceTo(salonLocation) / 1000.0);
                        }
                    }
                    TextView distance = new TextView(c);
                    distance.setText(String.valueOf(distanceInKilometers)+" km away");
                    distance.setTextSize(10);
                    distance.setWidth(screenWidth - Constants.convertToPx(140));
                    distance.setTextColor(Color.BLACK);
                    distance.setGravity(Gravity.RIGHT);
                    locationTextHold.addView(distance);
                    locationRow.addView(locationTextHold);

                    LinearLayout.LayoutParams tickParams = new LinearLayout.LayoutParams(Constants.convertToPx(30), Constants.convertToPx(30));
                    tickParams.gravity = Gravity.RIGHT;
                    tickParams.setMargins(0,0,Constants.convertToPx(10),0);
                    LinearLayout tickHold = new LinearLayout(c);
                    tickHold.setLayoutParams(tickParams);
                    tickHold.setOrientation(LinearLayout.HORIZONTAL);
                    final ImageView locationTickImage = new ImageView(c);
                    Bitmap locationTickImageBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.tick);
                    HSMenuActivity.getSingleton().allocatedBitmaps.add(locationTickImageBitmap);
                    locationTickImageBitmap = Bitmap.createScaledBitmap(locationTickImageBitmap, Constants.convertToPx(30), Constants.convertToPx(30), true);
                    locationTickImage.setImageBitmap(locationTickImageBitmap);
                    locationTickImage.setVisibility(View.INVISIBLE);
                    // Ticks from this stage are appended to locationTicks, which the services
                    // stage emptied.
                    locationTicks.add(locationTickImage);
                    tickHold.addView(locationTickImage);
                    locationRow.addView(tickHold);
                    locationRow.setClickable(true);
                    // Single choice, as for specialists: the first tap shows this tick, records
                    // the location id and hides the others, and a second tap on it does nothing.
                    locationRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // select this location, tapping again does nothing
                            if (locationTickImage.getVisibility() == View.INVISIBLE) {
                                locationTickImage.setVisibility(View.VISIBLE);
                                selectedLocation = location.getId();
                                for (ImageView locationTick : locationTicks) {
                                    if (locationTick != locationTickImage) {
                                        locationTick.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        }
                    });
                    locationSelectHold.addView(locationRow);

                    // Add a separator
                    View line = new View(c);
                    line.setLayoutParams(new ViewGroup.LayoutParams(screenWidth,
                            1));
                    line.setBackgroundColor(Color.rgb(51, 51, 51));
                    locationSelectHold.addView(line);
                }
                // Section four is attached once all rows exist; section five with the request row
                // follows.
                bigHold.addView(locationSelectHold);

                // Populate with request button
                LinearLayout requestHold = new LinearLayout(c);
                // Section five is the request row, which submits the booking when tapped.
                requestHold.setLayoutParams(llp);
                requestHold.setOrientation(LinearLayout.VERTICAL);
                // Give advice for fifth row
                LinearLayout requestFirstRow = new LinearLayout(c);
                requestFirstRow.setLayoutParams(firstRowParams);
                requestFirstRow.setBackgroundColor(Constants.projectColor);
                ImageView circleFive = new ImageView(c);
                Bitmap circleFiveBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.circular_five);
                HSMenuActivity.getSingleton().allocatedBitmaps.add(circleFiveBitmap);
                circleFiveBitmap = Bitmap.createScaledBitmap(circleFiveBitmap, Constants.convertToPx(30), Constants.convertToPx(30), true);
                circleFive.setImageBitmap(circleFiveBitmap);
                circleFive.setPadding(Constants.convertToPx(5),
                        Constants.convertToPx(5), Constants.convertToPx(10),
                        Constants.convertToPx(5));
                requestFirstRow.addView(circleFive);
                TextView requestFirstText = new TextView(c);
                requestFirstText.setTextColor(Color.WHITE);
                requestFirstText.setText("Make your request...");
                requestFirstText.setTextSize(16);
                requestFirstText.setPadding(0, Constants.convertToPx(10), 0, 0);
                requestFirstRow.addView(requestFirstText);
                requestHold.addView(requestFirstRow);

                // Build the request button
                LinearLayout requestRow = new LinearLayout(c);
                requestRow.setLayoutParams(lastRowParams);
                requestRow.setOrientation(LinearLayout.HORIZONTAL);
                requestRow.setClickable(true);
                // OnClickListenerForAPI serves as both the click listener and the API handler, so
                // passing this to the call routes the requestBooking response to the
                // handleAPIResponse below.
                requestRow.setOnClickListener(new OnClickListenerForAPI() {
                    @Override
                    public void onClick(View view) {
                        // The tapped row is kept in v so the response handler can climb from it to
                        // the outer container.
                        v = view;
                        // Put the details into a hashmap and pass to the call
                        HashMap<String, String> requestedBookingDetails = new HashMap<String, String>();
                        // user is the one decoded when the screen was built. If no field was
                        // tapped, selectedLocation and selectedSpecialist are still "", as the
                        // screen's build left them.
                        requestedBookingDetails.put("user_id", user.getUser_id());
                        // The request carries the key, both ids, the date-time and the chosen
                        // service ids.
                        requestedBookingDetails.put("apiKey", Constants.apiKey);
                        requestedBookingDetails.put("location_id", selectedLocation);
                        requestedBookingDetails.put("person_id", selectedSpecialist);
                        String time;
                        // Hour and minute are each padded to two digits and seconds are fixed at
                        // 00: hour 9, minute 5 gives "09:05:00"; hour 14, minute 30 gives
                        // "14:30:00".
                        if (timePicker.getCurrentHour() > 9) {
                            if (timePicker.getCurrentMinute() > 9) {
                                time = timePicker.getCurrentHour()
                                        + ":" + timePicker.getCurrentMinute()
                                        + ":00";
                            } else {
                                time = timePicker.getCurrentHour()
                                        + ":0" + timePicker.getCurrentMinute()
                                        + ":00";
                            }
                        } else {
                            if (timePicker.getCurrentMinute() > 9) {
                                time = "0" + timePicker.getCurrentHour()
                                        + ":" + timePicker.getCurrentMinute()
                                        + ":00";
                            } else {
                                time = "0" + timePicker.getCurrentHour()
                                        + ":0" + timePicker.getCurrentMinute()
                                        + ":00";
                            }
                        }
                        String date;
                        // getMonth is zero-based, so one is added before padding: a month value of
                        // 2 becomes 3 and is written as 03, and a day of 7 as 07, giving
                        // year-MM-dd followed by a space and the time.
                        int conv = Integer.valueOf(dateTimePicker.getMonth());
                        conv++;
                        if (conv > 9) {
                            if (Integer.valueOf(dateTimePicker.getDayOfMonth()) > 9) {
                                date = String
                                        .valueOf(dateTimePicker.getYear())
                                        + "-"
                                        + conv
                                        + "-"
                                        + dateTimePicker.getDayOfMonth()
                                        + " " + time;
                            } else {
                                date = String
                                        .valueOf(dateTimePicker.getYear())
                                        + "-"
                                        + conv
                                        + "-0"
                                        + dateTimePicker.getDayOfMonth()
                                        + " " + time;
                            }
                        } else {
                            if (Integer.valueOf(dateTimePicker.getDayOfMonth()) > 9) {
                                date = String.valueOf(dateTimePicker.getYear())
                                        + "-0" + conv + "-"
                                        + dateTimePicker.getDayOfMonth() + " "
                                        + time;
                            } else {
                                date = dateTimePicker.getYear() + "-0" + conv
                                        + "-0" + dateTimePicker.getDayOfMonth()
                                        + " " + time;
                            }
                        }
                        requestedBookingDetails.put("date", date);
                        // Builds a comma-and-space list of chosen ids: with ticks for ids 3 and 8
                        // shown the result is "3, 8"; with nothing ticked it stays "".
                        String serviceIds = "";
                        for (ImageView serviceTick : serviceTicks) {
                            if (serviceTick.getVisibility() == View.VISIBLE) {
                                for (HSService service : finalServices) {
                                    // Tick ids are compared as strings against each service id; an
                                    // id present twice in the list would be added twice.
                                    if (String.valueOf(serviceTick.getId()).equals(service.getId())) {
                                        if (serviceIds.equals("")) {
                                            serviceIds += service.getId();
                                        } else {
                                            serviceIds += ", " + service.getId();
                                        }
                                    }
                                }
                            }
                        }
                        requestedBookingDetails.put("service_ids", serviceIds);
                        (new HSAPICall()).execute("requestBooking", this, requestedBookingDetails);
                    }

                    // Receives the requestBooking response for this tap and picks between the
                    // error and success dialogs.
                    @Override
                    public void handleAPIResponse(Object response) {
                        // The response is turned into a string; any text containing "Error" counts
                        // as a failure and is shown as the dialog message.
                        String responseString = String.valueOf(response);
                        if (responseString.contains("Error")) {
                            //How come the request didnt go through
                            AlertDialog.Builder builder = new AlertDialog.Builder(c);
                            builder.setMessage(responseString).setTitle("Error!");
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } else {
                            // On success the flag is raised before the bookings screen replaces
                            // this one.
                            justMadeBooking = true;
                            //Success, booking made
                            AlertDialog.Builder builder = new AlertDialog.Builder(c);
                            builder.setMessage("Remember that you have only REQUESTED a booking! Continue to check this space to ensure that your booking has been confirmed.")
                                    .setTitle("Booking Reminder");
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                            // From the request row the climb is requestHold, then bigHold, then
                            // the scroll view, then biggestHold, so parent3 is the container that
                            // took the replaced layout's id and position.
                            ViewGroup parent = (ViewGroup) v.getParent();
                            ViewGroup parent1 = (ViewGroup) parent.getParent();
                            ViewGroup parent2 = (ViewGroup) parent1.getParent();
                            ViewGroup parent3 = (ViewGroup) parent2.getParent();
                            // The bookings screen is built into biggestHold and pushed onto the
                            // activity stack after the reminder dialog has been shown.
                            HSYourBookings.buildYourBookings(parent3, c);
                            HSMenuActivity.activityStack.push("buildYourBookings");
                        }
                    }
                });
                TextView requestText = new TextView(c);
                requestText.setText("TAP TO REQUEST");
                requestText.setTextColor(Color.BLACK);
                requestText.setTextSize(18);
                requestText.setPadding(0, Constants.convertToPx(30), 0, 0);
                requestText.setWidth(screenWidth);
                requestText.setGravity(Gravity.CENTER_HORIZONTAL);
                requestRow.addView(requestText);
                requestHold.addView(requestRow);
                bigHold.addView(requestHold);

                // Add the completed view to the scroll view
                scrollView.addView(bigHold);
                // The scroll view gets bigHold only now, when all five sections are in it.
                biggestHold.addView(scrollView);

                // Create bottom bar
                LinearLayout.LayoutParams bottomBarParams = new LinearLayout.LayoutParams(
                        screenWidth, Constants.convertToPx(60));
                // The bottom bar is 60 high, the height taken off the scroll view, so together
                // they fill the measured screen height.
                LinearLayout bottomBar = new LinearLayout(c);
                bottomBar.setLayoutParams(bottomBarParams);
                bottomBar.setBackgroundColor(Color.DKGRAY);
                bottomBar.setClickable(true);
                bottomBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped view's parent is biggestHold, so the help screen is built
                        // into the same container the booking screen occupies.
                        HSHelpRequest.buildHelpRequest((ViewGroup) v.getParent(), c);
                        HSMenuActivity.activityStack.push("buildHelpRequest");
                    }
                });
                TextView bottomBarText = new TextView(c);
                bottomBarText.setText("Help me request a booking!");
                bottomBarText.setTextSize(16);
                bottomBarText.setTextColor(Color.WHITE);
                bottomBarText.setWidth(screenWidth);
                bottomBarText.setPadding(0, Constants.convertToPx(8), 0, 0);
                bottomBarText.setGravity(Gravity.CENTER_HORIZONTAL);
                bottomBar.addView(bottomBarText);
                // The bottom bar goes after the scroll view, and biggestHold then goes back into
                // the parent at the recorded index, so the finished screen appears only when the
                // location stage completes.
                biggestHold.addView(bottomBar);

                //Add to the main view
                parent.addView(biggestHold, index);

        }
    }

    // Snaps the selected minute to the picker interval
    private static TimePicker.OnTimeChangedListener mTimePickerListener = new TimePicker.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(TimePicker timePicker, int currentHour, int
                currentMinute) {
            // prevTime is set to the incoming minute before the test below, so that test asks
            // whether the minute sits exactly one past an interval mark.
            prevTime = currentMinute;
            // Callbacks raised while the listener writes back its own result are skipped.
            if (!mIgnoreEvent) {
                int minutePortion = (currentMinute % TIME_PICKER_INTERVAL);
                // Minutes already on a multiple of 15 pass through unchanged.
                if (minutePortion != 0) {
                    currentMinute -= minutePortion;
                    // With an interval of 15, minute 16 drops to 15 and, since 15 plus 1 equals
                    // 16, rises to 30; minute 14 drops to 0 because 0 plus 1 is not 14; minute 59
                    // drops to 45.
                    currentMinute +=
                            ((currentMinute + 1 == prevTime) ?
                                    TIME_PICKER_INTERVAL : 0);
                    // Snapping up from 46 reaches 60, which becomes minute 0 of the next hour,
                    // with hour 23 wrapping to 0.
                    if (currentMinute == 60) {
                        currentMinute = 0;
                        if (currentHour < 23) {
                            ++currentHour;
                        } else {
                            currentHour = 0;
                        }
                    }
                    // The flag is held up around both setters so the change callbacks they cause
                    // do not snap again; it is lowered afterwards so later user changes are
                    // snapped.
                    mIgnoreEvent = true;
                    timePicker.setCurrentMinute(currentMinute);
                    timePicker.setCurrentHour(currentHour);
                    mIgnoreEvent = false;
                }
            }
        }
    };

}
