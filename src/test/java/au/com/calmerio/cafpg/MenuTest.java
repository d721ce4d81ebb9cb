/*
 * Checks the slide-out menu and the back key through HSMenuActivity's static menuOut flag and
 * activityStack. Tests open screens with Ui.menu and compare what is shown with the plugins'
 * static views by identity, so a view that is reused rather than built again passes assertSame.
 * menuOpensAndClosesAndItsRowsOpenTheirScreens also adds a menu row to the backend's data and
 * restarts the process so the app reads it again.
 */
package au.com.calmerio.cafpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;

import au.com.calmerio.cafpg.plugins.HSAboutUsHome;
import au.com.calmerio.cafpg.plugins.HSServices;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.w3c.dom.Element;

/** The menu and the back key. */
public class MenuTest extends AppTest {

	@Test
	public void menuOpensAndClosesAndItsRowsOpenTheirScreens() throws Exception {
		// BtnSlide opens the menu; the MENU key closes it.
		Ui.click(activity.app.findViewById(R.id.BtnSlide));
		assertTrue(HSMenuActivity.menuOut);
		Ui.key(KeyEvent.KEYCODE_MENU);
		assertFalse(HSMenuActivity.menuOut);
		// Clicking the view two levels above the button, while the menu is closed, leaves it
		// closed.
		Ui.click((View) activity.app.findViewById(R.id.BtnSlide).getParent().getParent());
		assertFalse(HSMenuActivity.menuOut);

		Ui.menu("Services");
		assertSame(HSServices.scrollHolds, Ui.screen());
		assertEquals(Collections.singletonList("services"), Ui.highlightedRows());
		assertFalse(HSMenuActivity.menuOut);

		// Choosing the row of the screen already shown keeps the same view instead of building a
		// new one.
		Ui.menu("Services");
		assertSame(HSServices.scrollHolds, Ui.screen());
		assertFalse(HSMenuActivity.menuOut);

		AccountTest.registered();
		Ui.menu("Home");
		// With a user, the users row shows the account's name and opens the logged-in screen as
		// the only stack entry.
		Ui.menu("Mary Ann Smith");
		assertTrue(Ui.texts(Ui.screen()).contains("EDIT YOUR DETAILS"));
		assertEquals(Arrays.asList("buildLoggedIn"), HSMenuActivity.activityStack);

		// Copies the first menu item and changes only its title and plugin_name, so the new row
		// differs only by a plugin the app does not know.
		Element item = (Element) Host.backend.data.getElementsByTagName("item").item(0).cloneNode(true);
		item.setAttribute("title", "Style Quiz");
		item.setAttribute("plugin_name", "style_quiz");
		Host.backend.data.getElementsByTagName("menu").item(0).appendChild(item);
		// The new row is added to the backend's data, so the process is restarted and the app
		// started again before the row is looked for.
		Ui.newProcess();
		Host.start();
		Ui.menu("Style Quiz");
		assertSame("a row without a screen of the app's does nothing", HSAboutUsHome.bigHold.getParent(), Ui.screen());
	}

	@Test
	public void backKey() throws Exception {
		Ui.menu("Rewards");
		// Rewards without a user raises a dialog; its positive answer leads to the register
		// screen.
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		AlertDialog error = Ui.dialog();
		Ui.click(Ui.imageButtons(Ui.screen()).get(0));
		Ui.key(KeyEvent.KEYCODE_BACK);
		// The same dialog object is still the latest, so BACK raised no new one.
		assertSame("BACK from the form after the register-first redirect shows no error again", error, Ui.dialog());
		assertEquals(2, Ui.imageButtons(Ui.screen()).size());
		assertEquals(Arrays.asList("buildRegister"), HSMenuActivity.activityStack);

		Ui.menu("Services");
		Ui.click(Ui.rows(Ui.screen()).get(1));
		// A service's page pushes a second entry onto the stack.
		assertEquals(2, HSMenuActivity.activityStack.size());

		Ui.click(activity.app.findViewById(R.id.BtnSlide));
		Ui.key(KeyEvent.KEYCODE_BACK);
		// With the menu open over a nested screen, BACK only closes the menu and the stack keeps
		// both entries.
		assertFalse("over a screen inside another, BACK closes the menu", HSMenuActivity.menuOut);
		assertEquals(2, HSMenuActivity.activityStack.size());

		Ui.key(KeyEvent.KEYCODE_BACK);
		assertSame("BACK rebuilds the menu item's screen", HSServices.scrollHolds, Ui.screen());
		assertEquals(Arrays.asList("buildServices"), HSMenuActivity.activityStack);

		Ui.key(KeyEvent.KEYCODE_BACK);
		assertTrue("on a menu item's screen BACK opens the menu", HSMenuActivity.menuOut);

		Ui.key(KeyEvent.KEYCODE_BACK);
		assertFalse(HSMenuActivity.menuOut);
		assertSame("with the menu open BACK goes home", HSAboutUsHome.bigHold.getParent(), Ui.screen());
		assertEquals(Collections.singletonList("about_us"), Ui.highlightedRows());
		assertEquals(Arrays.asList("buildAboutUs"), HSMenuActivity.activityStack);

		Ui.click(activity.app.findViewById(R.id.BtnSlide));
		Ui.key(KeyEvent.KEYCODE_BACK);
		assertTrue("over home BACK leaves the app", activity.isFinishing());
	}
}
