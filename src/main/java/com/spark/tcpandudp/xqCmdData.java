/*
 * Builds the byte frames the app sends. Every frame starts and ends with 0x7e and shares a 26-byte
 * header: version, command id, mode and reserve, then a 15-byte SN at bytes 5 to 19. Next come the
 * session as two big-endian bytes at 20 and 21, the total length at 22, datalen[1] at 23 and the
 * two crcValue bytes at 24 and 25. Payload bytes follow from byte 26, so a frame without payload
 * is 27 bytes. Session, datalen and crcValue are static and shared by all builders; the CRC bytes
 * are copied as they stand, since nothing here computes them.
 */
package com.spark.tcpandudp;

import java.net.InetAddress;

/**
 * description:本类专门用来组装发送的指令
 *
 * HEAD|VERSION|CMDID|MODE|RES|SN|session|len|datalen|CRC1|CRC2|数据|HEAD
 * MODE表示发送给服务器的数据，1byte
 * RES表示备用，1byte
 * SN表示SN号，15byte
 * session表示对方的session，2byte
 * len表示从head至尾部head的总byte数
 *
 */

public class xqCmdData {

    public static final byte VERSION = 1;// 版本号!
    public static final byte CMDID_CONFIG = 0x11;// 配置模式指令。
    public static final byte CMD_DEVICE_SET = 0x01;
    public static final byte CMD_DEVICE_SET_ACK = 0x02;
    public static final byte CMD_DEVICE_QUERY = 0x03;
    public static final byte CMD_DEVICE_QUERY_ACK = 0x04;
    public static final byte CMD_DEVICE_HEARTBEAT = 0x05;
    public static final byte CMD_DEVICE_HEARTBEAT_ACK = 0x06;
    public static final byte CMD_DEVICE_LOGIN = 0x07;
    public static final byte CMD_DEVICE_LOGIN_ACK = 0x08;
    public static final byte CMD_DEVICE_CHANGEPWD = 0x09;
    public static final byte CMD_DEVICE_CHANGEPWD_ACK = 0x0a;
    public static final byte CMD_DEVICE_QUERYHEART = 0x0b;
    public static final byte CMD_DEVICE_QUERYHEART_ACK = 0x0c;

    public static final byte CMD_APP_LOGIN = 0x0d;
    public static final byte CMD_APP_LOGIN_ACK = 0x0e;
    public static final byte CMD_APP_HEARTBEAT = 0x0f;
    public static final byte CMD_APP_HEARTBEAT_ACK = 0x10;

    public static final byte ORDER_HEND_END = 0x7e;    //126
    /**
     * Frame sizes are derived from it: OrderLength - 13 = 27 for header plus end marker, and
     * OrderLength - 10 = 30 for one three-byte object.
     */
    public static final int OrderLength = 40;

    static byte[] byteOrder = new byte[OrderLength];
    public static byte MODE_SEND_TO_SERVER = 0x00;
    public static byte RES = 0x00;
    public static int session = 0x00;
    /**
     * Only index 1 goes into frames, at byte 23; index 0, which holds 40, is not read here.
     */
    public static byte[] datalen = new byte[]{OrderLength, 0x00};
    public static byte[] crcValue = new byte[2];
    public static byte sourceId0 = 0x00;
    public static byte sourceId1 = 0x00;
    public static byte sourceId2 = 0x00;
    public static byte sourceId3 = 0x00;
    public static InetAddress ipAddrUDP;

    public static byte[] Smarklink() {
        byte[] byt = new byte[OrderLength - 13];
        //headcmd  head
        byt[0] = ORDER_HEND_END;
        // version
        byt[1] = VERSION;
        // cmdid
        byt[2] = CMDID_CONFIG;
        // mode
        byt[3] = MODE_SEND_TO_SERVER;
        // res
        byt[4] = RES;
        // ID
        for (int k = 0; k < 15; k++) {
            byt[5 + k] = 0;
        }
        // session
        byt[20] = (byte) ((session >> 8) & 0xff);
        byt[21] = (byte) (session & 0xff);

        // Total frame length, 27 here, counted from the first 0x7e to the last.
        byt[22] = (byte) (OrderLength - 13);

        byt[23] = datalen[1];
        byt[24] = crcValue[0];
        byt[25] = crcValue[1];
        byt[26] = ORDER_HEND_END;
        return byt;
    }

    /**
     * 登陆指令
     *
     * @param sn
     * @return
     */
    public static byte[] Login(String sn) {
        // Login frame: 27 bytes with CMD_APP_LOGIN and the SN; xqCmd sends it on both TCP and UDP.
        byte[] byt = new byte[OrderLength - 13];
        //headcmd  head
        byt[0] = ORDER_HEND_END;
        // version
        byt[1] = VERSION;
        // cmdid
        byt[2] = CMD_APP_LOGIN;
        // mode
        byt[3] = MODE_SEND_TO_SERVER;
        // res
        byt[4] = RES;
        // ID
        for (int k = 0; k < sn.length(); k++) {
            byt[5 + k] = (byte) sn.charAt(k);
        }
        // session
        byt[20] = (byte) ((session >> 8) & 0xff);
        byt[21] = (byte) (session & 0xff);


        byt[22] = (byte) (OrderLength - 13);
        byt[23] = datalen[1];
        byt[24] = crcValue[0];
        byt[25] = crcValue[1];
        byt[26] = ORDER_HEND_END;
        return byt;
    }

    public static byte[] Control(String sn) {
        // 30 bytes: the header, then one object taken from xqCmdObj at bytes 26 to 28, then the
        // end marker.
        byte[] byt = new byte[OrderLength - 10];
        //headcmd  head
        byt[0] = ORDER_HEND_END;
        // version
        byt[1] = VERSION;
        // cmdid
        byt[2] = CMD_DEVICE_SET;
        // mode
        byt[3] = MODE_SEND_TO_SERVER;
        // res
        byt[4] = RES;
        // ID
        for (int k = 0; k < sn.length(); k++) {
            byt[5 + k] = (byte) sn.charAt(k);
        }
        // session
        byt[20] = (byte) ((session >> 8) & 0xff);
        byt[21] = (byte) (session & 0xff);

        byt[22] = (byte) (OrderLength - 10);

        byt[23] = datalen[1];
        byt[24] = crcValue[0];
        byt[25] = crcValue[1];
        byt[26] = xqCmdObj.objlength;
        byt[27] = xqCmdObj.objID;
        byt[28] = xqCmdObj.objValue;
        byt[29] = ORDER_HEND_END;
        return byt;
    }
    public static byte[] ControlMore(String sn, byte[] cmd) {
        // Sized as payload plus 27: a 4-byte cmd gives 31 bytes, with the payload at 26 to 29 and
        // 0x7e at 30.
        byte[] byt = new byte[cmd.length + OrderLength - 13];
        //headcmd  head
        byt[0] = ORDER_HEND_END;
        // version
        byt[1] = VERSION;
        // cmdid
        byt[2] = CMD_DEVICE_SET;
        // mode
        byt[3] = MODE_SEND_TO_SERVER;
        // res
        byt[4] = RES;
        // ID
        for (int k = 0; k < sn.length(); k++) {
            byt[5 + k] = (byte) sn.charAt(k);
        }
        // session
        byt[20] = (byte) ((session >> 8) & 0xff);
        byt[21] = (byte) (session & 0xff);

        // The length is cast to a byte, so totals above 127 read as negative and totals above 255
        // wrap; a cmd of up to 100 bytes keeps it within 127.
        byt[22] = (byte) (cmd.length + OrderLength - 13);

        byt[23] = datalen[1];
        byt[24] = crcValue[0];
        byt[25] = crcValue[1];
        for (int k = 0; k < cmd.length; k++) {
            byt[26 + k] = cmd[k];
        }
        // Same as index cmd.length + 26, the last slot.
        byt[cmd.length + OrderLength - 13 - 1] = ORDER_HEND_END;
        return byt;
    }

    /**
     * Heartbeat frame: the login layout with CMD_APP_HEARTBEAT in byte 2.
     */
    public static byte[] HeardBeat(String sn) {
        byte[] byt = new byte[OrderLength - 13];
        //headcmd  head
        byt[0] = ORDER_HEND_END;
        // version
        byt[1] = VERSION;
        // cmdid
        byt[2] = CMD_APP_HEARTBEAT;
        // mode
        byt[3] = MODE_SEND_TO_SERVER;
        // res
        byt[4] = RES;
        // ID
        for (int k = 0; k < sn.length(); k++) {
            byt[5 + k] = (byte) sn.charAt(k);
        }
        // session
        byt[20] = (byte) ((session >> 8) & 0xff);
        byt[21] = (byte) (session & 0xff);

        byt[22] = (byte) (OrderLength - 13);

        byt[23] = datalen[1];
        byt[24] = crcValue[0];
        byt[25] = crcValue[1];
        byt[26] = ORDER_HEND_END;
        return byt;
    }

    /**
     * Query frame: the same 27-byte layout with CMD_DEVICE_QUERY in byte 2.
     */
    public static byte[] QueryData(String sn) {
        byte[] byt = new byte[OrderLength - 13];
        //headcmd  head
        byt[0] = ORDER_HEND_END;
        // version
        byt[1] = VERSION;
        // cmdid
        byt[2] = CMD_DEVICE_QUERY;
        // mode
        byt[3] = MODE_SEND_TO_SERVER;
        // res
        byt[4] = RES;
        // ID
        for (int k = 0; k < sn.length(); k++) {
            byt[5 + k] = (byte) sn.charAt(k);
        }
        // session
        byt[20] = (byte) ((session >> 8) & 0xff);
        byt[21] = (byte) (session & 0xff);

        byt[22] = (byte) (OrderLength - 13);

        byt[23] = datalen[1];
        byt[24] = crcValue[0];
        byt[25] = crcValue[1];
        byt[26] = ORDER_HEND_END;

        return byt;
    }

}
