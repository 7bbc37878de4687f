/*
 * Holds the one object that xqCmdData.Control copies into frame bytes 26 to 28.
 */
package com.spark.tcpandudp;

/**
 * 控制指令类：与哪个通讯此类都要用，
 */

public class xqCmdObj {
    public static byte objlength;
    public static byte objID;
    public static byte objValue;
}
