/*
 * Replaces a screen's layout with a form that re-checks the signed-in user's password before the
 * details editor opens, plus a button that asks the server for a password reset. The new form
 * takes the old layout's id and its position in the parent. Verify sends the stored user's email
 * and the typed password through HSAPICall; a reply whose response string is empty refreshes the
 * user's validity, saves it and swaps the form for HSEditDetails. Forgot password posts the email
 * with a newly generated random password and reports the outcome in a toast.
 */
package au.com.calmerio.cafpg.plugins;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import au.com.calmerio.cafpg.Constants;
import au.com.calmerio.cafpg.HSDownloadXMLTask;
import au.com.calmerio.cafpg.HSDownloader;
import au.com.calmerio.cafpg.HSMenuActivity;
import au.com.calmerio.cafpg.R;
import au.com.calmerio.cafpg.download.HSAPICall;
import au.com.calmerio.cafpg.download.OnClickListenerForAPI;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Random;

public class HSRepeatPassword {

	/**
	 * The view last tapped to verify, stored just before the API call so the response handler can
	 * find the form's parent to rebuild into; being static, it is shared by every form built here.
	 */
	public static View buttonView;

	/**
	 * Builds an 8-character string by drawing each character independently from the 62 letters and
	 * digits in N using SecureRandom, giving 62^8 (about 2.2 × 10^14) possible values.
	 */
	public static String randomPassword() {
		String N = "abcdefghijklmnopqrstuvwxyz1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		int N_length = N.length();
	    String retVal = "";
		Random r = new SecureRandom();
		for (int i = 0; i < 8; i++) {
			retVal += N.charAt(r.nextInt(N_length));
		}
		return retVal;
	}
	
	public static void buildRepeatPassword(ViewGroup layout, final Context c) {
		if(layout != null) {
			// Decoded once; both button handlers capture this same instance, and a successful
			// verify updates and saves it.
			final HSUser user = HSUser.decode(c);
			layout.removeAllViewsInLayout();
			HSMenuActivity.getSingleton().clearBitmaps();
			System.gc();
			// Read before the old layout is removed, so that layout must already be measured; an
			// unmeasured one gives 0, and widths such as screenWidth/2 - convertToPx(120) then
			// come out negative.
			int screenWidth = layout.getMeasuredWidth(); 
			
			// The old layout is swapped in place: its index is kept so the finished form can be
			// inserted at the same position.
			ViewGroup parent = (ViewGroup) layout.getParent();
			int index=parent.indexOfChild(layout);  
			parent.removeViewAt(index); 
				
			LinearLayout repeatPasswordForm = new LinearLayout(c);
			// Reusing the old id lets later builders that receive this form's parent, and code
			// that looks the content area up by id, find it.
			repeatPasswordForm.setId(layout.getId());
			// This one params object is shared by the outer form and the password row, so both are
			// full width and wrap their height.
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			repeatPasswordForm.setLayoutParams(llp);
			repeatPasswordForm.setOrientation(LinearLayout.VERTICAL);
			
			LinearLayout password = new LinearLayout(c);
			password.setOrientation(LinearLayout.HORIZONTAL);
			password.setLayoutParams(llp);
			
			TextView text = new TextView(c);
			text.setText("To view/edit your details we need to \nverify your password.");
			text.setTextSize(12);
			text.setTextColor(Constants.projectColor);
			text.setPadding(Constants.convertToPx(10), Constants.convertToPx(20), 0, Constants.convertToPx(30));
			
			repeatPasswordForm.addView(text);
			
			TextView passwordText = new TextView(c);
			passwordText.setText("Password");
			passwordText.setTextSize(12);
			// The label and the field widths add up to screenWidth + convertToPx(100) -
			// convertToPx(120), so the row stays a little narrower than the form.
			passwordText.setWidth(screenWidth/2 - Constants.convertToPx(120));
			passwordText.setGravity(Gravity.RIGHT);
			password.addView(passwordText);
			
			final EditText passwordTextField = new EditText(c);
			
			passwordTextField.setWidth(screenWidth/2 + Constants.convertToPx(100));
			passwordTextField.setPadding(Constants.convertToPx(10), 0, 0, 0);
			passwordTextField.setHint(R.string.password);
			// masked from the start, as the keyboard's next action reaches the field without a touch
			passwordTextField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			passwordTextField.setOnTouchListener(new View.OnTouchListener() {
			    
			    @Override
			    public boolean onTouch(View v, MotionEvent event) {
			        passwordTextField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			        // Returning false lets the field still handle the touch normally, so focus and
			        // cursor placement keep working.
			        return false;
			    }
			});
			
			password.addView(passwordTextField);

			repeatPasswordForm.addView(password);
			
			// Shared by both buttons: full width less convertToPx(40), height convertToPx(60),
			// with a left and bottom margin of convertToPx(10).
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(screenWidth - Constants.convertToPx(40), Constants.convertToPx(60));
			buttonParams.setMargins(Constants.convertToPx(10), 0, 0, Constants.convertToPx(10));
			buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
			
			LinearLayout verifyButton = new LinearLayout(c);
			verifyButton.setLayoutParams(buttonParams);
			verifyButton.setBackgroundColor(Constants.projectColor);
			verifyButton.setClickable(true);
			
			// The listener passes itself to HSAPICall as the handler, so its handleAPIResponse
			// runs when the verify call completes.
			verifyButton.setOnClickListener(new OnClickListenerForAPI() {
				
				@SuppressWarnings("unchecked")
				public void onClick(final View view) {
					
					HashMap<String, String> verifyUserHashMap = new HashMap<String, String>();
					verifyUserHashMap.put("email", user.getEmail());
					verifyUserHashMap.put("password", passwordTextField.getText().toString());
					verifyUserHashMap.put("apiKey", Constants.apiKey);
					// Set before the call starts so it is ready when the response arrives.
					buttonView = view;
					new HSAPICall().execute("PG_verifyUser", this, verifyUserHashMap);	
					
				}
				
				public void handleAPIResponse(Object response) {
					// The reply is cast to HSUser; an empty getResponse() means the password was
					// accepted, and any other text is treated as incorrect.
					HSUser newUser = (HSUser) response;
					
					if(newUser.getResponse().equals("")) {
						// Only the validity period is copied from the reply; every other stored
						// field of the user is kept.
						user.setValid_until(newUser.getValid_until());
						user.save(c);
						// buttonView is verifyButton, so its parent is repeatPasswordForm, which
						// carries the old layout's id; the editor is built into that slot.
						HSEditDetails.buildEditDetails((ViewGroup) buttonView.getParent(), c);
						// The editor's screen name is pushed onto HSMenuActivity's activityStack
						// only after it has been built.
						HSMenuActivity.activityStack.push("buildEditDetails");	
					}
					else {
						AlertDialog.Builder builder = new AlertDialog.Builder(c);
						   builder.setMessage("The password you have entered is incorrect.")
						         .setTitle("Password Incorrect");
		
						   builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		
						   AlertDialog dialog = builder.create();
						   dialog.show();
					}
					
				}
				
			});
			
			TextView verifyText = new TextView(c);
			verifyText.setText("VERIFY");
			verifyText.setTextSize(14);
			verifyText.setTextColor(Color.WHITE);
			verifyText.setPadding(0, Constants.convertToPx(15), 0, 0);
			verifyText.setWidth(screenWidth - Constants.convertToPx(40));
			verifyText.setGravity(Gravity.CENTER_HORIZONTAL);
			verifyButton.addView(verifyText);
			
			repeatPasswordForm.addView(verifyButton);
			
			LinearLayout forgotButton = new LinearLayout(c);
			forgotButton.setLayoutParams(buttonParams);
			forgotButton.setBackgroundColor(Constants.projectColor);
			forgotButton.setOnClickListener(new View.OnClickListener() {
				
				@SuppressWarnings("unchecked")
				public void onClick(final View view) {
					
					HashMap<String, String> recoverPasswordHashMap = new HashMap<String, String>();
					recoverPasswordHashMap.put("email", user.getEmail());
					// A different random password is generated on each tap and sent along with the
					// email.
					recoverPasswordHashMap.put("password", randomPassword());
					recoverPasswordHashMap.put("apiKey", Constants.apiKey);
					
					// The reply is read once the task ends, so the UI thread does not wait for it.
					new HSDownloadXMLTask() {
						@Override
						protected void onPostExecute(String receivedResponse) {
							try { 		
								
								String errorResponse = HSDownloader.getRecoverResponse(receivedResponse);
								
								
								// A non-empty value from getRecoverResponse shows the email
								// notice.
								if(!errorResponse.equals("")) {
									Toast.makeText(view.getContext(), "An email has been sent with your password", Toast.LENGTH_SHORT).show();
								}
								else {
									// no reply to read, such as a connection error: its text is shown
									Toast.makeText(view.getContext(), receivedResponse, Toast.LENGTH_SHORT).show();
								}
							        
							} 
							catch(Exception e) { 
								// If parsing throws, the trace is printed and no toast is shown.
								e.printStackTrace(); 
							} 
						}
					}.execute(Constants.base_url + "PG_recoverPassword.php", recoverPasswordHashMap);
					
				}
				
			});
			
			TextView forgotText = new TextView(c);
			forgotText.setText("FORGOT PASSWORD");
			forgotText.setTextSize(14);
			forgotText.setTextColor(Color.WHITE);
			forgotText.setPadding(0, Constants.convertToPx(15), 0, 0);
			forgotText.setWidth(screenWidth - Constants.convertToPx(40));
			forgotText.setGravity(Gravity.CENTER_HORIZONTAL);
			forgotButton.addView(forgotText);
			
			repeatPasswordForm.addView(forgotButton);
			
			// The finished form goes back at the index the old layout held.
			parent.addView(repeatPasswordForm, index);
			
		}	
	}
	
}
