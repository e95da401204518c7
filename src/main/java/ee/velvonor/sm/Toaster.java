/*
 * Helpers for yellow warning toasts. makeLongToast keeps one toast on screen longer than a normal
 * toast by showing it again each second from a countdown timer.
 */
package ee.velvonor.sm;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class Toaster {

    private static final int SHORT_TOAST_DURATION = 2_000;

    private Toaster() {
        // Hide constructor.
    }

    /**
     * Big yellow text for a warning toast. From Android 11 a text toast has no view of its own, and
     * the system shows it plain.
     */
    public static void yellowText(Toast toast) {
        if (toast.getView() != null) {
            TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
            v.setTextColor(Color.YELLOW);
            v.setTextSize(26);
        }
    }

    public static void makeLongToast(String text, long duration, Context context) {
        final Toast longToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        if (longToast.getView() != null) {
            TextView textView = ((TextView) longToast.getView().findViewById(android.R.id.message));
            textView.setTextColor(Color.YELLOW);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
        }
        longToast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);

        // The timer is cut by 2000 ms, the time the last short toast stays up after the final
        // show. A duration of 5000 runs a 3000 ms timer with about one show per second. Durations
        // under 3000 are raised to a 1000 ms timer.
        new CountDownTimer(Math.max(duration - SHORT_TOAST_DURATION, 1_000), 1_000) {
            @Override
            public void onTick(long millisUntilFinished) {
                longToast.show();
            }

            @Override
            public void onFinish() {
                longToast.show();
            }
        }.start();
    }

}
