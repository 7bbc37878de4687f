/*
 * One area-6 entry. Only leftimage carries the model url prefix.
 */
package com.spark.airpurifier;

public class xqAirpurifierMore {
	public String name,id,leftimage,right,change,math,unit,onoff,click;
	public int error;
}
