/*
 * Tests reward cards and redeemable rewards through the UI. card finds a card as the ancestor of
 * its title that sits directly under HSYourRewards.rewardsView. stamps reads each image on a card
 * back to the drawable it was scaled from. checkIn drives a real scanner activity and hands its
 * result to the app's activity as Android would. Between steps the tests edit the backend's data
 * document, or reopen the Rewards menu so the cards reload.
 */
package au.com.calmerio.cafpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import au.com.calmerio.cafpg.plugins.HSRedeemableRewards;
import au.com.calmerio.cafpg.plugins.HSYourRewards;

import com.dm.zbar.android.scanner.ZBarScannerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

/** Reward cards with QR check-in, and redeemable rewards. */
public class RewardsTest extends AppTest {

	/**
	 * Typed into the scanner for a correct check-in; any other text gives the incorrect-code
	 * dialog.
	 */
	static final String CODE = "ca_qr_code_your_rewards_program";

	/** The reward card with the title. */
	static ViewGroup card(String title) {
		View view = Ui.find(Ui.screen(), title);
		// Climbs until the parent is rewardsView; if the title isn't shown, find gives null and
		// the walk throws instead of returning.
		while (view.getParent() != HSYourRewards.rewardsView) {
			view = (View) view.getParent();
		}
		return (ViewGroup) view;
	}

	/** The card's stamps, red (the user's) as "R" and grey as "-", a row of the card each. */
	static List<String> stamps(ViewGroup card) {
		List<String> rows = new ArrayList<String>();
		// Child 0 is skipped and rows without images are dropped, so only stamp rows are returned.
		for (int i = 1; i < card.getChildCount(); i++) {
			StringBuilder row = new StringBuilder();
			for (ImageView stamp : Ui.all(card.getChildAt(i), ImageView.class)) {
				Bitmap scaled = ((BitmapDrawable) stamp.getDrawable()).getBitmap();
				// The shown bitmap is a scaled copy, so the shadow chain goes from it to the
				// bitmap it was made from, then to that bitmap's resource id; only stamp_red reads
				// as R.
				row.append(shadowOf(shadowOf(scaled).getCreatedFromBitmap()).getCreatedFromResId() == R.drawable.stamp_red ? "R" : "-");
			}
			if (row.length() > 0) {
				rows.add(row.toString());
			}
		}
		return rows;
	}

	/** Taps the card's CHECK IN and types the code into the scanner, or cancels the scan when the code is null. */
	void checkIn(String reward, String code) throws Exception {
		Ui.tap(card(reward), "CHECK IN");
		// The app starts the scanner for a result, and that intent is reused here to build the
		// scanner.
		IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
		ZBarScannerActivity scanner = Robolectric.buildActivity(ZBarScannerActivity.class, scan.intent).setup().get();
		// The content's first child holds the code field at index 1 and the SCAN button.
		ViewGroup screen = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		if (code == null) {
			// Backing out cancels the scan, which the app reports with a toast and no stamp.
			scanner.onBackPressed();
		} else {
			((EditText) screen.getChildAt(1)).setText(code);
			Ui.tap(screen, "SCAN");
		}
		// Whatever result the scanner set, cancelled or with a code, is delivered back to the
		// app's activity.
		shadowOf(activity).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		Host.waitFor(() -> true);
	}

	@Test
	public void rewardsNeedAUser() throws Exception {
		Ui.menu("Rewards");
		assertEquals("You must register or login to view this page", Ui.dialogMessage());
		assertEquals(2, Ui.imageButtons(Ui.screen()).size());
	}

	@Test
	public void checkInAddsAStampToTheCard() throws Exception {
		AccountTest.registered();
		Ui.menu("Rewards");
		List<String> texts = Ui.texts(Ui.screen());
		assertTrue(texts.containsAll(Arrays.asList("Free Blow Dry", "Welcome Treatment", "Reward valid for 30 days", "Reward valid for 7 days")));
		assertFalse(texts.contains("Winter Special"));
		// Eight check-ins draw as five stamps then three; the one-check-in reward draws a single
		// stamp.
		assertEquals(Arrays.asList("-----", "---"), stamps(card("Free Blow Dry")));

		checkIn("Free Blow Dry", CODE);
		assertEquals("Stamp added: 1 of 8", Ui.dialogMessage());
		assertEquals(Arrays.asList("R----", "---"), stamps(card("Free Blow Dry")));
		assertTrue(Ui.texts(card("Free Blow Dry")).get(1).startsWith("Your stamps expire on "));
		assertEquals(Arrays.asList("-"), stamps(card("Welcome Treatment")));

		((Element) Host.backend.data.getElementsByTagName("reward").item(0)).setAttribute("check_ins", "12");
		Ui.menu("Home");
		Ui.menu("Rewards");
		assertEquals("five stamps a row", Arrays.asList("R----", "-----", "--"), stamps(card("Free Blow Dry")));
	}

	@Test
	public void wrongCodeCancelledScanDetailAndHelp() throws Exception {
		AccountTest.registered();
		Ui.menu("Rewards");
		checkIn("Free Blow Dry", "another code");
		assertEquals("The QR code you scanned was incorrect", Ui.dialogMessage());
		checkIn("Free Blow Dry", null);
		assertEquals("Camera unavailable", ShadowToast.getTextOfLatestToast());
		// Neither the wrong code nor the cancelled scan added a stamp.
		assertEquals(Arrays.asList("-----", "---"), stamps(card("Free Blow Dry")));

		Ui.tap(card("Welcome Treatment"), "MORE DETAIL");
		String detail = Ui.pages(Ui.screen());
		assertTrue(detail.contains("<h1>Welcome Treatment</h1>") && detail.contains("Required number of check-ins</b>: 1")
				&& detail.contains("You will have 7 days to validate this reward."));

		Ui.menu("Home");
		Ui.menu("Rewards");
		Ui.tap(Ui.screen(), "Help me with rewards!");
		assertEquals("https://www.appmaker.example/qr_rewards.php?apiKey=calmerio", shadowOf(Ui.webViews(Ui.screen()).get(0)).getLastLoadedUrl());
	}

	@Test
	public void redeemableRewardsRedeemTheTappedOne() throws Exception {
		AccountTest.registered();
		Ui.menu("Rewards");
		checkIn("Welcome Treatment", CODE);
		assertEquals("Congratulations! Welcome Treatment is ready to be redeemed", Ui.dialogMessage());
		assertEquals("a full one-stamp card stays red", Arrays.asList("R"), stamps(card("Welcome Treatment")));
		// A second completion of the one-stamp reward gives a second redeemable reward, so two
		// rows appear below.
		checkIn("Welcome Treatment", CODE);

		Ui.tap(Ui.screen(), "Your Redeemable Rewards");
		// Child 0 of each list is not a reward row, hence the minus one.
		assertEquals(2, HSRedeemableRewards.redeemableRewards.getChildCount() - 1);
		assertEquals(0, HSRedeemableRewards.redeemedRewards.getChildCount() - 1);
		View first = HSRedeemableRewards.redeemableRewards.getChildAt(1);
		View second = HSRedeemableRewards.redeemableRewards.getChildAt(2);
		Ui.click(first);
		assertEquals("Are you sure you would like to redeem this reward?", Ui.dialogMessage());
		Ui.answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, HSRedeemableRewards.redeemableRewards.getChildCount() - 1);

		Ui.click(first);
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Your reward has been redeemed", Ui.dialogMessage());
		// Redeeming moves the same row view into the redeemed list, where its date line changes
		// and the view at index 1 of its first child becomes visible.
		assertEquals(first, HSRedeemableRewards.redeemedRewards.getChildAt(1));
		assertTrue(Ui.texts(first).get(2).startsWith("Redeemed On: "));
		assertEquals(View.VISIBLE, ((ViewGroup) ((ViewGroup) first).getChildAt(0)).getChildAt(1).getVisibility());
		assertEquals("Redeem Now (Tap Me)", Ui.texts(second).get(2));
		Ui.click(second);
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		Ui.click(first);
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		// The redeemed row keeps its click handler, and confirming again gives the
		// already-redeemed message.
		assertEquals("a redeemed row stays tappable", "This reward has already been redeemed", Ui.dialogMessage());

		Ui.menu("Home");
		Ui.menu("Rewards");
		Ui.tap(Ui.screen(), "Your Redeemable Rewards");
		// After reloading, both rewards come back from the backend as redeemed, with validated and
		// redeemed dates.
		assertEquals(0, HSRedeemableRewards.redeemableRewards.getChildCount() - 1);
		assertEquals(2, HSRedeemableRewards.redeemedRewards.getChildCount() - 1);
		List<String> redeemed = Ui.texts(HSRedeemableRewards.redeemedRewards.getChildAt(1));
		assertEquals("Welcome Treatment", redeemed.get(0));
		assertTrue(redeemed.get(1).startsWith("Validated On: ") && redeemed.get(2).startsWith("Redeemed On: "));
	}
}
