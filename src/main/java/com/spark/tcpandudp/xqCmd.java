/*
 * Turns app commands into frames through xqCmdData and sends them on the shared xqTcp or xqUdp
 * instance. Login and heartbeat always go over TCP, and smartlink always goes over UDP. Control
 * picks UDP when xqDevice.isOutLine is set and TCP otherwise. An offline control stores its SN,
 * length and payload in xqUdp fields, from which controlAgain rebuilds and resends the frame.
 * Every UDP path except smartlink runs only while allowUdp is false.
 */
package com.spark.tcpandudp;

import com.spark.xqjava.xqCopy;
import com.spark.xqjava.xqLog;

/**
 * APP发送的命令：登陆、心跳、控制、smartlink
 * 设备脱机时控制命令走UDP，否则走TCP
 */

public class xqCmd {
    private static final String TAG = "xqCmd";
    /**
     * Shared by every method and overwritten by each call, so it only holds the most recent frame.
     */
    static byte[] byt;
    public static boolean allowUdp = false;

    /**
     * ---1.APP登陆指令-
     * 通过TCP发送
     * CMD_APP_LOGIN APP登陆TcpServer
     *
     * @param sn 登陆的设备sn
     */
    public static void Login(String sn) {
        byt = new byte[27];
        byt = xqCmdData.Login(sn);
        xqTcp.getTcp().send(byt);
        xqLog.showLog(TAG, "---------发送tcp登录命令--------");
    }

    /**
     * ---2.心跳指令--通过TCP发送
     *  CMD_APP_HEARTBEAT  TCP服务器
     *
     * @param sn 登陆的设备sn
     *
     */
    public static void heart(String sn) {
        byt = new byte[27];
        byt = xqCmdData.HeardBeat(sn);
        xqTcp.getTcp().send(byt);
        xqLog.showLog(TAG, "---------发送tcp心跳命令--------");
    }

    /**
     *
     * ---3.控制指令--脱机时通过UDP发送并保存以便重发，否则通过TCP发送
     * CMD_DEVICE_SET
     *
     * @param sn
     * @param cmd
     */
    public static void control(String sn, byte[] cmd) {
        byt = new byte[cmd.length + 27];
        // The frame is the 27 fixed bytes plus the payload, so a 3-byte cmd gives a 30-byte frame.
        byt = xqCmdData.ControlMore(sn, cmd);
        // When offline with allowUdp true, nothing is sent and nothing is saved.
        if (xqDevice.isOutLine) {
            if (!allowUdp) {
                // 发送UDP命令
                xqUdp.getUdp().send(byt);
                xqLog.showLog(TAG, "---------发送udp控制命令--------");
                // Saving the length, SN and payload lets controlAgain rebuild this exact frame;
                // copyBytes puts cmd.length bytes at the start of udpCmdBuf.
                xqUdp.getUdp().udpSendCmdLength = cmd.length;
                xqUdp.getUdp().udpControlSn = sn;
                xqCopy.copyBytes(cmd, 0,
                        xqUdp.getUdp().udpCmdBuf, 0, cmd.length);

            }
        } else {
            // 发送TCP命令
            xqTcp.getTcp().send(byt);
            xqLog.showLog(TAG, "---------发送tcp控制命令--------");
        }

    }

    /**
     * 再次发送控制指令：超过3次则放弃并置UDP未登陆，否则按保存的命令重新组包
     */
    public static void controlAgain() {
        if (!allowUdp) {
            xqLog.showLog(TAG, "---------再次发送udp控制命令--------");
            // The counter rises before the check, so the fourth call gives up: three resends,
            // then the saved length is cleared and UDP login is marked failed. The counter is not
            // reset here.
            xqUdp.getUdp().udpCmdSendTime++;
            if (xqUdp.getUdp().udpCmdSendTime > 3) {
                xqUdp.getUdp().udpSendCmdLength = 0;
                xqUdp.getUdp().udpLoginSuccess = false;
            } else {
                // Rebuilt from the saved fields instead of reusing byt, because byt may since hold
                // another command's frame.
                byte[] cmd = new byte[xqUdp.getUdp().udpSendCmdLength];
                xqCopy.copyBytes(xqUdp.getUdp().udpCmdBuf, 0,
                        cmd, 0, cmd.length);
                byt = new byte[xqUdp.getUdp().udpSendCmdLength + 27];
                byt = xqCmdData.ControlMore(xqUdp.getUdp().udpControlSn,
                        cmd);
                xqUdp.getUdp().send(byt);
            }
        }
    }
    /** ---UDP登陆指令-
     * 通过UDP发送
     *  CMD_APP_LOGIN APP登陆UDPServer
     * @param sn
     */
    public static void LoginUdp(String sn) {
        if (!allowUdp) {
            byt = new byte[27];
            byt = xqCmdData.Login(sn);
            // Cleared before sending; controlAgain also clears it once the resend limit is passed.
            xqUdp.getUdp().udpLoginSuccess = false;
            xqUdp.getUdp().send(byt);
            xqLog.showLog(TAG, "---------发送udp登录命令--------");
        }
    }

    /**
     * ---UDP心跳指令
     *
     *  CMD_APP_HEARTBEAT
     * @param sn
     */
    public static void heartUdp(String sn) {
        if (!allowUdp) {
            byt = new byte[27];
            byt = xqCmdData.HeardBeat(sn);
            xqUdp.getUdp().send(byt);
            xqLog.showLog(TAG, "---------发送udp心跳命令--------");
        }
    }

    /**
     * smartlink的接口
     *
     */
    public static void smartlink() {
        byt = new byte[27];
        // The smartlink frame carries CMDID_CONFIG and a zero-filled SN field.
        byt = xqCmdData.Smarklink();
        xqUdp.getUdp().send(byt);
        xqLog.showLog(TAG, "---------发送smartlink命令--------");
    }

}
