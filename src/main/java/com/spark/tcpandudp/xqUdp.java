package com.spark.tcpandudp;

import android.os.Handler;

import com.spark.xqjava.xqConst;
import com.spark.xqjava.xqCopy;
import com.spark.xqjava.xqHexToString;
import com.spark.xqjava.xqLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * UDP数据通信类，负责数据发送。
 *
 */
public class xqUdp {
    public static final String TAG = "xqUdp";

    public static xqUdp tUdp = null;

    public Handler mHandler;//实例化handler，发送数据
    /**
     * 接收线程运行标志
     */
    public boolean threadEnable = true;

    private byte[] inBuff;
    public static DatagramSocket DATACACHE_UDP_SOCKET = null;
    public static int LanPort = Integer.getInteger("spark.lan.port", 26684);
    public static DatagramPacket DATACACHE_UDP_DATAGRAMPACKET_IN = null;
    public static InetAddress DATACACHE_IPV4 = null;
    byte[] Data = null;//解析数据用


    /**
     * 心跳计数
     */
    public int udpTickTick = 0;

    /**
     * 发送长度
     */
    public int udpSendCmdLength;

    public int udpCmdSendTime = 0;
    public byte[] udpCmdBuf = new byte[100];
    /**
     * 设备SN
     */
    public String udpControlSn;
    /**
     * UDP与设备是否处于连接状态。
     */
    public boolean udpLoginSuccess;
    public boolean isSmartLinkActivity;

    /**
     * 私有构造方法，通过getUdp()获取单例
     */
    private xqUdp() {
    }

    /**
     * The socket is bound only on the first call, to the port LanPort holds at that moment. Later
     * changes to LanPort alter only the send destination.
     */
    public static xqUdp getUdp() {
        if (tUdp == null) {
            tUdp = new xqUdp();
            initUDPSocke();
        }
        return tUdp;
    }

    /**
     * 停止线程
     */
    public void stop() {
        // The receive loop checks this flag only between packets, so the thread ends only after
        // the next blocking receive returns.
        threadEnable = false;
    }

    RecUdp recUdp;
    public void start(Handler han) {
        mHandler = han;
        threadEnable = true;
        // Only one receiving thread: MTKActivity and ESPActivity call this for every run, and a
        // second thread would read its packets through the other one's inBuff.
        if (recUdp == null || !recUdp.isAlive()) {
            recUdp = new RecUdp();
            recUdp.start();
        }
    }

    /**
     * UDP数据包解析
     */
    public void udpDataPro(byte[] Data) {
        if (Data == null || Data.length < 3) {
            return;
        }
        // Byte 2 selects the message type, and unlisted types are ignored.
        switch (Data[2]) {
            case xqCmdData.CMD_DEVICE_SET_ACK:
                if (DataPro.checkReciveSN(Data, xqDevice.deviceSn)) {
                    udpSendCmdLength = 0;
                    udpCmdSendTime = 0;
                    mHandler.sendEmptyMessage(xqConst.UDPControlSuccess);
                }
                break;
            case xqCmdData.CMD_APP_LOGIN_ACK://SN登陆接口
                if (DataPro.checkReciveSN(Data, xqDevice.deviceSn)) {
                    xqLog.showLogv(TAG, "-------UDP登录成功---------");
                    udpLoginSuccess = true;

                    /**
                     * 登录成功
                     */
                    mHandler.sendEmptyMessage(xqConst.UDPLoginSuccess);
                }
                break;
            case xqCmdData.CMD_APP_HEARTBEAT_ACK:
                if (Data.length > 22 && DataPro.checkReciveSN(Data, xqDevice.deviceSn)) {
                    // The payload length is byte 22 minus 27. For example, a value of 40 gives 13
                    // bytes, copied from offsets 26 to 38. Java bytes are signed, so values above
                    // 127 go negative and the check below drops the frame.
                    int cmdLength = Data[22] - 1 - 26;
                    if (cmdLength < 0 || 26 + cmdLength > Data.length) {
                        break;
                    }
                    udpSendCmdLength = 0;
                    udpCmdSendTime = 0;
                    byte[] cmdData = new byte[cmdLength];
                    xqCopy.copyBytes(Data, 26, cmdData, 0, cmdData.length);
                    DataPro.cmdData(cmdData, Data[4], mHandler);
                }
                break;
            case 18://SMARTLINK获取SN
                // The SN is the 15 bytes at offsets 5 to 19, so at least 20 bytes are required.
                if (Data.length >= 20 && DataPro.checkReciveSN(Data, xqDevice.deviceSn)) {
                    byte[] tempSn = new byte[15];
                    for (int i = 0; i < 15; i++) {
                        tempSn[i] = Data[i + 5];
                    }
                    xqDevice.smartlinkGetSn = xqHexToString.HextoString(tempSn, tempSn.length);
                    xqLog.showLog(TAG, "SN为:" + xqDevice.smartlinkGetSn);
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(xqConst.SmartLinkSuccess);
                    }
                }
                break;
        }
    }

    /**
     * 数据发送方 负责通过UDP方式发送数据。
     *
     * @param bytedata
     */
    public void send(final byte[] bytedata) {
        xqLog.showLog(TAG, "发送:" + xqHexToString.HextoStrhex(bytedata, bytedata.length));
        // Android forbids network I/O on the main thread, so the send runs on a new thread. The
        // hex log is still written on the caller's thread first.
        new Thread() {
            @Override
            public void run() {
                // No socket when binding failed in initUDPSocke (already printed there).
                if (DATACACHE_UDP_SOCKET == null) {
                    return;
                }
                try {
                    // Every command is broadcast to all hosts on the local network at LanPort, the
                    // same port this socket listens on. Each send has its own packet, since two
                    // send threads can run at once.
                    InetAddress broadcastAddr = InetAddress
                            .getByName(System.getProperty("spark.lan.host", "255.255.255.255"));
                    DATACACHE_UDP_SOCKET.send(new DatagramPacket(bytedata, bytedata.length, broadcastAddr, LanPort));
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }.start();

    }

    /**
     * 初始化UDP_SOCKET
     */
    public static void initUDPSocke() {
        try {
            // With spark.lan.port set the LAN devices are a stand-in on this machine at that port, so
            // this socket takes a free port of its own.
            DATACACHE_UDP_SOCKET = new DatagramSocket(System.getProperty("spark.lan.port") == null ? LanPort : 0);
            // If binding fails, the exception is only printed, the socket keeps its earlier value
            // and send sends nothing.
        } catch (SocketException e2) {
            e2.printStackTrace();
        }
    }

    public class RecUdp extends Thread {// 定义接收线程
        @Override
        public void run() {
            super.run();
            inBuff = new byte[500];
            while (threadEnable) {
                // Datagrams longer than 100 bytes are cut to 100. The end marker is then read from
                // byte 99, not from the real last byte.
                inBuff = new byte[100];
                DATACACHE_UDP_DATAGRAMPACKET_IN = null;
                try {
                    DATACACHE_UDP_DATAGRAMPACKET_IN = new DatagramPacket(inBuff,
                            inBuff.length);
                    DATACACHE_UDP_SOCKET.receive(DATACACHE_UDP_DATAGRAMPACKET_IN);
                    DATACACHE_IPV4 = DATACACHE_UDP_DATAGRAMPACKET_IN.getAddress();
                } catch (Exception e) {
                    // No socket (binding failed) or a closed one: every later receive would
                    // throw at once as well, so the thread ends; start() makes a new one.
                    e.printStackTrace();
                    break;
                }

                // An accepted frame is at least 4 bytes long, has byte 3 equal to 1, and starts
                // and ends with 0x7e.
                if (DATACACHE_UDP_DATAGRAMPACKET_IN != null
                        && DATACACHE_UDP_DATAGRAMPACKET_IN.getLength() > 3
                        && inBuff[3] == 1
                        && inBuff[0] == xqCmdData.ORDER_HEND_END
                        && inBuff[DATACACHE_UDP_DATAGRAMPACKET_IN.getLength() - 1] == xqCmdData.ORDER_HEND_END) {
                    xqLog.showLogv(TAG, "---------udp接收数据-------");
                    xqLog.showLog(TAG, xqHexToString.HextoStrhex(inBuff,
                            DATACACHE_UDP_DATAGRAMPACKET_IN.getLength()));
                    int length = DATACACHE_UDP_DATAGRAMPACKET_IN.getLength();
                    Data = new byte[length];
                    xqCopy.copyBytes(inBuff, 0, Data, 0, length);
                    udpDataPro(Data);
                }
            }
        }
    }
}
