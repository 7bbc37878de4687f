package com.spark.xqjava;

/**
 * 字节数组复制
 */
public class xqCopy {

	public static void copyBytes(byte[] src, int srcPos, byte[] dst, int dstPos, int len) {
		System.arraycopy(src, srcPos, dst, dstPos, len);
	}
}
