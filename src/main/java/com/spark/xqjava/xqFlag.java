package com.spark.xqjava;

/*
 * Flag管理类
 * 1、各种Flag
 */
public class xqFlag {
	//电源状态
	public static int powerPressNum;
	//速度档位
	public static int speedPressNum;
	//离子
	public static int ionPressNum;
	//新风
	public static int newWindPressNum;
	//更多
	public static int morePressNum;
	//gps路径日志
	public static int road1PressNum;
	public static int road2PressNum;
	public static int road3PressNum;
	//wifi
	public static int wifiPressNum;
	//发送数据
	public static int sendDataNum;
	//控制锁定
	public static int lockPressNum;
	//屏幕
	public static int screenPressNum;
	//工作模式
	public static int modePressNum;
	//校准
	public static int jiaozhunPressNum;
	//灯模式
	public static int lightModePressNum;
	//灯亮度
	public static int lightlumPressNum;
	//灯颜色
	public static int lightColorPressNum;

	public static int timeTick;//时钟
	
	//点击次数
	public static int pressNum;
	//KEYCODE_BACK flag
	public static int pressFlag;
	//连按标志位
	public static int[] rlpress = new int[20];

	/**
	 * Zeroes every counter and flag, including all 20 rlpress slots. A field added above must also
	 * be reset here, or it keeps its value across resets.
	 */
	public static void reset(){
		pressFlag = 0;
		timeTick = 0;
		pressNum = 0;
		
		//电源状态
		powerPressNum = 0;
		//速度档位
		speedPressNum = 0;
		//离子
		ionPressNum = 0;
		//新风
		newWindPressNum = 0;
		//更多
		morePressNum = 0;
		//gps路径日志
		road1PressNum = 0;
		road2PressNum = 0;
		road3PressNum = 0;
		//wifi
		wifiPressNum = 0;
		//发送数据
		sendDataNum = 0;
		//控制锁定
		lockPressNum = 0;
		//屏幕
		screenPressNum = 0;
		//工作模式
		modePressNum = 0;
		//校准
		jiaozhunPressNum = 0;
		//灯模式
		lightModePressNum = 0;
		//灯亮度
		lightlumPressNum = 0;
		//灯颜色
		lightColorPressNum = 0;
		//连按标志位
		int i;
		// The bound 20 must match the size of rlpress.
		for(i=0;i<20;i++){
			rlpress[i] = 0;
		}
		
	}
	
}
