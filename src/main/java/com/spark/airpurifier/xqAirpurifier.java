/*
 * Describes one purifier model as getInfo fills it: SN, image base url, speed and mode values, a
 * flag per area, and a list of parsed entries for areas 1 and 3–7. Area2 keeps its raw string.
 */
package com.spark.airpurifier;

import java.util.ArrayList;

public class xqAirpurifier {

	public String sn,url,OpenDefault,Area2,automode;
	public int speedMax;
	public boolean area1,area3,area4,area5,area6,area7;
	public ArrayList<xqAirpurifierArea> Area1 = new ArrayList<xqAirpurifierArea>();
	public ArrayList<xqAirpurifierArea> Area3 = new ArrayList<xqAirpurifierArea>();
	public ArrayList<xqAirpurifierArea> Area4 = new ArrayList<xqAirpurifierArea>();
	public ArrayList<xqAirpurifierKey> Area5 = new ArrayList<xqAirpurifierKey>();
	public ArrayList<xqAirpurifierMore> Area6 = new ArrayList<xqAirpurifierMore>();
	public ArrayList<xqAirpurifierSet> Area7 = new ArrayList<xqAirpurifierSet>();
	
	/**
	 * The url plus the model's rightimage, set only when area6 is "YES".
	 */
	public String area6Right;
	
}
