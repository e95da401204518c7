/*
 * Android service that listens for GPS and network location updates and stops itself once an
 * update arrives outside weekday working hours. onCreate registers both listeners, onStartCommand
 * reloads stored console credentials from private preferences into fields, and onDestroy
 * unregisters the listeners. Each listener keeps its latest fix in its own Location object and
 * checks the clock on every update.
 */
package ee.velvonor.sm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.Calendar;

public class TaskNotificationService extends Service {

    /**
     * One listener per provider. onCreate reads each listener's provider name from its
     * mLastLocation, so this array alone decides which providers are requested.
     */
    LocationListener[] mLocationListeners = new LocationListener[] {
            new LocationListener(LocationManager.GPS_PROVIDER),
            new LocationListener(LocationManager.NETWORK_PROVIDER)
    };

private static final String TAG = "MERISOFTTASKNOTIFICATION";    
@Override
    public IBinder onBind(Intent arg0)
    {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand");
        super.onStartCommand(intent, flags, startId);
        SharedPreferences sharedPrefs = getApplicationContext().getSharedPreferences("sm_preferences_Service", Context.MODE_PRIVATE);
        // Each value is null when its key is absent, and the fields are overwritten on every start
        // command.
        user = sharedPrefs.getString("consoleuser", null);
        pass = sharedPrefs.getString("consolepass", null);
        comp = sharedPrefs.getString("consolecompany", null);
        // START_STICKY asks the system to recreate the service after killing it, possibly with a
        // null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        Log.e(TAG, "onCreate");
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        for (int i = 0; i < mLocationListeners.length; i++) {
            try {
                // At most one update per 60000 ms, with no minimum distance. The catch lets the
                // second provider register even if the first fails.
                lm.requestLocationUpdates(mLocationListeners[i].mLastLocation.getProvider(), 60000, 0, mLocationListeners[i]);
            } catch (Exception e) {
                // no location permission, or the device lacks the provider
                Log.e(TAG, "requestLocationUpdates: " + e);
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        super.onDestroy();
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        for (int i = 0; i < mLocationListeners.length; i++)
            lm.removeUpdates(mLocationListeners[i]);
    }

    private class LocationListener implements android.location.LocationListener
    {
        Location mLastLocation;

        private boolean actiontime() {
			boolean res = true;
			Calendar cal = Calendar.getInstance();
			// The allowed window is 07:00 to 17:59 in the device's default time zone: hour 17
			// passes, while hours 18 and 6 do not.
			if (cal.get(Calendar.HOUR_OF_DAY) > 17 || cal.get(Calendar.HOUR_OF_DAY) < 7) {
				res = false;
			}
			if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
				res = false;
			}
			return res;
		}

		public LocationListener(String provider)
        {
            Log.e(TAG, "LocationListener " + provider);
            // Starts as an empty fix carrying only the provider name, which onCreate needs before
            // any update arrives.
            mLastLocation = new Location(provider);
        }

        @Override
        public void onLocationChanged(Location location)
        {
            Log.e(TAG, "onLocationChanged: " + location);
            mLastLocation.set(location);
            if (mLastLocation.getLongitude() != 0) {

            }
            // Hours are checked only when an update arrives, so after 18:00 the service keeps
            // running until the next fix. stopSelf then leads to onDestroy, which removes the
            // listeners.
            if (! actiontime()) {
            	TaskNotificationService.this.stopSelf();
            }
        }

        @Override
        public void onProviderDisabled(String provider)
        {
            Log.e(TAG, "onProviderDisabled: " + provider);            
        }

        @Override
        public void onProviderEnabled(String provider)
        {
            Log.e(TAG, "onProviderEnabled: " + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
            Log.e(TAG, "onStatusChanged: " + provider);
        }
    }


	private String user = null;
	private String pass = null;
	private String comp = null;
 }
