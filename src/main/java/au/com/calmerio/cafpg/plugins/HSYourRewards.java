/*
 * Builds a stamp-card rewards screen in place of a given layout, and posts a stamp check-in to the
 * server. buildRewards swaps the layout for a scrolling container and starts two chained API
 * calls, getRewards then getUserProgress. Each reply comes back through handleAPIResponse, and the
 * static rewardNow and progressNow flags pick the branch that handles it. Once progress arrives,
 * one card is drawn for each active or in-progress reward, and the finished view is put back where
 * the old layout sat. addStamp sends a validateReward call with the device's last known location;
 * its HashMap reply shows a dialog and rebuilds the screen.
 */
package au.com.calmerio.cafpg.plugins;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import au.com.calmerio.cafpg.Constants;
import au.com.calmerio.cafpg.HSMenuActivity;
import au.com.calmerio.cafpg.R;
import au.com.calmerio.cafpg.download.HSAPICall;
import au.com.calmerio.cafpg.download.HSAPIHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Every API call gets a new instance as its handler, but all data is kept in static fields, so any
 * instance's handleAPIResponse sees the state set by the static builders.
 */
public class HSYourRewards implements HSAPIHandler{
	
	/**
	 * Measured size of the layout being replaced, read in buildRewards and used to size every
	 * card, stamp row and button.
	 */
	public static int screenWidth;
	public static int screenHeight;
	
	/**
	 * Reward whose CHECK IN button was tapped last; addStamp sends its reward_id.
	 */
	public static HSReward rewardToAddStamp;
	/**
	 * Parent of the replaced layout; bigHold is put back into it at index.
	 */
	public static ViewGroup parent;
	/** Where the replaced layout sat in parent, for the cards that take its place. */
	public static int index;
	/**
	 * Outer container that takes the replaced layout's id and holds the scroll area above the
	 * bottom bar.
	 */
	public static LinearLayout bigHold;
	/**
	 * Layout given to addStamp, which buildRewards rebuilds once the validateReward reply arrives.
	 */
	public static ViewGroup parentPassedForStamp;
	
	/**
	 * Context stored by buildRewards; addStamp and the response handler both use it, so
	 * buildRewards must have run before either of them.
	 */
	public static Context c;
	
	public static LinearLayout scrollViewHold;
	public static ScrollView scrollView;
	public static LinearLayout rewardsView;
	
	public static HSUser user;
	/**
	 * Full list from getRewards, unfiltered; rewardsPass later points at the same list for the
	 * redeemable-rewards screen.
	 */
	public static ArrayList<HSReward> rewards;
	public static ArrayList<HSUserRewardProgress> userProgressList;
	public static ArrayList<HSReward> rewardsPass;
	
	/**
	 * Pick which list reply handleAPIResponse expects: rewardNow for getRewards, progressNow for
	 * getUserProgress.
	 */
	public static boolean rewardNow = false;
	public static boolean progressNow = false;
	
	/**
	 * Sends the current user, rewardToAddStamp's id and a location to validateReward; the reply is
	 * a HashMap, which takes the first branch of handleAPIResponse.
	 */
	public static void addStamp(ViewGroup parentPassed) {
		parentPassedForStamp = parentPassed;
		user = HSUser.decode(c);
		HashMap<String,String> validate = new HashMap<String,String>();
		validate.put("apiKey", Constants.apiKey);
		validate.put("user_id", user.getUser_id());
		validate.put("reward_id", rewardToAddStamp.getReward_id());
		
		double longitude = 0;
		double latitude = 0;
		// Uses the last GPS fix and falls back to the network fix; with neither fix, or no
		// LocationManager, the coordinates stay at 0 and are sent as "0.0".
		LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
		if (lm != null) {
			Location currentLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (currentLocation == null) {
				currentLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (currentLocation != null) {
				longitude = currentLocation.getLongitude();
				latitude = currentLocation.getLatitude();
			}
		}
		
		validate.put("longitude", String.valueOf(longitude));
		validate.put("latitude", String.valueOf(latitude));
		
		new HSAPICall().execute("validateReward", new HSYourRewards(), validate);
	}
	
	/**
	 * With no decoded user, shows the register screen and an error dialog instead; otherwise
	 * replaces layout with an empty scrolling shell and starts the getRewards request that fills
	 * it.
	 */
	public static void buildRewards(ViewGroup layout, Context context) {
		c = context;
		user = HSUser.decode(c);
		if (user == null) {
			// Highlights the menu cell tagged "users" with the global colour at alpha 51 (255
			// times each fraction in globalColoursRGB) and sets every other cell back to white.
			for (RelativeLayout cell:HSMenuActivity.cellList) {
				if (cell.getTag().equals("users")) {
					cell.setBackgroundColor(Color.argb(51, (int)(255 * Constants.globalColoursRGB[0]), (int)(255 * Constants.globalColoursRGB[1]), (int)(255 * Constants.globalColoursRGB[2])));
				} else {
					cell.setBackgroundColor(Color.WHITE);
				}
			}
			// The navigation stack is cleared before "buildRegister" is pushed, so the register
			// screen becomes its only entry.
			HSMenuActivity.activityStack.clear();
			HSRegister.buildRegister(layout, c);
			HSMenuActivity.activityStack.push("buildRegister");
			AlertDialog.Builder builder = new AlertDialog.Builder(c);
			builder.setMessage("You must register or login to view this page").setTitle("Error!");
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
			return;
		}
		// A null layout builds nothing and sends no request.
		if (layout != null) {
			layout.removeAllViewsInLayout();
			
			// Frees the stamp bitmaps of the previous build; each stamp drawn below is added to
			// allocatedBitmaps again.
			HSMenuActivity.getSingleton().clearBitmaps();
			
			System.gc();
			
			// The size must be read before the layout is removed, and it only holds if the layout
			// has already been measured.
			screenWidth = layout.getMeasuredWidth();
			screenHeight = layout.getMeasuredHeight();
			
			// The layout is taken out of its parent here, and bigHold is added back at the same
			// index when the progress reply arrives.
			parent = (ViewGroup) layout.getParent();
			index = parent.indexOfChild(layout);
			parent.removeViewAt(index);
			
			LinearLayout.LayoutParams hlp = new LinearLayout.LayoutParams(screenWidth - Constants.convertToPx(20), Constants.convertToPx(50));
			hlp.setMargins(0, Constants.convertToPx(10), 0, Constants.convertToPx(10));
			hlp.gravity = Gravity.CENTER_HORIZONTAL;
			
			LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			bigHold = new LinearLayout(c);
			bigHold.setLayoutParams(tlp);
			bigHold.setOrientation(LinearLayout.VERTICAL);
			// Reusing the old id lets later lookups by id find the new container.
			bigHold.setId(layout.getId());
			
			scrollViewHold = new LinearLayout(c);
			// Leaves room for the bottom bar, which is Constants.convertToPx(60) tall, so together
			// the scroll area and the bar fill the height of the replaced layout.
			LinearLayout.LayoutParams scrollHold = new LinearLayout.LayoutParams(screenWidth, screenHeight - Constants.convertToPx(60));
			scrollViewHold.setLayoutParams(scrollHold);
			
			scrollView = new ScrollView(c);
			
			rewardsView = new LinearLayout(c);
			rewardsView.setLayoutParams(tlp);
			rewardsView.setBackgroundColor(Color.WHITE);
			rewardsView.setOrientation(LinearLayout.VERTICAL);
			
			LinearLayout helpReward = new LinearLayout(c);
			helpReward.setLayoutParams(hlp);
			helpReward.setBackgroundColor(Color.BLACK);
			helpReward.setPadding(Constants.convertToPx(10), Constants.convertToPx(10), Constants.convertToPx(10), Constants.convertToPx(10));
			helpReward.setClickable(true);
			// Here view is helpReward and its parent is rewardsView, so parent2 is the ScrollView,
			// which the help screen is built into.
			helpReward.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					ViewGroup parent = (ViewGroup) view.getParent();
					ViewGroup parent2 = (ViewGroup) parent.getParent();
					HSHelpRewards.buildHelpRewards(parent2, c);
					HSMenuActivity.activityStack.push("buildHelpRewards");
				}
			});
			
			TextView helpText = new TextView(c);
			helpText.setText("Help me with rewards!");
			helpText.setTextColor(Color.WHITE);
			helpText.setTextSize(16);
			helpText.setWidth(screenWidth);
			helpText.setGravity(Gravity.CENTER_HORIZONTAL);
			helpReward.addView(helpText);
			
			rewardsView.addView(helpReward);
			
			View line4 = new View(c);
			line4.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, 1));
			line4.setBackgroundColor(Color.rgb(51, 51, 51));
			line4.setPadding(0, Constants.convertToPx(10), 0, Constants.convertToPx(10));
			rewardsView.addView(line4);
						
			HashMap<String, String> getRewardsHashMap = new HashMap<String,String>();
			getRewardsHashMap.put("apiKey", Constants.apiKey);
			
			// Must be set before the call so the list reply is read as rewards and not as
			// progress.
			rewardNow = true;
			new HSAPICall().execute("getRewards", new HSYourRewards(), getRewardsHashMap);
		}
	}
	
	/**
	 * A HashMap reply comes from validateReward. Any other reply is a list, read as rewards or as
	 * progress depending on the flags.
	 */
	public void handleAPIResponse(Object response) {
		if (response instanceof HashMap) {
			HashMap<String,String> responses = (HashMap<String,String>) response;
			String type = responses.get("type");
			String responseString = responses.get("response");
			// Only "success" and "error" show a dialog; any other type still goes on to rebuild
			// the screen.
			if (type.equals("success")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(c);
				builder.setMessage(responseString).setTitle("Success");
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			} else if (type.equals("error")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(c);
				builder.setMessage(responseString).setTitle("Error!");
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
			// Rebuilding starts the getRewards and getUserProgress chain again, so the new stamp
			// count shows.
			buildRewards(parentPassedForStamp,c);
		} else if (rewardNow) {
			rewards = (ArrayList<HSReward>) response;
			HashMap<String, String> getUserProgressHashMap = new HashMap<String,String>();
			getUserProgressHashMap.put("apiKey", Constants.apiKey);
			getUserProgressHashMap.put("user_id", user.getUser_id());
			
			// The flags are switched before the progress call, so its reply takes the next branch.
			rewardNow = false;
			progressNow = true;
			new HSAPICall().execute("getUserProgress", new HSYourRewards(), getUserProgressHashMap);
			
		} else if (progressNow) {
			userProgressList = (ArrayList<HSUserRewardProgress>) response;
			
			// For each reward, the last progress entry with a matching reward_id is used.
			for (HSReward reward: rewards) {
				HSUserRewardProgress userProgress = null;
				for (HSUserRewardProgress rewardProgress: userProgressList) {
					if (!rewardProgress.equals(null)) {
						if (rewardProgress.getReward_id().equals(reward.getReward_id())) {
							userProgress = rewardProgress;
						}
					}
				}
				// A reward is shown when it is active ("1") or when the user already has progress
				// on it, so inactive rewards with stamps still show.
				if (reward.getActive().equals("1") || userProgress != null) {
					LinearLayout.LayoutParams standardParams = new LinearLayout.LayoutParams(screenWidth - Constants.convertToPx(10), ViewGroup.LayoutParams.WRAP_CONTENT);
					
					LinearLayout largeHold = new LinearLayout(c);
					LinearLayout.LayoutParams largeParams = new LinearLayout.LayoutParams(screenWidth - Constants.convertToPx(10), ViewGroup.LayoutParams.WRAP_CONTENT);
					largeParams.gravity = Gravity.CENTER_HORIZONTAL;
					largeParams.setMargins(0, Constants.convertToPx(10), 0, Constants.convertToPx(20));
					largeHold.setBackgroundColor(Color.LTGRAY);
					largeHold.setOrientation(LinearLayout.VERTICAL);
					largeHold.setLayoutParams(largeParams);
					
					LinearLayout titleHold = new LinearLayout(c);
					LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(screenWidth - Constants.convertToPx(10), ViewGroup.LayoutParams.WRAP_CONTENT);
					titleHold.setLayoutParams(titleParams);
					titleHold.setBackgroundColor(Constants.projectColor);
					
					TextView title = new TextView(c);
					title.setText(reward.getTitle());
					title.setTextColor(Color.WHITE);
					title.setTextSize(14);
					title.setPadding(0, Constants.convertToPx(8), 0, Constants.convertToPx(3));
					title.setWidth(screenWidth - Constants.convertToPx(10));
					title.setGravity(Gravity.CENTER_HORIZONTAL);
					titleHold.addView(title);
					largeHold.addView(titleHold);
					
					// Five stamps per row. For example, 12 check-ins give 3 rows: 5 stamps, then
					// stampsLeft = 7 gives 5 and leaves 2 for the last row.
					int amountOfStamps = Integer.valueOf(reward.getCheck_ins());
					// Stamps left after the first row; this is zero or negative when there are
					// five or fewer, and then there are no later rows.
					int stampsLeft = (int) (amountOfStamps - 5.0);
					int amountOfRows = (int) Math.ceil((double)amountOfStamps / 5.0);
					
					// A card the user has completely filled is shown empty unless it needs only
					// one check-in. For example, 10 of 10 shows 0 red stamps, but 1 of 1 stays at
					// 1.
					int userStampProgress = 0;
					if (userProgress != null) {
						userStampProgress = Integer.valueOf(userProgress.getNum_stamps());
						if (userStampProgress == Integer.valueOf(reward.getCheck_ins()) && userStampProgress != 1) {
							userStampProgress = 0;
						}
					}
					
					// Kept before the row loops count userStampProgress down, so the expiry text
					// can still tell whether any stamps are shown.
					int userStampProgressForText = userStampProgress;
					
					for (int i = 0; i < amountOfRows; i++) {
						LinearLayout stampsHold = new LinearLayout(c);
						stampsHold.setLayoutParams(standardParams);
						stampsHold.setPadding(0, Constants.convertToPx(10), 0, Constants.convertToPx(10));
						stampsHold.setOrientation(LinearLayout.HORIZONTAL);
						// The first row draws min(amountOfStamps, 5) stamps; later rows draw from
						// stampsLeft.
						if (i == 0) {
							if (amountOfStamps > 5) {
								for (int j = 0; j < 5; j++) {
									LinearLayout stampHold = new LinearLayout(c);
									LinearLayout.LayoutParams stampParams = new LinearLayout.LayoutParams(((screenWidth - Constants.convertToPx(10)) / 5) - Constants.convertToPx(2), ((screenWidth - Constants.convertToPx(10)) / 5) - Constants.convertToPx(16));
									stampParams.setMargins(Constants.convertToPx(1), 0, Constants.convertToPx(1), 0);
									stampHold.setLayoutParams(stampParams);
									
									ImageView stamp = new ImageView(c);
									Bitmap stampBitmap;
									// Stamps are filled red from the first one on; for example, 7
									// stamps on a 12-stamp card give a red first row, 2 red and 3
									// plain in row two, and 2 plain in row three.
									if (userStampProgress > 0) {
										stampBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.stamp_red);
										stampBitmap = Bitmap.createScaledBitmap(stampBitmap, Constants.convertToPx(60), Constants.convertToPx(50), true);
										HSMenuActivity.getSingleton().allocatedBitmaps.add(stampBitmap);
										stamp.setImageBitmap(stampBitmap);
										userStampProgress = userStampProgress - 1;
									} else {
										stampBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.stamp);
										stampBitmap = Bitmap.createScaledBitmap(stampBitmap, Constants.convertToPx(60), Constants.convertToPx(50), true);
										HSMenuActivity.getSingleton().allocatedBitmaps.add(stampBitmap);
										stamp.setImageBitmap(stampBitmap);
									}
									stamp.setScaleType(ImageView.ScaleType.FIT_XY);
									
									stampHold.addView(stamp);
									stampsHold.addView(stampHold);
								}
							} else {
								for (int j = 0; j < amountOfStamps; j++) {
									LinearLayout stampHold = new LinearLayout(c);
									LinearLayout.LayoutParams stampParams = new LinearLayout.LayoutParams(((screenWidth - Constants.convertToPx(10)) / 5) - Constants.convertToPx(2), ((screenWidth - Constants.convertToPx(10)) / 5) - Constants.convertToPx(16));
									stampParams.setMargins(1, 0, 1, 0);
									stampHold.setLayoutParams(stampParams);
									
									ImageView stamp = new ImageView(c);
									Bitmap stampBitmap;
									if (userStampProgress > 0) {
										stampBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.stamp_red);
										stampBitmap = Bitmap.createScaledBitmap(stampBitmap, Constants.convertToPx(60), Constants.convertToPx(50), true);
										HSMenuActivity.getSingleton().allocatedBitmaps.add(stampBitmap);
										stamp.setImageBitmap(stampBitmap);
										userStampProgress = userStampProgress - 1;
									} else {
										stampBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.stamp);
										stampBitmap = Bitmap.createScaledBitmap(stampBitmap, Constants.convertToPx(60), Constants.convertToPx(50), true);
										HSMenuActivity.getSingleton().allocatedBitmaps.add(stampBitmap);
										stamp.setImageBitmap(stampBitmap);
									}
									stamp.setScaleType(ImageView.ScaleType.FIT_XY);
									
									stampHold.addView(stamp);
									stampsHold.addView(stampHold);
								}
							}
						} else {
							// Each later row takes up to five of the remaining stamps and then
							// lowers stampsLeft by 5.
							if (stampsLeft > 0) {
								for (int j = 0; j < Math.min(stampsLeft, 5); j++) {
									LinearLayout stampHold = new LinearLayout(c);
									LinearLayout.LayoutParams stampParams = new LinearLayout.LayoutParams(((screenWidth - Constants.convertToPx(10)) / 5) - Constants.convertToPx(2), ((screenWidth - Constants.convertToPx(10)) / 5) - Constants.convertToPx(16));
									stampParams.setMargins(Constants.convertToPx(1), 0, Constants.convertToPx(1), 0);
									stampHold.setLayoutParams(stampParams);
									
									ImageView stamp = new ImageView(c);
									Bitmap stampBitmap;
									if (userStampProgress > 0) {
										stampBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.stamp_red);
										stampBitmap = Bitmap.createScaledBitmap(stampBitmap, Constants.convertToPx(60), Constants.convertToPx(50), true);
										HSMenuActivity.getSingleton().allocatedBitmaps.add(stampBitmap);
										stamp.setImageBitmap(stampBitmap);
										userStampProgress = userStampProgress - 1;
									} else {
										stampBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.stamp);
										stampBitmap = Bitmap.createScaledBitmap(stampBitmap, Constants.convertToPx(60), Constants.convertToPx(50), true);
										HSMenuActivity.getSingleton().allocatedBitmaps.add(stampBitmap);
										stamp.setImageBitmap(stampBitmap);
									}
									stamp.setScaleType(ImageView.ScaleType.FIT_XY);
									
									stampHold.addView(stamp);
									stampsHold.addView(stampHold);
								}
								stampsLeft = stampsLeft - 5;
							}
						}
						largeHold.addView(stampsHold);
					}
					TextView validity = new TextView(c);
					if (userProgress != null) {
						if (userStampProgressForText > 0) {
							// End_date is read as seconds; the long factor keeps the multiply from
							// overflowing int, since seconds near 1.7 billion times 1000 pass the
							// int limit.
							Date timeEnd = new Date(Integer.valueOf(userProgress.getEnd_date()) * (long)1000);
							validity.setText("Your stamps expire on " + timeEnd.toString());
							validity.setTextColor(Color.RED);
						} else {
							validity.setText("Reward valid for " + reward.getValidation_period());
							validity.setTextColor(Color.BLACK);
						}
					} else {
						validity.setText("Reward valid for " + reward.getValidation_period());
						validity.setTextColor(Color.BLACK);
					}
					validity.setTextSize(12);
					validity.setWidth(screenWidth - 10);
					validity.setGravity(Gravity.CENTER_HORIZONTAL);
					largeHold.addView(validity);
					
					LinearLayout buttonsHold = new LinearLayout(c);
					buttonsHold.setLayoutParams(standardParams);
					buttonsHold.setOrientation(LinearLayout.HORIZONTAL);
					
					LinearLayout checkIn = new LinearLayout(c);
					// Two buttons side by side, each half the card width minus 8 px, which their 4
					// px margins on each side take up.
					LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(((screenWidth - Constants.convertToPx(10)) / 2) - Constants.convertToPx(8), Constants.convertToPx(50));
					buttonParams.setMargins(Constants.convertToPx(4), Constants.convertToPx(10), Constants.convertToPx(4), Constants.convertToPx(4));
					checkIn.setLayoutParams(buttonParams);
					checkIn.setBackgroundColor(Constants.projectColor);
					checkIn.setClickable(true);
					checkIn.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View view) {
							
							// addStamp reads the static rewardToAddStamp, so this card's reward is
							// stored here for it.
							HSMenuActivity.getSingleton().qrReader();
							rewardToAddStamp = reward;
						}
					});
					
					TextView checkInText = new TextView(c);
					checkInText.setText("CHECK IN");
					checkInText.setTextColor(Color.WHITE);
					checkInText.setPadding(0, Constants.convertToPx(10), 0, 0);
					checkInText.setTextSize(14);
					checkInText.setWidth(((screenWidth - Constants.convertToPx(10)) / 2) - Constants.convertToPx(4));
					checkInText.setGravity(Gravity.CENTER_HORIZONTAL);
					checkIn.addView(checkInText);
					
					buttonsHold.addView(checkIn);
					
					LinearLayout moreDetail = new LinearLayout(c);
					moreDetail.setLayoutParams(buttonParams);
					moreDetail.setBackgroundColor(Constants.projectColor);
					moreDetail.setClickable(true);
					moreDetail.setOnClickListener(new View.OnClickListener() {
						
						// Walks up from the button: buttonsHold, largeHold, rewardsView, then the
						// ScrollView, which the detail screen is built into.
						public void onClick(View view) {
							ViewGroup parent = (ViewGroup) view.getParent();
							ViewGroup parent2 = (ViewGroup) parent.getParent();
							ViewGroup parent3 = (ViewGroup) parent2.getParent();
							ViewGroup parent4 = (ViewGroup) parent3.getParent();
							HSRewardDetail.buildRewardDetails(parent4, view.getContext(), reward);
							HSMenuActivity.activityStack.push("buildRewardDetails");
						}
					});
					
					TextView moreDetailText = new TextView(c);
					moreDetailText.setText("MORE DETAIL");
					moreDetailText.setTextColor(Color.WHITE);
					moreDetailText.setTextSize(14);
					moreDetailText.setPadding(0, Constants.convertToPx(10), 0, 0);
					moreDetailText.setWidth(((screenWidth - Constants.convertToPx(10)) / 2) - Constants.convertToPx(4));
					moreDetailText.setGravity(Gravity.CENTER_HORIZONTAL);
					moreDetail.addView(moreDetailText);
					
					buttonsHold.addView(moreDetail);
					largeHold.addView(buttonsHold);
					rewardsView.addView(largeHold);
				}
			}
			// The redeemable screen gets the full list from getRewards, including rewards that
			// were not shown.
			rewardsPass = rewards;
			LinearLayout bottomBar = new LinearLayout(c);
			LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(screenWidth, Constants.convertToPx(60));
			bottomBar.setLayoutParams(barParams);
			bottomBar.setGravity(Gravity.CENTER);
			// Bottom bar uses the global colour at alpha 178, more opaque than the alpha-51 menu
			// highlight.
			bottomBar.setBackgroundColor(Color.argb(178, (int)(255 * Constants.globalColoursRGB[0]), (int)(255 * Constants.globalColoursRGB[1]), (int)(255 * Constants.globalColoursRGB[2])));
			TextView redeemableButton = new TextView(c);
			redeemableButton.setText("Your Redeemable Rewards");
			redeemableButton.setWidth((screenWidth / 2) + Constants.convertToPx(40));
			redeemableButton.setHeight(Constants.convertToPx(40));
			redeemableButton.setTextSize(14);
			redeemableButton.setGravity(Gravity.CENTER);
			redeemableButton.setTextColor(Color.WHITE);
			redeemableButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View view) {
					// The button's parent is bottomBar and its grandparent is bigHold, which the
					// redeemable screen replaces.
					ViewGroup parent1 = (ViewGroup) view.getParent();
					ViewGroup parent2 = (ViewGroup) parent1.getParent();
					HSRedeemableRewards.buildRedeemableRewards(parent2, c, rewardsPass);
					HSMenuActivity.activityStack.push("buildRedeemableRewards");
				}
			});
			bottomBar.addView(redeemableButton);
			
			scrollView.addView(rewardsView);
			
			scrollViewHold.addView(scrollView);
			
			bigHold.addView(scrollViewHold);
			bigHold.addView(bottomBar);
			
			// The assembled view goes back at the index of the removed layout, so it takes that
			// layout's place among its siblings.
			parent.addView(bigHold, index);
		}		
	}
}
