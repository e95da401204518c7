/*
 * Lays a CaptureSignatureView out at 200 by 100 pixels and feeds it one horizontal stroke along
 * y=50. It then counts the pixels of that row whose red channel is below 100 as ink. NATIVE
 * graphics mode makes the canvas draw real pixels, so the bitmap can be read back. A stroke must
 * set hasBeenDraw and darken more than 50 pixels. ClearCanvas must reset both the flag and the
 * bitmap. With canDraw false, the same events must leave both untouched.
 */
package ee.velvonor.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The signature pad: a stroke ends up in the bitmap; with canDraw off nothing is drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureSignatureViewTest {

	private CaptureSignatureView sig;

	@Before
	public void setUp() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		sig = new CaptureSignatureView(a, null);
		// The fixed 200 by 100 size is what the width check below expects the bitmap to have.
		sig.measure(200, 100);
		sig.layout(0, 0, 200, 100);
	}

	private void stroke() {
		// All three events share one down time t, and each comes 10 ms after the one before, as
		// one gesture.
		long t = SystemClock.uptimeMillis();
		// The stroke runs from x 20 to x 180, which is 160 of the 200 pixels, so more than 50 dark
		// pixels is a loose bound.
		sig.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 50, 0));
		sig.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 50, 0));
		sig.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 180, 50, 0));
	}

	private int darkPixels(Bitmap b) {
		int n = 0;
		for (int x = 0; x < b.getWidth(); x++)
			if (Color.red(b.getPixel(x, 50)) < 100) n++;
		return n;
	}

	@Test
	public void strokeIsInBitmap() {
		stroke();
		assertTrue(sig.hasBeenDraw);
		Bitmap b = sig.getBitmap();
		assertEquals(200, b.getWidth());
		assertTrue(darkPixels(b) > 50);
		// After clearing, both the flag and every sampled pixel must be back to blank.
		sig.ClearCanvas();
		assertFalse(sig.hasBeenDraw);
		assertEquals(0, darkPixels(sig.getBitmap()));
	}

	@Test
	public void lockedPadTakesNoStroke() {
		// The field is set before any touch, so the whole gesture should be ignored.
		sig.canDraw = false;
		stroke();
		assertFalse(sig.hasBeenDraw);
		assertEquals(0, darkPixels(sig.getBitmap()));
	}
}
