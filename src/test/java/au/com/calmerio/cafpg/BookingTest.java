/*
 * Drives the booking request form and the bookings calendar through the Ui helpers, and checks
 * results by reading the static views that HSRequestABooking and HSYourBookings expose. request
 * fills the form's services, date, time, person and location and submits it. tile finds a day's
 * cell in the calendar grid. Both act on whatever screen the last menu row built, so a test opens
 * "Request a Booking" before each request. Tests that book call AccountTest.registered first,
 * because without a user both screens redirect to registration. Bookings are then read back by
 * opening "Your Bookings" and looking up each tile's status in HSYourBookings.calendar_tiles.
 */
package au.com.calmerio.cafpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.calmerio.cafpg.plugins.HSRequestABooking;
import au.com.calmerio.cafpg.plugins.HSYourBookings;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

/** Request a booking, and the user's bookings calendar. */
public class BookingTest extends AppTest {

	/**
	 * Text colour that marks a day from the month before or after; tile compares each number's
	 * current colour against it exactly.
	 */
	static final int GREY = Color.rgb(142, 149, 157);

	/** The calendar's tile for a day, of the shown month or, greyed, of the one beside it. */
	static LinearLayout tile(int day, boolean greyed) {
		// Walks every row of the shown month's grid; the inner loop's instanceof check skips
		// children that are not LinearLayouts.
		for (int r = 0; r < HSYourBookings.currentMonthCalendar.getChildCount(); r++) {
			View row = HSYourBookings.currentMonthCalendar.getChildAt(r);
			for (int t = 0; row instanceof LinearLayout && t < ((ViewGroup) row).getChildCount(); t++) {
				// Assumes each child of a row is a tile whose first child is the day's number as a
				// TextView; any other layout would throw ClassCastException here.
				LinearLayout tile = (LinearLayout) ((ViewGroup) row).getChildAt(t);
				TextView number = (TextView) tile.getChildAt(0);
				// A number can appear twice in one grid, for example a 30 greyed from the month
				// before and a plain 30 of this month, so the greyed flag chooses between them.
				if (number.getText().toString().equals(String.valueOf(day)) && (number.getCurrentTextColor() == GREY) == greyed) {
					return tile;
				}
			}
		}
		// null when nothing matches, such as day 31 in a 30-day month with no greyed 31;
		// yourBookingsCalendar relies on this to probe days 1 to 31.
		return null;
	}

	/** Requests a booking with the services, on the date at the time, with the person and the location. */
	static void request(List<String> services, Calendar date, int hour, int minute, String person, String location) throws Exception {
		// Each tap toggles a service, so a name given twice ends unticked, as with Colour in
		// requestABookingShowsItInYourBookings.
		for (String service : services) {
			Ui.tap(Ui.screen(), service);
		}
		// Calendar and DatePicker both count months from 0, so the values pass straight through;
		// the pickers are set directly rather than tapped.
		HSRequestABooking.dateTimePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		// The time picker snaps minutes to quarter hours as requestRules shows, so a request at
		// 10:31 is stored as 10:45.
		HSRequestABooking.timePicker.setCurrentHour(hour);
		HSRequestABooking.timePicker.setCurrentMinute(minute);
		Ui.tap(Ui.screen(), person);
		Ui.tap(Ui.screen(), location);
		// Submitting without a ticked service or a chosen location shows an error dialog instead
		// of booking, as requestRules checks.
		Ui.tap(Ui.screen(), "TAP TO REQUEST");
	}

	@Test
	public void bookingScreensNeedAUser() throws Exception {
		// With no user, each booking row shows the login message, leaves two image buttons on
		// screen and moves the menu highlight to the users row.
		for (String row : new String[] { "Request a Booking", "Your Bookings" }) {
			Ui.menu(row);
			assertEquals("You must register or login to view this page", Ui.dialogMessage());
			assertEquals(2, Ui.imageButtons(Ui.screen()).size());
			assertEquals(Collections.singletonList("users"), Ui.highlightedRows());
		}
	}

	@Test
	public void requestABookingShowsItInYourBookings() throws Exception {
		AccountTest.registered();
		Ui.menu("Request a Booking");
		Calendar today = Calendar.getInstance();
		// Colour is tapped twice and ends unticked, and 10:31 snaps to 10:45; both show up in the
		// expected event text below.
		request(Arrays.asList("Cut & Style", "Colour", "Colour", "Blow Dry"), today, 10, 31, "Ana Souza", "Calme Rio Manly");
		assertTrue(Ui.dialogMessages().contains("Remember that you have only REQUESTED a booking! Continue to check this space to ensure that"
				+ " your booking has been confirmed."));

		// calendar_tiles maps each tile view to its status; a booked today is inactive_event_day,
		// compared with inactive_day_status for an unbooked today in yourBookingsCalendar.
		assertEquals(HSYourBookings.inactive_event_day, (int) HSYourBookings.calendar_tiles.get(tile(today.get(Calendar.DAY_OF_MONTH), false)));
		Ui.click(tile(today.get(Calendar.DAY_OF_MONTH), false));
		List<String> booking = Ui.texts(HSYourBookings.eventsInfoHold);
		// English short weekday, unpadded day, short month and year, then the snapped time,
		// matching the event panel's date line.
		String when = String.format(Locale.ENGLISH, "%ta %<te %<tb %<tY 10:45", today).replace("  ", " ");
		assertEquals(Arrays.asList("Pending Booking", "Services: Cut & Style, Blow Dry", "Calme Rio Manly, 5 The Corso, Manly NSW 2095", when), booking);
		// The colour is read from the background of the view that holds the "Pending Booking"
		// text.
		assertEquals(Color.argb(190, 244, 228, 93), ((ColorDrawable) ((View) Ui.find(HSYourBookings.eventsInfoHold, "Pending Booking").getParent()).getBackground()).getColor());
	}

	@Test
	public void requestRules() throws Exception {
		AccountTest.registered();
		Ui.menu("Request a Booking");
		// Minutes snap in the direction of the change: 30 to 31 goes up to 45, 45 to 44 goes down
		// to 30, and 45 to 46 wraps to 0 and carries the hour from 10 to 11.
		HSRequestABooking.timePicker.setCurrentHour(10);
		HSRequestABooking.timePicker.setCurrentMinute(30);
		HSRequestABooking.timePicker.setCurrentMinute(31);
		assertEquals(45, (int) HSRequestABooking.timePicker.getCurrentMinute());
		HSRequestABooking.timePicker.setCurrentMinute(44);
		assertEquals(30, (int) HSRequestABooking.timePicker.getCurrentMinute());
		HSRequestABooking.timePicker.setCurrentMinute(45);
		HSRequestABooking.timePicker.setCurrentMinute(46);
		assertEquals(0, (int) HSRequestABooking.timePicker.getCurrentMinute());
		assertEquals(11, (int) HSRequestABooking.timePicker.getCurrentHour());

		// A location but no service reports the missing service.
		Ui.tap(Ui.screen(), "Calme Rio Paddington");
		Ui.tap(Ui.screen(), "TAP TO REQUEST");
		assertEquals("Error: please choose at least one service", Ui.dialogMessage());

		// Colour is ticked and then lost when Home and the booking row rebuild the screen, so only
		// Blow Dry is sent later.
		Ui.tap(Ui.screen(), "Colour");
		Ui.menu("Home");
		Ui.menu("Request a Booking");
		Ui.tap(Ui.screen(), "Blow Dry");
		Ui.tap(Ui.screen(), "TAP TO REQUEST");
		assertEquals("a rebuilt screen starts with no location", "Error: please choose a location", Ui.dialogMessage());
		Calendar date = Calendar.getInstance();
		// An empty service list keeps the single Blow Dry tick made above, which the event's
		// services line then confirms.
		request(Collections.<String>emptyList(), date, 9, 0, "Ben Carter", "Calme Rio Paddington");
		Ui.click(tile(date.get(Calendar.DAY_OF_MONTH), false));
		assertEquals("only the services ticked on this screen are sent", "Services: Blow Dry", Ui.texts(HSYourBookings.eventsInfoHold).get(1));

		Ui.menu("Request a Booking");
		assertTrue("the menu row leaves the bookings shown after a request", Ui.texts(Ui.screen()).contains("TAP TO REQUEST"));
		// The help button loads a web view whose address carries the app's key.
		Ui.tap(Ui.screen(), "Help me request a booking!");
		assertEquals("https://www.appmaker.example/your_bookings.php?apiKey=calmerio", shadowOf(Ui.webViews(Ui.screen()).get(0)).getLastLoadedUrl());
	}

	@Test
	public void yourBookingsCalendar() throws Exception {
		// A fixed GPS position makes the start point of the directions link predictable.
		Ui.gpsFix(-33.8688, 151.2093);
		AccountTest.registered();
		Ui.menu("Request a Booking");
		Calendar nextMonth = Calendar.getInstance();
		// Setting day 1 before adding a month keeps a date such as the 31st from rolling past a
		// shorter month.
		nextMonth.set(Calendar.DAY_OF_MONTH, 1);
		nextMonth.add(Calendar.MONTH, 1);
		request(Arrays.asList("Cut & Style"), nextMonth, 15, 0, "Chloe Nguyen", "Calme Rio Paddington");
		// A New Year's Day after a December whose last row has greyed days, so not a Sunday.
		Calendar newYear = Calendar.getInstance();
		// Two years ahead, so the December before it lies past both other bookings and arrowRight
		// alone reaches it at the end; the loop moves on a year at a time until 1 January is not a
		// Sunday.
		newYear.set(newYear.get(Calendar.YEAR) + 2, Calendar.JANUARY, 1);
		while (newYear.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			newYear.add(Calendar.YEAR, 1);
		}
		Ui.menu("Request a Booking");
		request(Arrays.asList("Blow Dry"), newYear, 11, 0, "Ana Souza", "Calme Rio Manly");
		Calendar todayNextYear = Calendar.getInstance();
		todayNextYear.add(Calendar.YEAR, 1);
		Ui.menu("Request a Booking");
		request(Arrays.asList("Blow Dry"), todayNextYear, 12, 0, "Ana Souza", "Calme Rio Manly");
		Ui.menu("Home");
		Ui.menu("Your Bookings");
		// Opening the bookings screen raises a dialog with this title.
		assertEquals("Find your bookings!", shadowOf(Ui.dialog()).getTitle());

		Calendar today = Calendar.getInstance();
		String thisMonth = String.format(Locale.ENGLISH, "%tB %<tY", today);
		assertEquals(thisMonth, HSYourBookings.monthYear.getText().toString());
		// Today without a booking has inactive_day_status.
		assertEquals(HSYourBookings.inactive_day_status, (int) HSYourBookings.calendar_tiles.get(tile(today.get(Calendar.DAY_OF_MONTH), false)));

		// Twelve steps right are exactly one year, so the title shows this month of next year.
		for (int i = 0; i < 12; i++) {
			Ui.click(HSYourBookings.arrowRight);
		}
		today.add(Calendar.YEAR, 1);
		assertEquals(String.format(Locale.ENGLISH, "%tB %<tY", today), HSYourBookings.monthYear.getText().toString());
		// A booking on today's date next year shows inactive_event, not one of the statuses used
		// for today.
		assertEquals("today's date a year on is not today", HSYourBookings.inactive_event,
				(int) HSYourBookings.calendar_tiles.get(tile(todayNextYear.get(Calendar.DAY_OF_MONTH), false)));
		// Eleven steps left from there land on the month after today, where the first booking sits
		// on day 1.
		for (int i = 0; i < 11; i++) {
			Ui.click(HSYourBookings.arrowLeft);
		}
		assertEquals(String.format(Locale.ENGLISH, "%tB %<tY", nextMonth), HSYourBookings.monthYear.getText().toString());
		assertEquals(HSYourBookings.inactive_event, (int) HSYourBookings.calendar_tiles.get(tile(1, false)));
		Ui.click(tile(1, false));
		assertEquals("Services: Cut & Style", Ui.texts(HSYourBookings.eventsInfoHold).get(1));
		// In the event panel the first image button dials the booked location and the second opens
		// directions from the GPS position to it.
		Ui.click(Ui.imageButtons(HSYourBookings.eventsInfoHold).get(0));
		// getNextStartedActivity takes the intent off the queue, so the next call below sees only
		// the directions intent.
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals("tel:0293601111", call.getDataString());
		Ui.click(Ui.imageButtons(HSYourBookings.eventsInfoHold).get(1));
		assertEquals("http://maps.google.com/maps?saddr=-33.8688,151.2093&daddr=-33.8843,151.2265", shadowOf(activity).getNextStartedActivity().getDataString());

		TextView greyed = null;
		// Finds the first day number drawn greyed, whether it comes from the month before or the
		// month after.
		for (int day = 1; greyed == null && day <= 31; day++) {
			greyed = tile(day, true) != null ? (TextView) tile(day, true).getChildAt(0) : null;
		}
		assertNotNull("a greyed day of the month beside", greyed);
		int day = Integer.parseInt(greyed.getText().toString());
		// A greyed number above 20 must belong to the month before (a 29 ahead of the 1st) and a
		// small one to the month after, so nextMonth moves to the month the click should show.
		nextMonth.add(Calendar.MONTH, day > 20 ? -1 : 1);
		// Tapping a greyed tile switches the calendar to that tile's month.
		Ui.click((View) greyed.getParent());
		assertEquals(String.format(Locale.ENGLISH, "%tB %<tY", nextMonth), HSYourBookings.monthYear.getText().toString());
		// The same day, now of the shown month, carries one of the two active statuses.
		int status = HSYourBookings.calendar_tiles.get(tile(day, false));
		assertTrue(status == HSYourBookings.active_status || status == HSYourBookings.active_day_status);

		// Steps right with no limit, relying on each arrowRight click to advance one month until
		// the December before newYear is shown.
		while (!HSYourBookings.monthYear.getText().toString().equals("December " + (newYear.get(Calendar.YEAR) - 1))) {
			Ui.click(HSYourBookings.arrowRight);
		}
		// Bookings on the month beside are marked on its greyed tiles as well.
		assertEquals("December's greyed 1 marks a booking on New Year's Day", HSYourBookings.inactive_event, (int) HSYourBookings.calendar_tiles.get(tile(1, true)));
	}
}
