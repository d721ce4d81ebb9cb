/*
 * Lets one object act both as a view click listener and as the receiver of HSAPICall results.
 */
package au.com.calmerio.cafpg.download;

import android.view.View;

public interface OnClickListenerForAPI extends View.OnClickListener, HSAPIHandler {

}
