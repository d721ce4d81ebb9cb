/*
 * Button handler that dismisses its dialog; RegisterClickListener uses it as the Ok button of the
 * full-name alert.
 */
package au.com.calmerio.cafpg.plugins;

import android.content.DialogInterface;

class NameDismissListener implements DialogInterface.OnClickListener {
	final RegisterClickListener owner;

	NameDismissListener(RegisterClickListener o){
		owner = o;
	}

	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
	}

}
