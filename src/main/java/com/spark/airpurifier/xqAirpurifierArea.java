/*
 * One entry of area 1, 3 or 4. All five fields are copied as strings from JSON.
 */
package com.spark.airpurifier;

public class xqAirpurifierArea {

	public String id;
	public String name;
	public String unit;
	public String math;
	public String change;
}
