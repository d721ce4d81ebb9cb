/*
 * Shows the signed-in user's bookings as a month calendar that replaces the current content view,
 * with a list of a day's bookings beneath it. buildYourBookings checks for a stored user, records
 * today's date and the layout's size and place, detaches that layout and starts a getBookings
 * request. handleAPIResponse, called on a fresh instance, stores the result, builds the header,
 * weekday row and grid through buildMonthCalendar, and puts the new view back where the layout
 * was. buildMonthCalendar redraws the grid for the month in currentMonth and currentYear, marks
 * today, booked days and a picked day through the tile states in calendar_tiles, and wires each
 * tile either to list that day's bookings or to jump to a neighbouring month. All state sits in
 * static fields, so both entry points and every tap share one calendar.
 */
package au.com.calmerio.cafpg.plugins;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import au.com.calmerio.cafpg.Constants;
import au.com.calmerio.cafpg.HSMenuActivity;
import au.com.calmerio.cafpg.R;
import au.com.calmerio.cafpg.download.HSAPICall;
import au.com.calmerio.cafpg.download.HSAPIHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class HSYourBookings implements HSAPIHandler {

    /**
     * Month indexes are zero based as in java.util.Calendar.MONTH, where 0 is January. firstMonth
     * and firstYear hold the month and year on which buildYourBookings ran, while currentMonth and
     * currentYear hold the month on screen and move with the arrows.
     */
    public static int firstMonth = 0;
    public static int currentMonth = 0;
    public static int currentYear = 0;

    public static int firstYear;
    /**
     * Day of month at the time buildYourBookings ran; together with firstMonth and firstYear it
     * picks the tile drawn as today.
     */
    public static int currentDay = 0;
    /**
     * The label, the arrows and the containers below are created in handleAPIResponse and reused
     * by every later buildMonthCalendar call, so that method needs handleAPIResponse to have run
     * first.
     */
    public static TextView monthYear;
    public static ImageView arrowLeft;
    public static ImageView arrowRight;
    /**
     * Parent of the layout passed to buildYourBookings, into which handleAPIResponse later inserts
     * biggestHold.
     */
    public static ViewGroup parent;
    /** Where the replaced layout sat in parent, for the calendar that takes its place. */
    public static int index;
    /**
     * Measured size of the replaced layout, read before it is detached. Each grid column is
     * screenWidth / 7 pixels wide, so a layout that has not been measured yet (size 0) gives
     * zero-width tiles.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static ScrollView scrollView;
    public static LinearLayout currentMonthCalendar;
    public static LinearLayout eventsInfoHold;
    public static LinearLayout biggestHold;
    public static LinearLayout calendarHold;
    public static Context c;
    /**
     * Result of the getBookings call, set in handleAPIResponse. buildMonthCalendar and each tile's
     * click handler loop over it, so it must be non-null before they run; null entries and entries
     * with an empty time_since_epoch are skipped.
     */
    public static ArrayList<HSBooking> bookings = null;

    /**
     * State of each tile in the grid on screen, keyed by the tile view. It is cleared on every
     * rebuild, so it only holds the current month's tiles, 28 to 42 of them for 4 to 6 rows.
     */
    public static HashMap<LinearLayout, Integer> calendar_tiles = new HashMap<LinearLayout, Integer>();
    /**
     * The eight states come in inactive and active pairs for a plain day, today, a booked day and
     * today with a booking. A tap turns the tapped tile's inactive state into its active partner
     * and every other active tile back into its own inactive partner, so the pairing decides which
     * drawable a tile returns to when it is deselected.
     */
    public static int active_status = 100;
    public static int inactive_status = 101;
    public static int inactive_day_status = 102;
    public static int active_day_status = 103;
    public static int inactive_event = 104;
    public static int active_event = 105;
    public static int inactive_event_day = 106;
    public static int active_event_day = 107;

    /**
     * Lookup tables filled in handleAPIResponse: month index to full name for the header,
     * three-letter month name to index for parsing booking dates, and weekday index to
     * three-letter name and back for placing the first of the month. Filling them again on a later
     * response only overwrites the same keys.
     */
    public static HashMap<Integer, String> monthNumberNameHashMap = new HashMap<Integer, String>();
    public static HashMap<String, Integer> shortMonthNumberNameHashMap = new HashMap<String, Integer>();
    public static HashMap<Integer, String> dayOfWeekHashMap = new HashMap<Integer, String>();
    public static HashMap<String, Integer> dayOfWeekHashMapReverse = new HashMap<String, Integer>();

    /**
     * Rebuilds the grid for the month on screen. leftRight is "right" or "left" to step one month
     * forward or back, and any other text, such as "first", keeps the month. numberPressed, when
     * not -1, is a day of the resulting month to show as already picked. Must only be called after
     * handleAPIResponse has set bookings, the lookup tables and the views it fills.
     */
    public static void buildMonthCalendar(String leftRight, int numberPressed){

        LinearLayout.LayoutParams calendarParams = new LinearLayout.LayoutParams( screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Tiles are one pixel wider than a seventh of the width so they can hold the one-pixel
        // divider that is added as the last child of each tile.
        LinearLayout.LayoutParams calendarBoxParams = new LinearLayout.LayoutParams ( screenWidth / 7 + Constants.convertToPx(1) , screenWidth / 7);
        int actualMonthLength = 0;

        // Old tiles are dropped from the state map and from the grid before new ones are built, so
        // taps and highlighting only ever see the tiles of the month shown.
        calendar_tiles.clear();
        currentMonthCalendar.removeAllViews();

        // Stepping past December wraps to January of the next year, and stepping before January
        // wraps to December of the previous year. For example, month 11 going right becomes month
        // 0 of the following year.
        if (leftRight.equals("right"))
        {
            if (currentMonth < 11)
            {
                currentMonth++;
            } else
            {
             currentMonth = 0;
             currentYear++;
            }
        }
        else if (leftRight.equals("left"))
        {
            if (currentMonth > 0)
            {
                currentMonth--;
            } else
            {
                currentMonth = 11;
                currentYear--;
            }
        }

        int currentMonthViewLength = 0;

        //Back Arrowed Month Calendar
        int backCalendarMonth = 0;
        // The previous and next months, with their years, are needed to place the greyed days of
        // the neighbouring months and to match bookings that fall on them.
        int backCalendarYear = currentYear;

        if (currentMonth > 0)
            backCalendarMonth = currentMonth - 1;
        else {
            backCalendarMonth = 11;
            backCalendarYear--;
        }

        //set month year texts
        monthYear.setText(monthNumberNameHashMap.get(currentMonth) + " " + String.valueOf(currentYear));

        //Backwards Calendar for Back arrow
        java.util.Calendar calendarBack = java.util.Calendar.getInstance();
        // The day is set to 1 before the month and year, so the calendar holds the first of the
        // month and its weekday sets the grid's first real column.
        calendarBack.set(java.util.Calendar.DAY_OF_MONTH, 1);
        calendarBack.set(java.util.Calendar.MONTH, currentMonth);
        calendarBack.set(java.util.Calendar.YEAR, currentYear);
        // Number of days in the month on screen, for example 29 for February of a leap year.
        currentMonthViewLength = calendarBack.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        // Date.toString starts with the three-letter English weekday, such as "Wed", and the regex
        // keeps only that first word. The same words are the keys of dayOfWeekHashMapReverse.
        String firstDayOfMonthBackArrow = calendarBack.getTime().toString().replaceAll(" .*","");

        // The same calendar, still on day 1, is moved to the previous month to read that month's
        // length for the greyed leading days.
        calendarBack.set(java.util.Calendar.MONTH, backCalendarMonth);
        calendarBack.set(java.util.Calendar.YEAR, backCalendarYear);
        actualMonthLength = calendarBack.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);

        //Forwards Calendar
        java.util.Calendar calendarForward = java.util.Calendar.getInstance();
        int forwardCalendarMonth = 0;
        int forwardCalendarYear = currentYear;

        if (currentMonth < 11)
            forwardCalendarMonth = currentMonth + 1;
        else
        {
            forwardCalendarMonth = 0;
            forwardCalendarYear++;
        }

        calendarForward.set(java.util.Calendar.MONTH, forwardCalendarMonth);
        calendarForward.set(java.util.Calendar.YEAR, forwardCalendarYear);
        calendarForward.set(java.util.Calendar.DAY_OF_MONTH, 1);

        // Weekday of the first of the next month, which marks where the greyed trailing days start
        // in the last row.
        String firstDayOfMonthForward = calendarForward.getTime().toString().replaceAll(" .*","");

        // First greyed number in the first row: the previous month's length minus the weekday
        // index of this month's first day, plus one. A month starting on Wednesday (index 3) after
        // a 31-day month gives 31 - 3 + 1 = 29, so Sunday to Tuesday show 29, 30 and 31.
        int monthBackStart = actualMonthLength - dayOfWeekHashMapReverse.get(firstDayOfMonthBackArrow) + 1;

        // The division inside ceil is between ints, so it already rounds down; adding 1 + 5 turns
        // that into rounding the needed cells (leading days plus month days) up to whole weeks. A
        // Wednesday start with 31 days gives (3 + 1 + 31 + 5) / 7 = 40 / 7 = 5 rows for 34 cells,
        // and a Sunday start with 28 days gives 34 / 7 = 4 rows.
        int numberOfRows = (int) Math.ceil(((dayOfWeekHashMapReverse.get(firstDayOfMonthBackArrow) + 1 + currentMonthViewLength + 5)/7));
        // Next day number to write. It runs across all rows and is reset to 1 once the next month
        // begins in the last row.
        int dayCount = 1;

        for (int row = 0; row < numberOfRows; row++)
        {
            LinearLayout weekHold = new LinearLayout(c);
            weekHold.setLayoutParams(calendarParams);
            weekHold.setBackgroundColor(Constants.projectColor);

            // Columns follow the order in which dayOfWeekHashMap.values() yields the weekday
            // names. In the first and last rows each name is compared with the first weekday of
            // this month or of the next month to decide where the real days begin and end.
            for (String day : dayOfWeekHashMap.values())
            {
                LinearLayout singleBox = new LinearLayout(c);
                singleBox.setLayoutParams(calendarBoxParams);
                singleBox.setBackgroundColor(Constants.projectColor);
                singleBox.setOrientation(LinearLayout.HORIZONTAL);

                // The text colour of dayNumber doubles as the mark of a day outside the month:
                // grey rgb(142,149,157) means a neighbouring month. Later checks, including the
                // click handler, test that colour instead of keeping a separate flag.
                final TextView dayNumber = new TextView(c);
                dayNumber.setTextColor(Color.rgb(44,54,65));
                dayNumber.setTextSize(20);
                dayNumber.setWidth(screenWidth / 7);
                dayNumber.setPadding(0, Constants.convertToPx(10), 0, 0);
                dayNumber.setGravity(Gravity.CENTER);

                //first row starts with the greyed out end of the previous month
                if (row == 0)
                {
                    // In the first row, columns before the month's first weekday show greyed
                    // previous-month numbers. Once that weekday is reached, dayCount moves past 1,
                    // and every later column shows this month's days.
                    if (day.equals(firstDayOfMonthBackArrow) || dayCount != 1)
                    {
                        dayNumber.setText(String.valueOf(dayCount));
                        singleBox.addView(dayNumber);
                        dayCount++;
                    }else
                    {
                        dayNumber.setText(String.valueOf(monthBackStart));
                        dayNumber.setTextColor(Color.rgb(142, 149, 157));
                        monthBackStart++;
                        singleBox.addView(dayNumber);
                    }
                } else if (row == (numberOfRows-1))
                {
                    // In the last row, this month's days continue up to the column of the next
                    // month's first weekday; there dayCount is reset to 1 and the rest become
                    // greyed next-month days. The > 27 test stops a reset when that weekday comes
                    // up while the month is still running. A 28-day February starting on Sunday
                    // has a last row that starts at 22 on a Sunday, which is also the next month's
                    // first weekday, so it falls through to the > 7 branch and 22 shows as a
                    // normal day.
                    if (!day.equals(firstDayOfMonthForward) && dayCount > 6)
                    {
                        dayNumber.setText(String.valueOf(dayCount));
                        singleBox.addView(dayNumber);
                        dayCount++;
                    } else if (day.equals(firstDayOfMonthForward) && dayCount > 27)
                    {
                        // Trace: a 31-day month starting on Wednesday ends on Friday the 31st, so
                        // the next month starts on Saturday. In the fifth row, Sunday to Friday
                        // show 26 to 31 and Saturday shows a greyed 1.
                        dayCount = 1;
                        dayNumber.setText(String.valueOf(dayCount));
                        dayNumber.setTextColor(Color.rgb(142, 149, 157));
                        singleBox.addView(dayNumber);

                        dayCount++;
                    }
                    else if (dayCount > 7)
                    {
                        dayNumber.setText(String.valueOf(dayCount));
                        singleBox.addView(dayNumber);
                        dayCount++;
                    }
                    else
                    {
                        // Reached after the reset, while dayCount is 2 to 7, so the remaining
                        // columns show greyed next-month days.
                        dayNumber.setText(String.valueOf(dayCount));
                        dayNumber.setTextColor(Color.rgb(142, 149, 157));
                        singleBox.addView(dayNumber);
                        dayCount++;
                    }
                } else
                {
                    dayNumber.setText(String.valueOf(dayCount));
                    singleBox.addView(dayNumber);
                    dayCount++;
                }

                // Today's tile is marked only when the month and year on screen are the ones
                // captured at the start and the cell is not greyed, so a neighbouring month's cell
                // with the same number is never marked.
                if (dayNumber.getText().toString().equals(String.valueOf(currentDay)) && currentMonth == firstMonth && (dayNumber.getTextColors().getDefaultColor() != Color.rgb(142, 149, 157)) && currentYear == firstYear)  {
                    singleBox.setBackgroundResource(R.drawable.calendar_today);
                    calendar_tiles.put(singleBox, inactive_day_status);

                }
                else {
                    singleBox.setBackgroundResource(R.drawable.calendar_inactive);
                    calendar_tiles.put(singleBox, inactive_status);
                }


                // Every booking is checked against every tile. A tile that matches several
                // bookings just keeps the booked state, and no booking clears a state set by an
                // earlier one.
                for (HSBooking booking : bookings)
                {
                    if (booking != null && !booking.getTime_since_epoch().equals("")) {
                        // time_since_epoch is read as seconds and must fit in an int, because
                        // Integer.valueOf throws NumberFormatException otherwise. It is widened to
                        // long before being multiplied by 1000 for Date's milliseconds.
                        Date heyman = new Date((long) Integer.valueOf(booking.getTime_since_epoch()) * 1000);

                        // The year is the sixth word of Date.toString, whose words are weekday,
                        // month, day, time, zone and year, so it is the year in the device's
                        // default time zone.
                        String heyman_sub [] = heyman.toString().split(" ");

                        // Day and month come from nice_date rather than from the timestamp. Its
                        // second word must be the day number and its third a three-letter month
                        // name that is a key of shortMonthNumberNameHashMap, or the parsing and
                        // lookups below throw.
                        String [] heyman_str = booking.getNice_date().split(" ");
                        int event_day = Integer.valueOf(heyman_str[1]);
                        String event_month_str = heyman_str[2];
                        int event_year = Integer.valueOf(heyman_sub[5]);

                        if (dayNumber.getText().toString().equals(String.valueOf(currentDay)) && currentMonth == firstMonth && (dayNumber.getTextColors().getDefaultColor() != Color.rgb(142, 149, 157)) && currentYear == firstYear)
                        {
                            // A booking on today's tile turns it into the today-with-booking
                            // state. The year comes from the timestamp, while the day and month
                            // come from nice_date.
                            if ((Integer.valueOf(dayNumber.getText().toString()) == Integer.valueOf(event_day)) && (currentMonth == shortMonthNumberNameHashMap.get(event_month_str)) && currentYear == event_year)
                            {
                                singleBox.setBackgroundResource(R.drawable.calendar_today_event);
                                calendar_tiles.put(singleBox, inactive_event_day);
                            }
                        }
                        else if (dayNumber.getTextColors().getDefaultColor() != Color.rgb(142, 149, 157))
                        {
                            // Any other day of the month on screen with a matching booking becomes
                            // a booked tile.
                            if ((Integer.valueOf(dayNumber.getText().toString()) == Integer.valueOf(event_day)) && (currentMonth == shortMonthNumberNameHashMap.get(event_month_str)) && currentYear == event_year)
                            {
                                singleBox.setBackgroundResource(R.drawable.calendar_inactive_event);
                                calendar_tiles.put(singleBox, inactive_event);
                            }
                        }
                        else
                        {
                            // Greyed cells in the last row carry small numbers (below 7) from the
                            // next month, and greyed cells in the first row carry large numbers
                            // (above 24) from the previous month. The size of the number picks the
                            // neighbouring month, and its year, to compare with.
                            if ((Integer.valueOf(dayNumber.getText().toString()) == Integer.valueOf(event_day)) && forwardCalendarMonth == shortMonthNumberNameHashMap.get(event_month_str) && Integer.valueOf(dayNumber.getText().toString()) < 7  && forwardCalendarYear == event_year)
                            {
                                singleBox.setBackgroundResource(R.drawable.calendar_inactive_event);
                                calendar_tiles.put(singleBox, inactive_event);
                            }
                            else if ((Integer.valueOf(dayNumber.getText().toString()) == Integer.valueOf(event_day)) && backCalendarMonth == shortMonthNumberNameHashMap.get(event_month_str) && Integer.valueOf(dayNumber.getText().toString()) > 24  && backCalendarYear == event_year)
                            {
                                singleBox.setBackgroundResource(R.drawable.calendar_inactive_event);
                                calendar_tiles.put(singleBox, inactive_event);
                            }
                        }
                    }
                }

                // Used after a greyed day was tapped: once the grid has moved to that day's month,
                // the tile with that number is shown as picked. The grey test keeps a greyed cell
                // with the same number from being chosen, and numberPressed is then set to -1 so
                // no later tile is picked.
                if (numberPressed != -1 && Integer.valueOf(dayNumber.getText().toString()) == numberPressed && dayNumber.getTextColors().getDefaultColor() != Color.rgb(142, 149, 157))
                {
                    // Every tile was put into calendar_tiles above, so the stored Integer is never
                    // null when it is unboxed against the int status here.
                    if (calendar_tiles.get(singleBox) == inactive_status) {
                        singleBox.setBackgroundResource(R.drawable.calendar_active);
                        calendar_tiles.put(singleBox, active_status);
                    } else if (calendar_tiles.get(singleBox) == inactive_day_status) {
                        singleBox.setBackgroundResource(R.drawable.calendar_active);
                        calendar_tiles.put(singleBox, active_day_status);
                    } else if (calendar_tiles.get(singleBox) == inactive_event) {
                        singleBox.setBackgroundResource(R.drawable.calendar_active_event);
                        calendar_tiles.put(singleBox, active_event);
                    } else if (calendar_tiles.get(singleBox) == inactive_event_day) {
                        singleBox.setBackgroundResource(R.drawable.calendar_active_event);
                        calendar_tiles.put(singleBox, active_event_day);
                    }

                    numberPressed = -1;
                }

                singleBox.setClickable(true);

                // The listener keeps the final dayNumber of its own tile, so a tap reads that
                // tile's number and colour.
                singleBox.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // eventsInfoHold is one shared container, emptied on each tap before the
                        // picked day's bookings are added.
                        eventsInfoHold.removeAllViews();

                        if (dayNumber.getTextColors().getDefaultColor() != Color.rgb(142, 149, 157)) {
                            // Every active tile is first returned to its inactive partner with the
                            // matching drawable, and then the tapped tile becomes active, so at
                            // most one tile is active at a time.
                            for (LinearLayout cTile : calendar_tiles.keySet()) {
                                if (calendar_tiles.get(cTile) == active_status) {
                                    cTile.setBackgroundResource(R.drawable.calendar_inactive);
                                    calendar_tiles.put(cTile, inactive_status);
                                } else if (calendar_tiles.get(cTile) == active_day_status) {
                                    cTile.setBackgroundResource(R.drawable.calendar_today);
                                    calendar_tiles.put(cTile, inactive_day_status);
                                }
                                else if (calendar_tiles.get(cTile) == active_event) {
                                    cTile.setBackgroundResource(R.drawable.calendar_inactive_event);
                                    calendar_tiles.put(cTile, inactive_event);
                                } else if (calendar_tiles.get(cTile) == active_event_day) {
                                    cTile.setBackgroundResource(R.drawable.calendar_today_event);
                                    calendar_tiles.put(cTile, inactive_event_day);
                                }
                            }

                            if (calendar_tiles.get(v) == inactive_status) {
                                v.setBackgroundResource(R.drawable.calendar_active);
                                calendar_tiles.put((LinearLayout) v, active_status);
                            } else if (calendar_tiles.get(v) == inactive_day_status) {
                                v.setBackgroundResource(R.drawable.calendar_active);
                                calendar_tiles.put((LinearLayout) v, active_day_status);
                            }
                            else if (calendar_tiles.get(v) == inactive_event) {
                                v.setBackgroundResource(R.drawable.calendar_active_event);
                                calendar_tiles.put((LinearLayout) v, active_event);
                            } else if (calendar_tiles.get(v) == inactive_event_day) {
                                v.setBackgroundResource(R.drawable.calendar_active_event);
                                calendar_tiles.put((LinearLayout) v, active_event_day);
                            }

                            // A ScrollView takes a single child and a view can have only one
                            // parent, so eventsInfoHold is removed from the scroll view here
                            // before it is added again after the loop.
                            scrollView.removeAllViews();

                            for (HSBooking booking : bookings)
                            {
                                if (booking != null && !booking.getTime_since_epoch().equals("")) {
                                    final LinearLayout eventInfoHold = new LinearLayout(c);
                                    eventInfoHold.setLayoutParams(calendarParams);
                                    eventInfoHold.setOrientation(LinearLayout.VERTICAL);

                                    // The background colour follows the status text: yellow for
                                    // Pending, green for Confirmed and red for Cancelled. Any
                                    // other status keeps the default background.
                                    if (booking.getReal_status().contains("Pending"))
                                    {
                                        eventInfoHold.setBackgroundColor(Color.argb(190, 244, 228,93));
                                    }
                                    else if (booking.getReal_status().contains("Confirmed"))
                                    {
                                        eventInfoHold.setBackgroundColor(Color.argb(190, 104, 214,93));
                                    }
                                    else if (booking.getReal_status().contains("Cancelled"))
                                    {
                                        eventInfoHold.setBackgroundColor(Color.argb(190, 251, 105,105));
                                    }

                                    // Same parsing as when the grid was drawn, so the bookings
                                    // listed here match the booked marks on days of the month on
                                    // screen.
                                    Date heyman = new Date((long) Integer.valueOf(booking.getTime_since_epoch()) * 1000);

                                    String heyman_sub [] = heyman.toString().split(" ");

                                    String [] heyman_str = booking.getNice_date().split(" ");
                                    int event_day = Integer.valueOf(heyman_str[1]);
                                    String event_month_str = heyman_str[2];
                                    int event_year = Integer.valueOf(heyman_sub[5]);

                                    // Only bookings on the tapped day of the month on screen are
                                    // listed. Each gets a card with its status, services,
                                    // location, call and map buttons and the nice date, followed
                                    // by a divider.
                                    if ((Integer.valueOf(dayNumber.getText().toString()) == Integer.valueOf(event_day)) && (currentMonth == shortMonthNumberNameHashMap.get(event_month_str)) && currentYear == event_year)
                                    {
                                        TextView status = new TextView(c);
                                        status.setText(booking.getReal_status() + " Booking");
                                        status.setTextSize(18);
                                        status.setTextColor(Constants.projectColor);
                                        status.setWidth(screenWidth);
                                        status.setPadding(0, Constants.convertToPx(15), 0, 0);
                                        status.setGravity(Gravity.CENTER_HORIZONTAL);
                                        status.setTypeface(null, Typeface.BOLD);
                                        eventInfoHold.addView(status);

                                        TextView services = new TextView(c);
                                        services.setText("Services: " + booking.getServices());
                                        services.setTextSize(12);
                                        services.setTextColor(Constants.projectColor);
                                        services.setWidth(screenWidth);
                                        services.setPadding(0,0,0, Constants.convertToPx(20));
                                        services.setGravity(Gravity.CENTER_HORIZONTAL);
                                        services.setTypeface(null, Typeface.ITALIC);
                                        eventInfoHold.addView(services);

                                        TextView location = new TextView(c);
                                        location.setText(booking.getLocation());
                                        location.setTextSize(14);
                                        location.setTextColor(Constants.projectColor);
                                        location.setPadding(0,0,0, Constants.convertToPx(10));
                                        location.setWidth(screenWidth - Constants.convertToPx(100));
                                        location.setGravity(Gravity.CENTER_HORIZONTAL);
                                        eventInfoHold.addView(location);

                                        LinearLayout bottomHold = new LinearLayout(c);
                                        LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams( screenWidth, Constants.convertToPx(100));
                                        bottomHold.setLayoutParams(bottomParams);
                                        bottomHold.setOrientation(LinearLayout.HORIZONTAL);

                                        final ImageView phoneIcon = new ImageView(c);
                                        // The icon is decoded and scaled again for every card, and
                                        // the scaled bitmap is registered in the menu activity's
                                        // allocatedBitmaps.
                                        Bitmap phoneIconBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.phone_icon);

                                        phoneIconBitmap = Bitmap.createScaledBitmap(phoneIconBitmap, Constants.convertToPx(40), Constants.convertToPx(40), true);
                                        HSMenuActivity.getSingleton().allocatedBitmaps.add(phoneIconBitmap);
                                        phoneIcon.setImageBitmap(phoneIconBitmap);
                                        phoneIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                        phoneIcon.setPadding(0, Constants.convertToPx(5), 0, Constants.convertToPx(8));
                                        phoneIcon.setClickable(true);
                                        phoneIcon.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View vv) {
                                               // ACTION_CALL dials the booking's contact number
                                               // directly, which Android only allows when the app
                                               // holds the CALL_PHONE permission.
                                               Intent callIntent = new Intent(Intent.ACTION_CALL);
                                                callIntent.setData(Uri.parse("tel:"+ booking.getContact()));
                                                vv.getContext().startActivity(callIntent);
                                            }
                                        });
                                        bottomHold.addView(phoneIcon);

                                        // A Location created with an empty provider starts at
                                        // latitude and longitude 0.0, and the destination keeps
                                        // those values when the booking has no coordinates.
                                        // Coordinates that are not numbers make parseDouble throw.
                                        final Location salonLocation = new Location("");
                                        if (booking.getLatitude() != null && booking.getLongitude() != null) {
                                            salonLocation.setLatitude(Double.parseDouble(booking.getLatitude()));
                                            salonLocation.setLongitude(Double.parseDouble(booking.getLongitude()));
                                        }

                                        double curLatitude = 0.0;
                                        double curLongitude = 0.0;
                                        final Location location2 = new Location("");

                                        // If no LocationManager is returned, location2 also stays
                                        // at 0.0, 0.0.
                                        LocationManager lm = (LocationManager)c.getSystemService(Context.LOCATION_SERVICE);
                                        if (lm != null) {
                                            // the last GPS fix, else the network position
                                            Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                            if (l == null)
                                            {
                                                l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                                            }
                                            if (l != null) {
                                                curLatitude = l.getLatitude();
                                                curLongitude = l.getLongitude();
                                            }
                                            // If no position was read, the start point
                                            // stays at 0.0, 0.0 and goes into the maps link as it
                                            // is.
                                            location2.setLatitude(curLatitude);
                                            location2.setLongitude(curLongitude);
                                        }

                                        final ImageView mapIcon = new ImageView(c);
                                        Bitmap mapIconBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.map_icon);

                                        mapIconBitmap = Bitmap.createScaledBitmap(mapIconBitmap, Constants.convertToPx(40), Constants.convertToPx(40), true);
                                        HSMenuActivity.getSingleton().allocatedBitmaps.add(mapIconBitmap);
                                        mapIcon.setImageBitmap(mapIconBitmap);
                                        mapIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                        mapIcon.setPadding(0, Constants.convertToPx(5), 0, Constants.convertToPx(8));
                                        mapIcon.setClickable(true);
                                        mapIcon.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View vv) {
                                                // Start and destination are read when the icon is
                                                // tapped, from the locations filled in when the card
                                                // was built.
                                                Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?saddr=" + location2.getLatitude() + "," + location2.getLongitude() + "&daddr=" + salonLocation.getLatitude() + "," + salonLocation.getLongitude());
                                                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                                vv.getContext().startActivity(mapIntent);
                                            }
                                        });
                                        bottomHold.addView(mapIcon);

                                        TextView timeOfAppoint = new TextView(c);
                                        timeOfAppoint.setText(booking.getNice_date());
                                        timeOfAppoint.setTextSize(18);
                                        timeOfAppoint.setTextColor(Constants.projectColor);
                                        timeOfAppoint.setPadding(0,Constants.convertToPx(20),0,0);
                                        timeOfAppoint.setTypeface(null, Typeface.BOLD);
                                        bottomHold.addView(timeOfAppoint);

                                        eventInfoHold.addView(bottomHold);

                                        eventsInfoHold.addView(eventInfoHold);

                                        View line2 = new View(c);
                                        line2.setLayoutParams(new LayoutParams(screenWidth, Constants.convertToPx(1)));
                                        line2.setBackgroundColor(Color.rgb(51, 51, 51));

                                        eventsInfoHold.addView(line2);
                                    }
                                }
                            }
                            //Add the box to the grander array layout
                            scrollView.addView(eventsInfoHold);
                        }
                        else
                        {
                            // Tapping a greyed day moves to the month it belongs to. Numbers above
                            // 20 can only be trailing days of the previous month in the first row,
                            // and smaller ones can only be leading days of the next month in the
                            // last row. For example, tapping a greyed 30 builds the previous month
                            // with its 30th picked.
                            if (Integer.valueOf((String) dayNumber.getText()) > 20)
                                buildMonthCalendar("left", Integer.valueOf((String) dayNumber.getText()));
                            else
                                buildMonthCalendar("right", Integer.valueOf((String) dayNumber.getText()));
                        }
                    }
                });

                View line1 = new View(c);
                // Vertical divider, one pixel wide and one pixel shorter than the tile, placed in
                // the extra pixel of the tile's width.
                line1.setLayoutParams(new LayoutParams(Constants.convertToPx(1), screenWidth / 7 - Constants.convertToPx(1)));
                line1.setBackgroundColor(Color.rgb(51, 51, 51));

                singleBox.addView(line1);

                weekHold.addView(singleBox);
            }

            currentMonthCalendar.addView(weekHold);

            // Horizontal divider added after each week row.
            View line = new View(c);
            line.setLayoutParams(new LayoutParams(screenWidth, Constants.convertToPx(1)));
            line.setBackgroundColor(Color.rgb(51, 51, 51));

            currentMonthCalendar.addView(line);
        }
    }

    /**
     * Entry point for the bookings screen. Without a stored user it switches to the register
     * screen instead. With a user and a non-null layout, it records today's date and the layout's
     * size and place, detaches the layout and asks the server for the user's bookings, leaving the
     * drawing to handleAPIResponse. A null layout with a stored user does nothing.
     */
    public static void buildYourBookings(ViewGroup layout, Context context)
    {
        c = context;

        HSUser user = HSUser.decode(c);

        // Marks the menu cell tagged "users" with the project colour at alpha 51 and every other
        // cell white. It then leaves "buildRegister" as the only entry on activityStack and shows
        // the error dialog over the register screen.
        if (user == null) {
            for (RelativeLayout cell : HSMenuActivity.cellList) {
                if (cell.getTag().equals("users")) {
                    cell.setBackgroundColor(Color.argb(51, (int) (Constants.globalColoursRGB[0] * 255), (int) (Constants.globalColoursRGB[1] * 255), (int) (Constants.globalColoursRGB[2] * 255)));
                } else {
                    cell.setBackgroundColor(Color.WHITE);
                }
            }
            HSMenuActivity.activityStack.clear();
            HSRegister.buildRegister(layout, c);
            HSMenuActivity.activityStack.push("buildRegister");
            AlertDialog.Builder builder = new AlertDialog.Builder(c);
            builder.setMessage("You must register or login to view this page")
                    .setTitle("Error!");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            if (layout != null) {
                // Old content is removed and clearBitmaps is called before this screen decodes its
                // own icons.
                layout.removeAllViewsInLayout();
                HSMenuActivity.getSingleton().clearBitmaps();
                System.gc();
                final java.util.Calendar calendar = java.util.Calendar.getInstance();

                // Starts from an empty tile map; buildMonthCalendar also clears it on every
                // rebuild.
                calendar_tiles.clear();

                AlertDialog.Builder builder = new AlertDialog.Builder(c);
                builder.setMessage("Locate and check on the status of the bookings you have made by searching through the calendar for the date you chose! (Dots on calendar tiles indicate bookings)")
                        .setTitle("Find your bookings!");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();


                // Month, day and year are read before the calendar is moved to day 1. firstMonth
                // and firstYear stay fixed for marking today, while currentMonth and currentYear
                // start at the same values and change with navigation.
                currentMonth = calendar.get(java.util.Calendar.MONTH);
                firstMonth = calendar.get(java.util.Calendar.MONTH);
                currentDay = calendar.get(java.util.Calendar.DAY_OF_MONTH);
                currentYear = calendar.get(java.util.Calendar.YEAR);
                firstYear = calendar.get(java.util.Calendar.YEAR);

                calendar.set(java.util.Calendar.DAY_OF_MONTH, 1);
                String firstDayOfMonth = calendar.getTime().toString().replaceAll(" .*", "");

                // The measured sizes must be read before the layout is detached, and they are only
                // non-zero once the layout has been measured.
                screenWidth = layout.getMeasuredWidth();
                screenHeight = layout.getMeasuredHeight();

                parent = (ViewGroup) layout.getParent();

                // The layout is taken out of its parent here. biggestHold, which takes its id, is
                // added back in handleAPIResponse at this index.
                index = parent.indexOfChild(layout);
                parent.removeViewAt(index);

                LinearLayout.LayoutParams bigParams = new LinearLayout.LayoutParams(screenWidth, screenHeight);
                LinearLayout.LayoutParams calendarParams = new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams datePickerParams = new LinearLayout.LayoutParams(screenWidth, Constants.convertToPx(60));
                LinearLayout.LayoutParams dayOfWeekParams = new LinearLayout.LayoutParams(screenWidth, Constants.convertToPx(30));
                LinearLayout.LayoutParams singleDayOfWeekParams = new LinearLayout.LayoutParams(screenWidth / 7, Constants.convertToPx(32));
                LinearLayout.LayoutParams calendarBoxParams = new LinearLayout.LayoutParams(screenWidth / 7 + Constants.convertToPx(1), screenWidth / 7);
                LinearLayout.LayoutParams currentCalendarParams = new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(screenWidth, LayoutParams.WRAP_CONTENT);
                // biggestHold takes the replaced layout's id, so the new view carries the same id
                // as the view it replaces.
                biggestHold = new LinearLayout(c);
                biggestHold.setLayoutParams(llp);
                biggestHold.setId(layout.getId());
                biggestHold.setOrientation(LinearLayout.VERTICAL);

                calendarHold = new LinearLayout(c);
                calendarHold.setLayoutParams(bigParams);
                calendarHold.setOrientation(LinearLayout.VERTICAL);

                // The request carries the API key and the user's id. The handler is a new
                // instance, but it still reaches the shared calendar because every field it uses
                // is static.
                HashMap<String, String> getBookingsHashMap = new HashMap<String, String>();
                getBookingsHashMap.put("apiKey", Constants.apiKey);
                getBookingsHashMap.put("user_id", user.getUser_id());

                HSAPICall apiCall = new HSAPICall();
                apiCall.execute("getBookings", new HSYourBookings(), getBookingsHashMap);
            }
        }
    }

    /**
     * Receives the getBookings result, casts it to a list of HSBooking and builds the whole
     * screen: the header with arrows and month name, the weekday row, the grid for currentMonth
     * and currentYear, and the scroll view for a day's bookings. It relies on c, screenWidth,
     * screenHeight, calendarHold, biggestHold, parent and index having been set by
     * buildYourBookings.
     */
    @Override
    public void handleAPIResponse(Object responseObject)
    {
        bookings = (ArrayList<HSBooking>)responseObject;

        LinearLayout.LayoutParams bigParams = new LinearLayout.LayoutParams(screenWidth, screenHeight);
        LinearLayout.LayoutParams calendarParams = new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams datePickerParams = new LinearLayout.LayoutParams(screenWidth, Constants.convertToPx(60));
        LinearLayout.LayoutParams dayOfWeekParams = new LinearLayout.LayoutParams(screenWidth, Constants.convertToPx(30));
        LinearLayout.LayoutParams singleDayOfWeekParams = new LinearLayout.LayoutParams(screenWidth / 7, Constants.convertToPx(32));
        LinearLayout.LayoutParams calendarBoxParams = new LinearLayout.LayoutParams(screenWidth / 7 + 1, screenWidth / 7);
        LinearLayout.LayoutParams currentCalendarParams = new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

        // scrollView and eventsInfoHold start empty and are filled only when a day tile is tapped.
        scrollView = new ScrollView(c);
        scrollView.setLayoutParams(calendarParams);

        eventsInfoHold = new LinearLayout(c);
        eventsInfoHold.setLayoutParams(calendarParams);
        eventsInfoHold.setOrientation(LinearLayout.VERTICAL);

        LinearLayout datePickerHold = new LinearLayout(c);
        datePickerHold.setLayoutParams(datePickerParams);
        datePickerHold.setOrientation(LinearLayout.HORIZONTAL);
        datePickerHold.setBackgroundColor(Color.rgb(222, 222, 222));

        arrowLeft = new ImageView(c);
        Bitmap arrowLeftBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.arrow_left);

        HSMenuActivity.getSingleton().allocatedBitmaps.add(arrowLeftBitmap);

        arrowLeftBitmap = Bitmap.createScaledBitmap(arrowLeftBitmap, Constants.convertToPx(20), Constants.convertToPx(20), true);
        arrowLeft.setImageBitmap(arrowLeftBitmap);
        arrowLeft.setPadding(Constants.convertToPx(10), Constants.convertToPx(15), 0, Constants.convertToPx(10));
        datePickerHold.addView(arrowLeft);

        // The lookup tables must be filled before buildMonthCalendar runs below, because it reads
        // them for the header text and for placing the weekdays.
        monthNumberNameHashMap.put(0, "January");
        monthNumberNameHashMap.put(1, "February");
        monthNumberNameHashMap.put(2, "March");
        monthNumberNameHashMap.put(3, "April");
        monthNumberNameHashMap.put(4, "May");
        monthNumberNameHashMap.put(5, "June");
        monthNumberNameHashMap.put(6, "July");
        monthNumberNameHashMap.put(7, "August");
        monthNumberNameHashMap.put(8, "September");
        monthNumberNameHashMap.put(9, "October");
        monthNumberNameHashMap.put(10, "November");
        monthNumberNameHashMap.put(11, "December");

        shortMonthNumberNameHashMap.put("Jan", 0);
        shortMonthNumberNameHashMap.put("Feb", 1);
        shortMonthNumberNameHashMap.put("Mar", 2);
        shortMonthNumberNameHashMap.put("Apr", 3);
        shortMonthNumberNameHashMap.put("May", 4);
        shortMonthNumberNameHashMap.put("Jun", 5);
        shortMonthNumberNameHashMap.put("Jul", 6);
        shortMonthNumberNameHashMap.put("Aug", 7);
        shortMonthNumberNameHashMap.put("Sep", 8);
        shortMonthNumberNameHashMap.put("Oct", 9);
        shortMonthNumberNameHashMap.put("Nov", 10);
        shortMonthNumberNameHashMap.put("Dec", 11);

        monthYear = new TextView(c);
        monthYear.setTextSize(22);
        // Shows the month and year captured in buildYourBookings; buildMonthCalendar sets the text
        // again on every rebuild.
        monthYear.setText(monthNumberNameHashMap.get(currentMonth) + " " + String.valueOf(currentYear));
        monthYear.setPadding(0, Constants.convertToPx(10), 0, 0);
        monthYear.setTextColor(Color.rgb(52, 64, 77));
        monthYear.setWidth(screenWidth - Constants.convertToPx(80));
        monthYear.setGravity(Gravity.CENTER_HORIZONTAL);
        monthYear.setTypeface(null, Typeface.BOLD);
        datePickerHold.addView(monthYear);

        arrowRight = new ImageView(c);
        Bitmap arrowRightBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.arrow_right);

        HSMenuActivity.getSingleton().allocatedBitmaps.add(arrowRightBitmap);

        arrowRightBitmap = Bitmap.createScaledBitmap(arrowRightBitmap, Constants.convertToPx(20), Constants.convertToPx(20), true);
        arrowRight.setImageBitmap(arrowRightBitmap);
        arrowRight.setPadding(0, Constants.convertToPx(15), 0, Constants.convertToPx(10));
        datePickerHold.addView(arrowRight);

        calendarHold.addView(datePickerHold);

        // Keys 0 to 6 run from Sunday to Saturday, matching the weekday words produced by
        // Date.toString that the grid looks up.
        dayOfWeekHashMap.put(0, "Sun");
        dayOfWeekHashMap.put(1, "Mon");
        dayOfWeekHashMap.put(2, "Tue");
        dayOfWeekHashMap.put(3, "Wed");
        dayOfWeekHashMap.put(4, "Thu");
        dayOfWeekHashMap.put(5, "Fri");
        dayOfWeekHashMap.put(6, "Sat");

        dayOfWeekHashMapReverse.put("Sun", 0);
        dayOfWeekHashMapReverse.put("Mon", 1);
        dayOfWeekHashMapReverse.put("Tue", 2);
        dayOfWeekHashMapReverse.put("Wed", 3);
        dayOfWeekHashMapReverse.put("Thu", 4);
        dayOfWeekHashMapReverse.put("Fri", 5);
        dayOfWeekHashMapReverse.put("Sat", 6);

        LinearLayout dayOfWeekHold = new LinearLayout(c);
        dayOfWeekHold.setLayoutParams(dayOfWeekParams);
        dayOfWeekHold.setOrientation(LinearLayout.HORIZONTAL);
        dayOfWeekHold.setBackgroundColor(Color.rgb(222, 222, 222));

        // The header row is built by index, so its labels always run from Sunday to Saturday.
        for (int i = 0; i < 7; i++) {
            LinearLayout dayOfWeek = new LinearLayout(c);
            dayOfWeek.setLayoutParams(singleDayOfWeekParams);
            dayOfWeek.setOrientation(LinearLayout.HORIZONTAL);

            TextView day = new TextView(c);
            day.setText(dayOfWeekHashMap.get(i));
            day.setTextSize(10);
            day.setTextColor(Color.BLACK);
            day.setWidth(screenWidth / 7);
            day.setGravity(Gravity.CENTER_HORIZONTAL);
            dayOfWeek.addView(day);

            dayOfWeekHold.addView(dayOfWeek);
        }

        calendarHold.addView(dayOfWeekHold);

        View line4 = new View(c);
        // This divider is one raw pixel high and is not converted through convertToPx.
        line4.setLayoutParams(new LayoutParams(screenWidth, 1));
        line4.setBackgroundColor(Color.rgb(51, 51, 51));

        calendarHold.addView(line4);

        currentMonthCalendar = new LinearLayout(c);
        currentMonthCalendar.setLayoutParams(currentCalendarParams);
        currentMonthCalendar.setOrientation(LinearLayout.VERTICAL);

        // "first" matches neither "left" nor "right", so the grid is drawn for the month already
        // in currentMonth, with no day picked.
        buildMonthCalendar("first", -1);

        calendarHold.addView(currentMonthCalendar);

        // The arrows step the grid one month back or forward with no day picked, and the bookings
        // list below is left as it was.
        arrowLeft.setClickable(true);
        arrowLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                buildMonthCalendar("left", -1);
            }
        });

        arrowRight.setClickable(true);
        arrowRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                buildMonthCalendar("right", -1);
            }
        });

        //Add the box to the grander array layout
        calendarHold.addView(scrollView);
        biggestHold.addView(calendarHold);
        // Inserting at index puts the new screen where the replaced layout sat among the parent's
        // children.
        parent.addView(biggestHold, index); //Add the biggestHold, ie the body of the app, to the parent object
    }
}
