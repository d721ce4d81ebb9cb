/*
 * Checks the salon's content screens against the backend's data: the home slider and its tab
 * panels, contact, services, people, news, galleries, products, a custom page and the logo's link.
 * Each test opens a screen with Ui.menu or a tap and then reads either the built views or the HTML
 * loaded into their web views through Ui.page and Ui.pages. Some tests change Host.backend.data
 * first and then build the screen, or go Home and back so it is built again, to see how the app
 * handles escaping, empty lists and missing items. Taps and clicks act on the views of the current
 * screen, so each step depends on the one before.
 */
package au.com.calmerio.cafpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import au.com.calmerio.cafpg.plugins.HSAboutUsHome;
import au.com.calmerio.cafpg.plugins.HSCustomWebView;
import au.com.calmerio.cafpg.plugins.HSUser;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The salon's content screens. */
public class ContentTest extends AppTest {

	@Test
	public void homeSlidesAndItsTabsOpenOnePanelAtATime() throws Exception {
		// The first web view on home holds the slider, whose HTML names each slide's image.
		String slider = Ui.page(Ui.webViews(Ui.screen()).get(0));
		for (String slide : new String[] { "HomeOne_calmerio.jpg", "HomeTwo_calmerio.jpg", "HomeThree_calmerio.jpg" }) {
			assertTrue(slider.contains(slide));
		}
		assertTrue(slider.contains("buildUnsliderHomeCSS("));

		// ABOUT and HOURS share one panel: choosing the other tab replaces its page, and tapping
		// the open tab again closes it and leaves no web view.
		Ui.tap(Ui.screen(), "ABOUT");
		assertTrue(Ui.pages(HSAboutUsHome.relativeWebViewHold).trim().matches("https://.*/aboutus_calmerio.html"));
		Ui.tap(Ui.screen(), "HOURS");
		assertTrue(Ui.pages(HSAboutUsHome.relativeWebViewHold).trim().endsWith("openinghours_calmerio.html"));
		assertEquals(1, Ui.webViews(HSAboutUsHome.relativeWebViewHold).size());
		Ui.tap(Ui.screen(), "HOURS");
		assertEquals(0, Ui.webViews(HSAboutUsHome.relativeWebViewHold).size());
		// ABOUT is left open before moving away; a rebuilt home starts closed, so the next tap
		// opens it instead of closing it.
		Ui.tap(Ui.screen(), "ABOUT");
		Ui.menu("Services");
		Ui.menu("Home");
		Ui.tap(Ui.screen(), "ABOUT");
		assertEquals("a rebuilt home starts with the panel closed", 1, Ui.webViews(HSAboutUsHome.relativeWebViewHold).size());

		// CONTACT on home lists the locations and pushes buildContact onto the activity stack.
		Ui.tap(Ui.screen(), "CONTACT");
		assertTrue(Ui.texts(Ui.screen()).contains("Calme Rio Manly"));
		assertEquals("buildContact", HSMenuActivity.activityStack.peek());
	}

	@Test
	public void contactListsTheLocationsWithDistanceAndTheirActions() throws Exception {
		// The expected distances below depend on this GPS position.
		Ui.gpsFix(-33.8688, 151.2093);
		Ui.menu("Contact Us");
		List<String> texts = Ui.texts(Ui.screen());
		assertEquals(Arrays.asList("Calme Rio Paddington", "12 Oxford Street, Paddington NSW 2021", "2 km away", "Calme Rio Manly",
				"5 The Corso, Manly NSW 2095", "10 km away"), texts);
		assertTrue(Ui.page(Ui.webViews(Ui.screen()).get(1)).contains("/img/location2.png"));

		// Each location has three buttons (call, directions, email), so indices 3 to 5 belong to
		// the second location listed.
		List<android.widget.ImageView> icons = Ui.imageButtons(Ui.screen());
		Ui.click(icons.get(3));
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0299772222", call.getDataString());
		// The directions link runs from the GPS position to the location's own coordinates.
		Ui.click(icons.get(4));
		assertEquals("http://maps.google.com/maps?saddr=-33.8688,151.2093&daddr=-33.799,151.286",
				shadowOf(activity).getNextStartedActivity().getDataString());
		Ui.click(icons.get(5));
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals("mailto:manly@calmerio.example", mail.getDataString());
		assertEquals("Contact Calme Rio Manly", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void servicesListAndAServicePage() throws Exception {
		Ui.menu("Services");
		// Three service rows; each description is cut short and ends with an ellipsis.
		assertEquals(3, Ui.rows(Ui.screen()).size());
		assertTrue(Ui.pages(Ui.screen()).contains("A consultation, wash, precision cut and blow-dry finish, shaped to suit your face and the way you we..."));
		Ui.click(Ui.rows(Ui.screen()).get(1));
		String page = Ui.pages(Ui.screen());
		assertTrue(page.contains("<h1>Colour</h1>") && page.contains("Full head colour with a gloss treatment."));
		// Image addresses point at the local backend, whose port is chosen at start, so only the
		// prefix is matched.
		assertTrue(page.contains("var url = 'http://127.0.0.1:") && page.contains("/img/service2.png';"));
	}

	@Test
	public void ourPeopleLeavesOutFirstAvailableAndOpensAPerson() throws Exception {
		Ui.menu("Our People");
		String list = Ui.pages(Ui.screen());
		assertEquals(3, Ui.rows(Ui.screen()).size());
		// The "First Available" entry is left out of the list, which leaves three rows.
		assertFalse(list.contains("First Available"));
		Ui.click(Ui.rows(Ui.screen()).get(1));
		String page = Ui.pages(Ui.screen());
		assertTrue(page.contains("<h1>Ben Carter</h1>") && page.contains("Colourist") && page.contains("balayage"));
		assertTrue(page.contains("person2.png\";</script>"));
	}

	@Test
	public void newsShowsAtMostFifteenItemsAndOpensOne() throws Exception {
		// The third item's text gets angle brackets, which the item's page must escape as &lt; and
		// &gt;.
		Host.backend.data.getElementsByTagName("news_item").item(2).setTextContent("Ask for Chloe <chloe@calmerio.example>.");
		Ui.menu("News & Specials");
		// The list stops at fifteen rows, so "Grand opening", beyond the fifteenth, is not shown.
		assertEquals(15, Ui.rows(Ui.screen()).size());
		assertFalse(Ui.pages(Ui.screen()).contains("Grand opening"));
		Ui.click(Ui.rows(Ui.screen()).get(2));
		String page = Ui.pages(Ui.screen());
		assertTrue(page.contains("<h1>Welcome Chloe</h1>") && page.contains("Ask for Chloe &lt;chloe@calmerio.example&gt;."));
		assertTrue(page.contains("/img/news3.png"));
	}

	@Test
	public void galleriesOpenAGalleryItsSliderAndBack() throws Exception {
		Ui.menu("Galleries");
		WebView galleries = Ui.webViews(Ui.screen()).get(0);
		assertTrue(Ui.page(galleries).contains("loadingImageThumbnail('http://127.0.0.1:"));
		assertTrue(Ui.page(galleries).contains("<div class='gallery_title'>Colour</div>"));

		// Ui.script calls the page's JavaScript bridge, here injectedObject.buildGallerySelected
		// with gallery id 1.
		Ui.script(galleries, "injectedObject", "buildGallerySelected", "1");
		WebView gallery = Ui.webViews(Ui.screen()).get(0);
		assertTrue(Ui.page(gallery).contains("<h1>Colour</h1>"));
		assertTrue(Ui.page(gallery).contains("/img/colour2.png', '2');"));

		// This page uses a bridge named displayGallery; passing 2 yields buildUnsliderCSS('1') in
		// the slider page.
		Ui.script(gallery, "displayGallery", "buildGallery", "2");
		String slider = Ui.pages(Ui.screen());
		assertTrue(slider.contains("buildUnsliderCSS('1');") && slider.contains("/img/colour1.png") && slider.contains("unsliderClick('next_arrow')"));

		// BACK goes back one screen at a time: from the slider to the gallery, then from the
		// gallery to the list.
		Ui.key(KeyEvent.KEYCODE_BACK);
		assertTrue(Ui.pages(Ui.screen()).contains("<h1>Colour</h1>"));
		Ui.key(KeyEvent.KEYCODE_BACK);
		assertTrue(Ui.pages(Ui.screen()).contains("<div class='gallery_title'>Bridal</div>"));
	}

	@Test
	public void productGalleryCategoriesProductsAndAProduct() throws Exception {
		Ui.menu("Products");
		// Each category shows its name and then a product count line.
		assertEquals(Arrays.asList("Shampoo", "2 products...", "Conditioner", "1 products..."), Ui.texts(Ui.screen()));
		Ui.tap(Ui.screen(), "Shampoo");
		assertEquals(Arrays.asList("Shampoo", "Repair Shampoo", "Volume Shampoo"), Ui.texts(Ui.screen()));
		Ui.tap(Ui.screen(), "Volume Shampoo");
		String page = Ui.pages(Ui.screen());
		assertTrue(page.contains("<h1>Volume Shampoo</h1>") && page.contains("Lifts fine hair.") && page.contains("/img/product2.png"));

		// BACK from a product returns to its category's list rather than to the categories.
		Ui.key(KeyEvent.KEYCODE_BACK);
		assertEquals(Arrays.asList("Shampoo", "Repair Shampoo", "Volume Shampoo"), Ui.texts(Ui.screen()));

		// Emptying the products node and building the screen again gives no rows instead of an
		// error.
		Host.backend.data.getElementsByTagName("products").item(0).setTextContent("");
		Ui.menu("Home");
		Ui.menu("Products");
		assertEquals("no products, an empty list", Collections.emptyList(), Ui.texts(Ui.screen()));
	}

	@Test
	public void customPageLoadsWithTheKeyAndTheUser() throws Exception {
		Ui.menu("Offers");
		WebView page = Ui.webViews(Ui.screen()).get(0);
		// Without a user the page address carries only the app key.
		assertEquals(Host.backend.baseUrl() + "page/offers.php?cak=calmerio", shadowOf(page).getLastLoadedUrl());
		// The page stays hidden until onPageFinished, which the test calls by hand; then it shows
		// and the loading view hides.
		assertEquals(View.GONE, page.getVisibility());
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals(View.GONE, HSCustomWebView.loading.getVisibility());

		AccountTest.registered();
		Ui.menu("Offers");
		String userId = HSUser.decode(activity).getUser_id();
		// After registering, the same page gets the user's id added to its address.
		assertEquals(Host.backend.baseUrl() + "page/offers.php?cak=calmerio&cauid=" + userId,
				shadowOf(Ui.webViews(Ui.screen()).get(0)).getLastLoadedUrl());
	}

	@Test
	public void logoOpensGetAnApp() throws Exception {
		Ui.menu("Services");
		// The logo is the first row of the tab bar.
		ViewGroup tabBar = (ViewGroup) activity.app.findViewById(R.id.tabBar);
		Ui.click(Ui.rows(tabBar).get(0));
		assertEquals("http://appmaker.example/get_an_app.php", shadowOf(Ui.webViews(Ui.screen()).get(0)).getLastLoadedUrl());
		assertEquals(Collections.singletonList("company_promo"), Ui.highlightedRows());
		// The logo's screen replaces the whole activity stack with one entry.
		assertEquals(Arrays.asList("buildGetAnApp"), HSMenuActivity.activityStack);
	}
}
