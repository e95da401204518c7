/*
 * Stand-in for the barcode scanner integration that SalesModule holds as `integrator` (the ZXing
 * "Barcode Scanner" app's intent API, in a variant with initiateScan(Activity) and setMode(int)
 * that no served package has; com.google.zxing:android-integration lacks both). It starts the
 * scanner app's SCAN intent; the scanner answers to the activity's onActivityResult with
 * REQUEST_CODE.
 */
package ee.velvonor.sm;

import android.app.Activity;
import android.content.Intent;

public class IntentIntegrator {

	public static final int REQUEST_CODE = 0x0000c0de;

	/** 1 = scan in landscape (the scanner's orientation is locked), 0 = as the device is held. */
	private int mode = 0;

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void initiateScan(Activity activity) {
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		intent.putExtra("SCAN_ORIENTATION_LOCKED", mode == 1);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
