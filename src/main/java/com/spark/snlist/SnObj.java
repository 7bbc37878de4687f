package com.spark.snlist;

/**
 * 配网找到的一个设备序列号，selectSn 为 "YES" / "NO"
 */
public class SnObj {
	public String sn;
	public String selectSn;

	public String getSn() {
		return sn;
	}

	public String getSelectSn() {
		return selectSn;
	}
}
