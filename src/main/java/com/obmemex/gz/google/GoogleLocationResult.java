/*
 * Parses one reverse-geocoding result object from JSON into address parts and a coordinate. The
 * package-private constructor walks the address_components array. For each component it takes the
 * first entry in its types list that matches one of the type constants, and stores that
 * component's long_name and short_name into the matching field pair. It then reads
 * formatted_address and geometry.location. A JSON error stops parsing where it occurs and is only
 * logged, so the object may hold a mix of parsed and default fields, which the getters and setters
 * then expose as plain data.
 */
package com.obmemex.gz.google;

import android.util.Log;

import com.obmemex.gz.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLocationResult {
	/**
	 * Type names compared with each entry of a component's types array; each one selects a
	 * long/short field pair, and types not listed here are passed over.
	 */
	public final static String STREET_NUMBER = "street_number";
	public final static String ROUTE = "route";
	public final static String SUBLOCALITY = "sublocality";
	public final static String LOCALITY = "locality";
	public final static String ADMINISTRATIVE_AREA_LEVEL_1 = "administrative_area_level_1";
	public final static String ADMINISTRATIVE_AREA_LEVEL_3 = "administrative_area_level_3";
	public final static String ADMINISTRATIVE_AREA_LEVEL_2 = "administrative_area_level_2";
	public final static String COUNTRY = "country";
	private static final String TAG = "GoogleLocationResult";

	/**
	 * Each pair stays null when no component carries its type. When several components match the
	 * same type, the last one in the array wins, because each match overwrites the pair.
	 */
	private String streetNumberLong;
	private String streetNumberShort;

	private String routeLong;
	private String routeShort;

	private String subLocalityLong;
	private String subLocalityShort;

	private String localityLong;
	private String localityShort;

	private String administrativeAreaLevel3Long;
	private String administrativeAreaLevel3Short;

	private String administrativeAreaLevel2Long;
	private String administrativeAreaLevel2Short;

	private String administrativeAreaLevel1Long;
	private String administrativeAreaLevel1Short;

	private String countryLong;
	private String countryShort;
	
	/**
	 * Taken from the result object itself rather than from a component, and read before geometry.
	 */
	private String formattedAddress;

	/**
	 * These stay 0.0 when geometry is absent or malformed, which cannot be told apart from a real
	 * coordinate of 0.0.
	 */
	private double latitude;
	private double longtitude;

	public String getStreetNumberLong() {
		return this.streetNumberLong;
	}

	public void setStreetNumberLong(String streetNumberLong) {
		this.streetNumberLong = streetNumberLong;
	}

	public String getStreetNumberShort() {
		return this.streetNumberShort;
	}

	public void setStreetNumberShort(String streetNumberShort) {
		this.streetNumberShort = streetNumberShort;
	}

	public String getRouteLong() {
		return this.routeLong;
	}

	public void setRouteLong(String routeLong) {
		this.routeLong = routeLong;
	}

	public String getRouteShort() {
		return this.routeShort;
	}

	public void setRouteShort(String routeShort) {
		this.routeShort = routeShort;
	}

	public String getSubLocalityLong() {
		return this.subLocalityLong;
	}

	public void setSubLocalityLong(String subLocalityLong) {
		this.subLocalityLong = subLocalityLong;
	}

	public String getSubLocalityShort() {
		return this.subLocalityShort;
	}

	public void setSubLocalityShort(String subLocalityShort) {
		this.subLocalityShort = subLocalityShort;
	}

	public String getLocalityLong() {
		return this.localityLong;
	}

	public void setLocalityLong(String localityLong) {
		this.localityLong = localityLong;
	}

	public String getLocalityShort() {
		return this.localityShort;
	}

	public void setLocalityShort(String localityShort) {
		this.localityShort = localityShort;
	}

	public String getAdministrativeAreaLevel3Long() {
		return this.administrativeAreaLevel3Long;
	}

	public void setAdministrativeAreaLevel3Long(
	        String administrativeAreaLevel3Long) {
		this.administrativeAreaLevel3Long = administrativeAreaLevel3Long;
	}

	public String getAdministrativeAreaLevel3Short() {
		return this.administrativeAreaLevel3Short;
	}

	public void setAdministrativeAreaLevel3Short(
	        String administrativeAreaLevel3Short) {
		this.administrativeAreaLevel3Short = administrativeAreaLevel3Short;
	}

	public String getAdministrativeAreaLevel2Long() {
		return this.administrativeAreaLevel2Long;
	}

	public void setAdministrativeAreaLevel2Long(
	        String administrativeAreaLevel2Long) {
		this.administrativeAreaLevel2Long = administrativeAreaLevel2Long;
	}

	public String getAdministrativeAreaLevel2Short() {
		return this.administrativeAreaLevel2Short;
	}

	public void setAdministrativeAreaLevel2Short(
	        String administrativeAreaLevel2Short) {
		this.administrativeAreaLevel2Short = administrativeAreaLevel2Short;
	}

	public String getAdministrativeAreaLevel1Long() {
		return this.administrativeAreaLevel1Long;
	}

	public void setAdministrativeAreaLevel1Long(
	        String administrativeAreaLevel1Long) {
		this.administrativeAreaLevel1Long = administrativeAreaLevel1Long;
	}

	public String getAdministrativeAreaLevel1Short() {
		return this.administrativeAreaLevel1Short;
	}

	public void setAdministrativeAreaLevel1Short(
	        String administrativeAreaLevel1Short) {
		this.administrativeAreaLevel1Short = administrativeAreaLevel1Short;
	}

	public String getCountryLong() {
		return this.countryLong;
	}

	public void setCountryLong(String countryLong) {
		this.countryLong = countryLong;
	}

	public String getCountryShort() {
		return this.countryShort;
	}

	public void setCountryShort(String countryShort) {
		this.countryShort = countryShort;
	}

	public String getFormattedAddress() {
		return this.formattedAddress;
	}

	public void setFormattedAddress(String formattedAddress) {
		this.formattedAddress = formattedAddress;
	}

	public double getLatitude() {
		return this.latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongtitude() {
		return this.longtitude;
	}

	public void setLongtitude(double longtitude) {
		this.longtitude = longtitude;
	}

	/**
	 * A null object leaves every field at its default: strings null and coordinates 0.0.
	 */
	GoogleLocationResult(JSONObject googleMapsJSON) {
		if(googleMapsJSON == null) {
			return;
		}

		try {

			// Read with the throwing getter: a result without address_components goes straight to
			// the catch, so no component, formatted address or coordinate is set.
			JSONArray addressComponentsArray = googleMapsJSON.getJSONArray("address_components");
			int componentsCount = addressComponentsArray.length();
			for (int i = 0; i < componentsCount; i++) {
				JSONObject component = addressComponentsArray.getJSONObject(i);
				// A component whose types lookup yields null is skipped rather than ending the
				// parse.
				JSONArray types = JsonUtils.getJSONArray(component, "types");
				if (types == null) {
					continue;
				}

				int typeLen = types.length();
				// Types are checked in the order the array lists them, and the break after a match
				// ends the scan. For example, a component tagged first "sublocality" and then
				// "locality" fills only the sublocality pair, because "locality" at index 1 is
				// never examined.
				for (int ii = 0; ii < typeLen; ii++) {
					String type = types.getString(ii);

					if (type.equals(STREET_NUMBER)) {
						this.streetNumberLong = JsonUtils.getString(component, "long_name");
						this.streetNumberShort = JsonUtils.getString(component, "short_name");
						break;
					} else if (type.equals(ROUTE)) {
						this.routeLong = JsonUtils.getString(component, "long_name");
						this.routeShort = JsonUtils.getString(component, "short_name");
						break;
					} else if (type.equals(SUBLOCALITY)) {
						this.subLocalityLong = JsonUtils.getString(component, "long_name");
						this.subLocalityShort = JsonUtils.getString(component, "short_name");
						break;
					} else if (type.equals(LOCALITY)) {
						this.localityLong = JsonUtils.getString(component, "long_name");
						this.localityShort = JsonUtils.getString(component, "short_name");
						break;
					} else if (type.equals(ADMINISTRATIVE_AREA_LEVEL_3)) {
						this.administrativeAreaLevel3Long = JsonUtils.getString(component, "long_name");
						this.administrativeAreaLevel3Short = JsonUtils.getString(component, "short_name");
						break;
					} else if (type.equals(ADMINISTRATIVE_AREA_LEVEL_2)) {
						this.administrativeAreaLevel2Long = JsonUtils.getString(component, "long_name");
						this.administrativeAreaLevel2Short = JsonUtils.getString(component, "short_name");
						break;
					} else if (type.equals(ADMINISTRATIVE_AREA_LEVEL_1)) {
						this.administrativeAreaLevel1Long = JsonUtils.getString(component, "long_name");
						this.administrativeAreaLevel1Short = JsonUtils.getString(component, "short_name");
						break;
					} else if (type.equals(COUNTRY)) {
						this.countryLong = JsonUtils.getString(component, "long_name");
						this.countryShort = JsonUtils.getString(component, "short_name");
						break;
					}

				}
			}

			// location
			this.formattedAddress = JsonUtils.getString(googleMapsJSON, "formatted_address");
			// Geometry is read with throwing getters after formatted_address, so a missing
			// geometry or location object still leaves the components and formatted address in
			// place. A missing lng keeps the latitude already set.
			JSONObject geometryObj = googleMapsJSON.getJSONObject("geometry");
			JSONObject locationObj = geometryObj.getJSONObject("location");
			this.latitude = locationObj.getDouble("lat");
			this.longtitude = locationObj.getDouble("lng");
		} catch (JSONException e) {
			// The exception is not rethrown; callers get the object in whatever state parsing had
			// reached.
			Log.e(TAG, "Can not parse json," + e);
		}

	}

}
