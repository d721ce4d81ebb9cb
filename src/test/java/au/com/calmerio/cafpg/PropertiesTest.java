/*
 * Checks the property listing, its map, a property's page and the country, state and city filter
 * against the backend's property data. listed, filterBar, photo and detailBase read the static
 * views of HSProperties and HSPropertySelected, so each needs its screen built first. Tests change
 * Host.backend.data beforehand to try escaping, a property without photos and one removed after
 * the map was drawn. The map's pins are reached through its JavaScript bridge with Ui.script,
 * passing a property's ident.
 */
package au.com.calmerio.cafpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import au.com.calmerio.cafpg.plugins.HSProperties;
import au.com.calmerio.cafpg.plugins.HSPropertySelected;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.w3c.dom.Element;

/** The property listing, its filter and map, and a property's page. */
public class PropertiesTest extends AppTest {

	/** The titles of the listed properties. */
	static List<String> listed() {
		List<String> titles = new ArrayList<String>();
		for (TapAwareRelativeLayout row : Ui.rows(HSProperties.listHold)) {
			// The first text in each row is the property's title.
			titles.add(Ui.texts(row).get(0));
		}
		return titles;
	}

	/** The filter's bar: 0 back, 1 Go, 2 forward. */
	static View filterBar(int button) {
		// Expects the filter to be open, so its button bar is the last child of biggestHold.
		ViewGroup bar = (ViewGroup) HSProperties.biggestHold.getChildAt(HSProperties.biggestHold.getChildCount() - 1);
		return bar.getChildAt(button);
	}

	/** The photo that a property's page shows. */
	static String photo() {
		// The first web view of the page's first child shows the current photo.
		return Ui.page(Ui.webViews(HSPropertySelected.listingHold.getChildAt(0)).get(0));
	}

	@Test
	public void listingMapAndAPropertysPage() throws Exception {
		((Element) Host.backend.data.getElementsByTagName("property").item(1)).getElementsByTagName("detail").item(0)
				.setTextContent("A bright studio in the city centre <level 2>.");
		Ui.menu("Salon Properties");
		assertEquals(Arrays.asList("Paddington Salon Suite", "Melbourne Studio", "Copacabana Salon"), listed());
		TapAwareRelativeLayout melbourne = Ui.rows(HSProperties.listHold).get(1);
		assertEquals("200 Collins Street, Melbourne, Australia", Ui.texts(melbourne).get(1));
		assertEquals(2, Ui.webViews(melbourne).size());

		Ui.tap(HSProperties.bottomBarHold, "Map");
		WebView map = Ui.webViews(HSProperties.biggestHold).get(0);
		String page = Ui.page(map);
		// One addAnnotation call per property: splitting on it gives one more piece than calls, so
		// 4 pieces mean 3 pins.
		assertEquals(3, page.split("addAnnotation\\(").length - 1);
		assertTrue(page.contains("ident : \"3\", address : \"Avenida Atlantica 1702, Rio de Janeiro, RJ, Brazil 22021\""));
		assertTrue(page.contains("src='https://maps.googleapis.com/maps/api/js?"));
		Ui.tap(HSProperties.bottomBarHold, "Listings");
		assertEquals(3, listed().size());

		Ui.click(melbourne);
		List<String> texts = Ui.texts(HSPropertySelected.listingHold);
		// The property's page shows the full address with state and postcode, longer than the list
		// row's.
		assertEquals(Arrays.asList("Melbourne Studio", "200 Collins Street, Melbourne, VIC, Australia 3000"), texts);
		String pages = Ui.pages(HSPropertySelected.listingHold);
		assertTrue(pages.contains("<input id='start_lat' value='-37.8136' />") && pages.contains("A bright studio in the city centre &lt;level 2&gt;."));
		assertEquals("the detail's stylesheet is the app's", "file:///android_asset/", detailBase(HSPropertySelected.listingHold));
		assertTrue(photo().contains("/img/prop2a.png"));
		// Rows 0 and 1 of the page are the left and right photo arrows, and they wrap around the
		// three photos.
		Ui.click(Ui.rows(HSPropertySelected.listingHold).get(0));
		assertTrue("left from the first photo shows the last", photo().contains("/img/prop2c.png"));
		Ui.click(Ui.rows(HSPropertySelected.listingHold).get(1));
		assertTrue("right from the last photo shows the first", photo().contains("/img/prop2a.png"));

		Ui.menu("Home");
		Ui.menu("Salon Properties");
		Ui.tap(HSProperties.bottomBarHold, "Map");
		// A map pin reaches buildPropertySelected with the property's ident, here the third.
		Ui.script(Ui.webViews(HSProperties.biggestHold).get(0), "injectedObject", "buildPropertySelected", "3");
		assertEquals("Copacabana Salon", Ui.texts(Ui.screen()).get(0));
		assertTrue(Ui.pages(Ui.screen()).contains("<input id='start_lng' value='-43.1729' />"));
		assertEquals("file:///android_asset/", detailBase(Ui.screen()));
	}

	/** The base address that a property page's detail, its last web view, loaded with. */
	static String detailBase(View page) {
		List<WebView> webViews = Ui.webViews(page);
		// The last web view holds the detail, loaded with loadDataWithBaseURL; its base address
		// lets the page use the app's own stylesheet.
		return shadowOf(webViews.get(webViews.size() - 1)).getLastLoadDataWithBaseURL().baseUrl;
	}

	@Test
	public void aPropertyWithoutPhotosAndOneGoneFromTheList() throws Exception {
		Element melbourne = (Element) Host.backend.data.getElementsByTagName("property").item(1);
		// With no photos element the row has no web views, and the arrows leave the page
		// unchanged.
		melbourne.removeChild(melbourne.getElementsByTagName("photos").item(0));
		Ui.menu("Salon Properties");
		TapAwareRelativeLayout row = Ui.rows(HSProperties.listHold).get(1);
		assertEquals(0, Ui.webViews(row).size());
		Ui.click(row);
		assertEquals("Melbourne Studio", Ui.texts(HSPropertySelected.listingHold).get(0));
		Ui.click(Ui.rows(HSPropertySelected.listingHold).get(0));
		assertEquals("Melbourne Studio", Ui.texts(HSPropertySelected.listingHold).get(0));

		Ui.menu("Home");
		Ui.menu("Salon Properties");
		Ui.tap(HSProperties.bottomBarHold, "Map");
		WebView map = Ui.webViews(HSProperties.biggestHold).get(0);
		Ui.script(map, "injectedObject", "buildPropertySelected", "2");
		assertEquals("Melbourne Studio", Ui.texts(Ui.screen()).get(0));
		// The arrow on a page without photos, opened from the map, must not throw.
		Ui.click(Ui.rows(Ui.screen()).get(1));

		Ui.menu("Home");
		Ui.menu("Salon Properties");
		Ui.tap(HSProperties.bottomBarHold, "Map");
		map = Ui.webViews(HSProperties.biggestHold).get(0);
		// Removed after the map was built, so the map still offers ident 2 but no property matches
		// it and the screen is empty.
		melbourne.getParentNode().removeChild(melbourne);
		Ui.script(map, "injectedObject", "buildPropertySelected", "2");
		assertEquals("a property gone from the list shows none", Collections.emptyList(), Ui.texts(Ui.screen()));
	}

	@Test
	public void filterByCountryStateAndCity() throws Exception {
		Ui.menu("Salon Properties");
		assertEquals("+ Add a Filter", HSProperties.filterText.getText().toString());
		// Opening the filter lists the countries; choosing one filters the list at once and moves
		// on to its states.
		Ui.click(HSProperties.filterHold);
		assertTrue(Ui.texts(HSProperties.filterDisplay).containsAll(Arrays.asList("Australia", "Brazil")));
		Ui.tap(HSProperties.filterDisplay, "Australia");
		assertEquals("Filtered: Australia", HSProperties.filterText.getText().toString());
		assertEquals(Arrays.asList("Filter by state:", "NSW", "VIC"), Ui.texts(HSProperties.filterDisplay));
		Ui.tap(HSProperties.filterDisplay, "VIC");
		assertEquals("a state lists its own cities", Arrays.asList("Filter by City:", "Melbourne"), Ui.texts(HSProperties.filterDisplay));
		Ui.tap(HSProperties.filterDisplay, "Melbourne");
		assertEquals("Filtered: Australia, VIC, Melbourne", HSProperties.filterText.getText().toString());
		assertEquals(Arrays.asList("Melbourne Studio"), listed());

		Ui.click(HSProperties.filterHold);
		// Reopening starts at the countries, and two forward steps reach the cities, where Go
		// clears the city and keeps the state.
		Ui.click(filterBar(2));
		Ui.click(filterBar(2));
		Ui.tap(filterBar(1), "Go");
		assertEquals("Go on the cities clears the city", "", HSProperties.chosenCityFilter);
		assertEquals("VIC", HSProperties.chosenStateFilter);
		Ui.click(HSProperties.filterHold);
		// One forward step reaches the states, where Go clears the state and keeps the country,
		// leaving both Australian properties listed.
		Ui.click(filterBar(2));
		Ui.tap(filterBar(1), "Go");
		assertEquals("Go on the states keeps the country", Arrays.asList("Paddington Salon Suite", "Melbourne Studio"), listed());

		Ui.click(HSProperties.filterHold);
		// Tapping the country already chosen unticks it and clears chosenCountryFilter; back then
		// closes the filter with all three listed.
		Ui.tap(HSProperties.filterDisplay, "Australia");
		assertEquals("", HSProperties.chosenCountryFilter);
		Ui.click(filterBar(0));
		assertEquals(3, listed().size());

		Ui.click(HSProperties.filterHold);
		Ui.tap(HSProperties.filterDisplay, "Brazil");
		Ui.tap(filterBar(1), "Go");
		assertEquals(Arrays.asList("Copacabana Salon"), listed());
		Ui.click(HSProperties.filterHold);
		assertEquals(Gravity.CENTER, Ui.find(filterBar(1), "Go").getGravity());
		// countryTicks holds only the ticks of this build: two countries, not those from earlier
		// openings.
		assertEquals("each build lists its own ticks", 2, HSProperties.countryTicks.size());
		Ui.tap(filterBar(1), "Go");
		assertEquals("Go on the countries clears the whole filter", "+ Add a filter", HSProperties.filterText.getText().toString());
		assertEquals(3, listed().size());

		Ui.click(HSProperties.filterHold);
		Ui.tap(HSProperties.filterDisplay, "Australia");
		Ui.tap(HSProperties.filterDisplay, "VIC");
		Ui.tap(HSProperties.filterDisplay, "Melbourne");
		// Choosing another country after a full Australian filter drops the state and city, even
		// when the filter is left with back.
		Ui.click(HSProperties.filterHold);
		Ui.tap(HSProperties.filterDisplay, "Brazil");
		Ui.click(filterBar(0));
		Ui.click(filterBar(0));
		assertEquals("another country drops the state and city", Arrays.asList("Copacabana Salon"), listed());
	}
}
