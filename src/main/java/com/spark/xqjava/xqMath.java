/*
 * Parses trimmed text; null, non-numeric or out-of-int-range input gives 0.
 */
package com.spark.xqjava;

/**
 * 字符串转数字，无法转换时返回0
 */
public class xqMath {

	public static int stringToInt(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
