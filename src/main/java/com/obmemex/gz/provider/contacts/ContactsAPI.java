/*
 * Chooses one contacts helper for the running platform and shares small string utilities with its
 * subclasses. getAPI maps the SDK level to one of three subclasses, creates it by reflection and
 * caches it in a static field. Callers then reach the contact picker intent, the insert-contact
 * screen and the saved-number lookup through that single object.
 */
package com.obmemex.gz.provider.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ContactsAPI {
    private static ContactsAPI api;
    private static final String TAG = ContactsAPI.class.getSimpleName();

    // Picks the implementation matching the platform's contacts API level
    public static ContactsAPI getAPI() {
        // Only the first call builds the instance; later calls return the cached one without
        // reading the SDK level again.
        if (api == null) {
            // Build.VERSION.SDK is a string, so it is parsed before being compared with the
            // version codes.
            int sdkInt = Integer.parseInt(Build.VERSION.SDK);
            Log.w(TAG, "Build.VERSION.SDK  " + sdkInt);
            String className = null;
            if (sdkInt < Build.VERSION_CODES.ECLAIR) {
                className = ContactsAPISdk3.class.getName();
            } else if (sdkInt < Build.VERSION_CODES.HONEYCOMB) {
                className = ContactsAPISdk5.class.getName();
            } else {
                className = ContactsAPISdk11.class.getName();
            }
            try {
                Log.w(TAG, "Trying to create ContactsAPI implement " + className);
                api = Class.forName(className).asSubclass(ContactsAPI.class).newInstance();
            } catch (Exception ex) {
                // A reflection failure surfaces as an unchecked exception and leaves api null, so
                // the next call tries again.
                throw new IllegalStateException(ex);
            }
        }
        return api;
    }

    public abstract Intent getContactIntent();

    public abstract void addContactsByIntent(Context context, Contact contact, int actionCode);

    /**
     * Null and the empty string count as blank; a string of spaces does not.
     */
    public static boolean isBlank(String str) {
        return str == null || str.length() == 0;
    }

    // Keeps only the digits of the given value
    public static String getPhone(String value) {
        // Concatenates every run of digits, so "(020) 123-45" becomes "02012345" and a value with
        // no digits gives "".
        Pattern p = Pattern.compile("[\\d]+");
        Matcher m = p.matcher(value);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            sb.append(m.group());
        }
        String phone = sb.toString();
        Log.d(TAG, "getPhone " + value + " to " + phone);
        return phone;
    }

    public abstract boolean isPhoneNumberSaved(ContentResolver resolver, String number);
}
