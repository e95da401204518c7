/*
 * Android view that draws one bitmap centred and lets the D-pad up and down keys enlarge or shrink
 * it. A key press changes the half-size field and invalidates the view, which redraws through
 * onDraw with new bounds.
 */
package ee.velvonor.sm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;

public class Zoom  extends View {

	private BitmapDrawable image;
	/**
	 * Half the side of the square the image is drawn into, in pixels.
	 */
	private int zoomControler = 200;
	public Zoom(	SalesModule sm , Bitmap bm ) {
		super(sm);
		image = new BitmapDrawable(bm);
		setFocusable(true);
	}
	public Zoom(	SalesModule sm , String bm ) {
		super(sm);
		image = new BitmapDrawable(bm);
		setFocusable(true);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The image is stretched to a square whatever its aspect ratio; on a 480x800 view with 200
		// the bounds are (40, 200, 440, 600).
		image.setBounds(getWidth() / 2 - zoomControler, getHeight() / 2
				- zoomControler, getWidth() / 2 + zoomControler,
				getHeight() / 2 + zoomControler);
		image.draw(canvas);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			zoomControler += 10;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			zoomControler -= 10;
		}
		// Starting at 200, nineteen down presses reach this floor.
		if (zoomControler < 10) {
			zoomControler = 10;
		}
		invalidate();
		// Other keys go to the superclass, though the view is still redrawn for them.
		return keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
				|| super.onKeyDown(keyCode, event);
	}
}
