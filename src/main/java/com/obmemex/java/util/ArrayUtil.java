package com.obmemex.java.util;

import java.util.ArrayList;
import java.util.Collections;

public class ArrayUtil {

	@SafeVarargs
	public static <T> T[] concat(T[]... arrays) {
		ArrayList<T> resultSet = new ArrayList<T>();
		
		for (T[] array : arrays) {
			if (array != null && array.length > 0) {
				Collections.addAll(resultSet, array);
			}
		}
		
		// The first argument supplies the runtime element type of the result.
		return resultSet.toArray(arrays[0]);
	}
}
