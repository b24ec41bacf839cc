/*
 * Turns dates into text and back, either as relative phrases from a localized bundle, such as a
 * count of minutes ago, or as fixed SimpleDateFormat patterns. Each call builds its own formatter,
 * since SimpleDateFormat instances are not thread-safe.
 */
package com.obmemex.java.date;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

public class DateHelper {
	
	public static void main(String[] args) {
		System.out.println(parseDate("2012-10-24T21:53:00.4423779+08:00", "yyyy-MM-dd'T'HH:mm:ss.SSS"));
	}
	
	public static String toSocialNetworkFormat(Date d){
		return toSocialNetworkFormat(d, new Date());
	}
	
	public static String toSocialNetworkFormat(Date d, Date current){
		return toSocialNetworkFormat(d.getTime(), current.getTime());
	}

	public static String toSocialNetworkFormat(long targetDate, long current){
		// Needs the bundle com.obmemex.java.date.wording with the keys now, minutes_ago, hours_ago
		// and days_ago.
		ResourceBundle wording = ResourceBundle.getBundle(new StringBuilder(DateHelper.class.getPackage().getName()).append(".wording").toString());
		// Elapsed milliseconds; a target in the future gives a negative value and so "now".
		long s = current - targetDate;
		System.out.println("totalMS="+s);
		// Whole minutes, truncated: 59 seconds gives 0 and so "now".
		long min = s / 1000 / 60;

		if(min <= 0)
			return wording.getString("now");
		else
		if(min <= 60)
			return new StringBuilder().append(min).append(" ").append(wording.getString("minutes_ago")).toString();
		
		// Example: 150 minutes passes the 60-minute limit and gives 150 / 60 = 2 hours.
		long hours = min / 60;
		if(hours <= 24)
			return new StringBuilder().append(hours).append(" ").append(wording.getString("hours_ago")).toString();
	
		// Example: 25 hours gives 1 day, and anything past 7 days falls through to a short date.
		long days = hours / 24;
		if(days <= 7)
			return new StringBuilder().append(days).append(" ").append(wording.getString("days_ago")).toString();
		
		
		// Older dates print as a short date in the default locale.
		DateFormat formatter = DateFormat.getDateInstance(DateFormat.SHORT,Locale.getDefault());
		return formatter.format(new Date(targetDate));
	}
	
	
	/**
	 * The pattern carries no time zone, so values are written and read in the JVM's default zone.
	 */
	private static final String ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";
	
	public static String ISOFormat(Date d){
		SimpleDateFormat formatter = new SimpleDateFormat(ISO_FORMAT);
		return formatter.format(d);
	}
	
	/**
	 * Returns null, after printing the trace, when the text doesn't fit the pattern.
	 */
	public static Date parseISODate(String s){
		SimpleDateFormat formatter = new SimpleDateFormat(ISO_FORMAT);
		try {
			return formatter.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static String format(Date d, String format){
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.format(d);
	}
	
	public static Date parseDate(String s, String format){
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		try {
			return formatter.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}
