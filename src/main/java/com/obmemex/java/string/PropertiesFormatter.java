/*
 * Fills a template by replacing each ${name} placeholder with a value taken from a Map key or from
 * a field of the same name on an object. The placeholder names are found once in the constructor,
 * and format can then be called many times. A missing property or any other failure is printed and
 * rethrown as a RuntimeException.
 */
package com.obmemex.java.string;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PropertiesFormatter {
	/**
	 * Only word characters are allowed inside the braces, so "${user_id}" matches but "${a.b}" is
	 * left as is.
	 */
	private static final Pattern PROPERTIES_PATTERN = Pattern.compile("\\$\\{(\\w+)\\}", Pattern.MULTILINE);
	private String mTemplate;
	private ArrayList<String> mProperties = new ArrayList<String>();

	public PropertiesFormatter(String pTemplate) {
		mTemplate = pTemplate;

		Matcher matcher = PROPERTIES_PATTERN.matcher(pTemplate);
		while (matcher.find()) {
			// A name that appears twice is recorded twice. The second pass finds nothing left to
			// replace.
			mProperties.add(matcher.group(1));
		}
	}

	public String format(Object pInput) {
		try {
			String result = mTemplate.toString();

			if (pInput instanceof Map) {
				Map<String, Object> dataMap = (Map<String, Object>) pInput;
				for (int index = 0; index < mProperties.size(); index++) {
					String propertyName = mProperties.get(index);

					if (!dataMap.containsKey(propertyName))
						throw new Exception("Property [" + propertyName + "] not found.");

					// replace swaps every occurrence of the placeholder at once.
					result = result.replace("${" + propertyName + "}", dataMap.get(propertyName).toString());
				}
			} else {
				Class dataClass = pInput.getClass();

				for (int index = 0; index < mProperties.size(); index++) {
					String propertyName = mProperties.get(index);

					// getDeclaredField looks only at fields declared on the input's own class, not
					// on its superclasses.
					Field propertyField = dataClass.getDeclaredField(propertyName);
					if (propertyField == null)
						throw new Exception("Property [" + propertyName + "] not found.");

					boolean accessible = propertyField.isAccessible();
					if (!accessible)
						propertyField.setAccessible(true);

					result = result.replace("${" + propertyName + "}", propertyField.get(pInput).toString());
					// Restores the field's original accessibility after reading it.
					propertyField.setAccessible(accessible);
				}
			}

			return result;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public static String format(String pTemplate, Object pInput) {
		return new PropertiesFormatter(pTemplate).format(pInput);
	}
}
