/*
 * Shows one air purifier's readings and buttons and controls it over a shared TCP link. onCreate
 * resets the shared device state, reads the saved device id and name, loads the screen config
 * through xqAirpurifierData and builds the views; onStart points the TCP client's handler at han,
 * logs in and starts a one-second tick. han reacts to connect, login, disconnect, data and tick
 * messages: ticks drive heartbeats, reconnects and the delayed sending of button changes. Button
 * presses in pressPro change xqDeviceObj.val locally and mark xqFlag, and checkSendCmd sends them
 * on a later tick. State is shared through static fields of xqDevice, xqDeviceObj and xqFlag.
 */
package com.spark.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.spark.airpurifier.xqAirpurifierArea;
import com.spark.airpurifier.xqAirpurifierData;
import com.spark.highmode.HighModeActivity;
import com.spark.iosdialog.xqTip;
import com.spark.smart.R;
import com.spark.tcpandudp.xqCmd;
import com.spark.tcpandudp.xqDevice;
import com.spark.tcpandudp.xqDeviceObj;
import com.spark.tcpandudp.xqTcp;
import com.spark.xqjava.xqConst;
import com.spark.xqjava.xqCopy;
import com.spark.xqjava.xqDialog;
import com.spark.xqjava.xqFlag;
import com.spark.xqjava.xqLog;
import com.spark.xqjava.xqMath;
import com.spark.xqjava.xqSave;
import com.spark.xqjava.xqSetFullView;
import com.spark.xqjava.xqVibratorUtil;
import com.spark.xqjava.xqVoicePlay;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirpurifierActivity extends Activity{

	private final String TAG="AirpurifierActivity";
	Context mContext;
	Activity mActivity;
	TextView tvMore,tvBack;
	xqAirpurifierData xqAir;
	TextView tvName;
	LinearLayout llInfomation;
	RelativeLayout rl_area3;
	TextView area1_1,area1_2,area2,area4_1,area4_2,area4_3,area4_4,area4_5,area4_6,area4_7,area4_8;
	TextView area3_1,area3_1_Value,area3_1_unit;
	TextView area3_2,area3_2_Value,area3_2_unit;
	TextView tvBigText;
	/**
	 * The single repeating tick timer; it is null when stopped, which addTime checks so it never
	 * schedules a second one.
	 */
	Timer timer;
	/**
	 * Ticks since the last heartbeat, successful control or press; a heartbeat goes out once it
	 * passes 20, about every 21 seconds at the 1000 ms period.
	 */
	int timeTick;
	xqSave mSave;
	xqDialog mxqDialog;
	RelativeLayout rl5_1,rl5_2,rl5_3,rl5_4,rl5_5;
	ImageView cnt5_1_img,cnt5_2_img,cnt5_3_img,cnt5_4_img,cnt5_5_img;
	TextView cnt5_1_text,cnt5_2_text,cnt5_3_text,cnt5_4_text,cnt5_5_text;
	boolean isShowReturn;
	byte byt[];
	Intent intent ;
	@SuppressLint("HandlerLeak")
	Handler han = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// New device data: redraw and close the fetching-data dialog opened in onCreate.
			case xqConst.DataIsUsed:
				updataUi();
				if (mxqDialog!=null) {
					mxqDialog.dismiss();
				}
				break;
			case xqConst.TCPControlSuccess:
			case xqConst.UDPControlSuccess:{
				timeTick=0;
				xqLog.showLog(TAG, "控制成功");
				xqLog.showToast(mContext, "控制成功");
			}
			break;
			// Marks the session logged in, which moves the TimeTick branch from reconnect counting
			// to heartbeat counting, and sends a first heartbeat at once.
			case xqConst.TCPLoginSuccess:{
				xqDevice.isLoginTcpServer=true;
				timeTick=0;
				xqCmd.heart(xqDevice.deviceSn);
			}
			break;
			case xqConst.TcpConnectSuccess:{//Login
				xqCmd.Login(xqDevice.deviceSn);
			}
			break;
			case xqConst.TcpDisConnect:{
				// Only the first disconnect after a login is handled; netWorkError stops each
				// later disconnect message from closing, resetting and tipping again.
				if (xqDevice.isLoginTcpServer==true&&xqDevice.netWorkError!=true) {
					xqDevice.netWorkError=true;
					xqDevice.isLoginTcpServer=false;
					xqTcp.getTcp().close();
					xqDevice.reset();
					xqTip.show(mContext, han, "网络异常,请检查网络");
				}
			}
			break;
			case xqConst.DialogPressSure:
				finish();
				break;
			// Redraws, and treats the session as logged in, so ticks count toward heartbeats
			// rather than reconnects.
			case xqConst.DeviceOutLine:{
				updataUi();
				if (mxqDialog!=null) {
					mxqDialog.dismiss();
				}
				xqDevice.isLoginTcpServer=true;
				timeTick=0;
			}
			break;
			case xqConst.DismissDialog:{
				if (mxqDialog!=null) {
					mxqDialog.dismiss();
				}
				finish();
			}
			break;
			case xqConst.TimeTick:{
				if (xqDevice.isLoginTcpServer) {
					timeTick++;
					if (timeTick>20) {
						timeTick=0;
						xqCmd.heart(xqDevice.deviceSn);
					}
				}
				// While not logged in, every fourth tick closes and reopens the TCP link, about
				// every 4 seconds; resetTcpNum counts these attempts.
				if (!xqDevice.isLoginTcpServer) {
					xqDevice.loginTcpServerTime++;
					if (xqDevice.loginTcpServerTime>=4) {
						xqDevice.resetTcpNum++;
						xqDevice.loginTcpServerTime=0;
						xqLog.showLog(TAG, "----重新连接Tcp----");
						xqTcp.getTcp().close();
						xqTcp.getTcp().connect();
					}
				}
				/*让cmd有时间转码发送，如果收到点的太快就造成了没有发送的就被清除了*/
				checkSendCmd();
			}
			break;
			default:
				break;
			}
		};
	};
	/*转换公式表和显示单位*/
	private String mathToString(String math,int value){
		String ss ="";
		if (math.equals("NO")) {
			ss+=value;
		}else {
			if (math.substring(0, 1).equals("/")) {// "/X"
				int num=xqMath.stringToInt(math.substring(1));
				DecimalFormat decimalFormat=new DecimalFormat("0.00");
				ss=decimalFormat.format((float)value/num);
			}else if (math.substring(0, 1).equals("*")) {// "*X"
				int num=xqMath.stringToInt(math.substring(1));
				ss+=String.valueOf(value*num);
			}else {
				ss+=value;
			}
		}
		return ss;
	}
	/**
	 * Builds "name:value" for one area entry, or an empty string when the area is hidden or its
	 * name is "NO". With no change table, "pm25" adds nothing after the colon, "city" and "aqi"
	 * use the last saved values, and any other id is a numeric index into xqDeviceObj.val,
	 * formatted by mathToString plus the unit.
	 */
	private String createString(boolean show,xqAirpurifierArea area){
		String ss="";
		if (show) {
			if (area.name.equals("NO")) {
			}else {
				ss+=area.name+":";
				if (area.change.equals("NO")) {
					switch (area.id) {
					case "pm25":
						break;
					case "city":{
						String city=mSave.getStringData("lastCity");
						// A missing saved city falls back to a fixed city name.
						if (city.equals("NO")) {
							ss+="深圳";
						}else {
							ss+=city;
						}
					}break;
					case "aqi":{
						int aqi=mSave.getIntData("lastAQI");
						// A saved AQI below 5 is shown as 15.
						if (aqi<5) {
							ss+="15";
						}else {
							ss+=aqi;
						}
					}break;
					default:
						String str=mathToString(area.math, xqDeviceObj.val[xqMath.stringToInt(area.id)]);
						ss+=str+area.unit;
						break;
					}
				}else{
					try {
						JSONArray jsonArray = new JSONArray(area.change);
						for (int j = 0; j < jsonArray.length(); j++) {
							JSONObject jsonObject = jsonArray.getJSONObject(j);
							// The change table is a JSON array of value/show pairs; matching does
							// not stop at the first, so duplicate values join their texts.
							if (jsonObject.getInt("value")==xqDeviceObj.val[xqMath.stringToInt(area.id)]) {
								ss+=jsonObject.getString("show");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return ss;
	}
	 
	/**
	 * Redraws from xqDeviceObj.val and the config: areas 1 to 3 always, then either a big offline
	 * or power-off text or the info block with area 4. It indexes Area1 and Area3 up to 2 entries
	 * and Area4 up to 8, so the config must hold at least that many.
	 */
	private void updataUi(){
		xqLog.showLog(TAG, "xqDeviceObj.val[xqDeviceObj.OBJ_state]="+xqDeviceObj.val[xqDeviceObj.OBJ_state]);
		String showString = null;
		showString=createString(xqAir.Airpurifier.area1, xqAir.Airpurifier.Area1.get(0));
		xqLog.showLog(TAG, showString);
		area1_1.setText(showString);
		
		showString=createString(xqAir.Airpurifier.area1, xqAir.Airpurifier.Area1.get(1));
		xqLog.showLog(TAG, showString);
		area1_2.setText(showString);
		
		area2.setText(xqAir.Airpurifier.Area2);
		
		area3_1.setText(xqAir.Airpurifier.Area3.get(0).name);
		// An "aqi" entry takes the saved AQI with the same below-5 fallback; any other id reads
		// the live value.
		if (xqAir.Airpurifier.Area3.get(0).id.equals("aqi")) {
			String ss = "";
			int aqi=mSave.getIntData("lastAQI");
			if (aqi<5) {
				ss += 15;
			}else {
				ss +=aqi;
			}
			area3_1_Value.setText(ss);
			area3_1_unit.setText(xqAir.Airpurifier.Area3.get(0).unit);
		}else {
			int value=xqDeviceObj.val[xqMath.stringToInt(xqAir.Airpurifier.Area3.get(0).id)];
			String str=mathToString(xqAir.Airpurifier.Area3.get(0).math, value);
			area3_1_Value.setText(str);
			area3_1_unit.setText(xqAir.Airpurifier.Area3.get(0).unit);
		}
		
		area3_2.setText(xqAir.Airpurifier.Area3.get(1).name);
		if (xqAir.Airpurifier.Area3.get(1).id.equals("aqi")) {
			String ss = "";
			int aqi=mSave.getIntData("lastAQI");
			if (aqi<5) {
				ss += 15;
			}else {
				ss +=aqi;
			}
			area3_2_Value.setText(ss);
			area3_2_unit.setText(xqAir.Airpurifier.Area3.get(1).unit);
		}else{
			int value=xqDeviceObj.val[xqMath.stringToInt(xqAir.Airpurifier.Area3.get(1).id)];
			String str=mathToString(xqAir.Airpurifier.Area3.get(1).math, value);
			area3_2_Value.setText(str);
			area3_2_unit.setText(xqAir.Airpurifier.Area3.get(1).unit);
		}
		// Going offline also clears pending presses through xqFlag.reset, so they are never sent.
		if (xqDevice.isOutLine) {
			llInfomation.setVisibility(View.GONE);
			xqFlag.reset();
			tvBigText.setVisibility(View.VISIBLE);
			tvBigText.setText("离线");
		}else {
			if (xqDeviceObj.val[xqDeviceObj.OBJ_state]==xqDeviceObj.STATE_CLOSE) {
				llInfomation.setVisibility(View.GONE);
				tvBigText.setVisibility(View.VISIBLE);
				tvBigText.setText("关机");
			}else {
				//*******自动模式*******
				int max=1;
				// automode is a JSON array of objects with an "id" index into val and thresholds
				// keyed "1" up to speedMax-1. Per object, j counts down and the first threshold
				// the reading exceeds gives level j+1; max keeps the highest level and stays 1 if
				// none is exceeded. Example: speedMax 4, thresholds 35, 75, 115, reading 80: j=3
				// fails, j=2 passes, so max is 3. A missing key throws and skips the rest,
				// including the speed override.
				if (!xqAir.Airpurifier.automode.equals("NO")) {
					try {
						int lev=xqAir.Airpurifier.speedMax;
						JSONArray jsonArray = new JSONArray(xqAir.Airpurifier.automode);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							for (int j = lev-1; j >0; j--) {
								if (xqDeviceObj.val[jsonObject.getInt("id")]>jsonObject.getInt(""+j)) {
									if (j+1>=max) {
										max=j+1;
										xqLog.showLog(TAG, jsonObject.getInt("id")+"->max:"+max
												+",value:"+jsonObject.getInt(""+j));
										j=0;
									}
								}
							}
						}
						// Sleep forces the lowest speed, auto writes the computed level into the
						// speed slot, and manual keeps the user's speed.
						switch (xqDeviceObj.val[xqDeviceObj.OBJ_auto_mode]) {
						case xqDeviceObj.MODE_SLEEP:{
							xqDeviceObj.val[xqDeviceObj.OBJ_speed]=xqDeviceObj.SPEED_ONE;
						}
						break;
						case xqDeviceObj.MODE_AUTO:{
							xqDeviceObj.val[xqDeviceObj.OBJ_speed]=max;
						}break;
						case xqDeviceObj.MODE_HANDLE:
						default:
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}				
				}

				// The background follows max, not the speed slot: four-level devices map 1 to 4
				// onto blue, green, yellow, red; others map 1 to 3 onto green, yellow, red, and
				// higher levels leave it unchanged.
				if (xqAir.Airpurifier.speedMax==4) {
					switch (max) {
					case 1:
						rl_area3.setBackgroundResource(R.drawable.icon_pm25in_blue);
						break;
					case 2:
						rl_area3.setBackgroundResource(R.drawable.icon_pm25in_green);
						break;
					case 3:
						rl_area3.setBackgroundResource(R.drawable.icon_pm25in_yellow);
						break;
					case 4:
						rl_area3.setBackgroundResource(R.drawable.icon_pm25in_red);
						break;
					default:
						break;
					}
				}else {
					switch (max) {
					case 1:
						rl_area3.setBackgroundResource(R.drawable.icon_pm25in_green);
						break;
					case 2:
						rl_area3.setBackgroundResource(R.drawable.icon_pm25in_yellow);
						break;
					case 3:
						rl_area3.setBackgroundResource(R.drawable.icon_pm25in_red);
						break;
					default:
						break;
					}
				}
				llInfomation.setVisibility(View.VISIBLE);
				tvBigText.setVisibility(View.GONE);
				
				showString=createString(xqAir.Airpurifier.area4, xqAir.Airpurifier.Area4.get(0));
				xqLog.showLog(TAG, showString);
				area4_1.setText(showString);
				
				showString=createString(xqAir.Airpurifier.area4, xqAir.Airpurifier.Area4.get(1));
				xqLog.showLog(TAG, showString);
				area4_2.setText(showString);
				
				showString=createString(xqAir.Airpurifier.area4, xqAir.Airpurifier.Area4.get(2));
				xqLog.showLog(TAG, showString);
				area4_3.setText(showString);
				
				showString=createString(xqAir.Airpurifier.area4, xqAir.Airpurifier.Area4.get(3));
				xqLog.showLog(TAG, showString);
				area4_4.setText(showString);
				
				showString=createString(xqAir.Airpurifier.area4, xqAir.Airpurifier.Area4.get(4));
				xqLog.showLog(TAG, showString);
				area4_5.setText(showString);
				
				showString=createString(xqAir.Airpurifier.area4, xqAir.Airpurifier.Area4.get(5));
				xqLog.showLog(TAG, showString);
				area4_6.setText(showString);
				
				showString=createString(xqAir.Airpurifier.area4, xqAir.Airpurifier.Area4.get(6));
				xqLog.showLog(TAG, showString);
				area4_7.setText(showString);
				
				showString=createString(xqAir.Airpurifier.area4, xqAir.Airpurifier.Area4.get(7));
				xqLog.showLog(TAG, showString);
				area4_8.setText(showString);
			}
		}
	};
	/**
	 * Runs on every tick. A pending press waits until xqFlag.timeTick reaches 2, and each new
	 * press resets that count, so quick presses join into one send about two ticks after the last.
	 * Example: press, tick makes 1 and returns, next tick makes 2 and sends.
	 */
	private void checkSendCmd(){
		if (xqFlag.pressFlag==1) {
			xqFlag.timeTick++;
			if (xqFlag.timeTick<2) {
				// This early return skips the reset at the end, keeping the pending state for the
				// next tick.
				return;
			}else {
				xqFlag.pressFlag=0;
				if (xqDeviceObj.val[xqDeviceObj.OBJ_state]==xqDeviceObj.STATE_CLOSE) {//重新上电的优先级更高
					byte b[] = {0x03,xqDeviceObj.OBJ_state,(byte) xqDeviceObj.val[xqDeviceObj.OBJ_state]};
					xqCmd.control(xqDevice.deviceSn, b);
					xqFlag.reset();
					return;
				}else {
					xqFlag.sendDataNum=0;
					// Up to 20 records of three bytes (0x03, id, value); Area5.get(i) is reached
					// only for indices with a press count because of the short-circuit &&.
					byte[] onedata = new byte[20*3];
					for (int i = 0; i < 20; i++) {
						if (xqFlag.rlpress[i]>0&&!xqAir.Airpurifier.Area5.get(i).turn) {
							int id=xqMath.stringToInt(xqAir.Airpurifier.Area5.get(i).id);
							onedata[xqFlag.sendDataNum*3+0]=0x03;
							onedata[xqFlag.sendDataNum*3+1]=(byte) id;
							onedata[xqFlag.sendDataNum*3+2]=(byte) xqDeviceObj.val[id];
							xqFlag.sendDataNum++;
						}
					}
					// Trims to the records filled: two pressed buttons give 6 bytes.
					byte control[]=new byte[xqFlag.sendDataNum*3];
					xqCopy.copyBytes(onedata, 0, control, 0,control.length);
					xqCmd.control(xqDevice.deviceSn, control);
				}
			}
		}
		// Clears press state after a send, or on any tick with nothing pending.
		xqFlag.reset();
	}
	@Override
	@SuppressLint("InlinedApi") 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_airpurifier);
		xqSetFullView.set(this);
		xqLog.showLog(TAG, "onCreate");
		xqDevice.reset();
		xqDeviceObj.reset();
		xqLog.showLog(TAG, "恢复状态默认值:xqDeviceObj.val[xqDeviceObj.OBJ_state]="+xqDeviceObj.val[xqDeviceObj.OBJ_state]);
		mContext = this;mActivity=this;
		mSave = new xqSave(mContext);
		xqDevice.deviceSn=mSave.getStringData("ControlID");
		xqDevice.deviceName=mSave.getStringData("ControlName");
		xqLog.showLog(TAG, "设备:deviceSn:"+xqDevice.deviceSn+",deviceName:"+xqDevice.deviceName);
		xqAir = new xqAirpurifierData(mContext, han);
		xqAir.getInfo(xqDevice.deviceSn);
		viewInit();
		mxqDialog = new xqDialog(mContext, han);
		mxqDialog.startDialog();
		mxqDialog.setCanceledOnTouchOutside(false);
		mxqDialog.setMessage("正在获取数据", false);
		mxqVoicePlay = new xqVoicePlay(this);
	}
	/**
	 * Binds views and clicks. The first two buttons always come from Area5, so it needs at least 2
	 * entries; 3 or 4 entries hide the unused slots, 5 fill all, and any other count leaves slots
	 * 3 to 5 as laid out.
	 */
	private void viewInit(){
		tvMore = (TextView) findViewById(R.id.tvMore);
		tvMore.setOnClickListener(listener);
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvBack.setOnClickListener(listener);
		
		tvName = (TextView) findViewById(R.id.tvName);
		tvName.setText(xqDevice.deviceName);
		
		rl_area3=(RelativeLayout) findViewById(R.id.rl_area3);
		area1_1=(TextView) findViewById(R.id.area1_1);
		area1_2=(TextView) findViewById(R.id.area1_2);
		area2=(TextView) findViewById(R.id.area2);
		
		area3_1=(TextView) findViewById(R.id.area3_1);
		area3_1_Value=(TextView) findViewById(R.id.area3_1_Value);
		area3_1_unit=(TextView) findViewById(R.id.area3_1_unit);
		
		area3_2=(TextView) findViewById(R.id.area3_2);
		area3_2_Value=(TextView) findViewById(R.id.area3_2_Value);
		area3_2_unit=(TextView) findViewById(R.id.area3_2_unit);
		
		area4_1=(TextView) findViewById(R.id.area4_1);
		area4_2=(TextView) findViewById(R.id.area4_2);
		area4_3=(TextView) findViewById(R.id.area4_3);
		area4_4=(TextView) findViewById(R.id.area4_4);
		area4_5=(TextView) findViewById(R.id.area4_5);
		area4_6=(TextView) findViewById(R.id.area4_6);
		area4_7=(TextView) findViewById(R.id.area4_7);
		area4_8=(TextView) findViewById(R.id.area4_8);
		llInfomation=(LinearLayout) findViewById(R.id.llInfomation);
		llInfomation.setVisibility(View.GONE);
		
		tvBigText=(TextView) findViewById(R.id.tvBigText);
		tvBigText.setVisibility(View.GONE);
		
		rl5_1=(RelativeLayout) findViewById(R.id.rl5_1);
		rl5_2=(RelativeLayout) findViewById(R.id.rl5_2);
		rl5_3=(RelativeLayout) findViewById(R.id.rl5_3);
		rl5_4=(RelativeLayout) findViewById(R.id.rl5_4);
		rl5_5=(RelativeLayout) findViewById(R.id.rl5_5);
		rl5_1.setOnClickListener(listener);
		rl5_2.setOnClickListener(listener);
		rl5_3.setOnClickListener(listener);
		rl5_4.setOnClickListener(listener);
		rl5_5.setOnClickListener(listener);
		cnt5_1_img=(ImageView) findViewById(R.id.cnt5_1_img);
		cnt5_2_img=(ImageView) findViewById(R.id.cnt5_2_img);
		cnt5_3_img=(ImageView) findViewById(R.id.cnt5_3_img);
		cnt5_4_img=(ImageView) findViewById(R.id.cnt5_4_img);
		cnt5_5_img=(ImageView) findViewById(R.id.cnt5_5_img);
		cnt5_1_text=(TextView) findViewById(R.id.cnt5_1_text);
		cnt5_2_text=(TextView) findViewById(R.id.cnt5_2_text);
		cnt5_3_text=(TextView) findViewById(R.id.cnt5_3_text);
		cnt5_4_text=(TextView) findViewById(R.id.cnt5_4_text);
		cnt5_5_text=(TextView) findViewById(R.id.cnt5_5_text);
		
		int num=xqAir.Airpurifier.Area5.size();
		Picasso.with(this).load(xqAir.Airpurifier.Area5.get(0).image).into(cnt5_1_img);
		cnt5_1_text.setText(xqAir.Airpurifier.Area5.get(0).name);
		Picasso.with(this).load(xqAir.Airpurifier.Area5.get(1).image).into(cnt5_2_img);
		cnt5_2_text.setText(xqAir.Airpurifier.Area5.get(1).name);
		switch (num) {
		case 3:{
			Picasso.with(this).load(xqAir.Airpurifier.Area5.get(2).image).into(cnt5_3_img);
			cnt5_3_text.setText(xqAir.Airpurifier.Area5.get(2).name);
			rl5_4.setVisibility(View.GONE);
			rl5_5.setVisibility(View.GONE);
		}
		break;
		case 4:{
			Picasso.with(this).load(xqAir.Airpurifier.Area5.get(2).image).into(cnt5_3_img);
			Picasso.with(this).load(xqAir.Airpurifier.Area5.get(3).image).into(cnt5_4_img);
			cnt5_3_text.setText(xqAir.Airpurifier.Area5.get(2).name);
			cnt5_4_text.setText(xqAir.Airpurifier.Area5.get(3).name);
			rl5_5.setVisibility(View.GONE);
		} break;
		case 5:{
			Picasso.with(this).load(xqAir.Airpurifier.Area5.get(2).image).into(cnt5_3_img);
			Picasso.with(this).load(xqAir.Airpurifier.Area5.get(3).image).into(cnt5_4_img);
			Picasso.with(this).load(xqAir.Airpurifier.Area5.get(4).image).into(cnt5_5_img);
			cnt5_3_text.setText(xqAir.Airpurifier.Area5.get(2).name);
			cnt5_4_text.setText(xqAir.Airpurifier.Area5.get(3).name);
			cnt5_5_text.setText(xqAir.Airpurifier.Area5.get(4).name);
		} break;
		default:
			break;
		}
		
	}
	/**
	 * Maps rl5_1 to rl5_5 onto Area5 indices 0 to 4.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvBack:{
				finish();
			}
			break;
			case R.id.tvMore:{
				intent =new Intent(mContext,HighModeActivity.class);
				startActivity(intent);
			} 
			break;
			case R.id.rl5_1:{
				pressPro(0);
			}
			break;
			case R.id.rl5_2:{
				pressPro(1);
			}
			break;
			case R.id.rl5_3:{
				pressPro(2);
			}
			break;
			case R.id.rl5_4:{
				pressPro(3);
			}
			break;
			case R.id.rl5_5:{
				pressPro(4);
			}
			break;
			default:
				break;
			}
		}
	};
	/**
	 * Refuses presses while offline and, for any object but power, while powered off. A "turn"
	 * entry opens AirpurifierMoreActivity and returns false. Otherwise the value steps through the
	 * entry's JSON array of current/next pairs, or becomes the entry's error value if none
	 * matches. The change is local; checkSendCmd sends it on a later tick.
	 */
	private boolean pressPro(int num){
		if (xqDevice.isOutLine) {
			xqTip.show(mContext, "设备离线");
			return false;
		}else{
			if (xqAir.Airpurifier.Area5.get(num).turn) {
				Intent intent = new Intent(mActivity, AirpurifierMoreActivity.class);
				startActivity(intent);
			}else {
				String id = xqAir.Airpurifier.Area5.get(num).id;
				xqLog.showLog(TAG, "前xqDeviceObj.val["+xqMath.stringToInt(id)+"]="+xqDeviceObj.val[xqMath.stringToInt(id)]);
				if (xqDeviceObj.OBJ_state!=xqMath.stringToInt(id)) {
					if (xqDeviceObj.val[xqDeviceObj.OBJ_state]==xqDeviceObj.STATE_CLOSE) {
						xqTip.show(mContext, "设备已关机");
						return false;
					}
				}
				String valuestr = xqAir.Airpurifier.Area5.get(num).value;
				try {
					boolean havefound=false;
					JSONArray jsonArray = new JSONArray(valuestr);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						if (jsonObject.getInt("current")==xqDeviceObj.val[xqMath.stringToInt(id)]) {
							xqDeviceObj.val[xqMath.stringToInt(id)]=jsonObject.getInt("next");
							havefound=true;
							// Ends the loop so the value moves one step only. Example: pairs 0→1,
							// 1→2, 2→0 with current 1 give 2, not 0.
							i=100;
						}
					}
					if (!havefound) {
						xqDeviceObj.val[xqMath.stringToInt(id)]=xqAir.Airpurifier.Area5.get(num).error;
					}
					// Turning power on applies OpenDefault's id/value pairs; touching the speed
					// switches the mode to manual.
					if (xqDeviceObj.OBJ_state==xqMath.stringToInt(id)&&xqDeviceObj.val[xqDeviceObj.OBJ_state]==xqDeviceObj.STATE_OPEN) {
						JSONArray jsonArray2 = new JSONArray(xqAir.Airpurifier.OpenDefault);
						for (int i = 0; i < jsonArray2.length(); i++) {
							JSONObject jsonObject = jsonArray2.getJSONObject(i);
							xqDeviceObj.val[jsonObject.getInt("id")]=jsonObject.getInt("value");
						}
					}
					if (xqDeviceObj.OBJ_speed==xqMath.stringToInt(id)) {
						xqDeviceObj.val[xqDeviceObj.OBJ_auto_mode]=xqDeviceObj.MODE_HANDLE;
					}
					xqLog.showLog(TAG, "后xqDeviceObj.val["+xqMath.stringToInt(id)+"]="+xqDeviceObj.val[xqMath.stringToInt(id)]);
					// These flags and the per-button counter feed checkSendCmd; resetting
					// xqFlag.timeTick restarts its wait, and timeTick=0 delays the heartbeat. On a
					// JSON error none of this runs, yet the method still returns true.
					xqFlag.pressNum++;
					xqFlag.pressFlag=1;
					xqFlag.timeTick=0;
					xqFlag.rlpress[num]++; 
					timeTick=0; 
					updataUi();
					voiceCheck();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return true;
			}
		}
		return false;
	}
	xqVoicePlay mxqVoicePlay;
	/**
	 * Plays the sound and vibrates for 100 ms only when the saved settings equal "YES".
	 */
	private void voiceCheck(){
		if (mSave.getStringData("SysVoice").equals("YES")) {
			mxqVoicePlay.play();
		}
		if (mSave.getStringData("SysVibrator").equals("YES")) {
			xqVibratorUtil.Vibrate(mActivity, 100);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		isShowReturn = false;
		xqLog.showLog(TAG, "onStart");
		xqTcp.getTcp().mHandler=han;
		xqCmd.Login(xqDevice.deviceSn);
		xqFlag.reset();
		addTime(500,1000,han,xqConst.TimeTick);
	}
	/**
	 * 
	 * @param fristDelay 初始延迟多长时间执行 停止计时器后重启
	 * @param delay 延迟时间
	 * @param mHandler Handler
	 * @param num 发送的消息命令
	 */
	public void addTime(int fristDelay, int delay,final Handler mHandler,final int num) {
		// Does nothing while a timer exists, so repeated starts never stack timers; the task runs
		// on the timer's thread and only posts to the handler.
		if (timer==null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					mHandler.sendEmptyMessage(num);
				}
			}, fristDelay, delay);
		}
	}
	/**
	 * 停止计时器
	 */
	public void stoptime() {
		// A cancelled Timer cannot be scheduled again, so it is dropped and addTime makes a new
		// one.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// With ticks stopped, no heartbeats, reconnects or delayed sends happen while the screen
		// is hidden.
		stoptime();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		xqLog.showLog(TAG, "onDestroy");
		// Does nothing when onStop has already cleared the timer.
		stoptime();
		// Unless a newer screen has taken the link, its messages no longer come here.
		if (xqTcp.getTcp().mHandler == han) {
			xqTcp.getTcp().mHandler = null;
		}
	}
	
}
