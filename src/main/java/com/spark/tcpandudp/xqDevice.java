/*
 * Static state of the device link, shared across the package, including the offline flag that
 * xqCmd.control reads to choose UDP or TCP.
 */
package com.spark.tcpandudp;

/**
 * 设备本身的数据及通信情况
 */

public class xqDevice {
	public static boolean isFristRecData;
    public static boolean isOutLine;//是否脱机
	public static boolean isLoginTcpServer;//是否登录过
	public static String loginPwd;//登录密码
	public static String loginPhone;//注册账号手机号
	public static String loginCode;//验证码
    public static int loginTcpServerTime;
    public static boolean netWorkError;//网络是否正常
	public static String deviceName;//设备名称
    public static String smartlinkGetSn;//smartlink得到的SN号
	public static String pnameled1;
	public static String pnameled2;
	public static String pnameled3;
    public static int resetTcpNum;
    public static String deviceSn;

    /**
     * Returns to start-up state: offline, so control commands go over UDP; not logged in; counters
     * zeroed. The strings are kept.
     */
    public static void reset(){
        isFristRecData = true;
        isOutLine = true;
        isLoginTcpServer = false;
        loginTcpServerTime = 0;
        resetTcpNum = 0;
        netWorkError = false;
    }
}
