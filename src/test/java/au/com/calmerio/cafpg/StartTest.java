/*
 * Starts the app once against the backend and once more with the backend stopped. Both starts must
 * give the same menu, tab-bar colour and home screen, the second from what the first cached.
 */
package au.com.calmerio.cafpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import au.com.calmerio.cafpg.plugins.HSAboutUsHome;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start builds the menu, the brand colour and the home screen, from the backend or the cache. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	static final List<String> MENU = Arrays.asList("Home", "Contact Us", "Services", "Our People", "News & Specials", "Galleries",
			"Products", "Request a Booking", "Your Bookings", "Rewards", "Register", "Salon Properties", "Offers", "Get an App");

	@Test
	public void startBuildsMenuColourAndHomeThenStartsAgainFromTheCache() throws Exception {
		Host.backend();
		HSMenuActivity activity = Host.start();
		assertStarted(activity);
		// The first start reports one download to the backend.
		assertEquals("the download is counted", 1, Host.backend.downloads.size());

		Host.backend.stop();
		// Stopping and clearing the backend leaves the next start nothing to download from, and
		// newProcess clears the statics so the first start's state isn't reused.
		Host.backend = null;
		Ui.newProcess();
		assertStarted(Host.start());
	}

	private static void assertStarted(HSMenuActivity activity) {
		assertEquals(MENU, Ui.menuTitles());
		// The casts truncate: 0.56, 0.27 and 0.52 times 255 give 142, 68 and 132.
		int salonColour = Color.rgb((int) (0.56f * 255), (int) (0.27f * 255), (int) (0.52f * 255));
		assertEquals(salonColour, ((ColorDrawable) activity.app.findViewById(R.id.tabBar).getBackground()).getColor());
		ViewGroup home = (ViewGroup) activity.app.findViewById(R.id.menuBanner);
		assertTrue(Ui.texts(home).containsAll(Arrays.asList("ABOUT", "HOURS", "CONTACT")));
		assertEquals(home, HSAboutUsHome.bigHold.getParent());
	}
}
