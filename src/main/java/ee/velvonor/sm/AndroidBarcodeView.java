package ee.velvonor.sm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

/**
 * Draws a product code as a barcode with its digits below: EAN-13, EAN-8 or UPC-A by the length
 * of a digit code, Code 128 for any other code (or a digit code with a wrong check digit). size is
 * the width of one bar module in pixels.
 */
public class AndroidBarcodeView extends View {

	private BitMatrix bars;
	private String code;
	private float size;
	private Paint paint = new Paint();

	public AndroidBarcodeView(Context context, String code, float size) {
		super(context);
		this.code = code.trim();
		this.size = size;
		BarcodeFormat format = BarcodeFormat.CODE_128;
		if (this.code.matches("[0-9]{13}")) format = BarcodeFormat.EAN_13;
		else if (this.code.matches("[0-9]{8}")) format = BarcodeFormat.EAN_8;
		else if (this.code.matches("[0-9]{12}")) format = BarcodeFormat.UPC_A;
		try {
			bars = new MultiFormatWriter().encode(this.code, format, 0, 0);
		} catch (Exception e) {
			try {
				bars = new MultiFormatWriter().encode(this.code, BarcodeFormat.CODE_128, 0, 0);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(size * 8);
		paint.setAntiAlias(true);
		setBackgroundColor(Color.WHITE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = bars == null ? 0 : (int) (bars.getWidth() * size);
		setMeasuredDimension(w, (int) (size * 60));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bars == null) return;
		float barHeight = size * 48;
		paint.setColor(Color.BLACK);
		for (int x = 0; x < bars.getWidth(); x++) {
			if (bars.get(x, 0)) canvas.drawRect(x * size, size * 2, (x + 1) * size, barHeight, paint);
		}
		canvas.drawText(code, bars.getWidth() * size / 2, size * 58, paint);
	}
}
