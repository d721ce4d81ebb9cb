/*
 * Horizontal scroller whose first child is a layout holding side-by-side panels. initViews adds
 * the panels hidden, waits for the first global layout, asks the SizeCallback for each panel's
 * size from the scroller's measured size, re-adds them at those sizes, then scrolls so the chosen
 * panel starts at the left edge.
 */
package au.com.calmerio.cafpg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.HorizontalScrollView;

/**
 * Holds the menu and the app side by side; scrolling to the app's left edge hides the menu.
 */
public class HSHorizontalScrollView extends HorizontalScrollView {

	public HSHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Adds the children to the first child layout, sizes them once the window is laid out and
	 * scrolls to the child at scrollToViewIdx.
	 */
	public void initViews(final View[] children, final int scrollToViewIdx, final SizeCallback sizeCallback) {
		// The first child must be a ViewGroup, and it must start empty so that the later removal
		// takes out exactly these panels.
		final ViewGroup parent = (ViewGroup) getChildAt(0);
		for (View child : children) {
			// Hidden so the panels don't show at wrong sizes before the layout pass.
			child.setVisibility(View.INVISIBLE);
			parent.addView(child);
		}
		getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed first so the resizing runs only once, even though re-adding the views
				// triggers another layout.
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
				sizeCallback.onGlobalLayout();
				parent.removeViewsInLayout(0, children.length);
				int[] dims = new int[2];
				int scrollToX = 0;
				for (int i = 0; i < children.length; i++) {
					// The callback fills dims[0] with the width and dims[1] with the height for
					// panel i.
					sizeCallback.getViewSize(i, getMeasuredWidth(), getMeasuredHeight(), dims);
					children[i].setVisibility(View.VISIBLE);
					parent.addView(children[i], dims[0], dims[1]);
					// Sums the widths of the panels left of the target: widths 300 and 480 with
					// scrollToViewIdx 1 give x = 300.
					if (i < scrollToViewIdx) {
						scrollToX += dims[0];
					}
				}
				final int x = scrollToX;
				// Posted so the scroll runs after the re-added panels are laid out; scrolling now
				// could be limited by the old content width.
				post(new Runnable() {
					public void run() {
						scrollTo(x, 0);
					}
				});
			}
		});
	}

	/**
	 * onGlobalLayout is called once, before any getViewSize call.
	 */
	public interface SizeCallback {
		void onGlobalLayout();

		void getViewSize(int idx, int w, int h, int[] dims);
	}
}
