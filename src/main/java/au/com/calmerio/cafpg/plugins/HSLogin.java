/*
 * Builds the login page in place of a given view group: an email row, a password row, a login
 * button and a forgot-password button. Each button is an OnClickListenerForAPI whose onClick sends
 * a request through HSAPICall with itself as listener, so the reply arrives in its own
 * handleAPIResponse. A successful login saves the returned HSUser, resets the activity stack to
 * "buildLoggedIn" and builds the logged-in page. Forgot password sends the email with a freshly
 * generated password and, on the "does not exist" reply, offers the register page. The static
 * fields v, v1 and user carry the clicked view and the last user from onClick into the response
 * handlers, so each handler depends on its onClick having run first.
 */
package au.com.calmerio.cafpg.plugins;

import static au.com.calmerio.cafpg.Constants.convertToPx;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.calmerio.cafpg.Constants;
import au.com.calmerio.cafpg.HSMenuActivity;
import au.com.calmerio.cafpg.R;
import au.com.calmerio.cafpg.download.HSAPICall;
import au.com.calmerio.cafpg.download.OnClickListenerForAPI;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class HSLogin
{

	/**
	 * Returns 8 characters, each drawn with SecureRandom from the 62 letters and digits in text,
	 * which gives 62^8 possible results.
	 */
	public static String randomPassword()
	{
		String retVal = "";
		final String text = "abcdefghijklmnopqrstuvwxyz1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		final int characterCount = text.length();
		final Random random = new SecureRandom();

		for (int i = 0; i < 8; i++)
		{
			retVal += text.charAt(random.nextInt(characterCount));
		}

		return retVal;
	}

	/**
	 * Last HSUser taken from a login response; it is assigned even when the response carries an
	 * error message.
	 */
	public static HSUser user;
	/**
	 * v holds the login button last clicked; on success its parent, the login page, is replaced.
	 */
	public static View v;
	/**
	 * v1 holds the forgot-password button last clicked; its parent is handed to the register page
	 * builder.
	 */
	public static View v1;

	/**
	 * Replaces `layout` in its parent with the login page. The page takes `layout`'s index in the
	 * parent and keeps `layout`'s id. A null `layout` does nothing.
	 */
	public static void buildLogin(final ViewGroup layout, final Context context)
	{
		if (layout != null)
		{

			// The old content is cleared and its size read before the layout is detached, because
			// a detached layout has no parent or index to look up.
			layout.removeAllViewsInLayout();

			HSMenuActivity.getSingleton().clearBitmaps();
			System.gc();

			// Initilise what the dimensions will be when we're finished
			final int screenWidth = layout.getMeasuredWidth();
			final int screenHeight = layout.getMeasuredHeight();

			// Work out where we need to add ourself
			final ViewGroup parent = (ViewGroup) layout.getParent();
			final int index = parent.indexOfChild(layout);

			// The saved index lets the login page take the old layout's position.
			parent.removeViewAt(index);

			// Set up our root for the page
			final LinearLayout loginPage = new LinearLayout(context);
			// The id is kept so code that finds the container by id still finds it.
			loginPage.setId(layout.getId());

			final LinearLayout.LayoutParams pageParams = new LinearLayout.LayoutParams(screenWidth, screenHeight);
			loginPage.setLayoutParams(pageParams);
			loginPage.setOrientation(LinearLayout.VERTICAL);

			// Add email
			// Fields
			final LinearLayout.LayoutParams wrapHeightParams = new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

			final LinearLayout email = new LinearLayout(context);
			email.setPadding(0, convertToPx(10), 0, 0);
			email.setOrientation(LinearLayout.HORIZONTAL);
			email.setLayoutParams(wrapHeightParams);

			final TextView emailText = new TextView(context);
			emailText.setText("Email");
			emailText.setTextSize(12f);
			// The label and the field widths add up to screenWidth minus convertToPx(20) when the
			// width is even; for a width of 1081, integer division gives 540 for each half, so the
			// sum is one pixel less.
			emailText.setWidth((screenWidth / 2) - convertToPx(120));
			emailText.setGravity(Gravity.RIGHT);
			email.addView(emailText);

			final EditText emailTextField = new EditText(context);
			emailTextField.setWidth((screenWidth / 2) + convertToPx(100));
			emailTextField.setPadding(convertToPx(10), 0, 0, 0);

			emailTextField.setHint(R.string.email);
			email.addView(emailTextField);

			loginPage.addView(email);

			// Add password
			final LinearLayout password = new LinearLayout(context);
			password.setOrientation(LinearLayout.HORIZONTAL);
			password.setLayoutParams(wrapHeightParams);

			final TextView passwordText = new TextView(context);
			passwordText.setText("Password");
			passwordText.setTextSize(12f);
			passwordText.setWidth((screenWidth / 2) - convertToPx(120));
			passwordText.setGravity(Gravity.RIGHT);

			password.addView(passwordText);

			final EditText passwordTextField = new EditText(context);
			passwordTextField.setWidth((screenWidth / 2) + convertToPx(100));
			passwordTextField.setPadding(convertToPx(10), 0, 0, 0);

			passwordTextField.setHint(R.string.password);
			// masked from the start, as the keyboard's next action reaches the field without a touch
			passwordTextField.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
			passwordTextField.setOnTouchListener(new View.OnTouchListener()
			{

				public boolean onTouch(final View v, final MotionEvent event)
				{
					// The touch sets the same password type again. Adding the two constants equals
					// OR-ing them because their bits do not overlap. Returning false lets the touch
					// still focus the field.
					passwordTextField.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
					return false;
				}
			});

			password.addView(passwordTextField);
			loginPage.addView(password);

			// Add login button
			final LinearLayout loginButtonHold = new LinearLayout(context);
			final LinearLayout.LayoutParams loginParams = new LinearLayout.LayoutParams((screenWidth - convertToPx(40)),
					convertToPx(80));
			loginParams.gravity = Gravity.CENTER_HORIZONTAL;
			loginParams.setMargins(0, convertToPx(20), 0, convertToPx(20));
			loginButtonHold.setLayoutParams(loginParams);
			loginButtonHold.setBackgroundColor(Constants.projectColor);
			loginButtonHold.setClickable(true);
			loginButtonHold.setOnClickListener(new OnClickListenerForAPI()
			{

				public void onClick(final View view)
				{
					v = view;
					// With an empty email the login click does nothing and shows no message; an
					// empty password is still sent.
					if (!emailTextField.getText().toString().equals(""))
					{
						final HashMap<String, String> loginHashMap = new HashMap<String, String>();

						loginHashMap.put("email", emailTextField.getText().toString());
						loginHashMap.put("password", passwordTextField.getText().toString());
						loginHashMap.put("apiKey", Constants.apiKey);
						// The request is named "PG_login" and passes this listener, so the reply
						// comes back to handleAPIResponse below.
						new HSAPICall().execute("PG_login", this, loginHashMap);
					}
				}

				@SuppressWarnings("unchecked")
				@Override
				public void handleAPIResponse(final Object response)
				{
					// The reply must be a list with the HSUser at index 0 and a message at index
					// 1; String.valueOf turns a null message into "null", which is not empty and
					// so counts as an error.
					final ArrayList<Object> retVals = (ArrayList<Object>) response;

					user = (HSUser) retVals.get(0);
					final String recoverResponse = String.valueOf(retVals.get(1));

					// A non-empty message means the login failed, and the server's text is shown
					// as it is.
					if (!recoverResponse.equals(""))
					{
						final AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setMessage(recoverResponse).setTitle("Login details invalid");
						builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
						{

							public void onClick(final DialogInterface dialog, final int id)
							{
								dialog.dismiss();

							}
						});

						final AlertDialog dialog = builder.create();
						dialog.show();
					}
					else
					{
						// Save details
						user.save(context);
						// The login button's parent is the login page, which buildLoggedIn
						// replaces within its own parent.
						final ViewGroup parent = (ViewGroup) v.getParent();

						// Clearing before the push leaves a single "buildLoggedIn" entry, so older
						// pages are no longer on the stack.
						HSMenuActivity.activityStack.clear();
						HSMenuActivity.activityStack.push("buildLoggedIn");
						HSLoggedIn.buildLoggedIn(parent, context);
					}
				}
			});
			final TextView loginText = new TextView(context);
			loginText.setText("LOGIN");
			loginText.setTextSize(14f);
			loginText.setWidth((screenWidth - convertToPx(40)));
			loginText.setPadding(0, convertToPx(25), 0, 0);
			loginText.setGravity(Gravity.CENTER_HORIZONTAL);
			loginText.setTextColor(Color.WHITE);
			loginButtonHold.addView(loginText);
			loginPage.addView(loginButtonHold);

			// Add forget password button
			final LinearLayout forgetPasswordButtonHold = new LinearLayout(context);
			final LinearLayout.LayoutParams passwordParams = new LinearLayout.LayoutParams((screenWidth - convertToPx(100)),
					convertToPx(80));
			passwordParams.gravity = Gravity.CENTER_HORIZONTAL;
			forgetPasswordButtonHold.setLayoutParams(passwordParams);
			forgetPasswordButtonHold.setBackgroundColor(Constants.projectColor);
			forgetPasswordButtonHold.setClickable(true);
			forgetPasswordButtonHold.setOnClickListener(new OnClickListenerForAPI()
			{

				public void onClick(final View view)
				{
					v1 = view;
					// Unlike login, an empty email here shows a prompt instead of doing nothing.
					if (!emailTextField.getText().toString().equals(""))
					{
						final HashMap<String, String> recoverPasswordHashMap = new HashMap<String, String>();

						recoverPasswordHashMap.put("email", emailTextField.getText().toString());
						// A new random password is made on each click and sent along with the
						// email.
						recoverPasswordHashMap.put("password", randomPassword());
						recoverPasswordHashMap.put("apiKey", Constants.apiKey);

						new HSAPICall().execute("PG_recoverPassword", this, recoverPasswordHashMap);
					}
					else
					{
						final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
						builder.setMessage("Please enter an email address").setTitle("Recover Password");
						builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
						{

							public void onClick(final DialogInterface dialog, final int id)
							{
								dialog.dismiss();
							}
						});

						final AlertDialog dialog = builder.create();
						dialog.show();
					}
				}

				@Override
				public void handleAPIResponse(final Object response)
				{
					// String.valueOf turns a null reply into "null", which then goes to the
					// generic dialog.
					final String recoverResponse = String.valueOf(response);

					// Only this exact text counts as an unknown email; any other reply, whether
					// success or a different error, goes to the generic dialog.
					if (recoverResponse.equals("Email does not exist! Please register."))
					{
						final AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setMessage(recoverResponse).setTitle("Recover Password Error");
						builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
						{

							public void onClick(final DialogInterface dialog, final int id)
							{
								dialog.dismiss();
								// The register page replaces the login page only after the user
								// dismisses this dialog.
								final ViewGroup parent = (ViewGroup) v1.getParent();
								HSRegister.buildRegister(parent, context);

							}
						});

						final AlertDialog dialog = builder.create();
						dialog.show();
					}
					else
					{
						final AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setMessage(recoverResponse).setTitle("Recover Password");
						builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
						{

							public void onClick(final DialogInterface dialog, final int id)
							{
								dialog.dismiss();
							}
						});

						final AlertDialog dialog = builder.create();
						dialog.show();
					}
				}
			});

			final TextView passText = new TextView(context);
			passText.setText("FORGOT PASSWORD");
			passText.setTextSize(14f);
			passText.setPadding(0, convertToPx(25), 0, 0);
			passText.setWidth((screenWidth - convertToPx(100)));
			passText.setGravity(Gravity.CENTER_HORIZONTAL);
			passText.setTextColor(Color.WHITE);
			forgetPasswordButtonHold.addView(passText);
			loginPage.addView(forgetPasswordButtonHold);

			// The finished page goes back at the index where the old layout was.
			parent.addView(loginPage, index);

		}
	}
}
