/*
 * Shared static values: a flag starting true, the constant four, and a counter starting at zero.
 */
package com.spark.update;

public class DownConst {
	public static boolean is_downLoadApp = true;
	public static final int DOWN_COUNT = 4;
	public static int per = 0;
}
