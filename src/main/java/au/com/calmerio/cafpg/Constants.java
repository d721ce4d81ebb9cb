/*
 * Static, mutable app-wide fields: backend settings, a one-image page template, colour state,
 * flags that record how a push notification opened the app, and ids one screen leaves for the
 * next, plus a dp-to-pixel helper.
 */
package au.com.calmerio.cafpg;

import android.content.res.Resources;

/**
 * App-wide settings and the values that screens hand to each other.
 */
public class Constants {

	public static String apiKey = "calmerio";

	// The backend setting: every API call is made under this address.
	public static String base_url = "https://www.appbackend.example/CMS/API/";

	public static String SENDER_ID = "calmerio-salon";

	// A page showing one image, for the icons built as web views.
	public static String data = "<html><head><meta name='viewport' content='user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1, width=device-width' />"
			+ "<style>body{margin:0;padding:0;background:transparent;} img{width:100%;height:100%;}</style></head>"
			+ "<body><img src='replaceUrlString' /></body></html>";

	/**
	 * Three slots, all 0 until written.
	 */
	public static float[] globalColoursRGB = new float[3];
	public static int projectColor;

	public static String pushNoteMessage;
	/**
	 * Each flag stays set until some code resets it, because statics outlive any single screen.
	 */
	public static boolean openedByBookingNote = false;
	public static boolean openedByRewardNote = false;
	public static boolean openedByNewsNote = false;

	public static String gallerySelectedId;
	public static String newsItemSelectedId;
	/**
	 * Starts as an empty string, while the other ids start as null.
	 */
	public static String productGallerySelectedCategory = "";

	/**
	 * Uses the system display density, not an activity's, and adds 0.5 before truncating so the
	 * result rounds: at density 1.5, 15 dp gives 22.5 + 0.5 = 23 px; at density 2, 10 dp gives 20
	 * px.
	 */
	public static int convertToPx(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
}
