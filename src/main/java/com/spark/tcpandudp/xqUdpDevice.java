/*
 * Talks UDP with one device reached through its hotspot. getUdp builds the singleton and binds the
 * shared static socket once. send pushes frames, such as those from settingsFrame, to the device
 * address. start supplies the Handler and runs a single receiving thread. That thread maps framed
 * replies to Handler messages, and appends Wi-Fi scan lines, marked by two leading 0x73 bytes, to
 * xqDataBase.listwifi.
 */
package com.spark.tcpandudp;

import android.os.Handler;

import com.spark.wifilist.WiFiListObj;
import com.spark.xqjava.xqDataBase;
import com.spark.xqjava.xqHexToString;
import com.spark.xqjava.xqLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;

public class xqUdpDevice {
    public static final String TAG = "xqUdpDevice";
    /**
     * Set only by getUdp, which also binds the socket on that first call.
     */
    public static xqUdpDevice tUdp=null;
    
    public Handler mHandler;//实例化handler，发送数据
    /**
     * Counts Wi-Fi entries parsed since the last framed reply; the receiver resets it to 0 on each
     * framed packet, and it only feeds the log line.
     */
    int wifiNum;
    /**
     * 接收线程运行标志
     */
    public boolean threadEnable=true;

    private byte inBuff[];
    public static DatagramSocket DATACACHE_UDP_SOCKET = null;
    /**
     * 8888 is both the local bind port and the default destination port.
     */
    public static int LanPort = 8888;
    public static DatagramPacket DATACACHE_UDP_DATAGRAMPACKET_IN = null;
    public static InetAddress DATACACHE_IPV4 = null;
    byte Data[] = null;//解析数据用
    /**
     * 私有构造方法，通过getUdp()获取单例
     */
    private xqUdpDevice() {

    }
    
    public static xqUdpDevice getUdp() {
        if (tUdp==null) {
            tUdp=new xqUdpDevice();
            initUDPSocke();
        }
        return tUdp;
    }
    
    /**
     * 停止线程
     */
    public void stop() {
        threadEnable = false;
    }
    RecUdp recUdp;
    /**
     * If the old thread is still blocked in receive after stop, setting threadEnable back to true
     * here lets it keep running, so no second thread is made.
     */
    public void start(Handler han){
        mHandler = han;
        threadEnable=true;
        // Only one receiving thread: AddDeviceAp3Activity calls this in every onStart, and a second
        // thread would read its packets through the other one's inBuff.
        if (recUdp == null || !recUdp.isAlive()) {
            recUdp = new RecUdp();
            recUdp.start();
        }
    }
    //解析接收到的wifi信息
    public void checkWiFiInfo(String recBuf) {
        // Expects exactly three comma-separated fields, in the order SSID, RSSI, BSSID, and keeps
        // the text after each first '='. For example, "ssid=Home,rssi=-40,mac=aa:bb" gives "Home",
        // "-40" and "aa:bb". A field without '=' is kept whole, since indexOf gives -1. An SSID
        // containing a comma makes more than three fields, and the entry is dropped.
        String[] strArray=recBuf.split(",");
        if (strArray.length==3) {
            WiFiListObj oneWifi=new WiFiListObj();
            oneWifi.ssid=strArray[0].substring(strArray[0].indexOf("=")+1);
            oneWifi.rssi=strArray[1].substring(strArray[1].indexOf("=")+1);
            oneWifi.bssid=strArray[2].substring(strArray[2].indexOf("=")+1);
            xqDataBase.listwifi.add(oneWifi);
            wifiNum++;
            xqLog.showLogv(TAG, "第"+wifiNum+"个SSID:["+oneWifi.ssid+"],RSSI:["+oneWifi.rssi+"],MAC:["+oneWifi.bssid+"]");
        }
    }
    /** 热点模式下的设置帧(命令01),由两个设置界面共用 */
    public static byte[] settingsFrame(String phone,String pwd,String ssid,String ssidpwd){
        //[开始][长度][命令] 3
        //[账户号码] 11
        //[账户密码长度] 1
        //[账户密码]
        //[WiFi名称长度] 1
        //[WiFi名称]
        //[WiFi密码长度] 1
        //[WiFi密码]
        //[结束] 1
        //名称和密码按UTF-8字节发送,长度为字节数
        int i;
        // Lengths are UTF-8 byte counts rather than char counts, so multibyte names are sized
        // correctly.
        byte[] pwdBytes=pwd.getBytes(StandardCharsets.UTF_8);
        byte[] ssidBytes=ssid.getBytes(StandardCharsets.UTF_8);
        byte[] ssidpwdBytes=ssidpwd.getBytes(StandardCharsets.UTF_8);
        // There are 18 fixed bytes: start, length, command, 11 phone bytes, three length bytes and
        // the end. With pwd "1234", ssid "Home" and ssidpwd "abcdefgh", the total is 4+18+4+8=34.
        int lengths=pwdBytes.length+18+ssidBytes.length+ssidpwdBytes.length;
        byte[] bt=new byte[lengths];
        bt[0]=0x7f;
        bt[1]=(byte)lengths;
        bt[2]=0x01;
        // Each phone char is cut to its low 8 bits in bytes 3 to 13; a shorter phone leaves zeros,
        // and byte 14 is written afterwards.
        for(i=0;i<phone.length();i++){
            bt[3+i]=(byte)phone.charAt(i);
        }
        bt[14]=(byte)pwdBytes.length;
        for(i=0;i<pwdBytes.length;i++){
            bt[15+i]=pwdBytes[i];
        }
        // Each length byte follows the previous field; in the example the SSID length is at 19 and
        // the SSID starts at 20.
        bt[15+pwdBytes.length]=(byte)ssidBytes.length;
        for(i=0;i<ssidBytes.length;i++){
            bt[16+pwdBytes.length+i]=ssidBytes[i];
        }
        bt[16+pwdBytes.length+ssidBytes.length]=(byte)ssidpwdBytes.length;
        for(i=0;i<ssidpwdBytes.length;i++){
            bt[17+pwdBytes.length+ssidBytes.length+i]=ssidpwdBytes[i];
        }
        // In the example this closing byte is at 17+4+4+8=33, the last of 34.
        bt[17+pwdBytes.length+ssidBytes.length+ssidpwdBytes.length]=0x7f;
        return bt;
    }
    /**
     * 数据发送方 负责通过UDP方式发送数据。
     * @param bytedata
     */
    public void send(final byte [] bytedata){
        xqLog.showLog(TAG, "发送:"+xqHexToString.HextoStrhex(bytedata, bytedata.length));
		new Thread(){
            @Override
            public void run() {
                // No socket when binding failed in initUDPSocke (already printed there).
                if (DATACACHE_UDP_SOCKET == null) {
                    return;
                }
                try {
                    InetAddress deviceAddr = InetAddress
                            .getByName(System.getProperty("spark.hotspot.host", "192.168.4.1"));
                    // Each send has its own packet, since two send threads can run at once.
                    DATACACHE_UDP_SOCKET.send(new DatagramPacket(bytedata, bytedata.length, deviceAddr,
                            Integer.getInteger("spark.hotspot.port", LanPort)));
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
            // With spark.hotspot.port set the device is a stand-in on this machine at that port, so
            // this socket takes a free port of its own.
            DATACACHE_UDP_SOCKET = new DatagramSocket(System.getProperty("spark.hotspot.port") == null ? LanPort : 0);
        } catch (SocketException e2) {
            // On the first call the socket then stays null, so send returns early and the receiver
            // thread ends on its first receive.
            e2.printStackTrace();
        }
    }

    /**
     * 数据接收处理类。
     */
    public class RecUdp extends Thread {// 接收线程，接收控制设备发来的数据
        @Override
        public void run() {
            super.run();
            while (threadEnable) {
                // The packet reads at most 200 bytes, so a longer datagram is cut to 200 and its
                // trailing 0x7f is lost.
                inBuff = new byte[200];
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
                // Packets under 2 bytes are skipped before byte 1 is read.
                if (DATACACHE_UDP_DATAGRAMPACKET_IN == null
                        || DATACACHE_UDP_DATAGRAMPACKET_IN.getLength() < 2) {
                    continue;
                }
                byte[] recBuf = new byte[DATACACHE_UDP_DATAGRAMPACKET_IN.getLength()];
                System.arraycopy(inBuff, 0, recBuf, 0, recBuf.length);
                // Byte 1 must equal the whole packet length. For example, 7f 04 02 7f passes and,
                // with command 2, sends message 136.
                if (recBuf[0] == (byte) 0x7f && recBuf[recBuf.length-1] == (byte) 0x7f &&recBuf[1]==recBuf.length) {
                    wifiNum=0;
                    xqLog.showLogv(TAG, "---------udp接收数据-------");
                    xqLog.showLogv(TAG, xqHexToString.HextoStrhex(recBuf, recBuf.length));
                    switch (recBuf[2]) {
                        case 2://Wi-Fi配置
                            xqLog.showLogv(TAG, "发送设置信息成功");
                            mHandler.sendEmptyMessage(136);
                            break;
                        case 4:
                            xqLog.showLogv(TAG, "SN设置成功");
                            mHandler.sendEmptyMessage(137);
                            break;
                        case 6:
                            xqLog.showLogv(TAG, "Wi-Fi接收成功");
                            mHandler.sendEmptyMessage(138);
                            break;
                        case 8:
                            xqLog.showLogv(TAG, "Wi-Fi连接成功");
                            mHandler.sendEmptyMessage(144);
                            break;
                        default:
                            break;
                    }
                }else if (recBuf[0]==(byte)0x73&&recBuf[1]==(byte)0x73) {
                    // The two marker bytes stay inside the first field's key, before its '=', so
                    // checkWiFiInfo drops them along with the key; decoding uses the platform
                    // default charset.
                    checkWiFiInfo(new String(recBuf));
                }
            }
        }
    }
    
    
}
