/*
 * Pushes the phone's current Wi-Fi name and a typed password to a device through an Esptouch task,
 * then waits for the device to answer and registers it. Tapping the confirm view saves the
 * password, starts the background task, starts UDP listening and sets the TCP flag. A
 * once-per-second timer feeds ticks into the shared handler, which advances the dialog's
 * percentage, sends heartbeats and enforces a timeout. The handler also reacts to dialog button
 * presses and success or failure messages, and the whitch field tells it what to do when a tip is
 * confirmed. stopSmart resets the shared flags and counter, and it runs in onStart, on timeout, on
 * success and in onDestroy.
 */
package com.spark.deviceadd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.spark.espsmart.EspWifiAdminSimple;
import com.spark.espsmart.EsptouchTask;
import com.spark.espsmart.IEsptouchListener;
import com.spark.espsmart.IEsptouchResult;
import com.spark.espsmart.IEsptouchTask;
import com.spark.http.xqHttpThread;
import com.spark.iosdialog.xqTip;
import com.spark.smart.DeviceMainActivity;
import com.spark.smart.R;
import com.spark.tcpandudp.xqCmd;
import com.spark.tcpandudp.xqDevice;
import com.spark.tcpandudp.xqTcp;
import com.spark.tcpandudp.xqUdp;
import com.spark.xqjava.xqActivityList;
import com.spark.xqjava.xqConst;
import com.spark.xqjava.xqDialog;
import com.spark.xqjava.xqLog;
import com.spark.xqjava.xqNetworkCheck;
import com.spark.xqjava.xqSave;
import com.spark.xqjava.xqSetFullView;
import com.spark.xqjava.xqWiFi;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ESPActivity extends Activity {

    /** 日志前缀 */
    private final String TAG = "ESPActivity";
    /**
     * Ticks arrive once per second, so configuration gives up after about 120 seconds; the dialog
     * shows timeTick*100/120, e.g. tick 60 gives 50%.
     */
    private final int MAX_PROGRESS = 120;
    /** 是否配置设备 */
    boolean startConfig;
    /**
     * Set by handler message 1 once a device result arrives; while true, every fifth tick sends a
     * heartbeat.
     */
    boolean is_sendSmartLinkUserUdp = false;
    /** 计时器 */
    Timer timer;

    Context mContext;

    /** 提醒框 */
    xqDialog mxqDialog;
    /** WiFi SSID */
    private EditText mEditSSID;
    /** WiFi 密码 */
    private EditText mEditPassword;
    private EspWifiAdminSimple mWifiAdmin;
    private IEsptouchTask mEsptouchTask;

    //储存工具
    xqSave mSave;
    /** 显示密码的 */
    CheckBox mCheckBox;

    /** 提示框关闭后的处理方式 */
    int whitch;
    /**
     * Built with this activity's handler, so its add request reports back through the same switch.
     */
    xqHttpThread httpThread;

    TextView tvBack;
    TextView tvSure;
    TextView tvTitle;

    /**
     * Counts timer ticks since confirm was tapped; confirm and stopSmart both set it back to 0.
     */
    int timeTick;

    /**
     * Runs one configuration attempt: opens the progress dialog on the UI thread, builds and runs
     * the task in the background, then reports successes to the handler.
     */
    private class EsptouchAsyncTask3 extends AsyncTask<String, Void, List<IEsptouchResult>> {
        private final Object mLock = new Object();

        @Override
        protected void onPreExecute() {
            mxqDialog = new xqDialog(mContext, handler);
            mxqDialog.startDialog();
            mxqDialog.setCancelable(false);
            mxqDialog.setCanceledOnTouchOutside(false);
            mxqDialog.setCancelView(true);
            mxqDialog.setMessage("正在配置", false);
            // timeTick was just reset by the confirm tap, so the dialog starts at "0%".
            mxqDialog.setProcess(timeTick % 100 + "%");
        }
        @Override
        protected List<IEsptouchResult> doInBackground(String... params) {
            int taskResultCount = -1;
            // Holds the lock while building mEsptouchTask so it is fully set up before
            // executeForResults runs. The params are expected in the order ssid, bssid, password,
            // hidden flag; a fifth argument is not read.
            synchronized (mLock) {
                String apSsid = params[0];
                String apBssid = params[1];
                String apPassword = params[2];
                String isSsidHiddenStr = params[3];
                boolean isSsidHidden = false;
                // Only the exact string "YES" marks the network as hidden; the confirm tap passes
                // "NO".
                if (isSsidHiddenStr.equals("YES")) {
                    isSsidHidden = true;
                }
                // Asks the task to stop after one device result.
                taskResultCount = 1;
                mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, isSsidHidden,ESPActivity.this);
                mEsptouchTask.setEsptouchListener(myListener);
            }
            return mEsptouchTask.executeForResults(taskResultCount);
        }

        @Override
        protected void onPostExecute(List<IEsptouchResult> result) {
            // The first entry decides the branch: if it is cancelled, nothing is logged or sent.
            IEsptouchResult firstResult = result.get(0);
            // check whether the task is cancelled and no results received
            if (!firstResult.isCancelled()) {
                int count = 0;
                // max results to be displayed, if it is more than maxDisplayCount,
                // just show the count of redundant ones
                final int maxDisplayCount = 5;
                // the task received some results including cancelled while
                // executing before receiving enough results
                if (firstResult.isSuc()) {
                    StringBuilder sb = new StringBuilder();
                    for (IEsptouchResult resultInList : result) {
                        sb.append(
                                "Esptouch success, bssid = " + resultInList.getBssid() + ",InetAddress = " + resultInList.getInetAddress()
                                        .getHostAddress() + "\n");
                        count++;
                        xqLog.showLog(TAG, "配置成功" + ",bssid = " + resultInList.getBssid() + ",InetAddress = " + resultInList
                                .getInetAddress()
                                .getHostAddress());
                        // Each successful result sends message 1, which switches the dialog to
                        // "communicating" and turns on heartbeats.
                        handler.sendEmptyMessage(1);
                        if (count >= maxDisplayCount) {
                            break;
                        }
                    }
                    // With 7 results, 5 are handled and the log adds "there's 2 more result(s)".
                    if (count < result.size()) {
                        sb.append("\nthere's " + (result.size() - count) + " more result(s) without" + " showing\n");
                    }
                    xqLog.showLog(TAG, sb.toString());
                } else {
                    xqLog.showLog(TAG, "Esptouch fail");
                }
            }
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Ticks are ignored unless a configuration is running. Tick 121 ends it with a
                // failure tip before the percentage is updated.
                case xqConst.TimeTick:
                    if (startConfig) {
                        timeTick++;
                        if (timeTick > MAX_PROGRESS) {
                            stopSmart();
                            xqTip.show(mContext, "配置失败，请检查Wi-Fi密码是否正确");
                            break;
                        }
                        mxqDialog.setProcess(timeTick * 100 / MAX_PROGRESS + "%");
                        // After a device result, heartbeats go out on ticks 5, 10, 15 and so on
                        // while configuration continues.
                        if (is_sendSmartLinkUserUdp && (timeTick % 5 == 0)) {//配置成功后每5秒给设备发送心跳
                            xqCmd.heart(xqDevice.deviceSn);
                        }
                    }
                    break;
                // whitch 0 means a "connect to Wi-Fi" tip: the page closes only if Wi-Fi is still
                // missing. 1 just closes the page. 2 clears the activity list and opens the main
                // device page.
                case xqConst.DialogPressSure:
                    if (whitch == 0) {
                        if (xqNetworkCheck.getWiFiInfomation(mContext) == false) {
                            finish();
                        }
                    } else if (whitch == 1) {
                        finish();
                    } else if (whitch == 2) {
                        xqActivityList.exit();
                        Intent intent = new Intent(mContext, DeviceMainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
                case xqConst.DismissDialog:
                    stopSmart();
                    break;
                // Stops configuration first. A saved "old" flag means the device is already known,
                // so only a tip is shown. Otherwise the device serial is sent to the server with
                // the stored login.
                case xqConst.SmartLinkSuccess:
                    xqLog.showLog(TAG, "配置用时:" + timeTick);
                    stopSmart();
                    if (mSave.getStringData("AddNewDevice").equals("old")) {
                        whitch = 2;
                        xqTip.show(mContext, handler, "设备Wi-Fi配置成功");
                    } else {
                        httpThread.add(xqDevice.loginPhone, xqDevice.loginPwd, mSave.getStringData("AddDeviceSn"));
                    }
                    break;
                case xqConst.AddDeviceSuccess:
                    whitch = 2;
                    xqTip.show(mContext, handler, "设备添加成功");
                    break;
                case xqConst.AddDeviceFail:
                    whitch = 2;
                    xqTip.show(mContext, handler, httpThread.deviceMsg);
                    break;
                // Posted by onPostExecute for each successful result; the null check covers a
                // dialog already closed by stopSmart.
                case 1:
                    is_sendSmartLinkUserUdp = true;
                    if (mxqDialog != null) mxqDialog.setMessage("正在通讯", false);
                    xqLog.showLog(TAG, "配置完成------用时:" + timeTick + "秒");
                    break;
            }
        }
    };

    /**
     * Resets everything a run sets up: flags, counter, UDP listener, TCP flag, dialog and task.
     * The null checks let it run when no dialog or task exists, as in onStart.
     */
    private void stopSmart() {
        xqLog.showLog(TAG, "停止配置");
        startConfig = false;
        is_sendSmartLinkUserUdp = false;
        timeTick = 0;
        xqTcp.getTcp().isSmartLinkActivity = false;
        xqUdp.getUdp().stop();
        if (mxqDialog != null) {
            mxqDialog.dismiss();
            mxqDialog = null;
        }
        if (mEsptouchTask != null) {
            mEsptouchTask.interrupt();
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mtk);
        xqLog.showLog(TAG, "onCreate");
        xqSetFullView.set(ESPActivity.this);
        mSave = new xqSave(this);
        mContext = this;
        viewInit();
        // handler is a field initializer, so it already exists when httpThread is built here.
        startConfig = false;
        mWifiAdmin = new EspWifiAdminSimple(this);
        httpThread = new xqHttpThread(this, handler);
        xqLog.showLog(TAG, "配置设备：" + mSave.getStringData("AddDeviceSn"));
    }

    private void viewInit() {
        mEditSSID = (EditText) findViewById(R.id.mEditSSID);
        mEditPassword = (EditText) findViewById(R.id.mEditPassword);
        // The SSID field is read-only; onStart fills it from xqWiFi.SSID.
        mEditSSID.setEnabled(false);
        mCheckBox = (CheckBox) findViewById(R.id.CheckBox);
        mCheckBox.setOnCheckedChangeListener(mShowPaswordListener);
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvBack.setOnClickListener(listener);
        tvSure = (TextView) findViewById(R.id.tvSure);
        tvSure.setOnClickListener(listener);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("ESP配置设备");
    }

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvBack:
                    finish();
                    break;
                case R.id.tvSure:
                    // Refuses to start without Wi-Fi; whitch 0 makes the tip's confirm close the
                    // page only if Wi-Fi is still missing.
                    if(xqNetworkCheck.getWiFiInfomation(mContext)==false){
                        whitch=0;
                        xqTip.show(mContext,handler,"请连接Wi-Fi");
                        return;
                    }
                    xqWiFi.PWD = mEditPassword.getText().toString();
                    // The password is stored under "SSID:" plus the network name, and onStart
                    // reads it back from that key.
                    mSave.saveStringData("SSID:" + xqWiFi.SSID, xqWiFi.PWD);
                    startConfig = true;
                    timeTick = 0;
                    String apBssid = mWifiAdmin.getWifiConnectedBssid();
                    xqLog.showLog(TAG, "Smart connection with : ssid =" + xqWiFi.SSID + "-apBssid:"+apBssid);
                    // The hidden flag is passed as "NO"; the fifth argument is not read by
                    // doInBackground.
                    new EsptouchAsyncTask3().execute(xqWiFi.SSID, apBssid, xqWiFi.PWD, "NO", "NO");
                    xqUdp.getUdp().start(handler);
                    xqTcp.getTcp().isSmartLinkActivity = true;
                    break;
            }
        }
    };


    private IEsptouchListener myListener = new IEsptouchListener() {
        @Override
        public void onEsptouchResultAdded(IEsptouchResult result) {
            ESPActivity.this.onEsptoucResultAddedPerform(result);
        }
    };

    /**
     * Moves the per-device log onto the UI thread through runOnUiThread.
     */
    private void onEsptoucResultAddedPerform(final IEsptouchResult result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String text = result.getBssid() + " is connected to the wifi";
                xqLog.showLog(TAG, text);
            }
        });
    }

    /** 点击显示密码时使用 */
    private CompoundButton.OnCheckedChangeListener mShowPaswordListener = new CompoundButton.OnCheckedChangeListener() {

        // Switching input type keeps the typed text. requestFocus puts focus back on the field
        // after the change.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // The field shows plain characters; unchecking restores the masked password type.
                mEditPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                mEditPassword.requestFocus();
            } else {
                mEditPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mEditPassword.requestFocus();
            }
        }

    };

    /**
     * Schedules only when no timer exists, so a second call does nothing until stoptime clears it.
     * The timer thread sends message num on every period.
     */
    public void addTime(int fristDelay, int delay, final Handler mHandler, final int num) {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(num);
                }
            }, fristDelay, delay);
        }
    }

    /**
     * Setting timer to null lets the next addTime create a fresh Timer, because a cancelled Timer
     * cannot be scheduled again.
     */
    public void stoptime() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Routes TCP messages to this handler, sends a login for the stored serial, resets any earlier
     * run, then starts the 1-second tick.
     */
    @Override
    protected void onStart() {
        super.onStart();
        xqTcp.getTcp().mHandler = handler;
        xqDevice.deviceSn = mSave.getStringData("AddDeviceSn");
        xqLog.showLog(TAG, "开始配置:" + xqDevice.deviceSn);
        xqCmd.Login(xqDevice.deviceSn);
        stopSmart();
        addTime(1000, 1000, handler, xqConst.TimeTick);
        if(xqNetworkCheck.getWiFiInfomation(mContext)==false){
            whitch=0;
            xqTip.show(mContext,handler,"请连接Wi-Fi");
        }else{
            mEditSSID.setText(xqWiFi.SSID);
            xqWiFi.PWD=mSave.getStringData("SSID:"+xqWiFi.SSID);
            // A stored value of "NO" is shown as an empty password field.
            if(xqWiFi.PWD.equals("NO")){
                xqWiFi.PWD="";
            }
            mEditPassword.setText(xqWiFi.PWD);
        }
    }

    /**
     * Stops ticks while the page is hidden. timeTick and startConfig are kept, so the timeout
     * count resumes on return.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stoptime();
        xqTcp.getTcp().isSmartLinkActivity = false;
    }

    /**
     * Only a run that is still active needs stopSmart to close its dialog, UDP listener and task.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        xqLog.showLog(TAG, "onDestroy");
        stoptime();
        if (startConfig) {
            stopSmart();
        }
    }

}
