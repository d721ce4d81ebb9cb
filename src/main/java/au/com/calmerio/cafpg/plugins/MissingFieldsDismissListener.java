/*
 * Button handler that dismisses its dialog; RegisterClickListener uses it as the Ok button of the
 * "fill out all fields" alert.
 */
package au.com.calmerio.cafpg.plugins;

import android.content.DialogInterface;

class MissingFieldsDismissListener implements DialogInterface.OnClickListener {

	final RegisterClickListener owner;

	MissingFieldsDismissListener(RegisterClickListener o){
		owner = o;
	}
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
	}

}
