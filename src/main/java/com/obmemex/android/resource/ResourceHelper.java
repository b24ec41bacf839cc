package com.obmemex.android.resource;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.obmemex.java.classhelper.ClassHelper;

/**
 * The Class ResourceHelper.
 * 
 */
public class ResourceHelper {
	private static String TAG = ResourceHelper.class.getName();
	
	/**
	 * Gets the string resource by a variable name
	 * 
	 * @param c
	 *            the instance of current Context
	 * @param name
	 *            the resource name
	 * @return the string resource
	 */
	public static String getString(Context c, String name) {
		// Looked up by reflection in the app's "<packageName>.R" class, so the name must match a
		// generated field exactly.
		int id = (Integer) ClassHelper.getStaticFieldValue(c.getApplicationInfo().packageName + ".R", "string", name);
		Log.d(TAG, "getString ("+name+")="+id);
		// The returned value must be a real string id or the resource lookup throws.
		return c.getResources().getString(id);
	}

	/**
	 * Gets the Drawable resource by a variable name
	 * 
	 * @param c
	 *            the instance of current Context
	 * @param name
	 *            the resource name
	 * @return the Drawable resource
	 */
	public static Drawable getDrawable(Context c, String name) {
		int id = (Integer) ClassHelper.getStaticFieldValue(c.getApplicationInfo().packageName+".R", "drawable", name);
		Log.d(TAG, "getDrawable ("+name+")="+id);
		return c.getResources().getDrawable(id);
	}

	/**
	 * Gets the View resource by a variable name
	 * 
	 * @param parent
	 *            the parent view
	 * @param name
	 *            the resource name
	 * @return the view resource
	 */
	public static View getView(View parent, String name) {
		int id = (Integer) ClassHelper.getStaticFieldValue(parent.getContext().getApplicationInfo().packageName+".R", "id", name);
		Log.d(TAG, "getView ("+name+")="+id);
		// Searches only this view's hierarchy; Android returns null when no view has the id.
		return parent.findViewById(id);
	}

	/**
	 * Gets the View resource by a variable name
	 * 
	 * @param parent
	 *            the parent activity
	 * @param name
	 *            the resource name
	 * @return the view resource
	 */
	public static View getView(Activity parent, String name) {
		int id = (Integer) ClassHelper.getStaticFieldValue(parent.getApplicationInfo().packageName + ".R", "id", name);
		Log.d(TAG, "getView ("+name+")="+id);
		return parent.findViewById(id);
	}

	/**
	 * Gets the layout resource by a variable name
	 * 
	 * @param c
	 *            the instance of current Context
	 * @param name
	 *            the resource name
	 * @return the int resource
	 */
	public static int getLayout(Context c, String name) {
		// Returns the id only; the caller inflates the layout.
		int id = (Integer) ClassHelper.getStaticFieldValue(c.getApplicationInfo().packageName+".R", "layout", name);
		Log.d(TAG, "getLayout ("+name+")="+id);
		return id;
	}

	/**
	 * Gets the int resource by a variable name
	 * 
	 * @param c
	 *            the instance of current Context
	 * @param name
	 *            the resource name
	 * @return the int resource
	 */
	public static int getResourcesInt(Context c, String name) {
		// The context is not used. The name goes to ClassHelper unchanged, with no package or R
		// class prefix added as in the other lookups.
		return (Integer) ClassHelper.getStaticFieldValue(name);
	}

	/**
	 * Gets the int resource by a variable name
	 * 
	 * @param name
	 *            the resource name
	 * @return the int resource
	 */
	public static int getResourcesInt(String name) {
		return (Integer) ClassHelper.getStaticFieldValue(name);
	}
}
