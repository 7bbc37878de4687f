package com.spark.deviceadd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.spark.iosdialog.xqTip;
import com.spark.smart.R;
import com.spark.tcpandudp.xqUdpDevice;
import com.spark.wifilist.WiFiListObj;
import com.spark.xqjava.xqConst;
import com.spark.xqjava.xqDataBase;
import com.spark.xqjava.xqDialog;
import com.spark.xqjava.xqHexToString;
import com.spark.xqjava.xqLog;
import com.spark.xqjava.xqNetworkCheck;
import com.spark.xqjava.xqSave;
import com.spark.xqjava.xqSetFullView;
import com.spark.xqjava.xqWiFi;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen that holds the UDP socket, the receiver thread, the tick timer and the pending-request
 * flags, all shared between the main thread and background threads.
 */
public class SetSsidAndPwdActivity extends Activity {

    private final String TAG="SetSsidAndPwdActivity";

    xqSave mSave;

    /**
     * A fresh 100-byte buffer is made for each receive; any bytes of a longer datagram past 100
     * are lost.
     */
    private byte[] inBuff;
    /**
     * Used by the sending threads and by `RecUdp`; it stays null if binding fails, and then
     * nothing is sent and the receive loop never runs.
     */
    private DatagramSocket DATACACHE_UDP_SOCKET = null;
    private DatagramPacket DATACACHE_UDP_DATAGRAMPACKET_IN = null;
    private InetAddress DATACACHE_IPV4 = null;

    Timer timer;
    /**
     * The receive loop runs while this is true; `onDestroy` sets it false.
     */
    boolean threadEnable=true;

    /**
     * `myssid` also prefixes the key of the saved router password, so each SSID keeps its own
     * password.
     */
    String myphone,mypwd,myssid,myssidpwd,mysn;
    int wifiNum;

    /**
     * A flag of 1 means a reply is awaited; the matching counter counts timer ticks, and reaching
     * 5 reports failure.
     */
    int sendWiFiFlag=0,sendWiFiTime=0;//发送设置信息
    int sendSNFlag=0,sendSNTime=0;

    Context mContext;
    xqDialog mxqDialog;
    TextView tvScan,tvSure,tvSNset;
    EditText mSn,mWifissid,mWifipwd,mAccount,mAccountPwd;
    RelativeLayout rlsetsn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setssidandpwd);
        xqSetFullView.set(this);
        xqLog.showLog(TAG,"onCreate");
        mContext=this;
        mSave=new xqSave(this);
        viewInit();
        initUDPSocke();
        threadEnable=true;
        new RecUdp().start();
        // Ticks begin one second after creation and repeat each second, each posting
        // `xqConst.TimeTick` to `han`.
        addTime(1000, 1000, han, xqConst.TimeTick);
    }
    //刷新时间
    public void addTime(int fristDelay,int delay,final Handler mHandler,final int num){
        if(timer==null){
            timer=new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(num);
                }
            }, fristDelay, delay);
        }
    }
    /**
     * Cancels the timer and nulls it so a later `addTime` can start a new one.
     */
    public void stoptime(){
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
    }
    private void viewInit() {
        myphone=mSave.getStringData("Apsetphone");
        mypwd=mSave.getStringData("Apsetpwd");
        myssid=mSave.getStringData("Apsetssid");
        // The key is built from the saved SSID before the "NO" check, e.g. SSID "Home" gives key
        // "HomeApsetssidpwd".
        myssidpwd=mSave.getStringData(myssid+"Apsetssidpwd");
        mysn=mSave.getStringData("ApsetSN");
        // A stored value of "NO" is shown as empty, and a phone not exactly 11 characters long is
        // cleared, e.g. "123" becomes "".
        if(mysn.equals("NO"))mysn="";
        if(myphone.length()!=11)myphone="";
        if(mypwd.equals("NO"))mypwd="";
        if(myssid.equals("NO"))myssid="";
        if(myssidpwd.equals("NO"))myssidpwd="";
        tvScan=(TextView)findViewById(R.id.tvScan);
        tvScan.setOnClickListener(listener);
        tvSure=(TextView)findViewById(R.id.tvSure);
        tvSure.setOnClickListener(listener);
        mSn=(EditText)findViewById(R.id.mSn);
        mWifissid=(EditText)findViewById(R.id.mWifissid);
        mWifipwd=(EditText)findViewById(R.id.mWifipwd);
        mAccount=(EditText)findViewById(R.id.mAccount);
        mAccountPwd=(EditText)findViewById(R.id.mAccountPwd);
        tvSNset=(TextView)findViewById(R.id.tvSNset);
        tvSNset.setOnClickListener(listener);
        rlsetsn=(RelativeLayout)findViewById(R.id.rlsetsn);
        mSn.setText(mysn);
        mWifissid.setText(myssid);
        mWifipwd.setText(myssidpwd);
        mAccount.setText(myphone);
        // Runs after `myphone` is loaded because the SN row depends on it.
        checkSetSn();
    }

    @SuppressLint("HandlerLeak")
    Handler han=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Posted when the device acknowledges a scan request (reply code 0x06). It opens
                // the SSID list, request code 1, only while a dialog is still open.
                case 138:
                    if(mxqDialog!=null){
                        mxqDialog.dismiss();
                        mxqDialog=null;
                        startActivityForResult(new Intent(SetSsidAndPwdActivity.this, SsidListActivity.class),1);
                    }
                    break;
                // Posted from `onActivityResult` after `myssid` is set; it reloads the password
                // saved for the chosen SSID.
                case 17:
                    mWifissid.setText(myssid);
                    myssidpwd=mSave.getStringData(myssid+"Apsetssidpwd");
                    if(myssidpwd.equals("NO"))myssidpwd="";
                    mWifipwd.setText(myssidpwd);
                    break;
                // Reply code 0x02 ends the settings wait and clears its counter, so the next tick
                // does not report failure.
                case 136:
                    sendWiFiFlag=0;
                    sendWiFiTime=0;
                    if(mxqDialog!=null){
                        mxqDialog.dismiss();
                        mxqDialog=null;
                    }
                    xqTip.show(mContext, "发送设置信息成功");
                    break;
                case 137:
                    sendSNFlag=0;
                    if(mxqDialog!=null){
                        mxqDialog.dismiss();
                        mxqDialog=null;
                    }
                    xqTip.show(mContext, "SN设置成功");
                    break;
                // Each wait gives up on the fifth tick after its click. The timer phase is fixed,
                // so that is about 4 to 5 seconds. Both waits share `mxqDialog`, so either failure
                // closes whichever dialog is open.
                case xqConst.TimeTick://发送wifi和设置sn1s一次
                    if(sendWiFiFlag==1){
                        sendWiFiTime++;
                        if(sendWiFiTime>=5){
                            sendWiFiFlag=0;
                            sendWiFiTime=0;
                            if(mxqDialog!=null){
                                mxqDialog.dismiss();
                                mxqDialog=null;
                            }
                            xqTip.show(mContext, "发送设置信息失败");
                        }
                    }
                    if(sendSNFlag==1){
                        sendSNTime++;
                        if(sendSNTime>=5){
                            sendSNFlag=0;
                            sendSNTime=0;
                            if(mxqDialog!=null){
                                mxqDialog.dismiss();
                                mxqDialog=null;
                            }
                            xqTip.show(mContext, "SN设置失败");
                        }
                    }
                    break;
                // Posted by `send` when the phone is not on the device's Wi-Fi. The dialog opened
                // by the click stays up until a timeout or a reply.
                case 153:
                    xqTip.show(mContext, "请连接智能设备的Wi-Fi");
                    break;
            }
        }
    };
    private View.OnClickListener listener=new View.OnClickListener() {
        @SuppressLint("SimpleDateFormat")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvScan:
                    // Clears the shared list and the count so the entries from this scan are not
                    // added to earlier ones.
                    wifiNum=0;
                    xqDataBase.listwifi.clear();
                    getWiFi();
                    mxqDialog=new xqDialog(mContext,han);
                    mxqDialog.startDialog();
                    mxqDialog.setCanceledOnTouchOutside(false);
                    mxqDialog.setMessage("正在扫描Wi-Fi",false);
                    break;
                case R.id.tvSNset:
                    mysn=mSn.getText().toString();
                    // Exactly 15 characters are needed, to fill bytes 3 to 17 of the frame built
                    // by `setSn`.
                    if(mysn.length()==15){
                        mSave.saveStringData("ApsetSN", mysn);
                        setSn(mysn);
                        // Set even when `send` skipped the frame, so the tick timeout still closes
                        // the dialog.
                        sendSNFlag=1;
                        sendSNTime=0;
                        mxqDialog=new xqDialog(mContext,han);
                        mxqDialog.startDialog();
                        mxqDialog.setCanceledOnTouchOutside(false);
                        mxqDialog.setMessage("正在设置SN",false);
                    }
                    else{
                        xqTip.show(mContext, "SN格式有误");
                    }
                    break;

                case R.id.tvSure:
                    myssid=mWifissid.getText().toString();
                    if(myssid.length()<1){
                        xqTip.show(mContext, "请输入有效的路由器SSID");
                        break;
                    }
                    myssidpwd=mWifipwd.getText().toString();
                    myphone = mAccount.getText().toString();
                    if (myphone.length() != 11) {
                        xqTip.show(mContext, "请输入有效的添加账户");
                        break;
                    }
                    mypwd = mAccountPwd.getText().toString();
                    // Runs once the account has been read, so the SN row updates even when the
                    // password check below fails.
                    checkSetSn();
                    if (mypwd.length() < 6) {
                        xqTip.show(mContext, "请输入有效的添加账户密码");
                        break;
                    }
                    mSave.saveStringData("Apsetphone", myphone);
                    mSave.saveStringData("Apsetpwd", mypwd);
                    mSave.saveStringData("Apsetssid", myssid);
                    mSave.saveStringData(myssid+ "Apsetssidpwd", myssidpwd);
                    // Values are saved before sending, so they come back on the next launch
                    // whether or not the device replies.
                    setCmd(myphone,mypwd,myssid,myssidpwd);
                    sendWiFiFlag=1;
                    sendWiFiTime=0;
                    mxqDialog=new xqDialog(mContext,han);
                    mxqDialog.startDialog();
                    mxqDialog.setCanceledOnTouchOutside(false);
                    mxqDialog.setMessage("正在发送配置信息",false);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Shows the SN row only when the account field is exactly "10000000000".
     */
    private void checkSetSn() {
        if(myphone.equals("10000000000")){
            rlsetsn.setVisibility(View.VISIBLE);
        }
        else rlsetsn.setVisibility(View.GONE);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(data==null){
            xqLog.showLog(TAG,"点击的返回");
        }
        else{
            Bundle bundle=data.getExtras();
            switch (requestCode) {
                case 1:
                    myssid=bundle.getString("resultString");
                    han.sendEmptyMessage(17);
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Parses one scan entry of three comma-separated key=value fields and keeps the text after the
     * first '='. For example, "ssid=Home,rssi=-40,bssid=aa:bb" gives ssid "Home" and rssi "-40". A
     * line with a comma inside the SSID has more than three fields and is dropped, and a field
     * with no '=' is kept whole.
     */
    public void checkWiFiInfo(String recBuf){
        String[] fields=recBuf.split(",");
        if(fields.length==3){
            WiFiListObj oneWifi=new WiFiListObj();
            oneWifi.ssid=fields[0].substring(fields[0].indexOf("=")+1);
            oneWifi.rssi=fields[1].substring(fields[1].indexOf("=")+1);
            oneWifi.bssid=fields[2].substring(fields[2].indexOf("=")+1);
            xqDataBase.listwifi.add(oneWifi);
            wifiNum++;
            xqLog.showLog(TAG,"第"+wifiNum+"个SSID:["+oneWifi.ssid+"],RSSI:["+oneWifi.rssi+"],MAC:["+oneWifi.bssid+"]");
        }
    }
    /**
     * True only when `xqNetworkCheck.getWiFiInfomation` succeeds and `xqWiFi.SSID` is 15
     * characters starting with "YT01ZR".
     */
    public boolean wifiIsSmartDevice(){
        if(xqNetworkCheck.getWiFiInfomation(mContext)){
            if(xqWiFi.SSID.length()==15){
                if(xqWiFi.SSID.substring(0, 6).equals("YT01ZR"))return true;
                else return false;
            }
            else return false;
        }
        else return false;
    }
    /**
     * Android forbids network calls on the main thread, so each frame goes out on its own thread.
     * Frames are dropped, with message 153, when the phone is not on the device's network.
     */
    public void send(final byte[] bytedata){
        if(!wifiIsSmartDevice()){
            xqLog.showLog(TAG,"Wi-Fi连接不是智能设备");
            han.sendEmptyMessage(153);
        }
        else if(DATACACHE_UDP_SOCKET!=null){//端口未能打开时不发送,由计时报告失败
            xqLog.showLog(TAG,"发送:"+xqHexToString.HextoStrhex(bytedata,bytedata.length));
            new Thread(){
                public void run() {
                    try {
                        //每次发送用自己的数据包,两个发送线程可能同时运行
                        DATACACHE_UDP_SOCKET.send(new DatagramPacket(bytedata,bytedata.length,
                                InetAddress.getByName(System.getProperty("spark.hotspot.host", "192.168.4.1")),
                                Integer.getInteger("spark.hotspot.port", 8888)));
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                };
            }.start();
        }
    }
    /**
     * Frame layout is 0x7f, total length 19, command 0x03, the 15 SN characters (low byte of
     * each), then 0x7f. Callers must pass 15 characters; 17 or more would index past the array.
     */
    public void setSn(String sn){
        int i;
        byte[] byt=new byte[19];
        byt[0]=0x7f;
        byt[1]=(byte)byt.length;
        byt[2]=0x03;
        for(i=0;i<sn.length();i++){
            byt[3+i]=(byte)sn.charAt(i);
        }
        byt[18]=0x7f;
        send(byt);
    }
    public void getWiFi(){
        // A 4-byte request: 7f 04 05 7f. The device answers with 0x06 and then with text entries
        // starting with "ss".
        byte[] byt=new byte[3+1];
        byt[0]=0x7f;
        byt[1]=(byte)byt.length;
        byt[2]=0x05;
        byt[byt.length-1]=0x7f;
        send(byt);
    }
    //设置
    public void setCmd(String phone,String pwd,String ssid,String ssidpwd){
        send(xqUdpDevice.settingsFrame(phone,pwd,ssid,ssidpwd));
    }
    /**
     * Binds local port 8888 by default. When the `spark.hotspot.port` property is set, port 0 lets
     * the system choose a free port. If binding fails, the socket stays null.
     */
    public void initUDPSocke(){
        try {
            // a free port when spark.hotspot.port points at a stand-in on this machine (as in xqUdpDevice)
            DATACACHE_UDP_SOCKET = new DatagramSocket(System.getProperty("spark.hotspot.port") == null ? 8888 : 0);
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }
    /**
     * `receive` blocks until a datagram arrives. Any exception, including the one from closing the
     * socket, skips to the loop test, which exits once `threadEnable` is false.
     */
    public class RecUdp extends Thread {
        public void run() {
            super.run();
            while(threadEnable&&DATACACHE_UDP_SOCKET!=null){
                inBuff = new byte[100];
                DATACACHE_UDP_DATAGRAMPACKET_IN = null;
                try {
                    DATACACHE_UDP_DATAGRAMPACKET_IN = new DatagramPacket(inBuff, inBuff.length);
                    DATACACHE_UDP_SOCKET.receive(DATACACHE_UDP_DATAGRAMPACKET_IN);
                    DATACACHE_IPV4 = DATACACHE_UDP_DATAGRAMPACKET_IN.getAddress();
                } catch (Exception e) {
                    continue;
                }
                final byte[] recBuf;
                // Copies only the received length, so frame checks see the real datagram size.
                recBuf = new byte[DATACACHE_UDP_DATAGRAMPACKET_IN.getLength()];
                System.arraycopy(inBuff, 0, recBuf, 0, (recBuf.length));
                // A frame is valid when it starts and ends with 0x7f and byte 1 equals its length.
                // For example, the reply 7f 04 06 7f passes and code 0x06 posts 138. Other codes
                // are ignored.
                if(recBuf.length>=3&&recBuf[0]==0x7f&&recBuf[recBuf.length-1]==0x7f&&recBuf[1]==recBuf.length){
                    xqLog.showLogv(TAG, "---------udp接收数据-------");
                    xqLog.showLog(TAG, xqHexToString.HextoStrhex(recBuf,recBuf.length));
                    switch (recBuf[2]) {
                        case 0x02://发送设置信息成功
                            xqLog.showLogv(TAG,"发送设置信息成功");
                            han.sendEmptyMessage(136);
                            break;
                        case 0x04:
                            xqLog.showLogv(TAG, "SN设置成功");
                            han.sendEmptyMessage(137);
                            break;
                        case 0x06:
                            xqLog.showLogv(TAG,"Wi-Fi接收成功");
                            han.sendEmptyMessage(138);
                            break;
                    }
                }
                else if(recBuf.length>=2&&recBuf[0]=='s'&&recBuf[1]=='s'){
                    checkWiFiInfo(new String(recBuf));
                }
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        xqLog.showLog(TAG,"onDestroy");
        // The timer stops first so no tick reaches the handler after the screen is gone. Closing
        // the socket then breaks the blocked receive, so the thread exits and frees the port.
        stoptime();
        // 结束接收线程并释放8888端口
        threadEnable=false;
        if(DATACACHE_UDP_SOCKET!=null){
            DATACACHE_UDP_SOCKET.close();
        }

    }
}
