/*
 * One area-5 key. image carries the model url prefix.
 */
package com.spark.airpurifier;

public class xqAirpurifierKey {

	public String name,id,image,value;
	public boolean turn;
	public int error;
}
