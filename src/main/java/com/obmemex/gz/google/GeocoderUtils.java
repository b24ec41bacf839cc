package com.obmemex.gz.google;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeocoderUtils {
	private static final String TAG = "GeocoderUtils";
	
	/**
	 * get locations by android Geocoder
	 * 
	 * @param context
	 *            The Application Context
	 * @param locale
	 *            The Location Locale
	 * @param location
	 * @param maxResults
	 *            The maximum number of results to return
	 * @return null if an exception occurs.
	 */
	public static List<Address> getAddressFromLocation(Context context,
	        Locale locale, Location location, int maxResults) {
		// location must be non-null; it is dereferenced here, before the try.
		Log.i(TAG, "lat=" + location.getLatitude() + ", lng="
		        + location.getLongitude());

		Geocoder geocoder = new Geocoder(context, locale);
		List<Address> list = null;
		try {
			Log.d(TAG, "get address from android.location.Geocoder.");
			// Only IOException is caught. Any other exception from the lookup reaches the caller.
			list = geocoder.getFromLocation(location.getLatitude(),
			        location.getLongitude(), maxResults);
		} catch (IOException io) {
			Log.w(TAG, "Geocoder.getFromLocation() occurs exception.", io);
		}
		// Null after an I/O failure, otherwise the list the Geocoder returned.
		return list;
	}

}
