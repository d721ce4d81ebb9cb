/*
 * Robolectric tests that drive the account screens through the side menu against a test backend:
 * registering, logging in, recovering a password, logging out and editing details. Each test
 * checks what is shown (dialogs, toasts, field texts, the menu label), what HSUser.decode reads
 * back from storage, and the build-method name on top of HSMenuActivity.activityStack. Unique
 * emails keep the tests from running into the backend's taken-email check by accident.
 */
package au.com.calmerio.cafpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;

import au.com.calmerio.cafpg.plugins.HSUser;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Register, login and forgotten password, the logged-in page and logout, edit details. */
public class AccountTest extends AppTest {

	/**
	 * Shared across all tests, so newEmail never repeats within a run.
	 */
	private static int emails;

	static String newEmail() {
		// The counter and nanoTime together make each address unique even across runs, so a
		// registration hits the taken-email path only when a test reuses an address on purpose.
		return "client" + (++emails) + "-" + System.nanoTime() + "@mail.example";
	}

	static void openRegisterForm() throws InterruptedException {
		Ui.menu("Register");
		// On the register start page, the first image button opens the form and the second opens
		// the login screen (see openLogin).
		Ui.click(Ui.imageButtons(Ui.screen()).get(0));
	}

	/** Fills the register form and taps its register button. */
	static void register(String email, String password, String verify, String phone, String name) throws InterruptedException {
		View form = Ui.screen();
		Ui.field(form, "Email").setText(email);
		Ui.field(form, "Password").setText(password);
		Ui.field(form, "Verify password").setText(verify);
		Ui.field(form, "Phone").setText(phone);
		Ui.field(form, "First and last name").setText(name);
		List<ImageView> buttons = Ui.imageButtons(form);
		// The register button is the last image button on the form.
		Ui.click(buttons.get(buttons.size() - 1));
	}

	/** Whether the field masks what is typed, from the start. */
	static boolean masked(View screen, String hint) {
		// Uses exact equality, so any extra input-type flag makes this false.
		return Ui.field(screen, hint).getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	static void openLogin() throws InterruptedException {
		Ui.menu("Register");
		Ui.click(Ui.imageButtons(Ui.screen()).get(1));
	}

	static void login(String email, String password) throws InterruptedException {
		Ui.field(Ui.screen(), "Email").setText(email);
		Ui.field(Ui.screen(), "Password").setText(password);
		Ui.tap(Ui.screen(), "LOGIN");
	}

	/** Registers through the app and returns to the logged-in page. */
	static String registered() throws InterruptedException {
		String email = newEmail();
		openRegisterForm();
		// Gender is left at the form's default, which the other tests show is Male.
		register(email, "secret1", "secret1", "0400111222", "mary ann smith");
		return email;
	}

	@Test
	public void registerSavesTheUserAndShowsTheLoggedInPage() throws Exception {
		String email = newEmail();
		openRegisterForm();
		// The first image button on the form switches gender, which is why Female is saved below
		// instead of the default Male.
		Ui.click(Ui.imageButtons(Ui.screen()).get(0));
		register(email, "secret1", "secret1", "0400111222", "mary ann smith");

		HSUser user = HSUser.decode(activity);
		assertEquals(email, user.getEmail());
		// Every name word is capitalised, and all words but the last form the first name: mary ann
		// smith gives Mary Ann and Smith.
		assertEquals("Mary Ann", user.getFirst_name());
		assertEquals("Smith", user.getLast_name());
		assertEquals("Female", user.getGender());
		// The birthday is stored as month/day, and the untouched form gives 01/15.
		assertEquals("01/15", user.getBirthday());
		assertEquals("Mary Ann Smith", HSMenuActivity.registerTextView.getText().toString());
		assertTrue(Ui.texts(Ui.screen()).contains("Mary Ann Smith"));
		// The build method of the screen being shown is on top of the back stack.
		assertEquals("buildLoggedIn", HSMenuActivity.activityStack.peek());
	}

	@Test
	public void registerFormChecksEachRuleInTurn() throws Exception {
		openRegisterForm();
		// Each attempt trips only the next rule in order: empty field, password mismatch, single
		// name, then short password.
		assertTrue(masked(Ui.screen(), "Password") && masked(Ui.screen(), "Verify password"));
		register("", "secret1", "secret1", "0400111222", "Ann Lee");
		assertEquals("You must fill out all fields.", Ui.dialogMessage());
		register("ann@mail.example", "secret1", "secret2", "0400111222", "Ann Lee");
		assertEquals("The passwords you entered did not match.", Ui.dialogMessage());
		register("ann@mail.example", "secret1", "secret1", "0400111222", "Ann ");
		// Ann with a trailing space is still only one word, so it fails the full-name rule.
		assertEquals("Your Full Name must include first and last names.", Ui.dialogMessage());
		register("ann@mail.example", "abc", "abc", "0400111222", "Ann Lee");
		assertEquals("Passwords must be at least 5 characters long", Ui.dialogMessage());
		// None of the failed attempts stored a user.
		assertNull(HSUser.decode(activity));
	}

	@Test
	public void takenEmailOffersToSendANewPassword() throws Exception {
		String email = newEmail();
		openRegisterForm();
		register(email, "secret1", "secret1", "0400111222", "lee ann lee");
		assertEquals("Lee Ann", HSUser.decode(activity).getFirst_name());
		// Logging out clears the stored user, so the same email can go through the register form
		// again.
		HSUser.logout(activity);
		openRegisterForm();
		register(email, "other11", "other11", "0400111222", "Ann Lee");
		assertEquals("A user with this email already exists. Would you like a new password to be sent to " + email + "?",
				Ui.dialogMessage());
		// Accepting the offer sends a new password and returns to the register start page, which
		// has two image buttons and no Email field.
		Ui.answer(AlertDialog.BUTTON_POSITIVE);

		assertEquals("An email has been sent with your password", ShadowToast.getTextOfLatestToast());
		assertNull(Ui.field(Ui.screen(), "Email"));
		assertEquals(2, Ui.imageButtons(Ui.screen()).size());
		openLogin();
		// The password from the first registration no longer works once a new one has been sent.
		login(email, "secret1");
		assertEquals("Login details invalid", shadowOf(Ui.dialog()).getTitle());
	}

	@Test
	public void loginShowsTheLoggedInPage() throws Exception {
		String email = registered();
		HSUser.logout(activity);
		openLogin();
		login(email, "secret1");
		assertEquals(email, HSUser.decode(activity).getEmail());
		assertTrue(Ui.texts(Ui.screen()).contains("Mary Ann Smith"));
	}

	@Test
	public void wrongLoginAndForgottenPassword() throws Exception {
		String email = registered();
		HSUser.logout(activity);
		openLogin();
		assertTrue(masked(Ui.screen(), "Password"));
		// A wrong password shows a titled dialog and stores no user.
		login(email, "wrong11");
		assertEquals("Login details invalid", shadowOf(Ui.dialog()).getTitle());
		assertNull(HSUser.decode(activity));

		Ui.field(Ui.screen(), "Email").setText("");
		// An empty email gets a prompt instead of a reset.
		Ui.tap(Ui.screen(), "FORGOT PASSWORD");
		assertEquals("Please enter an email address", Ui.dialogMessage());

		Ui.field(Ui.screen(), "Email").setText(email);
		Ui.tap(Ui.screen(), "FORGOT PASSWORD");
		assertEquals("A new password has been sent to " + email, Ui.dialogMessage());
		// Asking for a new password stops the registration password from working.
		login(email, "secret1");
		assertEquals("Login details invalid", shadowOf(Ui.dialog()).getTitle());

		Ui.field(Ui.screen(), "Email").setText("nobody@mail.example");
		Ui.tap(Ui.screen(), "FORGOT PASSWORD");
		assertEquals("Email does not exist! Please register.", Ui.dialogMessage());
		// Accepting the offer to register returns to the register start page.
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		assertNull(Ui.field(Ui.screen(), "Email"));
		assertEquals(2, Ui.imageButtons(Ui.screen()).size());
	}

	@Test
	public void loggedInPageShowsTheNameAndPictureAndLogsOut() throws Exception {
		registered();
		Ui.menu("Home");
		// Once a user is logged in, the register menu entry is labelled with the user's full name.
		Ui.menu("Mary Ann Smith");
		assertTrue(Ui.texts(Ui.screen()).contains("Mary Ann Smith"));
		Bitmap picture = ((BitmapDrawable) Ui.all(Ui.screen(), ImageView.class).get(0).getDrawable()).getBitmap();
		// With gender left at Male the picture is the male icon, and Robolectric records which
		// resource id the bitmap was made from.
		assertEquals(R.drawable.male_icon, shadowOf(shadowOf(picture).getCreatedFromBitmap()).getCreatedFromResId());

		Ui.tap(Ui.screen(), "LOGOUT");
		assertEquals("Logout?", Ui.dialogMessage());
		// Logging out takes two dialogs, a confirmation and then a notice; afterwards the menu
		// label is Register again and the stack top is buildRegister.
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("You have been logged out! Thank you.", Ui.dialogMessage());
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		assertNull(HSUser.decode(activity));
		assertEquals("Register", HSMenuActivity.registerTextView.getText().toString());
		assertEquals(2, Ui.imageButtons(Ui.screen()).size());
		assertEquals("buildRegister", HSMenuActivity.activityStack.peek());
	}

	@Test
	public void editDetailsAsksForThePasswordFirstAndSavesTheChanges() throws Exception {
		String email = registered();
		Ui.tap(Ui.screen(), "EDIT YOUR DETAILS");
		// Editing first asks for the current password, and a wrong one keeps the verify screen
		// showing.
		assertTrue(masked(Ui.screen(), "Password"));
		Ui.field(Ui.screen(), "Password").setText("wrong11");
		Ui.tap(Ui.screen(), "VERIFY");
		assertEquals("The password you have entered is incorrect.", Ui.dialogMessage());
		Ui.field(Ui.screen(), "Password").setText("secret1");
		Ui.tap(Ui.screen(), "VERIFY");

		View form = Ui.screen();
		assertEquals(email, Ui.field(form, "Email").getText().toString());
		assertEquals("0400111222", Ui.field(form, "Phone").getText().toString());
		assertEquals("Mary Ann Smith", Ui.field(form, "First and last name").getText().toString());
		// The values left from registration are gender Male, day 15 and month 01.
		assertTrue(Ui.texts(form).containsAll(java.util.Arrays.asList("Male", "15", "01")));
		Ui.field(form, "Phone").setText("0299990000");
		// One gender tap turns Male into Female, and one + on each counter gives day 16 and month
		// 02, which is stored as 02/16.
		Ui.click(Ui.imageButtons(form).get(0));
		Ui.click(Ui.findAll(form, "+").get(0));
		Ui.click(Ui.findAll(form, "+").get(1));
		Ui.tap(form, "SAVE CHANGES");

		assertEquals("Update successful!", Ui.dialogMessage());
		HSUser user = HSUser.decode(activity);
		assertEquals("0299990000", user.getPhone_number());
		assertEquals("Female", user.getGender());
		assertEquals("02/16", user.getBirthday());
		assertTrue(Ui.texts(Ui.screen()).contains("Mary Ann Smith"));

		Ui.menu("Home");
		Ui.menu("Mary Ann Smith");
		Ui.tap(Ui.screen(), "EDIT YOUR DETAILS");
		// After a successful verify, reopening the editor goes straight to the form with its New
		// password field.
		assertNotNull(Ui.field(Ui.screen(), "New password"));
	}

	@Test
	public void editDetailsRules() throws Exception {
		String email = registered();
		Ui.menu("Home");
		HSUser user = HSUser.decode(activity);
		// With valid_until saved as 0, the editor opens straight onto the form without the
		// password check.
		user.setValid_until("0");
		user.save(activity);
		Ui.menu("Mary Ann Smith");
		Ui.tap(Ui.screen(), "EDIT YOUR DETAILS");
		View form = Ui.screen();

		// Twenty increments stop at the top: day 15 + 20 stops at 31 and month 1 + 20 stops at 12.
		for (int i = 0; i < 20; i++) {
			Ui.click(Ui.findAll(form, "+").get(0));
			Ui.click(Ui.findAll(form, "+").get(1));
		}
		assertTrue(Ui.texts(form).containsAll(java.util.Arrays.asList("31", "12")));
		// Forty decrements stop at 01 for both day and month.
		for (int i = 0; i < 40; i++) {
			Ui.click(Ui.findAll(form, "-").get(0));
			Ui.click(Ui.findAll(form, "-").get(1));
		}
		assertTrue(Ui.texts(form).containsAll(java.util.Arrays.asList("01", "01")));
		assertTrue(masked(form, "New password") && masked(form, "Verify new password"));
		// The two + buttons' parents have equal layout params, so the day and month blocks are
		// sized alike.
		assertEquals("the month takes half the width, as the day does", ((View) Ui.findAll(form, "+").get(0).getParent()).getLayoutParams(),
				((View) Ui.findAll(form, "+").get(1).getParent()).getLayoutParams());

		// Saving checks, in order: length (abcd has 4 characters, fewer than 5), then match, then
		// full name.
		Ui.field(form, "New password").setText("abcd");
		Ui.field(form, "Verify new password").setText("abcd");
		Ui.tap(form, "SAVE CHANGES");
		assertEquals("Passwords must be at least 5 characters long", Ui.dialogMessage());
		Ui.field(form, "New password").setText("newpass1");
		Ui.field(form, "Verify new password").setText("newpass2");
		Ui.tap(form, "SAVE CHANGES");
		assertEquals("The passwords you entered did not match.", Ui.dialogMessage());
		Ui.field(form, "Verify new password").setText("newpass1");
		Ui.field(form, "First and last name").setText("");
		Ui.tap(form, "SAVE CHANGES");
		assertEquals("Your Full Name must include first and last names.", Ui.dialogMessage());
		// The doubled space does not add an empty word: lee  ann lee gives Lee Ann and Lee.
		Ui.field(form, "First and last name").setText("lee  ann lee");
		Ui.tap(form, "SAVE CHANGES");
		assertEquals("Update successful!", Ui.dialogMessage());
		user = HSUser.decode(activity);
		// Stopping both counters at their minimum saves the birthday as 01/01.
		assertEquals("01/01", user.getBirthday());
		assertEquals("Lee Ann", user.getFirst_name());
		assertEquals("Lee", user.getLast_name());

		HSUser.logout(activity);
		openLogin();
		// The new password set in the edit form is the one that now logs in.
		login(email, "newpass1");
		assertEquals(email, HSUser.decode(activity).getEmail());
		Ui.tap(Ui.screen(), "EDIT YOUR DETAILS");
		// Forgot password on the verify screen sends a new password, so newpass1 stops working.
		Ui.tap(Ui.screen(), "FORGOT PASSWORD");
		assertEquals("An email has been sent with your password", ShadowToast.getTextOfLatestToast());
		Ui.field(Ui.screen(), "Password").setText("newpass1");
		Ui.tap(Ui.screen(), "VERIFY");
		assertEquals("The password you have entered is incorrect.", Ui.dialogMessage());

		// With the test backend stopped, the next request fails and the toast shows the
		// connection-error text instead of a server reply.
		Host.backend.stop();
		Host.backend = null;
		Ui.tap(Ui.screen(), "FORGOT PASSWORD");
		assertTrue("a failed request says so", ShadowToast.getTextOfLatestToast().startsWith("There was a connection error"));
	}
}
