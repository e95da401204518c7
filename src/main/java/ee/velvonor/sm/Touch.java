/*
 * Implements drag and pinch-zoom with its own Matrix. A finger down snapshots the matrix, and each
 * move rebuilds it from that snapshot plus the offset or scale measured since. Every event ends by
 * applying the matrix to the view.
 */
package ee.velvonor.sm;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Moves a picture with one finger and zooms it with two (pinch), on an ImageView.
 */
public class Touch implements View.OnTouchListener {

	private Matrix matrix = new Matrix();
	/**
	 * Rebuilding from this gesture-start snapshot on every move stops per-event errors from adding
	 * up.
	 */
	private Matrix savedMatrix = new Matrix();
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private int mode = NONE;
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;

	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		// Without the MATRIX scale type, the ImageView ignores setImageMatrix.
		view.setScaleType(ImageView.ScaleType.MATRIX);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// The first touch keeps the picture where it is shown now.
			if (mode == NONE && matrix.isIdentity()) matrix.set(view.getImageMatrix());
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Fingers closer than 10 px give no zoom.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting either finger ends the gesture, so a finger left on the picture does not
			// drag until it is put down again.
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// Scale is relative to the spacing at the second touch: 100 px growing to 150
					// px gives 1.5, centred on the midpoint taken then.
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		}
		view.setImageMatrix(matrix);
		// Returning true consumes the touch, so the view keeps receiving the following move and up
		// events.
		return true;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
