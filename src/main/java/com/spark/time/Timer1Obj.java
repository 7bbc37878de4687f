package com.spark.time;

/**
 * 定时器: 设备SN, 时间"HH:mm", 类型 once | week, 开关, 每周各天 on | off, 及要执行的设备状态
 */
public class Timer1Obj {
	public String sn;
	public String time;
	public String cmdtype;
	public String onoff;
	public String Monday = "off", Tuesday = "off", Wednesday = "off", Thursday = "off";
	public String Friday = "off", Saturday = "off", Sunday = "off";
	public int state, speed, mode;
	public int led1, led2, led3;

	public String getSn() { return sn; }
	public String getTime() { return time; }
	public String getCmdtype() { return cmdtype; }
	public String getOnoff() { return onoff; }
	public void setOnoff(String onoff) { this.onoff = onoff; }
	public String getMonday() { return Monday; }
	public String getTuesday() { return Tuesday; }
	public String getWednesday() { return Wednesday; }
	public String getThursday() { return Thursday; }
	public String getFriday() { return Friday; }
	public String getSaturday() { return Saturday; }
	public String getSunday() { return Sunday; }
	public int getState() { return state; }
	public int getSpeed() { return speed; }
	public int getMode() { return mode; }
	public int getLed1() { return led1; }
	public int getLed2() { return led2; }
	public int getLed3() { return led3; }

	@Override
	public String toString() {
		return "Timer1Obj [sn=" + sn + ", time=" + time + ", cmdtype=" + cmdtype + ", onoff=" + onoff
				+ ", week=" + Monday + "," + Tuesday + "," + Wednesday + "," + Thursday + "," + Friday + ","
				+ Saturday + "," + Sunday + ", state=" + state + ", speed=" + speed + ", mode=" + mode
				+ ", led=" + led1 + "," + led2 + "," + led3 + "]";
	}
}
