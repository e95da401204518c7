/*
 * Copies the coordinates and time of a platform Location into a Serializable value that can be
 * stored.
 */
package ee.velvonor.sm;

import android.location.Location;

import java.io.Serializable;

/**
 * Asukoha koopia, mida saab tellimuse real salvestada; asukohata jäävad koordinaadid 0.
 */
public class MyLocation implements Serializable {
	private static final long serialVersionUID = 1L;
	private double latitude;
	private double longitude;
	private long time;

	public MyLocation(Location l) {
		if (l != null) {
			latitude = l.getLatitude();
			longitude = l.getLongitude();
			time = l.getTime();
		}
	}
	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }
	public long getTime() { return time; }
	/**
	 * Gives latitude and longitude joined by a comma, for example "59.43,24.75". Without a
	 * location, it gives "0.0,0.0".
	 */
	public String getLocationString() {
		return latitude + "," + longitude;
	}
}
