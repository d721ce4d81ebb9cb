/*
 * Checks the registration form when the register button is tapped, then sends a PG_registerUser
 * call through HSAPICall with itself as the listener for the reply. The checks run in order:
 * email, name and phone must be non-empty, the passwords must match, the name must have at least
 * two space-separated parts, and the password must be at least 5 characters. Each failed check
 * shows its own alert. In handleAPIResponse an empty response text means success: the user is
 * saved and the logged-in screen replaces the form. A duplicate_key error offers a password reset
 * through SendNewPasswordListener, and any other error shows the server's message.
 */
package au.com.calmerio.cafpg.plugins;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import au.com.calmerio.cafpg.Constants;
import au.com.calmerio.cafpg.HSMenuActivity;
import au.com.calmerio.cafpg.download.HSAPICall;
import au.com.calmerio.cafpg.download.OnClickListenerForAPI;

import java.util.HashMap;

class RegisterClickListener implements OnClickListenerForAPI{
	private final EditText passwordTextField;
	private final EditText repeatPasswordTextField;
	private final EditText emailTextField;
	private final EditText nameTextField;
	private final EditText phoneTextField;
	private final TextView monthView;
	private final TextView dayView;
	private final TextView genderView;
	private final Context context;
	
	RegisterClickListener(EditText pTF, EditText rpTF, EditText emTF, EditText nTF, EditText phTF, TextView mV, TextView dV, TextView gV, Context context){
		
		passwordTextField = pTF;
		repeatPasswordTextField = rpTF;
		emailTextField = emTF;
		nameTextField = nTF;
		phoneTextField = phTF;
		monthView = mV;
		dayView = dV;
		genderView = gV;
		this.context = context;
		
	}
	
	@Override
	public void onClick(View v) {
		
		// Stored because handleAPIResponse receives only the response; it needs this view for a
		// context and for climbing the view tree.
		HSRegisterForm.v = v;
		
		// Only carriage returns and line feeds are removed before comparing; spaces are kept.
		String pass = passwordTextField.getText().toString().replaceAll("(\\r|\\n)", "");
		String passV = repeatPasswordTextField.getText().toString().replaceAll("(\\r|\\n)", "");
		
		// The passwords are not part of this check; an empty password fails the length check
		// further down instead.
		if (!emailTextField.getText().toString().replaceAll("(\\r|\\n)", "").equals("") && !nameTextField.getText().toString().replaceAll("(\\r|\\n)", "").equals("") && !phoneTextField.getText().toString().replaceAll("(\\r|\\n)", "").equals("")) {
			if (pass.equals(passV)) {
				// Splits on single spaces, so "ann  lee" gives three parts with an empty middle
				// one; a trailing space adds no part, so "ann " has one part and fails the check.
				String[] fullName = nameTextField.getText().toString().split(" ");
				if (fullName.length >= 2) {
					if (pass.length() >= 5) {
						
						String l_name_uncapitalised = fullName[fullName.length-1].replaceAll("(\\r|\\n)", "");
						
						// Only the first letter is uppercased and the rest is left as typed, so
						// "mcdonald" becomes "Mcdonald".
						Character l_name_first = Character.toUpperCase(l_name_uncapitalised.charAt(0));
						String l_name = l_name_first + l_name_uncapitalised.substring(1, l_name_uncapitalised.length());
						
						String f_name = "";
						String namePartGood;
						// Every part except the last joins f_name with single spaces; for example
						// "ann marie lee" gives f_name "Ann Marie" and l_name "Lee".
						for (int i = 0; i < fullName.length; i++) {
							String namePart = fullName[i].replaceAll("(\\r|\\n)", "");
							
							// repeated spaces leave empty parts
							if (namePart.isEmpty()) {
								continue;
							}
							
							Character namePartFirst = Character.toUpperCase(namePart.charAt(0));
							namePartGood = namePartFirst + namePart.substring(1, namePart.length());
							
							// every part but the last, which is l_name
							if (i < fullName.length - 1) {
								if (f_name.equals("")){
									f_name += namePartGood;
								} else {
									f_name += " " + namePartGood;
								}
							}
						}
						
						// Month and day only, taken from the steppers; with the defaults this is
						// "01/15".
						String birthday = monthView.getText() + "/" + dayView.getText();
						
						HashMap<String,String> registerFormHashMap = new HashMap<String, String>();
						registerFormHashMap.put("email",emailTextField.getText().toString().replaceAll("(\\r|\\n)", ""));
						registerFormHashMap.put("f_name",f_name);
						registerFormHashMap.put("l_name",l_name);
						registerFormHashMap.put("apiKey", Constants.apiKey);
						registerFormHashMap.put("gender", genderView.getText().toString().replaceAll("(\\r|\\n)", ""));
						registerFormHashMap.put("birthday", birthday);
						registerFormHashMap.put("password", passwordTextField.getText().toString().replaceAll("(\\r|\\n)", ""));
						registerFormHashMap.put("phone_number", phoneTextField.getText().toString().replaceAll("(\\r|\\n)", ""));
						
						// Sends the endpoint name, this object as the reply listener, and the form
						// values.
						new HSAPICall().execute("PG_registerUser",this,registerFormHashMap);
						
					} else {
						// setup the alert builder
			            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
			            builder.setMessage("Passwords must be at least 5 characters long")
			                   .setTitle("Password Verification");
			            
			            // Add the buttons
			            builder.setPositiveButton("Ok", new PasswordLengthDismissListener(this));

			            // Create the AlertDialog
			            AlertDialog dialog = builder.create();
			            dialog.show();
					}
				} else {
					// setup the alert builder
		            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
		            builder.setMessage("Your Full Name must include first and last names.")
		                   .setTitle("Name verification");
		            
		            // Add the buttons
		            builder.setPositiveButton("Ok", new NameDismissListener(this));

		            // Create the AlertDialog
		            AlertDialog dialog = builder.create();
		            dialog.show();
				}
			} else {
				// setup the alert builder
	            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
	            builder.setMessage("The passwords you entered did not match.")
	                   .setTitle("Password Verification");
	            
	            // Add the buttons
	            builder.setPositiveButton("Ok", new PasswordMatchDismissListener(this));

	            // Create the AlertDialog
	            AlertDialog dialog = builder.create();
	            dialog.show();
				
			}
			
		} else {
			
			// setup the alert builder
            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
            builder.setMessage("You must fill out all fields.")
                   .setTitle("Information Missing");
            
            // Add the buttons
            builder.setPositiveButton("Ok", new MissingFieldsDismissListener(this));

            // Create the AlertDialog
            AlertDialog dialog = builder.create();
            dialog.show();
		}
	}

	@Override
	public void handleAPIResponse(Object response) {
		
		final HSUser user = (HSUser)response;
		
		// An empty response text is the success signal; any other text is a server message to
		// show.
		if (user.getResponse().equals("")) {
			
			user.save(HSRegisterForm.v.getContext());
			
			// From the button, four parents up are registerButtonHold, registerForm, scrollView
			// and then bigHold, the layout that took the original holder's place; the logged-in
			// screen is built into it.
			ViewGroup holder = (ViewGroup)HSRegisterForm.v.getParent();
			holder = (ViewGroup)holder.getParent();
			holder = (ViewGroup)holder.getParent();
			holder = (ViewGroup)holder.getParent();
			// The activity stack is reset so it holds only the logged-in entry.
			HSMenuActivity.activityStack.clear();
			HSMenuActivity.activityStack.push("buildLoggedIn");
			HSLoggedIn.buildLoggedIn(holder, context);
						
		} else {		
			// if the user exists, offer to reset password
			if (user.getType().equals("duplicate_key")) {
				// setup the alert builder
	            AlertDialog.Builder builder = new AlertDialog.Builder(HSRegisterForm.v.getContext());
	            // The server's message and the user's email are combined into the question.
	            builder.setMessage(user.getResponse() + ". Would you like a new password to be sent to "+user.getEmail()+"?")
	                   .setTitle("Registration Error");
	            
	            // Add the buttons
	            builder.setPositiveButton("Send", new SendNewPasswordListener(this, user, context));
	            // The dialog can also be closed with back, without picking either button.
	            builder.setCancelable(true);
	            builder.setNegativeButton("Cancel", new CancelListener(this));

	            // Create the AlertDialog
	            AlertDialog dialog = builder.create();
	            dialog.show();
			} else {
				// show the alert that there was a problem
				
	            // setup the alert builder
	            AlertDialog.Builder builder = new AlertDialog.Builder(HSRegisterForm.v.getContext());
	            // The server's text is shown as it was received.
	            builder.setMessage(user.getResponse())
	                   .setTitle("Registration Error");
	            
	            // Add the buttons
	            builder.setPositiveButton("Ok", new ErrorDismissListener(this));

	            // Create the AlertDialog
	            AlertDialog dialog = builder.create();
	            dialog.show();
			}			
		}		
	}
}
