/*
 * Button handler that dismisses its dialog; RegisterClickListener uses it as the Cancel button of
 * the duplicate-account dialog.
 */
package au.com.calmerio.cafpg.plugins;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {

	final RegisterClickListener owner;

	CancelListener(RegisterClickListener o) {
		owner = o;
	}

	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
	}
}
