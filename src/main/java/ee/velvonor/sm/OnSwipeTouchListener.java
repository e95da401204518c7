package ee.velvonor.sm;

import android.view.MotionEvent;
import android.view.View;

/**
 * Tells a horizontal swipe from a tap or a scroll: when the finger is lifted more than
 * SWIPE_THRESHOLD pixels sideways, and further sideways than up or down, onSwipeLeft or
 * onSwipeRight runs and its answer consumes the event. Every other event goes on to the view.
 */
public abstract class OnSwipeTouchListener implements View.OnTouchListener {
	private static final int SWIPE_THRESHOLD = 100;
	private float downX = 0, downY = 0;

	public abstract boolean onSwipeLeft();

	public abstract boolean onSwipeRight();

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			float dx = event.getX() - downX;
			float dy = event.getY() - downY;
			if (Math.abs(dx) > SWIPE_THRESHOLD && Math.abs(dx) > Math.abs(dy)) {
				if (dx > 0)
					return onSwipeRight();
				return onSwipeLeft();
			}
		}
		return false;
	}
}
