/*
 * makeText wraps a text in a TextView, and the setters change the view, time and position. show
 * posts to the main thread, which wraps the view in a full-screen FrameLayout added to the
 * window's decor view. The hider runnable is posted for the end time, and cancel also runs it.
 * holder and showing are the state these posted runnables share.
 */
package ee.velvonor.sm;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A toast for any length of time (the platform toast from API 26 on allows only short ones): its
 * view lies over the activity's content until the duration ends or cancel() is called. show and
 * cancel may be called from any thread.
 */
public class CustomToast {

	private Activity activity;
	private View view;
	private FrameLayout holder;
	private long duration = 2000L;
	private int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
	private int xOffset, yOffset;
	/**
	 * Set at once by show on the calling thread and cleared only when hider runs on the main
	 * thread.
	 */
	private boolean showing = false;
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Removes only the current holder, and it checks for a parent, so running it more than once
	 * does no harm.
	 */
	private Runnable hider = new Runnable() {
		public void run() {
			if (holder != null && holder.getParent() != null) ((ViewGroup) holder.getParent()).removeView(holder);
			showing = false;
		}
	};

	public static CustomToast makeText(Activity activity, String text) {
		CustomToast t = new CustomToast();
		t.activity = activity;
		TextView tv = new TextView(activity);
		tv.setText(text);
		t.view = tv;
		return t;
	}

	public void setView(View view) {
		this.view = view;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setGravity(int gravity, int xOffset, int yOffset) {
		this.gravity = gravity;
		this.xOffset = xOffset;
		this.yOffset = yOffset;
	}

	public boolean isShowing() {
		return showing;
	}

	public void show() {
		showing = true;
		handler.post(new Runnable() {
			public void run() {
				// A second show first removes the previous holder and its pending timeout, so the
				// time counts again from the new call.
				if (holder != null && holder.getParent() != null) ((ViewGroup) holder.getParent()).removeView(holder);
				handler.removeCallbacks(hider, CustomToast.this);
				holder = new FrameLayout(activity);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
				lp.setMargins(xOffset, yOffset, xOffset, yOffset);
				// A view can have only one parent, so a view still attached from an earlier show
				// is detached first.
				if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
				holder.addView(view, lp);
				((ViewGroup) activity.getWindow().getDecorView()).addView(holder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				// postAtTime needs an uptimeMillis time. The CustomToast.this token lets a later
				// show remove exactly this timeout.
				handler.postAtTime(hider, CustomToast.this, SystemClock.uptimeMillis() + duration);
			}
		});
	}

	public void cancel() {
		// Drops every pending timeout and posts hider, so removal happens on the main thread after
		// any show already queued.
		handler.removeCallbacks(hider);
		handler.post(hider);
	}
}
