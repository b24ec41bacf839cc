package com.obmemex.android.device;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.obmemex.android.storage.PreferenceHelper;
import com.obmemex.java.secure.CommonEncryption;

import java.util.Locale;
import java.util.Random;

/**
 * The Class DeviceInfo.
 */
public class DeviceInfo extends Build {
	
	/** The device id for pns. */
	private String deviceIdForPNS = null;
	
	/** The device id. */
	private String deviceId = null;
	
	/** The device mac. */
	private String deviceMAC = null;
	
	/** The device imei. */
	private String deviceIMEI = null;
	
	/** The device type. */
	private static final String deviceType = MANUFACTURER + "_" + MODEL;
	/**
	 * Set only by init; the MAC, IMEI, screen size and info-string getters all need it, so an
	 * instance made with the no-argument constructor must call init or autoDetectInit first.
	 */
	private Context context;
	private boolean isInited = false;
	
	/** The device model as string. */
	private static String deviceModelAsString = null;

	public boolean isInited() {
		return isInited;
	}
	
	/**
	 * Instantiates a new device info.
	 */
	public DeviceInfo() {
	
	}

	/**
	 * Instantiates a new device info.
	 * 
	 * @param context
	 *            the context
	 */
	public DeviceInfo(Context context) {
		autoDetectInit(context);
	}

	/**
	 * Gets the device id for PNS.
	 * 
	 * @return the device id for PNS
	 */
	public String getDeviceIdForPNS() {
		return deviceIdForPNS;
	}

	/**
	 * Gets the device mac.
	 * 
	 * @return the device mac
	 */
	public String getDeviceMAC() {
		if (deviceMAC == null) {
			PreferenceHelper ph = new PreferenceHelper(context,getClass().getSimpleName());
			deviceMAC = ph.getString("deviceMAC", null);
			if (deviceMAC == null) {
				try {
					// A failed lookup leaves the field null, so the next call tries again.
					deviceMAC = ((WifiManager) context
							.getSystemService(Context.WIFI_SERVICE))
							.getConnectionInfo().getMacAddress();
					ph.putValue("deviceMAC", deviceMAC);
				} catch (Exception e) {
				}
			}
		}
		return deviceMAC;
	}

	/**
	 * Gets the device imei.
	 * 
	 * @return the device imei
	 */
	public String getDeviceIMEI() {
		if (deviceIMEI == null) {
			PreferenceHelper ph = new PreferenceHelper(context,getClass().getSimpleName());
			deviceIMEI = ph.getString("deviceIMEI", null);
			if (deviceIMEI == null) {
				try {
					deviceIMEI = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
					ph.putValue("deviceIMEI", deviceIMEI);
				} catch (Exception e) {
				}
			}

		}
		return deviceIMEI;
	}

	/**
	 * Get OS's version
	 * 
	 * @return the os version
	 */
	public String getOSVersion() {
		return VERSION.SDK;
	}

	/**
	 * Get OS's locale
	 * 
	 * @return the os locale
	 */
	public String getOSLocale() {

		String locale = "";
		// The system property may hold the literal text "null", which is treated as absent.
		// Language and country are joined with an underscore, e.g. "en" and "US" give "en_US".
		if (System.getProperty("user.language") != null && !System.getProperty("user.language").equalsIgnoreCase("null")) {
			locale += System.getProperty("user.language");
		} else if (Locale.getDefault().getLanguage() != null && !Locale.getDefault().getLanguage().equalsIgnoreCase("null")) {
			locale += Locale.getDefault().getLanguage();
		}

		if (locale != null && locale.length() > 0) {
			if (System.getProperty("user.country") != null && !System.getProperty("user.country").equalsIgnoreCase("null")) {
				locale += "_" + System.getProperty("user.country");
			} else if (System.getProperty("user.region") != null && !System.getProperty("user.region").equalsIgnoreCase("null")) {
				locale += "_" + System.getProperty("user.region");
			} else if (Locale.getDefault().getCountry() != null && !Locale.getDefault().getCountry().equalsIgnoreCase("null")) {
				locale += "_" + Locale.getDefault().getCountry();
			}

		}

		// With no language found, use the default locale's own string form.
		if (locale == null || locale.length() == 0) {
			locale = Locale.getDefault().toString();
		}
		return locale;
	}

	/**
	 * Gets the device type.
	 * 
	 * @return the device type
	 */
	public String getDeviceType() {
		return deviceType;
	}

	/**
	 * Gets the device id.
	 * 
	 * @return the device id
	 */
	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * Gets the screen size pixels.
	 * 
	 * @return the screen size pixels
	 */
	public int[] getScreenSizePixels() {
		// Read fresh on each call, so the values follow the current display metrics.
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * Gets the device info string.
	 * 
	 * @return the device info string
	 */
	public String getDeviceInfoString() {
		// Static cache: built once per process from the first instance's context. If the version
		// lookup fails, the string is cached without app_version.
		if (deviceModelAsString == null) {
			StringBuilder sb = new StringBuilder();
			sb.append("device_band=" + Build.MANUFACTURER);
			sb.append(";device_model=" + Build.MODEL);
			sb.append(";os_version=" + VERSION.SDK);
			try {
				sb.append(";app_version="
						+ context.getPackageManager().getPackageInfo(
								context.getPackageName(), 0).versionName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			deviceModelAsString = sb.toString();
		}
		return deviceModelAsString;
	}

	/**
	 * Auto detect init.
	 * 
	 * @param context
	 *            the context
	 */
	public void autoDetectInit(Context context){
		try{
			// Runs init only while no id is set; on failure the error is printed and isInited
			// stays false.
			if (deviceId == null) {
				init(context);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Initializes the device identifiers.
	 * 
	 * @param context
	 *            the context
	 */
	public void init(Context context) {
		this.context = context;
		PreferenceHelper ph = new PreferenceHelper(context,getClass().getSimpleName());
		deviceId = ph.getString("deviceId",null);
		System.out.println("Get deviceId by SharedPreferences=" + deviceId);
		if (deviceId == null) {
			boolean fromIMEI = false;
			try {
				deviceId = getDeviceIMEI();
				System.out.println("Get deviceId by IMEI=" + deviceId);
				// An IMEI counts only if it parses as a positive long, so an all-zero value or one
				// with letters (which throws here) falls through to ANDROID_ID.
				if ((deviceId != null) && (Long.parseLong(deviceId) > 0))
					fromIMEI = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!fromIMEI) {
				String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				if(androidId!=null){
					deviceId = androidId;
					System.out.println("Get deviceId by AndroidId="+deviceId);
				}else {
					// Last-resort id from the device type plus a random long; it stays the same
					// across launches only because it is stored below.
					deviceId = CommonEncryption.hashMD5(getDeviceType() + Long.toHexString((new Random()).nextLong()));
					System.out.println("Get deviceId by RandomId="+deviceId);
				}
			}
			// Later init calls read this stored value first, so the id does not change unless the
			// preferences are cleared.
			ph.putValue("deviceId", deviceId);
		}
		// Includes the package name, so the same device yields a different value in each app.
		deviceIdForPNS = CommonEncryption.hashMD5(deviceId + "_android_" + context.getPackageName());
		
		isInited=true;
	}
}
