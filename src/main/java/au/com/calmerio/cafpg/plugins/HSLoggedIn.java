/*
 * Builds the page for a logged-in user in place of a given view group. It reads the stored user
 * with HSUser.decode, swaps the old container for a scroll view at the same index and with the
 * same id, and fills a vertical list with the user's name, a gender icon scaled to the width, an
 * edit button and a logout button. The edit button compares valid_until with the current time:
 * while now is earlier it opens the repeat-password page, otherwise the edit-details page, pushing
 * "buildEditDetails" onto the activity stack. Logout asks for confirmation, calls HSUser.logout
 * and, on success, builds the register page and resets the activity stack to "buildRegister".
 */
package au.com.calmerio.cafpg.plugins;

import static au.com.calmerio.cafpg.Constants.convertToPx;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import au.com.calmerio.cafpg.Constants;
import au.com.calmerio.cafpg.HSMenuActivity;
import au.com.calmerio.cafpg.R;

/*
 * Draws the page shown to a logged in user
 */
public class HSLoggedIn
{

	/**
	 * Layout params sized to the measured width and height of the layout replaced by the latest
	 * call; each build assigns a new object, and both the scroll view and the page inside it use
	 * it.
	 */
	public static LinearLayout.LayoutParams wbh;

	/**
	 * Replaces `layout` with a scroll view holding the logged-in page. The scroll view is put back
	 * at `layout`'s old index. A null `layout` does nothing.
	 */
	public static void buildLoggedIn(final ViewGroup layout, final Context context)
	{
		if (layout != null)
		{
			// Old children are dropped first so the detached layout no longer holds the previous
			// page's views.
			layout.removeAllViewsInLayout();

			// Bitmaps recorded in the menu activity's list are cleared before this page decodes
			// its own icon, and a collection is then requested.
			HSMenuActivity.getSingleton().clearBitmaps();
			System.gc();

			final HSUser user = HSUser.decode(context);

			// Initilise what the dimensions will be when we're finished
			final int screenWidth = layout.getMeasuredWidth();
			// Size is read before the layout is detached; an unmeasured layout gives 0 for both,
			// and every width derived below shrinks to match.
			final int screenHeight = layout.getMeasuredHeight();

			// Work out where we need to add ourself
			final ViewGroup parent = (ViewGroup) layout.getParent();
			// The parent must be a ViewGroup; the saved index lets the scroll view take the old
			// layout's exact position among its siblings.
			final int index = parent.indexOfChild(layout);

			parent.removeViewAt(index);

			// Set up scrool view
			final ScrollView scrollView = new ScrollView(context);
			wbh = new LinearLayout.LayoutParams(screenWidth, screenHeight);

			scrollView.setLayoutParams(wbh);
			// Copying the id lets code that looks the container up by id find the new scroll view.
			scrollView.setId(layout.getId());

			// Set up our root for the page
			final LinearLayout loggedInPage = new LinearLayout(context);

			final LinearLayout.LayoutParams pageParams = new LinearLayout.LayoutParams(screenWidth, screenHeight);
			loggedInPage.setLayoutParams(wbh);
			loggedInPage.setOrientation(LinearLayout.VERTICAL);

			// Add a text view with first &last name
			final TextView keyView = new TextView(context);

			// String concatenation turns a null first or last name into the text "null".
			final String userName = user.getFirst_name() + " " + user.getLast_name();
			keyView.setText(userName);
			keyView.setTextSize(20f);
			keyView.setTypeface(null, Typeface.BOLD);
			keyView.setPadding(0, convertToPx(10), 0, 0);
			keyView.setWidth(screenWidth);
			keyView.setGravity(Gravity.CENTER_HORIZONTAL);
			loggedInPage.addView(keyView);

			// Add image to layout
			final LinearLayout userImageHold = new LinearLayout(context);
			// The holder is convertToPx(100) narrower than the width and convertToPx(60) less than
			// the width tall; for example, with a width of 720, convertToPx(100) of 200 and
			// convertToPx(60) of 120, it is 520 wide and 600 tall.
			final LinearLayout.LayoutParams userParams = new LinearLayout.LayoutParams((screenWidth - convertToPx(100)),
					(screenWidth - convertToPx(60)));

			userParams.setMargins(convertToPx(15), convertToPx(40), 0, convertToPx(20));
			userParams.gravity = Gravity.CENTER_HORIZONTAL;
			userImageHold.setLayoutParams(userParams);
			final ImageView userImage = new ImageView(context);

			// Only the exact, case-sensitive "Male" picks the male icon; any other value, such as
			// "male" or "", gets the female icon.
			if (user.getGender().equals("Male"))
			{
				// Create the bitmap image
				Bitmap userBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.male_icon);

				// The full-size decode is what goes into the list that clearBitmaps empties on the
				// next build; the scaled copy made next replaces the local reference.
				HSMenuActivity.getSingleton().allocatedBitmaps.add(userBitmap);

				userBitmap = Bitmap.createScaledBitmap(userBitmap, (screenWidth - convertToPx(100)), (screenWidth - convertToPx(60)),
						true);

				userImage.setImageBitmap(userBitmap);
			}
			else
			{
				// Create the bitmap image
				Bitmap userBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.female_icon);

				HSMenuActivity.getSingleton().allocatedBitmaps.add(userBitmap);
				userBitmap = Bitmap.createScaledBitmap(userBitmap, (screenWidth - convertToPx(100)), (screenWidth - convertToPx(60)),
						true);

				userImage.setImageBitmap(userBitmap);
			}
			// The bitmap is already scaled to the holder's size, so CENTER_CROP has little left to
			// trim.
			userImage.setScaleType(ScaleType.CENTER_CROP);
			userImageHold.addView(userImage);

			loggedInPage.addView(userImageHold);

			// Add edit button
			final LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(screenWidth - convertToPx(40),
					convertToPx(60));

			// These params are shared with the logout button so both buttons have the same size,
			// margin and centring.
			buttonParams.setMargins(0, 0, 0, convertToPx(10));
			buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
			final LinearLayout editButton = new LinearLayout(context);
			editButton.setLayoutParams(buttonParams);
			editButton.setBackgroundColor(Constants.projectColor);
			editButton.setClickable(true);
			editButton.setOnClickListener(new View.OnClickListener()
			{

				public void onClick(final View view)
				{
					final Time time = new Time();

					// valid_until must be a numeric string of seconds since the epoch; anything
					// else makes Long.valueOf throw NumberFormatException. Time.set takes
					// milliseconds.
					time.set(Long.valueOf(user.getValid_until()) * 1000L);

					final Time now = new Time();

					now.setToNow();

					// While now is earlier than valid_until, the repeat-password page replaces the
					// button's parent, the page list inside the scroll view. Otherwise the
					// edit-details page is built from the grandparent, the scroll view itself.
					if (Time.compare(now, time) < 0)
					{
						HSRepeatPassword.buildRepeatPassword((ViewGroup) view.getParent(), context);
					}
					else
					{
						final ViewGroup parent = (ViewGroup) view.getParent();
						final ViewGroup parent2 = (ViewGroup) parent.getParent();

						HSEditDetails.buildEditDetails(parent2, context);
						// Only the edit-details branch records a step on the activity stack.
						HSMenuActivity.activityStack.push("buildEditDetails");
					}
				}
			});

			final TextView editText = new TextView(context);
			editText.setText("EDIT YOUR DETAILS");
			editText.setTextSize(14f);
			editText.setTextColor(Color.WHITE);
			editText.setPadding(0, convertToPx(15), 0, 0);

			editText.setWidth(screenWidth - convertToPx(40));

			editText.setGravity(Gravity.CENTER_HORIZONTAL);

			editButton.addView(editText);
			loggedInPage.addView(editButton);

			// Add log out button
			final LinearLayout logoutButton = new LinearLayout(context);
			logoutButton.setLayoutParams(buttonParams);
			logoutButton.setBackgroundColor(Color.RED);
			logoutButton.setOnClickListener(new View.OnClickListener()
			{

				public void onClick(final View view)
				{

					final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
					builder.setMessage("Logout?").setTitle("Are you sure?");
					builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
					{

						public void onClick(final DialogInterface dialog, final int id)
						{
							dialog.dismiss();
							// The logout result picks the dialog; view is the logout button, so
							// its parent is the page list, which the register page replaces inside
							// the scroll view.
							if (HSUser.logout(view.getContext()))
							{
								final ViewGroup parent = (ViewGroup) view.getParent();

								HSRegister.buildRegister(parent, context);
								final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
								builder.setMessage("You have been logged out! Thank you.").setTitle("Logout Success");
								builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
								{

									public void onClick(final DialogInterface dialog, final int id)
									{
										dialog.dismiss();
										// Whatever pop removes, clear then empties the stack, so
										// after the push it holds just "buildRegister".
										HSMenuActivity.activityStack.pop();
										HSMenuActivity.activityStack.clear();
										HSMenuActivity.activityStack.push("buildRegister");
									}
								});

								final AlertDialog dialog2 = builder.create();
								dialog2.show();
							}
							else
							{
								final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
								builder.setMessage("There was a problem logging out please try again.").setTitle("Logout Failure");
								builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
								{

									public void onClick(final DialogInterface dialog, final int id)
									{
										dialog.dismiss();
									}
								});

								// On failure the logged-in page stays as it is, and the user can
								// try again.
								final AlertDialog dialog2 = builder.create();
								dialog2.show();
							}
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
					{

						public void onClick(final DialogInterface dialog, final int id)
						{
							dialog.dismiss();
						}
					});

					final AlertDialog dialog = builder.create();
					dialog.show();
				}
			});
			final TextView logoutText = new TextView(context);
			logoutText.setText("LOGOUT");
			logoutText.setTextSize(14f);
			logoutText.setTextColor(Color.WHITE);
			logoutText.setPadding(0, convertToPx(15), 0, 0);
			logoutText.setWidth(screenWidth - convertToPx(40));
			logoutText.setGravity(Gravity.CENTER_HORIZONTAL);
			logoutButton.addView(logoutText);
			loggedInPage.addView(logoutButton);

			scrollView.addView(loggedInPage);
			// The scroll view goes back at the index saved from the removed layout.
			parent.addView(scrollView, index);

		}
	}
}
