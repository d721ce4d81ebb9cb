/*
 * Builds the registration screen in code and swaps it in for a holder view, keeping the holder's
 * position and id in its parent. The form is a vertical layout inside a ScrollView. It has email,
 * password, verify and phone fields, a full-name field, a Male/Female toggle, day and month
 * steppers, and an image button that hands all these views to RegisterClickListener. Static fields
 * carry state between the build, the keyboard listener and later callbacks: the measured size, the
 * current scroll view and its full-size params, and the last tapped register button. Bitmaps
 * decoded here go into the activity's allocatedBitmaps list, and clearBitmaps is called at the
 * start of each build.
 */
package au.com.calmerio.cafpg.plugins;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import au.com.calmerio.cafpg.Constants;
import au.com.calmerio.cafpg.HSHorizontalScrollView;
import au.com.calmerio.cafpg.HSMenuActivity;
import au.com.calmerio.cafpg.R;

import java.security.SecureRandom;
import java.util.ArrayList;

public class HSRegisterForm {
	
	/**
	 * Measured size of the holder at the last build; every full-width row and the keyboard resize
	 * use screenWidth.
	 */
	public static int screenWidth;
	public static int screenHeight;
	
	/**
	 * The register button last tapped, set by RegisterClickListener.onClick; the response handlers
	 * take its context for dialogs and toasts and climb four parents from it to reach the form's
	 * outer layout.
	 */
	public static View v;
	
	/**
	 * Scroll view of the latest build; the keyboard listener resizes it, so it must point at the
	 * form currently on screen.
	 */
	public static ScrollView scrollView;
	
	/**
	 * Full holder-size params shared by the scroll view, the form and its outer layout; the
	 * keyboard listener restores them when the keyboard closes.
	 */
	public static LayoutParams wbh;
	
	public static boolean keyBoardOut = false;
	
	/** The keyboard listener of the last build, taken off when the form is built again. */
	public static OnGlobalLayoutListener keyboardListener;
	
	/**
	 * Returns 8 characters, each drawn with SecureRandom from the 62 letters and digits in dict,
	 * giving 62^8 possible values; SendNewPasswordListener sends it as the new password in a
	 * recovery request.
	 */
	public static String randomPassword(){
		String dict = "abcdefghijklmnopqrstuvwxyz1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		int dictSize = dict.length();
		
		SecureRandom rand = new SecureRandom();
		
		String retVal = "";
		
		for (int i = 0; i < 8; i++) {
			// nextInt(dictSize) yields 0 to 61, so every draw is a valid index into dict.
			retVal = retVal + dict.charAt(rand.nextInt(dictSize));
		}
		
		return retVal;
	}
	
	/**
	 * Replaces holder with a freshly built form at the same index and with the same id. The holder
	 * must already be measured, because its width and height size every row. It must also sit
	 * below an ancestor whose class is exactly HSHorizontalScrollView. A null holder builds
	 * nothing.
	 */
	public static void buildRegisterForm(ViewGroup holder, Context context){
		if (holder != null) {
			// Old children go first, so their views and bitmaps are not kept alive by the detached
			// holder.
			holder.removeAllViewsInLayout();
			
			// Bitmaps from the previous build are released before this build decodes new ones, and
			// the collector is then asked to run.
			HSMenuActivity.getSingleton().clearBitmaps();
	    	
	    	System.gc();
	    	
	    	// Read before the holder is detached, since these sizes set the width and height of
	    	// everything built below.
	    	screenWidth = holder.getMeasuredWidth();
	    	screenHeight = holder.getMeasuredHeight();
	    	
	    	final ViewGroup parent = (ViewGroup)holder.getParent();
	    	
	    	// bigHold is later put back at this index.
	    	int index = parent.indexOfChild(holder);
			// The holder leaves the parent here; bigHold is added back at the same index at the
			// end, so siblings keep their order.
			parent.removeViewAt(index);
			
			// Starts at the holder's parent and climbs until the class matches
			// HSHorizontalScrollView exactly, because a subclass would not stop the loop.
			ViewGroup globalParent = parent;
			
			while(globalParent.getClass() != HSHorizontalScrollView.class){
				globalParent = (ViewGroup)globalParent.getParent();
			}
			
			// LISTENS FOR KEYBOARD MOVE
			globalParent.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
			// The previous build's listener is removed first so that only one stays registered, as
			// each rebuild adds a new one. The callback runs on later layout passes, after
			// scrollView and wbh below have been assigned.
			globalParent.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener = new OnGlobalLayoutListener() {
			       @Override
			       public void onGlobalLayout() {
			           Rect r = new Rect();
			           // Visible frame of the window, which excludes the area covered by the soft
			           // keyboard.
			           parent.getWindowVisibleDisplayFrame(r);
			           // This local shadows the static screenHeight and holds the root view
			           // height, not the holder height.
			           int screenHeight = parent.getRootView().getHeight();

			           // r.bottom is the position above soft keypad or device button.
			           // if keypad is shown, the r.bottom is smaller than that before.
			           int keypadHeight = screenHeight - r.bottom - r.top;

			           
			           
			           // Example: root height 1920, r.top 72 and r.bottom 1100 give keypadHeight
			           // 1920 - 1100 - 72 = 748. If that exceeds convertToPx(150), the scroll view
			           // shrinks to 1920 - 748 - convertToPx(50) so the fields above the keyboard
			           // stay reachable; smaller values count as no keyboard.
			           if (keypadHeight > Constants.convertToPx(150)) {
			               // keyboard is opened            	   
			             LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(screenWidth, screenHeight - keypadHeight - Constants.convertToPx(50));
			             
			             scrollView.setLayoutParams(scrollParams);
			           }
			           else {
			               // keyboard is closed
			              scrollView.setLayoutParams(wbh);
			           }
			       }
			    });
			
			// Created after the listener is registered but before any callback can read it.
			wbh = new LinearLayout.LayoutParams(screenWidth, screenHeight);
			
			scrollView = new ScrollView(context);
			// The scroll view starts at full holder size; only the keyboard listener changes it
			// afterwards.
			scrollView.setLayoutParams(wbh);
			
				
			LinearLayout registerForm = new LinearLayout(context);
			// Shared by each field row: full width, height fitted to the row's content.
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(screenWidth,LayoutParams.WRAP_CONTENT);
			// The form takes wbh, not llp, so it fills the whole holder size.
			registerForm.setLayoutParams(wbh);
			
			registerForm.setOrientation(LinearLayout.VERTICAL);
			
			LinearLayout bigHold = new LinearLayout(context);
			bigHold.setLayoutParams(wbh);
			bigHold.setOrientation(LinearLayout.VERTICAL);
			
			// bigHold takes the holder's id, so a later lookup by that id finds the new form
			// instead of the removed holder.
			bigHold.setId(holder.getId());
			
			ArrayList<EditText> editTexts = new ArrayList<EditText>();
			
			//title
			
			TextView text = new TextView(context);
			// A fixed heading; RegisterClickListener enforces the rule it states.
			text.setText("* All fields are required.");
			text.setTextSize(12);
			text.setTextColor(Constants.projectColor);
			text.setPadding(Constants.convertToPx(10), Constants.convertToPx(20), 0, Constants.convertToPx(30));
			
			registerForm.addView(text);
			
			//email
			
			LinearLayout email = new LinearLayout(context);
			email.setOrientation(LinearLayout.HORIZONTAL);
			email.setLayoutParams(llp);
			
			TextView emailText = new TextView(context);
			emailText.setText("Email");
			emailText.setTextSize(12);
			// Each row pairs a right-aligned label, half the width minus convertToPx(120), with a
			// field that is half the width plus convertToPx(100).
			emailText.setWidth(screenWidth / 2 - Constants.convertToPx(120));
			emailText.setGravity(Gravity.RIGHT);
			
			email.addView(emailText);
			
			final EditText emailTextField = new EditText(context);
			emailTextField.setWidth(screenWidth / 2 + Constants.convertToPx(100));
			emailTextField.setPadding(Constants.convertToPx(10), 0, 0, 0);
			emailTextField.setHint(R.string.email);
			// Field order in editTexts follows the on-screen order.
			editTexts.add(emailTextField);
			
			email.addView(emailTextField);
			
			registerForm.addView(email);
			
			//password
			
			LinearLayout password = new LinearLayout(context);
			password.setOrientation(LinearLayout.HORIZONTAL);
			password.setLayoutParams(llp);
			
			TextView passwordText = new TextView(context);
			passwordText.setText("Password");
			passwordText.setTextSize(12);
			passwordText.setWidth(screenWidth / 2 - Constants.convertToPx(120));
			passwordText.setGravity(Gravity.RIGHT);
			
			password.addView(passwordText);
			
			final EditText passwordTextField = new EditText(context);
			passwordTextField.setWidth(screenWidth / 2 + Constants.convertToPx(100));
			passwordTextField.setPadding(Constants.convertToPx(10), 0, 0, 0);
			passwordTextField.setHint(R.string.password);
			editTexts.add(passwordTextField);
			
			// Masked from the start, as the keyboard's next action reaches the field without a
			// touch. The first touch sets the same type again. Returning false leaves the touch to
			// the EditText, so focus and cursor placement still happen.
			passwordTextField.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			passwordTextField.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Setting the same masked type again on each touch keeps the field masked;
					// returning false lets the EditText still handle focus.
					passwordTextField.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
					return false;
				}
				
			});

			
			password.addView(passwordTextField);
			
			registerForm.addView(password);
			
			//verify password
			
			LinearLayout repeatPassword = new LinearLayout(context);
			repeatPassword.setOrientation(LinearLayout.HORIZONTAL);
			repeatPassword.setLayoutParams(llp);
			
			TextView repeatPasswordText = new TextView(context);
			repeatPasswordText.setText("Verify");
			repeatPasswordText.setTextSize(12);
			repeatPasswordText.setWidth(screenWidth / 2 - Constants.convertToPx(120));
			repeatPasswordText.setGravity(Gravity.RIGHT);
			
			repeatPassword.addView(repeatPasswordText);
			
			final EditText repeatPasswordTextField = new EditText(context);
			repeatPasswordTextField.setWidth(screenWidth / 2 + Constants.convertToPx(100));
			repeatPasswordTextField.setPadding(Constants.convertToPx(10), 0, 0, 0);
			repeatPasswordTextField.setHint(R.string.verifyPassword);
			editTexts.add(repeatPasswordTextField);
			
			// Masked from the start, as the password field is.
			repeatPasswordTextField.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			repeatPasswordTextField.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The verify field is masked the same way as the password field, since
					// RegisterClickListener compares the two texts.
					repeatPasswordTextField.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
					return false;
				}
				
			});

			
			repeatPassword.addView(repeatPasswordTextField);
			
			registerForm.addView(repeatPassword);
			
			//phone
			
			LinearLayout phone = new LinearLayout(context);
			phone.setOrientation(LinearLayout.HORIZONTAL);
			phone.setLayoutParams(llp);
			
			TextView phoneText = new TextView(context);
			phoneText.setText("Phone");
			phoneText.setTextSize(12);
			phoneText.setWidth(screenWidth / 2 - Constants.convertToPx(120));
			phoneText.setGravity(Gravity.RIGHT);
			
			phone.addView(phoneText);
			
			final EditText phoneTextField = new EditText(context);
			phoneTextField.setWidth(screenWidth / 2 + Constants.convertToPx(100));
			// A number-class input type gives a digits keyboard; the value is sent as
			// phone_number.
			phoneTextField.setInputType(InputType.TYPE_CLASS_NUMBER);
			phoneTextField.setPadding(Constants.convertToPx(10), 0, 0, 0);
			phoneTextField.setHint(R.string.phone);
			editTexts.add(phoneTextField);
			
			phone.addView(phoneTextField);
			
			
			registerForm.addView(phone);
			
			//full name
			
			LinearLayout name = new LinearLayout(context);
			name.setOrientation(LinearLayout.HORIZONTAL);
			name.setLayoutParams(llp);
			
			TextView nameText = new TextView(context);
			nameText.setText("Full Name");
			nameText.setTextSize(12);
			nameText.setWidth(screenWidth / 2 - Constants.convertToPx(120));
			nameText.setGravity(Gravity.RIGHT);
			
			name.addView(nameText);
			
			final EditText nameTextField = new EditText(context);
			nameTextField.setWidth(screenWidth / 2 + Constants.convertToPx(100));
			nameTextField.setPadding(Constants.convertToPx(10), 0, 0, 0);
			// Marked clickable; RegisterClickListener later splits this field's text on spaces
			// into first and last names.
			nameTextField.setClickable(true);
			nameTextField.setHint(R.string.fullname);
			editTexts.add(nameTextField);

			
			name.addView(nameTextField);
			
			registerForm.addView(name);
			
			//gender
			
			LinearLayout gender = new LinearLayout(context);
			gender.setOrientation(LinearLayout.HORIZONTAL);
			gender.setLayoutParams(llp);
			
			TextView genderText = new TextView(context);
			genderText.setText("Gender");
			genderText.setTextSize(12);
			genderText.setPadding(0, Constants.convertToPx(10), 0, 0);
			genderText.setWidth(screenWidth / 2 - Constants.convertToPx(120));
			genderText.setGravity(Gravity.RIGHT);
			
			gender.addView(genderText);
			
			RelativeLayout genderButtonBigHold = new RelativeLayout(context);
			// Fixed-height holder where the gender label and the image button overlap; the image
			// is added after the label, so it draws above it and receives the taps.
			RelativeLayout.LayoutParams genderParams = new RelativeLayout.LayoutParams(screenWidth / 2 + Constants.convertToPx(100), Constants.convertToPx(40));
			genderButtonBigHold.setLayoutParams(genderParams);
			// Kept final so the click listener and RegisterClickListener can read its text; that
			// text is sent as the gender.
			final TextView genderButton = new TextView(context);
			genderButton.setText("Male");
			genderButton.setWidth(screenWidth / 2 + Constants.convertToPx(80));
			genderButton.setPadding(Constants.convertToPx(10), Constants.convertToPx(5), 0, 0);
			genderButton.setGravity(Gravity.CENTER_HORIZONTAL);
			genderButton.bringToFront();
			
			genderButtonBigHold.addView(genderButton);
			
			ImageView genderButtonHold = new ImageView(context);
			genderButtonHold.setLayoutParams(llp);
			
			// Added to allocatedBitmaps so the next build's clearBitmaps call releases it.
			Bitmap btBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.gender_button);
			
			HSMenuActivity.getSingleton().allocatedBitmaps.add(btBitmap);
			
			genderButtonHold.setImageBitmap(btBitmap);
			genderButtonHold.setScaleType(ScaleType.FIT_XY);
			genderButtonHold.setClickable(true);
			// Each tap on the image flips the label between Male and Female, starting from Male.
			genderButtonHold.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if (genderButton.getText()=="Male") {
						genderButton.setText("Female");
					}else{
						genderButton.setText("Male");
					}
				}
			});
			
			genderButtonBigHold.addView(genderButtonHold);
			
			gender.addView(genderButtonBigHold);
			
			registerForm.addView(gender);
			
			//birthday
			
			LinearLayout dob = new LinearLayout(context);
			dob.setOrientation(LinearLayout.HORIZONTAL);
			dob.setPadding(0, Constants.convertToPx(8), 0, 0);
			dob.setLayoutParams(llp);
			
			TextView dobText = new TextView(context);
			dobText.setText("Birthday");
			dobText.setTextSize(12);
			dobText.setPadding(0, Constants.convertToPx(10), 0, 0);
			// Spans the full width, centred above the DD and MM headings.
			dobText.setWidth(screenWidth);
			dobText.setGravity(Gravity.CENTER_HORIZONTAL);
			
			dob.addView(dobText);
			
			registerForm.addView(dob);
			
			//dob
			
			LinearLayout dateText = new LinearLayout(context);
			dateText.setOrientation(LinearLayout.HORIZONTAL);
			dateText.setPadding(0, Constants.convertToPx(8), 0, 0);
			dateText.setLayoutParams(llp);
			
			TextView ddText = new TextView(context);
			ddText.setText("DD");
			ddText.setTextSize(12);
			// DD and MM each take half the width, matching the two stepper blocks below.
			ddText.setWidth(screenWidth / 2);
			ddText.setGravity(Gravity.CENTER_HORIZONTAL);
			
			dateText.addView(ddText);
			
			TextView mmText = new TextView(context);
			mmText.setText("MM");
			mmText.setTextSize(12);
			mmText.setWidth(screenWidth / 2);
			mmText.setGravity(Gravity.CENTER_HORIZONTAL);
			
			dateText.addView(mmText);
			
			registerForm.addView(dateText);
			
			LinearLayout dateSetters = new LinearLayout(context);
			dateSetters.setOrientation(LinearLayout.HORIZONTAL);
			dateSetters.setPadding(0, Constants.convertToPx(8), 0, 0);
			dateSetters.setLayoutParams(llp);
			
			LinearLayout daySet = new LinearLayout(context);
			// Each stepper block is half the width and convertToPx(100) tall; the month block
			// reuses these params.
			LayoutParams dayParams = new LayoutParams(screenWidth / 2, Constants.convertToPx(100));
			daySet.setLayoutParams(dayParams);
			
			final TextView day = new TextView(context);
			
			// Day starts at 15; the steppers keep it within 1 to 31 and zero-pad values below 10.
			day.setText("15");
			day.setTextSize(22);
			day.setPadding(0, 0, Constants.convertToPx(20), 0);
			
			TextView minus = new TextView(context);
			
			minus.setText("-");
			minus.setTextSize(30);
			minus.setClickable(true);
			// Left padding of a quarter width minus convertToPx(50) pushes the minus, the value
			// and the plus toward the middle of their half.
			minus.setPadding(screenWidth / 4 - Constants.convertToPx(50), 0, Constants.convertToPx(20), 0);
			
			minus.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					String sday = (String) day.getText();
					// The text is always a number written by these steppers, so parseInt accepts
					// it; a leading zero such as "09" parses as 9.
					int i_day = Integer.parseInt(sday);
					// At 1 nothing changes; for example 10 becomes 9, which is written as "09".
					if (i_day > 1) {
						i_day--;
						if (i_day < 10) {
							day.setText("0"+String.valueOf(i_day));
						} else {
							day.setText(String.valueOf(i_day));
						}
					}
				}
				
			});
			
			daySet.addView(minus);
			
			daySet.addView(day);
			
			TextView plus = new TextView(context);
			
			plus.setText("+");
			plus.setTextSize(30);
			plus.setClickable(true);
			plus.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					String sday = (String) day.getText();
					int i_day = Integer.parseInt(sday);
					// At 31 nothing changes; the cap does not depend on the chosen month.
					if (i_day < 31) {
						i_day++;
						if (i_day < 10) {
							day.setText("0"+String.valueOf(i_day));
						} else {
							day.setText(String.valueOf(i_day));
						}
					}
				}
				
			});
			
			daySet.addView(plus);
			
			
			dateSetters.addView(daySet);
			
			LinearLayout monthSet = new LinearLayout(context);
			monthSet.setLayoutParams(dayParams);
			
			final TextView month = new TextView(context);
			
			// Month starts at 01; its steppers keep it within 1 to 12, padded the same way as the
			// day.
			month.setText("01");
			month.setTextSize(22);
			month.setPadding(0, 0, Constants.convertToPx(20), 0);
			
			TextView monthMinus = new TextView(context);
			
			monthMinus.setText("-");
			monthMinus.setTextSize(30);
			monthMinus.setClickable(true);
			monthMinus.setPadding(screenWidth / 4 - Constants.convertToPx(50), 0, Constants.convertToPx(20), 0);
			
			monthMinus.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					String sday = (String) month.getText();
					int i_month = Integer.parseInt(sday);
					// Same rule as the day stepper: no change at 1, and values below 10 get a
					// leading zero.
					if (i_month > 1) {
						i_month--;
						if (i_month < 10) {
							month.setText("0"+String.valueOf(i_month));
						} else {
							month.setText(String.valueOf(i_month));
						}
					}
				}
				
			});
			
			monthSet.addView(monthMinus);
			
			monthSet.addView(month);
			
			TextView monthPlus = new TextView(context);
			
			monthPlus.setText("+");
			monthPlus.setTextSize(30);
			monthPlus.setClickable(true);
			monthPlus.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					String sday = (String) month.getText();
					int i_month = Integer.parseInt(sday);
					// At 12 nothing changes; 9 becomes "10" with no padding.
					if (i_month < 12) {
						i_month++;
						if (i_month < 10) {
							month.setText("0"+String.valueOf(i_month));
						} else {
							month.setText(String.valueOf(i_month));
						}
					}
				}
				
			});
			
			monthSet.addView(monthPlus);
			
			
			dateSetters.addView(monthSet);
			
			
			
			registerForm.addView(dateSetters);
			
			//register button
			
			LinearLayout registerButtonHold = new LinearLayout(context);
			// Full-width strip, convertToPx(100) tall, holding the register button.
			LayoutParams buttonParams = new LinearLayout.LayoutParams(screenWidth, Constants.convertToPx(100));
			registerButtonHold.setLayoutParams(buttonParams);
			
			
			ImageView registerButton = new ImageView(context);
			
			Bitmap rbBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.register_button);
			
			HSMenuActivity.getSingleton().allocatedBitmaps.add(rbBitmap);
			
			registerButton.setImageBitmap(rbBitmap);
			
			registerButton.setBackgroundColor(Constants.projectColor);
			
			// Width is screenWidth minus convertToPx(140) with a left margin of convertToPx(70),
			// so the gaps on both sides are equal.
			LayoutParams button2Params = new LinearLayout.LayoutParams(screenWidth - Constants.convertToPx(140), Constants.convertToPx(80));
			
			button2Params.setMargins(Constants.convertToPx(70), 0, 0, Constants.convertToPx(30));
			
			registerButton.setLayoutParams(button2Params);
			
			registerButton.setScaleType(ScaleType.CENTER_CROP);
			
			registerButton.setClickable(true);
			
			// The listener keeps references to these views and reads their current text only when
			// the button is tapped.
			registerButton.setOnClickListener(new RegisterClickListener(passwordTextField, repeatPasswordTextField, emailTextField, nameTextField, phoneTextField, month, day, genderButton, context));
			
			registerButtonHold.addView(registerButton);
			
			registerForm.addView(registerButtonHold);
			
			// Nesting order is bigHold, then scrollView, then registerForm, then each row; the
			// response handlers rely on this depth when they climb parents from the button.
			scrollView.addView(registerForm);
			
			bigHold.addView(scrollView);
			
			// Puts the new form where the holder was, so it appears in the same place in the
			// parent.
			parent.addView(bigHold, index);
		}
		
	}

}
