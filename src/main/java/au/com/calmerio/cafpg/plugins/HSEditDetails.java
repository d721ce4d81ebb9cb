/*
 * Builds a scrolling form, prefilled from HSUser.decode, for editing the stored user's email,
 * password, phone, full name, gender and day/month birthday, and puts it where an existing view
 * group was. The new hierarchy is bigHold, then the shared static scrollView, then registerForm
 * with one row per field, and it goes in at the old layout's index with the old id. A
 * global-layout listener on the nearest HSHorizontalScrollView ancestor shrinks scrollView while
 * the soft keyboard takes screen space. The save button checks the name and the optional password,
 * then sends a field map to HSAPICall under "PG_updateUser". Its handleAPIResponse either shows
 * the server's message or saves the user and rebuilds the same spot as the logged-in page. The
 * static withPassword and v are set in the save click and read back in that response handler.
 */
package au.com.calmerio.cafpg.plugins;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import au.com.calmerio.cafpg.download.HSAPICall;
import au.com.calmerio.cafpg.download.OnClickListenerForAPI;

import java.util.ArrayList;
import java.util.HashMap;

public class HSEditDetails {
	
	/**
	 * Shared with the keyboard listener, which resizes it; each build replaces it, so the listener
	 * always acts on the latest form.
	 */
	public static ScrollView scrollView;
	/**
	 * Measured size of the replaced layout; every row width below is derived from it, and the
	 * keyboard listener reads it for the shrunken width.
	 */
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Set by the save click just before the API call and read in handleAPIResponse to choose which
	 * of its two branch pairs runs.
	 */
	public static boolean withPassword = false;
	/**
	 * Full-size params shared by bigHold, scrollView and registerForm; the keyboard listener
	 * restores scrollView to them once the keyboard is gone.
	 */
	public static LayoutParams wbh;
	/** The keyboard listener of the last build, taken off when the form is built again. */
	public static OnGlobalLayoutListener keyboardListener;
	/**
	 * The save button view from the last click; handleAPIResponse climbs three parents from it to
	 * find the container to rebuild.
	 */
	public static View v;
	
	/**
	 * This builds the edit-details form in place of the given layout and does nothing when the
	 * layout is null. The layout is taken out of its parent, and a new LinearLayout with the same
	 * id is added at its index.
	 */
	public static void buildEditDetails(final ViewGroup layout, final Context c){
		if(layout!=null){
			// remove the old views of this page and free the allocated bitmaps
			
			layout.removeAllViewsInLayout();
			// Bitmaps registered in allocatedBitmaps by an earlier build, such as the gender
			// button graphic below, are handled here before new ones are decoded.
			HSMenuActivity.getSingleton().clearBitmaps();
			 System.gc();		
			
			// The stored user supplies the initial field values and the user_id sent on save; it
			// is captured by the click listeners.
			final HSUser user = HSUser.decode(c);
			
			final ViewGroup parent = (ViewGroup) layout.getParent();
			// The index is kept so that bigHold can be added back at the same position at the end,
			// keeping sibling order unchanged.
			int index = parent.indexOfChild(layout);
			parent.removeViewAt(index);
			
			// These are the sizes from the layout's last measure pass; taking the layout out of
			// its parent does not reset them, so the layout must have been measured before this
			// call.
			screenWidth = layout.getMeasuredWidth();
			screenHeight = layout.getMeasuredHeight();
			
			wbh =new LayoutParams(screenWidth,screenHeight);
			
			final LinearLayout bigHold = new LinearLayout(c);
			bigHold.setLayoutParams(wbh);
			bigHold.setOrientation(LinearLayout.VERTICAL);
			// Giving bigHold the old id lets code that looks the container up by id find the new
			// form.
			bigHold.setId(layout.getId());
			
			scrollView = new ScrollView(c);
			scrollView.setLayoutParams(wbh);
			
			ViewGroup globalParent = parent;
			
			// Walks up from the parent until it reaches an HSHorizontalScrollView; the loop relies
			// on such an ancestor existing, and attaches the keyboard listener there.
			while(true){
				if(globalParent.getClass() != HSHorizontalScrollView.class){
					globalParent = (ViewGroup) globalParent.getParent();
				}else{
					// shrink the scroll view while the soft keyboard is shown
					globalParent.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
					// Removing the previous listener first keeps one listener per build chain;
					// otherwise each rebuild would add another one resizing scrollView.
					globalParent.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener = new OnGlobalLayoutListener(){

						@Override
						public void onGlobalLayout() {
						    Rect r = new Rect();
						    parent.getWindowVisibleDisplayFrame(r);
						    // This local screenHeight shadows the static field and is the root
						    // view's full height.
						    int screenHeight = parent.getRootView().getHeight();
						    // The space hidden below the visible frame. For example, a root height
						    // of 1920 with a visible frame top of 60 and bottom of 1100 gives 1920
						    // - 1100 - 60 = 760.
						    int heightDifference = screenHeight - r.bottom - r.top;
						    // Only a gap larger than convertToPx(150) counts as the keyboard being
						    // shown; smaller gaps leave the full size. With the gap of 760 above,
						    // the height becomes 1920 - 760 - convertToPx(50).
						    if (heightDifference > Constants.convertToPx(150)){
						        LayoutParams svlp = new LayoutParams(screenWidth,screenHeight-heightDifference - Constants.convertToPx(50));
						        scrollView.setLayoutParams(svlp);
						    }else
						    	scrollView.setLayoutParams(wbh);
						    
						}
					});
					break;
				}				
			}	
			
			final LinearLayout registerForm  = new LinearLayout(c);
			// llp fills the width and wraps the height, for each field row; registerForm itself
			// takes the full-size wbh.
			final LayoutParams llp = new LayoutParams(screenWidth,LayoutParams.WRAP_CONTENT);
			registerForm.setLayoutParams(wbh);
			registerForm.setOrientation(LinearLayout.VERTICAL);
			
			// Collects the five text fields. Nothing in this method reads the list after it is
			// filled.
			final ArrayList<EditText> editTexts = new ArrayList<EditText>();
		
			TextView text = new TextView(c);
			text.setText("Password fields are optional");
			text.setTextSize(12);
			text.setTextColor(Constants.projectColor);
			text.setPadding(10, 20, 0, 30);
			registerForm.addView(text);
			
			// email textfield
			
			LinearLayout email = new LinearLayout(c);
			email.setOrientation(LinearLayout.HORIZONTAL);
			
			email.setLayoutParams(llp);
			
			TextView emailText = new TextView(c);
			emailText.setText("Email");
			emailText.setTextSize(12);
			// Label and field widths add up to screenWidth - convertToPx(20): half minus
			// convertToPx(120) for the label plus half plus convertToPx(100) for the field.
			emailText.setWidth(screenWidth/2 - Constants.convertToPx(120));
			emailText.setGravity(Gravity.RIGHT);
			email.addView(emailText);
			
			final EditText emailTextField = new EditText(c);
			emailTextField.setWidth(screenWidth/2 + Constants.convertToPx(100));
			emailTextField.setPadding(10, 0, 0, 0);
			emailTextField.setHint(R.string.email);
			emailTextField.setText(user.getEmail());
			editTexts.add(emailTextField);
			email.addView(emailTextField);
			
			registerForm.addView(email);
			
			// password edit
			
			LinearLayout password = new LinearLayout(c);
			password.setOrientation(LinearLayout.HORIZONTAL);
			
			password.setLayoutParams(llp);
			
			TextView passwordText = new TextView(c);
			passwordText.setText("Password");
			passwordText.setTextSize(12);
			passwordText.setWidth(screenWidth/2 - Constants.convertToPx(120));
			passwordText.setGravity(Gravity.RIGHT);
			password.addView(passwordText);
			
			final EditText passwordTextField = new EditText(c);
			passwordTextField.setWidth(screenWidth/2 + Constants.convertToPx(100));
			passwordTextField.setPadding(10, 0, 0, 0);
			passwordTextField.setHint(R.string.newPassword);
			// Left empty on purpose: an empty password field means the save keeps the current
			// password and sends no password key.
			editTexts.add(passwordTextField);
			
			// The field is masked from the start, as the keyboard's next action reaches it without a
			// touch; the first touch sets the same type again. Returning false lets the EditText
			// still take focus and place the cursor.
			passwordTextField.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			passwordTextField.setOnTouchListener(new View.OnTouchListener() {			
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					passwordTextField.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					return false;
				}
			});
			
					
			password.addView(passwordTextField);
			
			registerForm.addView(password);
			
			// password edit 2
			
			LinearLayout repeatPassword = new LinearLayout(c);
			repeatPassword.setOrientation(LinearLayout.HORIZONTAL);
			
			repeatPassword.setLayoutParams(llp);
			
			TextView repeatPasswordText = new TextView(c);
			repeatPasswordText.setText("Verify");
			repeatPasswordText.setTextSize(12);
			repeatPasswordText.setWidth(screenWidth/2 - Constants.convertToPx(120));
			repeatPasswordText.setGravity(Gravity.RIGHT);
			repeatPassword.addView(repeatPasswordText);
			
			final EditText repeatPasswordTextField = new EditText(c);
			repeatPasswordTextField.setWidth(screenWidth/2 + Constants.convertToPx(100));
			repeatPasswordTextField.setPadding(10, 0, 0, 0);
			repeatPasswordTextField.setHint(R.string.newPasswordVerify);
			editTexts.add(repeatPasswordTextField);
			
			repeatPasswordTextField.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			repeatPasswordTextField.setOnTouchListener(new View.OnTouchListener() {			
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					repeatPasswordTextField.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					return false;
				}
			});
			
			repeatPassword.addView(repeatPasswordTextField);
		    
			registerForm.addView(repeatPassword);
			
			// phone layout
			
			LinearLayout phone = new LinearLayout(c);
			phone.setOrientation(LinearLayout.HORIZONTAL);
			
			phone.setLayoutParams(llp);
			
			TextView phoneText = new TextView(c);
			phoneText.setText("Phone");
			phoneText.setTextSize(12);
			phoneText.setWidth(screenWidth/2 - Constants.convertToPx(120));
			phoneText.setGravity(Gravity.RIGHT);
			phone.addView(phoneText);
			
			final EditText  phoneTextField= new EditText(c);
			phoneTextField.setWidth(screenWidth/2 + Constants.convertToPx(100));
			// Only digits can be typed, so the phone number goes out as digits plus whatever the
			// stored value already held.
			phoneTextField.setInputType(InputType.TYPE_CLASS_NUMBER);
			phoneTextField.setPadding(10, 0, 0, 0);	
			phoneTextField.setText(user.getPhone_number());
			phoneTextField.setHint(R.string.phone);
			editTexts.add(phoneTextField);
			phone.addView(phoneTextField);
			
			registerForm.addView(phone);
			
			// full name layout
			
			LinearLayout name = new LinearLayout(c);
			name.setOrientation(LinearLayout.HORIZONTAL);
			
			name.setLayoutParams(llp);
			
			TextView nameText = new TextView(c);
			nameText.setText("Full Name");
			nameText.setTextSize(12);
			nameText.setWidth(screenWidth/2 - Constants.convertToPx(120));
			nameText.setGravity(Gravity.RIGHT);
			name.addView(nameText);
			
			final EditText nameTextField = new EditText(c);
			nameTextField.setWidth(screenWidth/2 + Constants.convertToPx(100));
			nameTextField.setPadding(10, 0, 0, 0);	
			nameTextField.setClickable(true);
			nameTextField.setHint(R.string.fullname);
			// First and last name are shown joined by one space; on save the text is split on
			// single spaces and the last part becomes the last name.
			nameTextField.setText(user.getFirst_name()+ " "+user.getLast_name());
			editTexts.add(nameTextField);
			name.addView(nameTextField);
			
			
			registerForm.addView(name);
			
			// user gender selections
			
			LinearLayout gender = new LinearLayout(c);
			gender.setOrientation(LinearLayout.HORIZONTAL);
			
			gender.setLayoutParams(llp);
			
			final TextView genderText = new TextView(c);
			genderText.setText("Gender");
			genderText.setTextSize(12);
			genderText.setPadding(0, 10, 0, 0);
			genderText.setWidth(screenWidth/2 - Constants.convertToPx(120));
			genderText.setGravity(Gravity.RIGHT);
			gender.addView(genderText);
			
			RelativeLayout genderButtonBigHold = new RelativeLayout(c);
			// Fixed-height holder in which the gender text is laid over the button image added
			// after it.
			RelativeLayout.LayoutParams genderParams = new RelativeLayout.LayoutParams(screenWidth/2+Constants.convertToPx(50*2), Constants.convertToPx(40));
			genderButtonBigHold.setLayoutParams(genderParams);
			final TextView genderButton = new TextView(c);
			genderButton.setText(user.getGender());
			genderButton.setWidth(screenWidth/2+Constants.convertToPx(80));
			genderButton.setPadding(Constants.convertToPx(10), Constants.convertToPx(5), 0, 0);
			genderButton.setGravity(Gravity.CENTER_HORIZONTAL);
			
			genderButton.bringToFront();
			
			genderButtonBigHold.addView(genderButton);
			
			final ImageView genderButtonHold = new ImageView(c);
			genderButtonHold.setLayoutParams(llp);
			
			// load in the button graphic	
			
			Bitmap genderBitmap = BitmapFactory.decodeResource(c.getResources(),R.drawable.gender_button);
			// Registered so that the clearBitmaps call at the start of the next build covers this
			// bitmap as well.
			HSMenuActivity.getSingleton().allocatedBitmaps.add(genderBitmap);
			
			genderButtonHold.setImageBitmap(genderBitmap);
			
			
			
			genderButtonHold.setScaleType(ScaleType.FIT_XY);
			genderButtonHold.setClickable(true);
			
			genderButtonHold.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Toggles the label: "Male" becomes "Female", and any other text, including an
					// empty gender, becomes "Male".
					if("Male".equals(genderButton.getText().toString())){
						genderButton.setText("Female");
					}
					else{
						genderButton.setText("Male");
					}
				}
			});
				
			genderButtonBigHold.addView(genderButtonHold);
			gender.addView(genderButtonBigHold);
		
			registerForm.addView(gender);
			
			// user birthday
			
			LinearLayout dob = new LinearLayout(c);
			dob.setOrientation(LinearLayout.HORIZONTAL);
			dob.setPadding(0,Constants.convertToPx(8), 0, 0);
			
			dob.setLayoutParams(llp);
			
			// The stored birthday is read as month, then "/", then day. For example "07/23" gives
			// month "07" and day "23".
			String [] birthdayDays = user.getBirthday().split("/");
			
			final String userDay = birthdayDays[1];
			final String userMonth = birthdayDays[0];
			
			TextView dobText = new TextView(c);
			dobText.setText("Birthday");
			dobText.setTextSize(12);
			dobText.setPadding(0, Constants.convertToPx(10), 0, 0);
			dobText.setWidth(screenWidth);
			dobText.setGravity(Gravity.CENTER_HORIZONTAL);
			dob.addView(dobText);
			
			registerForm.addView(dob);
			
			LinearLayout dateText = new LinearLayout(c);
			dateText.setOrientation(LinearLayout.HORIZONTAL);
			dateText.setPadding(0,Constants.convertToPx(8), 0, 0);
			
			dateText.setLayoutParams(llp);
			
			TextView ddText = new TextView(c);
			ddText.setText("DD");
			ddText.setTextSize(12);
			ddText.setWidth(screenWidth/2);
			ddText.setGravity(Gravity.CENTER_HORIZONTAL);
			dateText.addView(ddText);
			
			TextView mmText = new TextView(c);
			mmText.setText("MM");
			mmText.setTextSize(12);
			mmText.setWidth(screenWidth/2);
			mmText.setGravity(Gravity.CENTER_HORIZONTAL);
			dateText.addView(mmText);
			
			registerForm.addView(dateText);
			
			// day and month setters
			
			LinearLayout dateSetters = new LinearLayout(c);
			dateSetters.setOrientation(LinearLayout.HORIZONTAL);
			dateSetters.setPadding(0,Constants.convertToPx(8), 0, 0);
			
			dateSetters.setLayoutParams(llp);
			
			LinearLayout daySet = new LinearLayout(c);
			// Each of the two halves, day and month, takes half the screen width and a fixed
			// height of convertToPx(60); monthSet reuses these params.
			LayoutParams dayParams = new LayoutParams(screenWidth/2,Constants.convertToPx(60));
			daySet.setLayoutParams(dayParams);
			
			// create and add view for current day
			
			final TextView day = new TextView(c);
			day.setText(userDay);
			day.setTextSize(22);
			day.setPadding(0, 0, Constants.convertToPx(20), 0);			
			
			// create and add the view for decreasing the day
			
			TextView minus = new TextView(c);					
			minus.setText("-");
			minus.setTextSize(30);
			minus.setClickable(true);
			// The left padding pushes the minus sign in by a quarter of the screen less
			// convertToPx(50), placing the minus, value and plus controls near the middle of each
			// half.
			minus.setPadding(screenWidth/4-Constants.convertToPx(50), 0, Constants.convertToPx(20), 0);
			
			minus.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The text is always a plain number string: either the stored value or one
					// written back by these listeners. Integer.parseInt accepts the leading zero,
					// so "07" gives 7.
					int currentDay = Integer.parseInt((String) day.getText());
					if(currentDay>1){
						currentDay--;
						// Values below 10 get a leading zero, so the day stays two digits. For
						// example, pressing minus on "10" gives "09", and nothing happens at "01".
						if(currentDay < 10){
							day.setText("0"+String.valueOf(currentDay));
						}
						else{
							day.setText(String.valueOf(currentDay));
						}	
					}
				}
			
			});
			
			daySet.addView(minus);
			daySet.addView(day);				
			
			// create and add the view for increasing the day
				
			TextView plus = new TextView(c);
			plus.setText("+");
			plus.setTextSize(30);
			plus.setClickable(true);				
			
			plus.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int currentDay = Integer.parseInt((String) day.getText());
					// The day stops at 31 whatever the month is. For example, plus on "09" gives
					// "10", and plus on "31" is ignored.
					if(currentDay<31){
						currentDay++;
						if(currentDay < 10){
							day.setText("0"+String.valueOf(currentDay));
						}
						else{
							day.setText(String.valueOf(currentDay));
						}	
					}
				}
			});			
			daySet.addView(plus);
			
			dateSetters.addView(daySet);
			
			//---- add the month
			
			LinearLayout monthSet = new LinearLayout(c);
			monthSet.setLayoutParams(dayParams);
			
			// create and add view for current month
			
			final TextView month = new TextView(c);
			month.setText(userMonth);
			month.setTextSize(22);
			month.setPadding(0, 0, Constants.convertToPx(20), 0);			
			
			// create and add the view for decreasing the month
			
			TextView monthMinus = new TextView(c);					
			monthMinus.setText("-");
			monthMinus.setTextSize(30);
			monthMinus.setClickable(true);
			monthMinus.setPadding(screenWidth/4-Constants.convertToPx(50), 0, Constants.convertToPx(20), 0);
			
			monthMinus.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The same two-digit stepping as the day, limited to 1 to 12. For example,
					// minus on "10" gives "09", and plus on "12" does nothing.
					int currentMonth = Integer.parseInt((String) month.getText());
					if(currentMonth>1){
						currentMonth--;
						if(currentMonth < 10){
							month.setText("0"+String.valueOf(currentMonth));
						}
						else{
							month.setText(String.valueOf(currentMonth));
						}	
					}
				}
				
			});
			
			monthSet.addView(monthMinus);
			monthSet.addView(month);				
			
			// create and add the view for increasing the month
				
			TextView monthPlus = new TextView(c);
			monthPlus.setText("+");
			monthPlus.setTextSize(30);
			monthPlus.setClickable(true);				
			
			monthPlus.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int currentMonth = Integer.parseInt((String) month.getText());
					if(currentMonth<12){
						currentMonth++;
						if(currentMonth < 10){
							month.setText("0"+String.valueOf(currentMonth));
						}
						else{
							month.setText(String.valueOf(currentMonth));
						}	
					}
				}					
			});			
			
			monthSet.addView(monthPlus);
			
			// add the monthSet 
			
			dateSetters.addView(monthSet);
			
			registerForm.addView(dateSetters);
			
			
			// add save button
			
			final TextView saveDetailsHold = new TextView(c);
			
			// The button is convertToPx(40) narrower than the screen and centred in registerForm.
			LinearLayout.LayoutParams saveParams = new LinearLayout.LayoutParams(screenWidth-Constants.convertToPx(40),Constants.convertToPx(60));
			saveParams.gravity = Gravity.CENTER_HORIZONTAL;
			saveDetailsHold.setPadding(0, 0, 0, Constants.convertToPx(110));
			saveDetailsHold.setLayoutParams(saveParams);
										
			saveDetailsHold.setBackgroundColor(Constants.projectColor);
			saveDetailsHold.setClickable(true);
			
			saveDetailsHold.setText("SAVE CHANGES");
			saveDetailsHold.setTextColor(Color.WHITE);
			saveDetailsHold.setTextSize(10);
			
			// An OnClickListenerForAPI is passed as the callback to HSAPICall, so the same object
			// handles the click and the later response.
			saveDetailsHold.setOnClickListener(new OnClickListenerForAPI() {
				
				@Override
				public void onClick(View v) {
					
					// Saved so that handleAPIResponse, which receives only the result, can find
					// this form's container.
					HSEditDetails.v = v;
					
					// a name with no part leaves no last name to take
					if(nameTextField.getText().toString().trim().equals("")){
						AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
		        		builder.setMessage("Your Full Name must include first and last names.")
		        			.setTitle("Name verification");
	
		        		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		        		    
		        		    @Override
		        		    public void onClick(DialogInterface dialog, int id) {
		        		    	dialog.dismiss();
		        		    }                                    
		        		});
		        		
		        		AlertDialog dialog = builder.create();
	    				dialog.show();
						return;
					}
					
					// parse full name into first and last names
					String [] fullName = nameTextField.getText().toString().split(" ");
					
					// Carriage returns and newlines are stripped from every part, and the last
					// part is capitalised. For example "john smith" gives "Smith".
					String l_name_uncapitalised = fullName[fullName.length-1].replaceAll("(\\r|\\n)", "");
					
					Character l_name_first = Character.toUpperCase(l_name_uncapitalised.charAt(0));
					String l_name = l_name_first+l_name_uncapitalised.substring(1, l_name_uncapitalised.length());
					String f_name = "";
						
					// The loop skips empty parts from repeated or leading spaces and capitalises
					// the rest, joining them with single spaces. For example "mary  ann lee" gives
					// f_name "Mary Ann" and l_name "Lee". A single word gives an empty f_name.
					for(int i = 0; i < fullName.length; i++){
						String namePart = fullName[i].replaceAll("(\\r|\\n)", "");
						// repeated spaces leave empty parts
						if(namePart.isEmpty()){
							continue;
						}
						Character namePartFirst = Character.toUpperCase(namePart.charAt(0));
						String namePartGood = namePartFirst+namePart.substring(1, namePart.length());
						// Every part but the last goes into f_name. "john john" gives f_name
						// "John" and l_name "John".
						if(i < fullName.length - 1){
							if(f_name.equals("")){
								f_name = f_name+namePartGood;
							}else{
								f_name=f_name+" "+namePartGood;
							}
						}							
					}
					
					// The birthday is sent as month, then "/", then day, the order it is read in
					// above and the one that registration sends.
					String birthday = month.getText()+"/"+day.getText();
					
					// An empty password field sends the update without a password key. Otherwise
					// the password must be at least 5 characters and match the verify field before
					// anything is sent.
					if(!passwordTextField.getText().toString().equals("")){						
						if(passwordTextField.getText().toString().length()>4){
							if(passwordTextField.getText().toString().equals(repeatPasswordTextField.getText().toString())){
								
								// Both branches build the same map except for the password key;
								// each text value has \r and \n removed.
								HashMap<String,String> editDetailsHashMap = new HashMap<String,String>();
								
								editDetailsHashMap.put("email", emailTextField.getText().toString().replaceAll("(\\r|\\n)", ""));
								editDetailsHashMap.put("f_name", f_name);
								editDetailsHashMap.put("l_name", l_name);
								editDetailsHashMap.put("apiKey", Constants.apiKey);	
								editDetailsHashMap.put("gender", genderButton.getText().toString().replaceAll("(\\r|\\n)", ""));
								editDetailsHashMap.put("birthday", birthday);
								editDetailsHashMap.put("password", passwordTextField.getText().toString().replaceAll("(\\r|\\n)", ""));
								editDetailsHashMap.put("phone_number", phoneTextField.getText().toString().replaceAll("(\\r|\\n)", ""));
								editDetailsHashMap.put("user_id", user.getUser_id());
								
								// Set before the call because handleAPIResponse reads this static,
								// not the map, to know which kind of update ran.
								withPassword = true;
								
								// The call carries the action name, this listener for the
								// response, and the field map.
								new HSAPICall().execute("PG_updateUser",this,editDetailsHashMap);
								
							} 
							else {
								AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
				        		builder.setMessage("The passwords you entered did not match.")
				        			.setTitle("Password Verification");
			
				        		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				        		    
				        		    @Override
				        		    public void onClick(DialogInterface dialog, int id) {
				        		    	dialog.dismiss();
				        		    }                                    
				        		});
				        		
				        		AlertDialog dialog = builder.create();
			    				dialog.show();								
							}		
						}
						else{
							AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
			        		builder.setMessage("Passwords must be at least 5 characters long")
			        			.setTitle("Password Verification");
		
			        		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			        		    
			        		    @Override
			        		    public void onClick(DialogInterface dialog, int id) {
			        		    	dialog.dismiss();
			        		    }                                    
			        		});
			        		
			        		AlertDialog dialog = builder.create();
		    				dialog.show();	
						}
					}
					else{
						
						HashMap<String,String> editDetailsHashMap = new HashMap<String,String>();
						
						editDetailsHashMap.put("email", emailTextField.getText().toString().replaceAll("(\\r|\\n)", ""));
						editDetailsHashMap.put("f_name", f_name);
						editDetailsHashMap.put("l_name", l_name);
						editDetailsHashMap.put("apiKey", Constants.apiKey);	
						editDetailsHashMap.put("gender", genderButton.getText().toString().replaceAll("(\\r|\\n)", ""));
						editDetailsHashMap.put("birthday", birthday);
						editDetailsHashMap.put("phone_number", phoneTextField.getText().toString().replaceAll("(\\r|\\n)", ""));
						editDetailsHashMap.put("user_id", user.getUser_id());
						
						// Cleared here so that a password save from an earlier click does not
						// steer the response handling of this one.
						withPassword = false;
						
						new HSAPICall().execute("PG_updateUser",this,editDetailsHashMap);
					}					
							
				}
				
				@Override
				public void handleAPIResponse(Object value) {
					// The result is cast to HSUser; an empty getResponse() means success, and any
					// other text is shown as the error message.
					HSUser user = (HSUser) value;
					
					// withPassword is either true or false, so exactly one of the four branches in
					// the two if/else pairs runs; both pairs act the same way for their case.
					if(!user.getResponse().equals("") && withPassword){
						AlertDialog.Builder builder = new AlertDialog.Builder(c);
		        		builder.setMessage(user.getResponse()).setTitle("Update Error");
	
		        		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		        		    
		        		    @Override
		        		    public void onClick(DialogInterface dialog, int id) {
		        		    	dialog.dismiss();
		        		    }                                    
		        		});
		        		
		        		AlertDialog dialog = builder.create();
	    				dialog.show();
					}else if(withPassword){
						// an empty response means the update succeeded
						
						// store the updated user and show the logged in page
						user.save(c);							
        				
        				// v is the save button, so its parents are registerForm, then scrollView,
        				// then bigHold; the logged-in page is built into bigHold, which carries
        				// the original layout's id.
        				final ViewGroup layout =(ViewGroup) HSEditDetails.v.getParent().getParent().getParent();     
        				
        				HSLoggedIn.buildLoggedIn(layout, c);
        				
        				AlertDialog.Builder	builder = new AlertDialog.Builder(c);
        				builder.setMessage("Update successful!").setTitle("Success");
        		
        				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
        					
        					@Override
        					public void onClick(DialogInterface dialog, int id) {
        						dialog.dismiss();
        					}                                    
        				});
        				
        				AlertDialog dialog = builder.create();
        				dialog.show();		
        				
        				// The stack is reset so that "buildLoggedIn" is its only entry after a
        				// successful save.
        				HSMenuActivity.activityStack.clear();
        				HSMenuActivity.activityStack.push("buildLoggedIn");
					}
					
					// Handles the update sent without a password, in the same way as the pair
					// above.
					if(!user.getResponse().equals("") && !withPassword){
						AlertDialog.Builder builder = new AlertDialog.Builder(c);
		        		builder.setMessage(user.getResponse()).setTitle("Update Error");
	
		        		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		        		    
		        		    @Override
		        		    public void onClick(DialogInterface dialog, int id) {
		        		    	dialog.dismiss();
		        		    }                                    
		        		});
		        		
		        		AlertDialog dialog = builder.create();
	    				dialog.show();
					}else if(!withPassword){
						// an empty response means the update succeeded
						
						// store the updated user and show the logged in page
						user.save(c);							
        				
        				// Same climb as above: save button, registerForm, scrollView, then
        				// bigHold.
        				final ViewGroup layout =(ViewGroup) HSEditDetails.v.getParent().getParent().getParent();     
        				
        				HSLoggedIn.buildLoggedIn(layout, c);
        				
        				AlertDialog.Builder	builder = new AlertDialog.Builder(c);
        				builder.setMessage("Update successful!").setTitle("Success");
        		
        				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
        					
        					@Override
        					public void onClick(DialogInterface dialog, int id) {
        						dialog.dismiss();
        					}                                    
        				});
        				
        				AlertDialog dialog = builder.create();
        				dialog.show();		
        				
        				HSMenuActivity.activityStack.clear();
        				HSMenuActivity.activityStack.push("buildLoggedIn");
					}
				}
			});
			
			registerForm.addView(saveDetailsHold);

			scrollView.addView(registerForm);
			
			bigHold.addView(scrollView);
			
			// The form goes back at the index of the removed layout, so it sits where that layout
			// was among its siblings.
			parent.addView(bigHold, index);			
		}
	}
}
