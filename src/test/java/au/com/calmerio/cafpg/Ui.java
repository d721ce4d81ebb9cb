/*
 * Helpers that drive the app as a user would, through Robolectric. all walks a view tree depth
 * first, each view before its children, and every finder filters its result; tap, click, answer,
 * key and script act and then call Host.waitFor before returning. screen, the menu helpers and the
 * dialog helpers read the HSMenuActivity singleton, its static menu and Robolectric's list of
 * shown dialogs. newProcess resets the statics that a new process would lose, so call it before
 * each Host.start that must begin afresh.
 */
package au.com.calmerio.cafpg;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import au.com.calmerio.cafpg.plugins.HSAboutUsHome;
import au.com.calmerio.cafpg.plugins.HSProperties;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** What the tests do as a user: read texts, tap views and menu rows, answer dialogs. */
public class Ui {

	/** The views of the type under the view, the view itself included, in order. */
	public static <T extends View> List<T> all(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		// The instanceof test runs on every round, so a view that is not a group simply ends the
		// loop.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			found.addAll(all(((ViewGroup) view).getChildAt(i), type));
		}
		return found;
	}

	/** Every text under the view, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		for (TextView textView : all(view, TextView.class)) {
			texts.add(textView.getText().toString());
		}
		return texts;
	}

	/** The text views showing the text, under the view, in order. */
	public static List<TextView> findAll(View view, String text) {
		List<TextView> found = new ArrayList<TextView>();
		for (TextView textView : all(view, TextView.class)) {
			// Matches the whole text exactly and case-sensitively.
			if (textView.getText().toString().equals(text)) {
				found.add(textView);
			}
		}
		return found;
	}

	/** The text view showing the text, under the view, or null. */
	public static TextView find(View view, String text) {
		List<TextView> found = findAll(view, text);
		// When texts repeat, the first match in the walk's order wins.
		return found.isEmpty() ? null : found.get(0);
	}

	/** Taps the text, as a user does: the first clickable view from it up takes the tap. */
	public static void tap(View view, String text) throws InterruptedException {
		View target = find(view, text);
		if (target == null) {
			// The message lists every text under the view, so a failed tap shows what was on
			// screen.
			throw new AssertionError("no \"" + text + "\" in " + texts(view));
		}
		// If nothing from the text up to the root is clickable, the walk ends in an exception
		// rather than missing silently.
		while (!target.isClickable()) {
			target = (View) target.getParent();
		}
		target.performClick();
		Host.waitFor(() -> true);
	}

	/** The edit field with the hint, under the view, or null. */
	public static EditText field(View view, String hint) {
		for (EditText field : all(view, EditText.class)) {
			// String.valueOf keeps a field with no hint from throwing.
			if (hint.equals(String.valueOf(field.getHint()))) {
				return field;
			}
		}
		return null;
	}

	/** The clickable images under the view (the app's image buttons), in order. */
	public static List<ImageView> imageButtons(View view) {
		List<ImageView> buttons = new ArrayList<ImageView>();
		for (ImageView image : all(view, ImageView.class)) {
			if (image.isClickable()) {
				buttons.add(image);
			}
		}
		return buttons;
	}

	/** The rows of a list of web views (the views that take their taps), in order. */
	public static List<TapAwareRelativeLayout> rows(View view) {
		return all(view, TapAwareRelativeLayout.class);
	}

	/** The web views under the view, in order. */
	public static List<WebView> webViews(View view) {
		return all(view, WebView.class);
	}

	/** The page that a web view shows: its HTML, or its address. */
	public static String page(WebView webView) {
		// loadDataWithBaseURL is checked first, then loadData, then the last URL loaded.
		ShadowWebView.LoadDataWithBaseURL data = shadowOf(webView).getLastLoadDataWithBaseURL();
		if (data != null) {
			return data.data;
		}
		return shadowOf(webView).getLastLoadData() != null ? shadowOf(webView).getLastLoadData().data : shadowOf(webView).getLastLoadedUrl();
	}

	/** Every page shown under the view, joined. */
	public static String pages(View view) {
		StringBuilder all = new StringBuilder();
		for (WebView webView : webViews(view)) {
			all.append(page(webView)).append('\n');
		}
		return all.toString();
	}

	/** Calls a method of the object that the app gives a page's script, on another thread as a script does. */
	public static void script(WebView webView, String object, String method, String argument) throws Exception {
		Object target = shadowOf(webView).getJavascriptInterface(object);
		// The call runs on its own thread and is joined, so it runs off the main looper as a
		// page's script does; the method must be public and take one String.
		Thread call = new Thread(() -> {
			try {
				target.getClass().getMethod(method, String.class).invoke(target, argument);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		});
		call.start();
		call.join();
		Host.waitFor(() -> true);
	}

	public static void click(View view) throws InterruptedException {
		view.performClick();
		Host.waitFor(() -> true);
	}

	public static View screen() {
		// The screen is the menuBanner view of the current singleton activity.
		return HSMenuActivity.getSingleton().app.findViewById(R.id.menuBanner);
	}

	public static TableLayout menuTable() {
		return (TableLayout) HSMenuActivity.menu.findViewById(R.id.menu);
	}

	public static List<String> menuTitles() {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menuTable().getChildCount(); i++) {
			View row = menuTable().getChildAt(i);
			// Only TableRow children count; other children of the table are skipped.
			if (row instanceof TableRow) {
				titles.addAll(texts(row));
			}
		}
		return titles;
	}

	/** Opens the menu and taps its row with the title. */
	public static void menu(String title) throws InterruptedException {
		// toggleMenu flips the menu, so this expects it closed; called while it is open, it would
		// close the menu before the tap.
		HSMenuActivity.toggleMenu();
		tap(menuTable(), title);
	}

	/** Gives the device a last known GPS fix. */
	public static void gpsFix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		shadowOf((LocationManager) HSMenuActivity.getSingleton().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** The dialog shown last, leaving out the app's loading screen, or null. */
	public static AlertDialog dialog() {
		List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			// ProgressDialog extends AlertDialog, so the loading screen has to be excluded
			// explicitly.
			if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof android.app.ProgressDialog)) {
				return (AlertDialog) shown.get(i);
			}
		}
		return null;
	}

	/** Taps a button of the dialog shown last. */
	public static void answer(int whichButton) throws InterruptedException {
		// Throws NullPointerException when no alert dialog has been shown.
		dialog().getButton(whichButton).performClick();
		Host.waitFor(() -> true);
	}

	/** The messages of every dialog shown so far. */
	public static List<String> dialogMessages() {
		List<String> messages = new ArrayList<String>();
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Dialogs without a message are left out.
			if (dialog instanceof AlertDialog && shadowOf((AlertDialog) dialog).getMessage() != null) {
				messages.add(shadowOf((AlertDialog) dialog).getMessage().toString());
			}
		}
		return messages;
	}

	public static String dialogMessage() {
		return shadowOf(dialog()).getMessage().toString();
	}

	/** Presses and releases a key, as the device delivers it. */
	public static void key(int keyCode) throws InterruptedException {
		HSMenuActivity activity = HSMenuActivity.getSingleton();
		// Sends a down event and then an up event, both through dispatchKeyEvent as the device
		// would.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		Host.waitFor(() -> true);
	}

	/** The menu rows that are highlighted, by plugin name. */
	public static List<String> highlightedRows() {
		List<String> rows = new ArrayList<String>();
		for (RelativeLayout cell : HSMenuActivity.cellList) {
			// Any background colour but white counts as highlighted; an untagged cell is listed as
			// "null".
			if (((ColorDrawable) cell.getBackground()).getColor() != Color.WHITE) {
				rows.add(String.valueOf(cell.getTag()));
			}
		}
		return rows;
	}

	/** What a new process of the app starts with. */
	public static void newProcess() {
		// These statics outlive an activity in the same JVM. Each is set back to its starting
		// value, clearing the launch flags, the colour and the property filters, so the next start
		// behaves as a fresh process.
		HSMenuActivity.singleton = null;
		HSMenuActivity.activityStack.clear();
		HSMenuActivity.cellList.clear();
		HSMenuActivity.menuOut = false;
		HSMenuActivity.timesRan = 0;
		HSAboutUsHome.bigHold = null;
		Constants.globalColoursRGB = new float[3];
		Constants.projectColor = 0;
		Constants.openedByBookingNote = false;
		Constants.openedByRewardNote = false;
		Constants.openedByNewsNote = false;
		HSProperties.chosenCountryFilter = "";
		HSProperties.chosenStateFilter = "";
		HSProperties.chosenCityFilter = "";
	}
}
