/*
 * One area-7 setting, with integer objLen, min, max and error.
 */
package com.spark.airpurifier;

public class xqAirpurifierSet {

	public String name,id,leftimage;
	public int objLen,min,max,error;
}
