/*
 * Reads the text of the first element with a given tag under a parent element and converts it to a
 * primitive, a String or a boolean. Each type has a short getter that supplies zero, false or null
 * and an overloaded getXmlNodeValue that takes the caller's default. Every path goes through
 * getXmlNodeText, which reads the first child's node value on SDKs below FROYO and the element's
 * full text content otherwise. Any failure, such as a missing tag, a null parent or unparsable
 * text, returns the default.
 */
package com.obmemex.android.xml;

import android.os.Build;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class contains methods which return the data associated with a tag,
 * using getXmlNodeValueXXX(). XXX is the data type.
 * 
 */
public class XmlHelper {
	
	/** The Constant TARGET_SDK. */
	private static final int TARGET_SDK = Build.VERSION_CODES.FROYO;

	public static short getXmlNodeValueShort(Node parentNode, String tag) {
		// The cast picks the short overload; a bare 0 would pick the int one.
		return getXmlNodeValue(parentNode, tag, (short) 0);
	}

	public static short getXmlNodeValue(Node parentNode, String tag,
			short defaultValue) {
		try {
			// A missing tag gives null text, so parseShort throws and the default is returned; so
			// does "40000", which is past the short range.
			return Short.parseShort(getXmlNodeText(parentNode, tag, 0));
		} catch (Exception e) {
		}
		return defaultValue;
	}

	public static byte getXmlNodeValueByte(Node parentNode, String tag) {
		return getXmlNodeValue(parentNode, tag, (byte) 0);
	}

	public static byte getXmlNodeValue(Node parentNode, String tag,
			byte defaultValue) {
		try {
			// Text such as "200" is out of byte range and falls back to the default.
			return Byte.parseByte(getXmlNodeText(parentNode, tag, 0));
		} catch (Exception e) {
		}

		return defaultValue;
	}

	public static char getXmlNodeValueChar(Node parentNode, String tag) {
		return getXmlNodeValue(parentNode, tag, (char) 0);
	}

	public static char getXmlNodeValue(Node parentNode, String tag,
			char defaultValue) {
		try {
			String val = getXmlNodeText(parentNode, tag, 0);
			// Only the first character is kept, so "yes" gives 'y'; empty text throws and gives
			// the default.
			return val.charAt(0);
		} catch (Exception e) {
		}

		return defaultValue;
	}

	public static int getXmlNodeValueInt(Node parentNode, String tag) {
		return getXmlNodeValue(parentNode, tag, 0);
	}

	public static int getXmlNodeValue(Node parentNode, String tag,
			int defaultValue) {
		try {
			// parseInt does not trim, so " 5" fails and returns the default.
			return Integer.parseInt(getXmlNodeText(parentNode, tag, 0));
		} catch (Exception e) {
		}

		return defaultValue;
	}

	public static float getXmlNodeValueFloat(Node parentNode, String tag) {
		return getXmlNodeValue(parentNode, tag, 0f);
	}

	public static float getXmlNodeValue(Node parentNode, String tag,
			float defaultValue) {
		try {
			return Float.parseFloat(getXmlNodeText(parentNode, tag, 0));
		} catch (Exception e) {
		}

		return defaultValue;
	}

	public static double getXmlNodeValueDouble(Node parentNode, String tag) {
		return getXmlNodeValue(parentNode, tag, 0.0);
	}

	public static double getXmlNodeValue(Node parentNode, String tag,
			double defaultValue) {

		try {
			return Double.parseDouble(getXmlNodeText(parentNode, tag, 0));
		} catch (Exception e) {
		}

		return defaultValue;
	}

	public static long getXmlNodeValueLong(Node parentNode, String tag) {
		return getXmlNodeValue(parentNode, tag, 0L);
	}

	public static long getXmlNodeValue(Node parentNode, String tag,
			long defaultValue) {
		try {
			return Long.parseLong(getXmlNodeText(parentNode, tag, 0));
		} catch (Exception e) {
		}

		return defaultValue;
	}

	public static String getXmlNodeValueString(Node parentNode, String tag) {
		return getXmlNodeValue(parentNode, tag, (String) null);
	}

	public static String getXmlNodeValue(Node parentNode, String tag,
			String defaultValue) {
		try {
			// getXmlNodeText catches its own errors and gives null for a missing tag.
			String val = getXmlNodeText(parentNode, tag, 0);
			// Empty element text is returned as "" rather than the default.
			return val != null ? val : defaultValue;
		} catch (Exception e) {
		}

		return defaultValue;
	}

	public static boolean getXmlNodeValueBoolean(Node parentNode, String tag) {
		return getXmlNodeValue(parentNode, tag, false);
	}

	public static boolean getXmlNodeValue(Node parentNode, String tag,
			boolean defaultValue) {
		try {
			// Lowercasing makes "TRUE" and "Yes" match; null text throws here and gives the
			// default.
			return parseBoolean(getXmlNodeText(parentNode, tag, 0)
					.toLowerCase());
		} catch (Exception e) {
		}

		return defaultValue;
	}
	
	public static boolean parseBoolean(Object key)
	{
		String value=key.toString();
		// Any other text gives false, for example "no", "2" or " true" with a leading space.
		return(value.equals("true") || value.equals("y") || value.equals("yes") || value.equals("1"));
	}

	// *****************************************************************************
	// This is a method to get the text value from a XMl element.
	// *****************************************************************************
	private static String getXmlNodeText(Node parentNode, String tag, int index) {
		String tagValue = null;
		try {
			// Build.VERSION.SDK is a string, so it is parsed before comparing with the FROYO
			// level.
			if (Integer.parseInt(Build.VERSION.SDK) < TARGET_SDK) {
				NodeList nl = ((Element) parentNode).getElementsByTagName(tag);
				// If no element matches, item(index) is null and the call throws; the catch below
				// leaves the result null.
				if (nl.item(index).getFirstChild() != null)
					tagValue = nl.item(index).getFirstChild().getNodeValue();
			} else {
				NodeList n = ((Element) parentNode).getElementsByTagName(tag);
				if (n.item(index) != null) {
					// getTextContent joins the text of all descendants, while the older branch
					// takes only the first child node.
					tagValue = n.item(index).getTextContent();
				}
			}
		} catch (Exception e) {
		}
		// Null is returned for a missing tag, a parent that is not an Element or any other
		// failure.
		return tagValue;
	}
}
