/*
 * Button handler that dismisses its dialog; RegisterClickListener uses it as the Ok button of the
 * password-mismatch alert.
 */
package au.com.calmerio.cafpg.plugins;

import android.content.DialogInterface;

class PasswordMatchDismissListener implements DialogInterface.OnClickListener {
	final RegisterClickListener owner;

	PasswordMatchDismissListener(RegisterClickListener o){
		owner = o;
	}

	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
	}

}
