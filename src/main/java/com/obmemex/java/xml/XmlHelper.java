/*
 * Reads the text of the first descendant element with a given tag name and converts it to a
 * primitive, a String or a boolean. Each typed getter returns its default whenever the text is
 * missing or fails to parse. Every getter relies on getXmlNodeText, which returns null rather than
 * throwing.
 */
package com.obmemex.java.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlHelper {
	public static short getXmlNodeValueShort(Node pNode, String pTagName) {
		return getXmlNodeValue(pNode, pTagName, (short)0);
	}
	
	public static short getXmlNodeValue(Node pNode, String pTagName, short pDefaultValue) {
		try {
			// A missing tag gives null, so the parse throws and the default is returned. The same
			// happens for surrounding spaces, which the parse methods do not accept.
			return Short.parseShort(getXmlNodeText(pNode ,pTagName , 0));
		} catch (Exception exception) {
		}
		
		return pDefaultValue;
	}
	
	public static byte getXmlNodeValueByte(Node pNode, String pTagName) {
		return getXmlNodeValue(pNode, pTagName, (byte)0);
	}
	
	public static byte getXmlNodeValue(Node pNode, String pTagName, byte pDefaultValue) {
		try {
			return Byte.parseByte(getXmlNodeText(pNode ,pTagName , 0));
		} catch (Exception exception) {
		}
		
		return pDefaultValue;
	}
	
	public static char getXmlNodeValueChar(Node pNode, String pTagName) {
		return getXmlNodeValue(pNode, pTagName, (char)0);
	}
	
	public static char getXmlNodeValue(Node pNode, String pTagName, char pDefaultValue) {
		try {
			// Empty text makes charAt throw, so the default is returned. Only the first character
			// is used.
			return getXmlNodeText(pNode ,pTagName , 0).charAt(0);
		} catch (Exception exception) {
		}
		
		return pDefaultValue;
	}
	
	public static int getXmlNodeValueInt(Node pNode, String pTagName) {
		return getXmlNodeValue(pNode, pTagName, 0);
	}
	
	public static int getXmlNodeValue(Node pNode, String pTagName, int pDefaultValue) {
		try {
			return Integer.parseInt(getXmlNodeText(pNode ,pTagName , 0));
		} catch (Exception exception) {
		}
		
		return pDefaultValue;
	}
	
	public static float getXmlNodeValueFloat(Node pNode, String pTagName) {
		return getXmlNodeValue(pNode, pTagName, 0f);
	}
	
	public static float getXmlNodeValue(Node pNode, String pTagName, float pDefaultValue) {
		try {
			return Float.parseFloat(getXmlNodeText(pNode ,pTagName , 0));
		} catch (Exception exception) {
		}
		
		return pDefaultValue;
	}
	
	public static double getXmlNodeValueDouble(Node pNode, String pTagName) {
		return getXmlNodeValue(pNode, pTagName, 0d);
	}
	
	public static double getXmlNodeValue(Node pNode, String pTagName, double pDefaultValue) {
		try {
			return Double.parseDouble(getXmlNodeText(pNode ,pTagName , 0));
		} catch (Exception exception) {
		}
		
		return pDefaultValue;
	}
	
	public static long getXmlNodeValueLong(Node pNode, String pTagName) {
		return getXmlNodeValue(pNode, pTagName, 0L);
	}
	
	public static long getXmlNodeValue(Node pNode, String pTagName, long pDefaultValue) {
		try {
			return Long.parseLong(getXmlNodeText(pNode ,pTagName , 0));
		} catch (Exception exception) {
		}
		
		return pDefaultValue;
	}
	
	public static String getXmlNodeValueString(Node pNode, String pTagName) {
		return getXmlNodeValue(pNode, pTagName, (String)null);
	}
	
	public static String getXmlNodeValue(Node pNode, String pTagName, String pDefaultValue) {
		try {
			String value = getXmlNodeText(pNode ,pTagName , 0);
			// Found text is returned even when it is empty. Only a missing tag falls back to the
			// default.
			return value != null ? value : pDefaultValue;
		} catch (Exception exception) {
		}
		
		return pDefaultValue;
	}
	
	public static boolean getXmlNodeValueBoolean(Node pNode, String pTagName) {
		return getXmlNodeValue(pNode, pTagName, false);
	}
	
	public static boolean getXmlNodeValue(Node pNode, String pTagName, boolean pDefaultValue) {
		try {
			// The text is lowercased first, so "YES" and "True" both count as true.
			return parseBoolean(getXmlNodeText(pNode ,pTagName, 0).toLowerCase());
		} catch (Exception exception) {
		}
		
		return pDefaultValue;
	}
	
	/**
	 * Only "true", "y", "yes" and "1" give true. Any other text, such as "no" or "2", gives false.
	 */
	public static boolean parseBoolean(Object pValue) {
		String value = pValue.toString();
		if (value.equals("true") || value.equals("y") 
			|| value.equals("yes") || value.equals("1"))
			return true;
		
		return false;
	}
	
	private static String getXmlNodeText(Node pNode,String pTagName,int pIndex) {
		String res = null;
		
		try{
			// getElementsByTagName searches all descendants, not just direct children. The node
			// must be an Element, or the cast throws and the fallback below runs.
			NodeList nl = ((Element)pNode).getElementsByTagName(pTagName);
			
			if(null != nl.item(pIndex)){
				// getTextContent joins the text of the match and all of its descendants.
				res = nl.item(pIndex).getTextContent();
			}else{
				res = null;
			}
			
		}catch(Exception e){
			// On failure, this retries with the first child's node value. If that also fails, null
			// is returned.
			try{
				NodeList nl = ((Element)pNode).getElementsByTagName(pTagName);
			
				if(null != nl.item(pIndex).getFirstChild()){
					res = nl.item(pIndex).getFirstChild().getNodeValue();
				}
			}catch(Exception e1){	
			}
			
		}
		return res;
	}
}
