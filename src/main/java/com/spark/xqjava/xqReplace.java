/*
 * Modes 2 and 4 return the leftover disallowed characters, so "12a3" in mode 2 gives "a"; mode 3
 * returns what it keeps instead, so "10:30:05" gives "103005".
 */
package com.spark.xqjava;

/**
 * 字符检查：返回不允许的字符（""表示合法）
 */
public class xqReplace {

	/**
	 * mode 2：只允许数字；mode 4：昵称，只允许汉字、字母、数字、下划线和空格；
	 * mode 3：把时间（如SYSImageTime）变为文件夹名，只留下字母和数字
	 */
	public static String replaceStr(String str, int mode) {
		if (str == null) {
			return "";
		}
		switch (mode) {
		case 2:
			return str.replaceAll("[0-9]", "");
		case 3:
			return str.replaceAll("[^0-9A-Za-z]", "");
		case 4:
			return str.replaceAll("[\\u4e00-\\u9fa5A-Za-z0-9_ ]", "");
		default:
			return str;
		}
	}
}
