// Stand-in for the platform's infrastructure module: common checks and conversions.
package com.ai.bss.infrastructure.util;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CommonUtils {

	public static boolean isInteger(String str) {
		return str != null && str.matches("-?\\d+");
	}

	public static boolean isEmptyList(List<?> list) {
		return list == null || list.isEmpty();
	}

	/** "1,2,3" to {1, 2, 3}; null for a null or blank text. */
	public static Long[] stringToLongArr(String str) {
		if (StringUtils.isBlank(str)) {
			return null;
		}
		String[] parts = str.split(",");
		Long[] result = new Long[parts.length];
		for (int i = 0; i < parts.length; i++) {
			result[i] = Long.valueOf(parts[i].trim());
		}
		return result;
	}
}
