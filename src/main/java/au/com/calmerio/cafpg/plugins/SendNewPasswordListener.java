package au.com.calmerio.cafpg.plugins;

import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.Toast;

import au.com.calmerio.cafpg.Constants;
import au.com.calmerio.cafpg.HSDownloadXMLTask;
import au.com.calmerio.cafpg.HSDownloader;

import java.util.HashMap;

/**
 * For an email that already exists, sends a recovery request with a fresh random password, then
 * rebuilds the register screen.
 */
class SendNewPasswordListener implements
		DialogInterface.OnClickListener {
	
	final RegisterClickListener owner;
	private final HSUser user;
	private final Context context;

	SendNewPasswordListener(RegisterClickListener o, HSUser user, Context context){
		owner = o;
		this.user = user;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		
		HashMap<String,String> recoverPasswordHashMap = new HashMap<String, String>();
		recoverPasswordHashMap.put("email", user.getEmail());
		recoverPasswordHashMap.put("password", HSRegisterForm.randomPassword());
		recoverPasswordHashMap.put("apiKey", Constants.apiKey);
		
		// The reply is read once the task ends, so the UI thread does not wait for it; the dialog
		// closes and the screen is rebuilt meanwhile.
		new HSDownloadXMLTask() {
			@Override
			protected void onPostExecute(String response) {
				try {
					if (!HSDownloader.getRecoverResponse(response).equals("")) {
						Toast.makeText(HSRegisterForm.v.getContext(), "An email has been sent with your password", Toast.LENGTH_SHORT).show();
					}
					else {
						// no reply to read, such as a connection error: its text is shown
						Toast.makeText(HSRegisterForm.v.getContext(), response, Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.execute(Constants.base_url + "PG_recoverPassword.php", recoverPasswordHashMap);
		
		dialog.dismiss();
		
		// Four steps up from the register button reach bigHold, the layout that took the original
		// holder's place.
		ViewGroup holder = (ViewGroup)HSRegisterForm.v.getParent();
		holder = (ViewGroup)holder.getParent();
		holder = (ViewGroup)holder.getParent();
		holder = (ViewGroup)holder.getParent();
		
		HSRegister.buildRegister(holder, context);
	}

}
