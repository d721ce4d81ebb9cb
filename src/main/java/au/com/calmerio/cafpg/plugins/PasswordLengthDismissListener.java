/*
 * Button handler that dismisses its dialog; RegisterClickListener uses it as the Ok button of the
 * password-length alert.
 */
package au.com.calmerio.cafpg.plugins;

import android.content.DialogInterface;

class PasswordLengthDismissListener implements DialogInterface.OnClickListener {

	final RegisterClickListener owner;

	PasswordLengthDismissListener(RegisterClickListener o){
		owner = o;
	}
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
	}

}
