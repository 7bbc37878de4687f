/*
 * Formats raw bytes as spaced two-digit uppercase hex or as ASCII text, reading at most len bytes
 * and never past the array end.
 */
package com.spark.xqjava;

/**
 * 字节与十六进制字符串转换
 */
public class xqHexToString {

	/** 前len个字节的十六进制表示，以空格分隔，如 "7E 01 0D" */
	public static String HextoStrhex(byte[] b, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len && i < b.length; i++) {
			if (i > 0) sb.append(' ');
			sb.append(OneHextoStrhex(b[i]));
		}
		return sb.toString();
	}

	/** 前len个字节按ASCII转成字符串 */
	public static String HextoString(byte[] b, int len) {
		return new String(b, 0, Math.min(len, b.length), java.nio.charset.Charset.forName("US-ASCII"));
	}

	/** 一个字节的两位十六进制，如 -1 为 "FF"，5 为 "05" */
	public static String OneHextoStrhex(byte b) {
		// Masking with 0xff stops sign extension, which would turn -1 into "FFFFFFFF".
		String s = Integer.toHexString(b & 0xff).toUpperCase();
		return s.length() == 1 ? "0" + s : s;
	}
}
