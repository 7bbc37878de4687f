/*
 * Keeps one static, app-wide list of timer objects shared by all callers.
 */
package com.spark.time;

import java.util.ArrayList;

public class TimerPub {
	public static ArrayList<Timer1Obj> list = new ArrayList<Timer1Obj>();
}
