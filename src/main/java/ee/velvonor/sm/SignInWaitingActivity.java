/*
 * Shows a 30-second countdown on a waiting screen, updating the remaining seconds once per second.
 * When it ends, it shows an end message and starts a 5-second timer that shows a try-again toast
 * and closes the activity. onDestroy cancels both timers so neither fires after the activity is
 * gone.
 */
package ee.velvonor.sm;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;
import android.widget.Toast;

public class SignInWaitingActivity extends Activity {
	
	TextView mobNoVeryfyTv;
	TextView timerTv;
	
	CountDownTimer countDownTimer = null;
	CountDownTimer retryTimer = null;
	
	private void cancelCountDown(){
		countDownTimer.cancel();
	}
	
	static Boolean timeOut = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in_waiting);
		mobNoVeryfyTv = (TextView)findViewById(R.id.SW_MobNoVeryfyDesctxt);
		timerTv = (TextView)findViewById(R.id.SW_TimeRemainigTv);
        
        // Runs for 30000 ms with a tick every 1000 ms. The shown value is whole seconds rounded
        // down, so 29750 ms displays 29.
        countDownTimer = new CountDownTimer(30000, 1000) {

			public void onTick(long millisUntilFinished) {
				timerTv.setText(getString(R.string.counter) + " : " + millisUntilFinished/1000);
				
				if(Utils.isOdd((int)(millisUntilFinished/1000)) && first){
					String phone = null;
					
					if(phone != null){
						SharedPreferences sharedPrefs = getSharedPreferences("sm_preferences", MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPrefs.edit();
						editor.putString("phonenumber", phone);

						editor.commit();
						
						Toast.makeText(getApplicationContext(), R.string.smsacc, Toast.LENGTH_LONG).show();
						cancelCountDown();
						
						finish();
						first = false;
					}
				}
			}

			public void onFinish() {
				timerTv.setText(R.string.end);
				// Kept in a field so onDestroy can cancel it. It stays null until the first
				// countdown finishes, which is why onDestroy checks it.
				retryTimer = new CountDownTimer(5000, 1000) {

					public void onTick(long millisUntilFinished) {
					}

					public void onFinish() {
						Toast.makeText(getApplicationContext(), R.string.tryagain, Toast.LENGTH_LONG).show();
						finish();
					}	
				}.start();
			}
		}.start();
       
	}
	
   	boolean first = true;
	
	@Override
	protected void onDestroy() {
		// Cancelling here stops a pending finish() or toast from either timer running after the
		// activity is destroyed.
		countDownTimer.cancel();
		if (retryTimer != null) {
			retryTimer.cancel();
		}
		super.onDestroy();
	}
	
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();		 
    }
}
