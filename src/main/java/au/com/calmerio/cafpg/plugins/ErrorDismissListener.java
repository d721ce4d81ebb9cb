/*
 * Button handler that dismisses its dialog; RegisterClickListener uses it as the Ok button when
 * the server reports a registration error.
 */
package au.com.calmerio.cafpg.plugins;

import android.content.DialogInterface;

class ErrorDismissListener implements DialogInterface.OnClickListener {

	final RegisterClickListener owner;

	ErrorDismissListener(RegisterClickListener o) {
		owner = o;
	}

	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
	}
}
