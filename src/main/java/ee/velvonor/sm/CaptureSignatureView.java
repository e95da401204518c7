package ee.velvonor.sm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A white pad to sign on with a finger. Strokes are drawn only while canDraw is set; hasBeenDraw
 * tells that at least one was made. drawText writes a header text (lines split at '\n') at the top,
 * and getBitmap gives text and strokes as one picture.
 */
public class CaptureSignatureView extends View {

	public boolean canDraw = true;
	public boolean hasBeenDraw = false;
	private Path mPath = new Path();
	private Paint mPaint = new Paint();
	private Paint tPaint = new Paint();
	private String text = null;
	private float lastX, lastY;

	public CaptureSignatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.WHITE);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(4f);
		tPaint.setAntiAlias(true);
		tPaint.setColor(Color.DKGRAY);
	}

	public void drawText(String text, int size) {
		this.text = text;
		tPaint.setTextSize(size);
		invalidate();
	}

	/** Clears the strokes; the header text stays. */
	public void ClearCanvas() {
		mPath.reset();
		hasBeenDraw = false;
		invalidate();
	}

	public Bitmap getBitmap() {
		Bitmap b = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.WHITE);
		draw(c);
		return b;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (text != null) {
			float y = tPaint.getTextSize() + 5;
			for (String line : text.split("\n")) {
				canvas.drawText(line, 10, y, tPaint);
				y += tPaint.getTextSize() * 1.2f;
			}
		}
		canvas.drawPath(mPath, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!canDraw) return false;
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPath.moveTo(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			// Quadratic curves through the midpoints give a smooth line.
			mPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			hasBeenDraw = true;
			break;
		case MotionEvent.ACTION_UP:
			mPath.lineTo(x, y);
			hasBeenDraw = true;
			break;
		default:
			return false;
		}
		lastX = x;
		lastY = y;
		invalidate();
		return true;
	}
}
