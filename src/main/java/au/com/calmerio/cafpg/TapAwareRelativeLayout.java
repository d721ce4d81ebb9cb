/*
 * RelativeLayout that takes every touch from its children, so taps on embedded web views reach
 * this layout's own listeners.
 */
package au.com.calmerio.cafpg;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that keeps the taps over its children (web views) for its own click listener.
 */
public class TapAwareRelativeLayout extends RelativeLayout {

	public TapAwareRelativeLayout(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting from the first event sends the whole gesture to this layout's onTouchEvent;
		// children never see it.
		return true;
	}
}
