/*
 * Shows a device's extra controls and settings, with rows built from the xqAirpurifierData lists
 * Area6 (up to 15 toggle, cycle or read-only rows) and Area7 (up to 10 numeric settings), and
 * sends chosen values over the xqCmd/xqTcp link. A timer posts TimeTick to the handler han every
 * second while the activity is started, and each tick keeps the heartbeat or reconnect going and
 * calls checkSendCmd. A row press changes xqDeviceObj.val at once and marks the row in xqFlag, and
 * later ticks batch all marked rows into one control command. TCP events arrive on the same
 * handler, and updataUi renders the rows from xqDeviceObj.val.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.spark.airpurifier.xqAirpurifierData;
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
import com.spark.xqjava.xqSwitchButton;
import com.spark.xqjava.xqVibratorUtil;
import com.spark.xqjava.xqVoicePlay;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirpurifierMoreActivity extends Activity{
	
	private final String TAG = "AirpurifierMoreActivity";
	
	byte[] byt;
	Context mContext;
	Activity mActivity;
	Intent intent;
	xqDialog mxqDialog;
	
	// 界面所有控件
	TextView tvBack;

    //==========================Area6
	//View
	int[] idRl = {R.id.rl_1,R.id.rl_2,R.id.rl_3,R.id.rl_4,R.id.rl_5,R.id.rl_6,R.id.rl_7,
			R.id.rl_8,R.id.rl_9,R.id.rl_10,R.id.rl_11,R.id.rl_12,R.id.rl_13,R.id.rl_14,R.id.rl_15};
	/**
	 * Parallel to idRl: index i in each of these id arrays and in the view arrays below is the
	 * widget for Area6 row i, so all of them must keep the same length and order.
	 */
	int[] idImg = {R.id.iv_1_img,R.id.iv_2_img, R.id.iv_3_img, R.id.iv_4_img, R.id.iv_5_img, R.id.iv_6_img, R.id.iv_7_img,
		    R.id.iv_8_img,R.id.iv_9_img, R.id.iv_10_img, R.id.iv_11_img, R.id.iv_12_img, R.id.iv_13_img, R.id.iv_14_img,R.id.iv_15_img};
	int[] idName = {R.id.tv_1_name,R.id.tv_2_name, R.id.tv_3_name, R.id.tv_4_name, R.id.tv_5_name, R.id.tv_6_name, R.id.tv_7_name,
			R.id.tv_8_name, R.id.tv_9_name, R.id.tv_10_name, R.id.tv_11_name, R.id.tv_12_name, R.id.tv_13_name, R.id.tv_14_name,R.id.tv_15_name};
	int[] idText = {R.id.tv_1_text,R.id.tv_2_text, R.id.tv_3_text, R.id.tv_4_text, R.id.tv_5_text, R.id.tv_6_text, R.id.tv_7_text,
			R.id.tv_8_text,  R.id.tv_9_text, R.id.tv_10_text, R.id.tv_11_text, R.id.tv_12_text, R.id.tv_13_text, R.id.tv_14_text,R.id.tv_15_text};
	int[] idJt = {R.id.img_1_jt, R.id.img_2_jt, R.id.img_3_jt, R.id.img_4_jt, R.id.img_5_jt, R.id.img_6_jt, R.id.img_7_jt, 
			R.id.img_8_jt, R.id.img_9_jt, R.id.img_10_jt, R.id.img_11_jt, R.id.img_12_jt, R.id.img_13_jt, R.id.img_14_jt, R.id.img_15_jt};
	int[] idBt = {R.id.bt_1,R.id.bt_2,R.id.bt_3,R.id.bt_4,R.id.bt_5,R.id.bt_6,R.id.bt_7,
			R.id.bt_8,R.id.bt_9,R.id.bt_10,R.id.bt_11,R.id.bt_12,R.id.bt_13,R.id.bt_14,R.id.bt_15};
	/**
	 * Sized from the id arrays; viewInit fills only the first Area6.size() entries of each, plus
	 * rl for the hidden rows, so other slots stay null and every loop over them checks i against
	 * the list size first.
	 */
	RelativeLayout[] rl = new RelativeLayout[idRl.length];
	ImageView[] img = new ImageView[idImg.length];
	TextView[] tvName = new TextView[idName.length];
	TextView[] tvText = new TextView[idText.length];
	ImageView[] imgJt = new ImageView[idJt.length];
	xqSwitchButton[] bt = new xqSwitchButton[idBt.length];
	
	//==========================Area7
	//View
	int[] idSetRl = {R.id.set_1,R.id.set_2,R.id.set_3,R.id.set_4,R.id.set_5,R.id.set_6,R.id.set_7,
			R.id.set_8,R.id.set_9,R.id.set_10};
	/**
	 * Same parallel layout for the Area7 setting rows: index i of each array is setting i, with an
	 * edit box for the new value and a save button.
	 */
	int[] idSetImg = {R.id.set_img_1,R.id.set_img_2,R.id.set_img_3,R.id.set_img_4,R.id.set_img_5,R.id.set_img_6,R.id.set_img_7,
		    R.id.set_img_8,R.id.set_img_9,R.id.set_img_10};
	int[] idSetName = {R.id.set_name_1,R.id.set_name_2,R.id.set_name_3,R.id.set_name_4,R.id.set_name_5,R.id.set_name_6,R.id.set_name_7,
			R.id.set_name_8,R.id.set_name_9,R.id.set_name_10};
	int[] idSetEdit = {R.id.set_text_1,R.id.set_text_2,R.id.set_text_3,R.id.set_text_4,R.id.set_text_5,R.id.set_text_6,R.id.set_text_7,
			R.id.set_text_8,R.id.set_text_9,R.id.set_text_10};
	int[] idSave = {R.id.set_save_1,R.id.set_save_2,R.id.set_save_3,R.id.set_save_4,R.id.set_save_5,R.id.set_save_6,R.id.set_save_7,
			R.id.set_save_8,R.id.set_save_9,R.id.set_save_10};
	/**
	 * Filled by viewInit only for the first Area7.size() settings; setrl is also set for the rest
	 * so they can be hidden.
	 */
	RelativeLayout[] setrl = new RelativeLayout[idSetRl.length];
	ImageView[] setimg = new ImageView[idSetImg.length];
	TextView[] settvName = new TextView[idSetName.length];
	EditText[] setEdit = new EditText[idSetEdit.length];
	TextView[] setSave = new TextView[idSave.length];
	

	/**
	 * Receives both the timer ticks and the TCP and data events; it is created on the main thread,
	 * so every case runs there and can touch views directly.
	 */
	@SuppressLint("HandlerLeak")
	Handler han = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A confirm message posted to han closes the screen.
			case xqConst.DialogPressSure:
	    		AirpurifierMoreActivity.this.finish();
	    		break;
	    	case xqConst.TimeTick:
				// Counts ticks while logged in; on the 21st tick, about 21 s at the 1000 ms
				// period, the count returns to 0 and a heartbeat goes out.
				if (xqDevice.isLoginTcpServer) {
					timeTick++;
					if (timeTick > 20) {
						timeTick = 0;
						xqCmd.heart(xqDevice.deviceSn); // 发送心跳包
					}
				}
				// While not logged in, every fourth tick closes and reopens the TCP link and
				// counts one more reset in resetTcpNum.
				if (!xqDevice.isLoginTcpServer) {
					xqDevice.loginTcpServerTime++;
					if (xqDevice.loginTcpServerTime >= 4) {
						xqDevice.resetTcpNum++;
						xqDevice.loginTcpServerTime = 0;
						xqLog.showLogv(TAG,"----重新连接Tcp----");
						xqTcp.getTcp().close();
						xqTcp.getTcp().connect();
					}
				}
				// Runs on every tick so a pending press is sent once its debounce count in
				// checkSendCmd is reached.
				checkSendCmd();
				break;
				
			// Refreshes the rows, closes the loading dialog and marks the session as logged in
			// with a fresh heartbeat count, which also stops the reconnect branch above.
			case xqConst.DeviceOutLine:
				updataUi();
				if(mxqDialog!=null){
					mxqDialog.dismiss();
				}
				xqDevice.isLoginTcpServer = true;
				timeTick = 0;
				break;
				
			// After login the heartbeat count restarts, so the next heartbeat comes 21 ticks after
			// this one.
			case xqConst.TCPLoginSuccess:
				xqDevice.isLoginTcpServer = true;
				timeTick = 0;
				xqCmd.heart(xqDevice.deviceSn); // 登录成功发送一次心跳包
				break;
			case xqConst.TCPControlSuccess:
			case xqConst.UDPControlSuccess:
				// A confirmed control reply also restarts the heartbeat count.
				timeTick = 0;
		        xqLog.showLog(TAG,"控制成功");
		        xqLog.showToast(mContext,"控制成功");
				break;
				
			case xqConst.TcpDisConnect:
				// Acts only when logged in and netWorkError is not yet set; clearing
				// isLoginTcpServer lets the TimeTick branch start reconnecting, and the tip is
				// given han so its confirm can reach this handler.
				if(xqDevice.isLoginTcpServer){
					if(!xqDevice.netWorkError){
						xqDevice.netWorkError = true;
						xqDevice.isLoginTcpServer = false;
						xqTcp.getTcp().close();
						xqDevice.reset();
						xqTip.show(mContext, han, "网络异常,请检查网络");
					}
				}
				break;	
				
			// Once the socket connects, log in again with the saved serial.
			case xqConst.TcpConnectSuccess:
				xqCmd.Login(xqDevice.deviceSn);
				break;
				
			// Device data is ready: render it and close the loading dialog opened in onCreate.
			case xqConst.DataIsUsed:
				updataUi();
				if(mxqDialog!=null){
					mxqDialog.dismiss();
				}
				break;
				
			// The dialog is dismissed before finishing so it is not left attached to a finished
			// activity.
			case xqConst.DismissDialog:
				if(mxqDialog!=null){
					mxqDialog.dismiss();
				}
				AirpurifierMoreActivity.this.finish();
				break;
			}
		};
	};
	/**
	 * Renders every shown row from xqDeviceObj.val, indexed by the row's numeric id; rows past the
	 * Area6 or Area7 size are skipped, so it can be called at any time after viewInit, and
	 * pressPro calls it to set a refused switch back.
	 */
	private void updataUi(){
		int num = xqAir.Airpurifier.Area6.size();
		for(int i=0;i<rl.length;i++){
			if(i<num){
				int id = xqMath.stringToInt(xqAir.Airpurifier.Area6.get(i).id);
				String math  = xqAir.Airpurifier.Area6.get(i).math;
				switch(xqAir.Airpurifier.Area6.get(i).right)
				{
				case "onoff":
					// The onoff table is a JSON array of {value, show}; the switch is checked only
					// when the entry matching the current value shows "on", and unchecked when no
					// entry matches. Setting j to 100 ends the loop at the first match.
					boolean havefound = false;
					try {
						JSONArray jsonArray = new JSONArray(xqAir.Airpurifier.Area6.get(i).onoff);
						for (int j = 0; j < jsonArray.length(); j++) {
							JSONObject jsonObject = jsonArray.getJSONObject(j);
							if (jsonObject.getInt("value") == xqDeviceObj.val[id]) {
								if (jsonObject.getString("show").equals("on")) {
									bt[i].userSetChecked(true);
								} else {
									bt[i].userSetChecked(false);
								}
								j = 100;
								havefound = true;
							}
						}
						if (havefound == false) {
							bt[i].userSetChecked(false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case "change":
					// Shows the show text of the first change entry whose value equals the current
					// value; with no match the old text stays.
					try {
						JSONArray jsonArray = new JSONArray(xqAir.Airpurifier.Area6.get(i).change);
						for (int j = 0; j < jsonArray.length(); j++) {
							JSONObject jsonObject = jsonArray.getJSONObject(j);
							if (jsonObject.getInt("value") == xqDeviceObj.val[id]) {
								tvText[i].setText(jsonObject.getString("show"));
								j = 100;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				
				// math picks the display form: "NO" shows the raw value, "/N" divides with two
				// decimals (1234 with "/100" gives "12.34"), and "*N" multiplies (5 with "*10"
				// gives "50"); the unit is appended each time, and any other math leaves the text
				// unchanged.
				case "text":
						if(math.equals("NO")){
							tvText[i].setText(xqDeviceObj.val[id]+xqAir.Airpurifier.Area6.get(i).unit);
						}else if(math.substring(0, 1).equals("/")){
							int divisor = xqMath.stringToInt(math.substring(1));
							DecimalFormat decimalFormat=new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
							// The float cast keeps the fraction; integer division would give 12
							// for 1234/100.
							String p=decimalFormat.format((float)xqDeviceObj.val[id]/divisor);//format 返回的是字符串
							tvText[i].setText(p+xqAir.Airpurifier.Area6.get(i).unit);
						}else if(math.substring(0, 1).equals("*")){
							int factor = xqMath.stringToInt(math.substring(1));
							int value = factor * xqDeviceObj.val[id];
							tvText[i].setText(value+xqAir.Airpurifier.Area6.get(i).unit);
						}
					break;
				}
			}
		}
		
		// Settings show the current value only as the edit box hint, so a refresh does not
		// overwrite what the user is typing.
		num = xqAir.Airpurifier.Area7.size();
		for(int i=0;i<setrl.length;i++){
			if(i<num){
				int id = xqMath.stringToInt(xqAir.Airpurifier.Area7.get(i).id);
				setEdit[i].setHint("当前:"+xqDeviceObj.val[id]);
			}
		}
	}
	
	
	// 一. 控制设备
	int timeTick;
	/**
	 * Maps the toggled switch back to its row by view id and hands it to pressPro; the new value
	 * comes from the row's click table rather than from isChecked, and updataUi then sets the
	 * switch to match that value.
	 */
	private CompoundButton.OnCheckedChangeListener listener1 = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int num = xqAir.Airpurifier.Area6.size();
			for(int i=0;i<num;i++){
				if(idBt[i] == buttonView.getId()){
					pressPro(i,true,isChecked);
					break;
				}
			}
		}
	};
	/**
	 * Debounce and batch: pressPro sets pressFlag and zeroes xqFlag.timeTick, so the command goes
	 * out on the second tick after the last press and presses in between are merged. Example:
	 * press, tick (count 1, return), tick (count 2, send). The early return skips xqFlag.reset(),
	 * which keeps the pending marks; every other path ends in reset.
	 */
	private void checkSendCmd(){
		if(xqFlag.pressFlag==1){
			xqFlag.timeTick++;
			if(xqFlag.timeTick<2)return;
			byte[] cmd;
			xqFlag.pressFlag=0;
			// When the device is powered off, only the power object is sent, as one record {0x03,
			// OBJ_state, value}, whichever rows were pressed.
			if(xqDeviceObj.val[xqDeviceObj.OBJ_state]==xqDeviceObj.STATE_CLOSE){
				byte[] cmd1s ={0x03,xqDeviceObj.OBJ_state, (byte) xqDeviceObj.val[xqDeviceObj.OBJ_state]};
				xqCmd.control(xqDevice.deviceSn, cmd1s);
				xqFlag.reset();
				return;
			}
			// Each marked row adds a 3-byte record {0x03, id, value}; the value is cast to a byte,
			// so only its low 8 bits go out (300 would be sent as 44). Two marked rows give a
			// 6-byte command.
			xqFlag.sendDataNum = 0;
			byte[] cmds = new byte[20*3];
			for(int i=0;i<20;i++){
				if(xqFlag.rlpress[i]>0){
					int id = xqMath.stringToInt(xqAir.Airpurifier.Area6.get(i).id);
					cmds[xqFlag.sendDataNum*3+0] = 0x03;
					cmds[xqFlag.sendDataNum*3+1] = (byte)id;
					cmds[xqFlag.sendDataNum*3+2] = (byte) xqDeviceObj.val[id];
					xqFlag.sendDataNum++;
				}
			}
			// Trims the 60-byte scratch buffer to the records actually written before sending.
			cmd = new byte[xqFlag.sendDataNum*3];
			xqCopy.copyBytes(cmds, 0, cmd, 0, cmd.length);
			xqCmd.control(xqDevice.deviceSn, cmd);
		}
		xqFlag.reset();
	}
	
	/**
	 * Checks the typed value for Area7 setting num against its min and max and sends it as one
	 * record sized by objLen: 3 gives {0x03, id, value}, 4 gives {0x04, id, low byte, high byte}.
	 * Empty or out-of-range input and an offline device only show a tip; any other objLen sends
	 * nothing.
	 */
	private void setSave(int num){
		int min = xqAir.Airpurifier.Area7.get(num).min;
		int max = xqAir.Airpurifier.Area7.get(num).max;
		int objlen = xqAir.Airpurifier.Area7.get(num).objLen;	//对象长度，3或者4
		String inputV = setEdit[num].getText().toString();
		if(inputV.length()==0){
			xqTip.show(mContext, "请输入范围在"+min+"~"+max+"的数字");
		}else{
			int inputValue = xqMath.stringToInt(inputV);
			if(inputValue<min||inputValue>max){
				xqTip.show(mContext, "请输入范围在"+min+"~"+max+"的数字");
			}else{
				if(xqDevice.isOutLine){
					xqTip.show(mContext, "设备离线");
				}else{
					String id = xqAir.Airpurifier.Area7.get(num).id;
					xqLog.showLog(TAG,"前xqDeviceObj.val["+xqMath.stringToInt(id)+"]="+xqDeviceObj.val[xqMath.stringToInt(id)]);
					if(objlen==3){
						byte[] cmd1s ={0x03,(byte) xqMath.stringToInt(id), (byte) inputValue};
						// The local value is updated together with the send, so the next render
						// shows it in the hint as current.
						xqDeviceObj.val[xqMath.stringToInt(id)] = inputValue;
						xqCmd.control(xqDevice.deviceSn, cmd1s);
					}else if(objlen==4){
						// Low byte first: 1000 (0x03E8) is sent as 0xE8, then 0x03.
						byte[] cmd1s ={0x04,(byte) xqMath.stringToInt(id), (byte) (inputValue&0xff),
								(byte) ((inputValue>>8)&0xff)};
						xqDeviceObj.val[xqMath.stringToInt(id)] = inputValue;
						xqCmd.control(xqDevice.deviceSn, cmd1s);
					}
					
				}																						
			}
		}
	
	}
	/**
	 * Handles the back label, the clickable change rows and the save buttons; a click is matched
	 * by view id against idRl within the Area6 size and against idSave within the Area7 size.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {  
	    public void onClick(View v) {  
	        switch (v.getId())  
	        {  
	        case R.id.tvBack:
	        	AirpurifierMoreActivity.this.finish();
	            break; 
	        default:  
	        	int num = xqAir.Airpurifier.Area6.size();
	        	for(int i=0;i<num;i++){
	        		if(idRl[i]==v.getId()){
	        			pressPro(i,false,false);
	        			break;
	        		}
	        	}
	        	num = xqAir.Airpurifier.Area7.size();
	        	for(int i=0;i<num;i++){
	        		if(idSave[i]==v.getId()){
	        			setSave(i);
	        			break;
	        		}
	        	}
	        	
	            break;  
	        }  
	    }  
	};  
	/**
	 * Applies one press on Area6 row num to xqDeviceObj.val and queues it for checkSendCmd.
	 * Returns true only when the device is online and the power check does not refuse the press,
	 * including when a JSON error stops the update partway.
	 */
	private boolean pressPro(int num,boolean isSwitch,boolean isCheck){
		boolean pressed = false;
		if(xqDevice.isOutLine){
			xqTip.show(mContext, "设备离线");
			// A refused switch is set back to the device's value.
			updataUi();
		}else{
			String id = xqAir.Airpurifier.Area6.get(num).id;
			xqLog.showLog(TAG,"前xqDeviceObj.val["+xqMath.stringToInt(id)+"]="+xqDeviceObj.val[xqMath.stringToInt(id)]);
			// While the device is powered off, only the power row itself may change; any other
			// press shows a tip and updataUi sets the row back.
			if(xqDeviceObj.OBJ_state==xqMath.stringToInt(id)||xqDeviceObj.val[xqDeviceObj.OBJ_state]!=xqDeviceObj.STATE_CLOSE){
				//可以操作
			}else{
				xqTip.show(mContext, "设备已关机");
				updataUi();
				return false;
			}
			// click is a JSON array of {current, next}: the first entry whose current equals the
			// present value gives the new value, so pressing steps through the table
			// ([{current:0,next:1},{current:1,next:0}] toggles); with no match the row's error
			// value is used.
			String valuestr = xqAir.Airpurifier.Area6.get(num).click;		
			try {
				JSONArray jsonArray = new JSONArray(valuestr);
				
					boolean havefoud = false;
					for(int j=0;j<jsonArray.length();j++){
						JSONObject jsonObject = jsonArray.getJSONObject(j);
						if(jsonObject.getInt("current")==xqDeviceObj.val[xqMath.stringToInt(id)]){
							xqDeviceObj.val[xqMath.stringToInt(id)] = jsonObject.getInt("next");
							havefoud = true;
							j = 100;
						}						
					}
					if(havefoud==false){
						xqDeviceObj.val[xqMath.stringToInt(id)] = xqAir.Airpurifier.Area6.get(num).error;	//错误时的转换
					}
					
					// Turning the power row on also loads each {id, value} pair of OpenDefault
					// into val, so the rows show those values after power-on.
					if(xqDeviceObj.OBJ_state==xqMath.stringToInt(id)&&xqDeviceObj.val[xqDeviceObj.OBJ_state]==xqDeviceObj.STATE_OPEN){	//开机默认
						JSONArray jsonArray1 = new JSONArray(xqAir.Airpurifier.OpenDefault);
						for(int j=0;j<jsonArray1.length();j++){
							JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
							xqDeviceObj.val[jsonObject1.getInt("id")] = jsonObject1.getInt("value");
						}
					}
					// Changing the speed row sets the auto-mode object to MODE_HANDLE.
					if(xqDeviceObj.OBJ_speed==xqMath.stringToInt(id)){
						xqDeviceObj.val[xqDeviceObj.OBJ_auto_mode]=xqDeviceObj.MODE_HANDLE;
					}
					xqLog.showLog(TAG,"后xqDeviceObj.val["+xqMath.stringToInt(id)+"]="+xqDeviceObj.val[xqMath.stringToInt(id)]);
					
					// Marks the row for the next batch and restarts both counters: xqFlag.timeTick
					// delays the send by two ticks and timeTick delays the heartbeat.
					xqFlag.pressNum++;
					xqFlag.pressFlag=1;
					xqFlag.timeTick = 0;
					timeTick = 0;
					xqFlag.rlpress[num]++;
					
						updataUi();
					
					voiceCheck();
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
			pressed = true;
		}
		return pressed;
	}
	
	xqAirpurifierData xqAir;
	xqSave mSave;
	
	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_airpurifiermore);
		xqSetFullView.set(this);
		xqLog.showLog(TAG,"onCreate");
		// xqDevice and xqDeviceObj hold static state that outlives this activity, so it is cleared
		// before this device's serial is loaded.
		xqDevice.reset();
		xqDeviceObj.reset();
		
		mContext = this;
		mActivity = this;
		
		mSave = new xqSave(mContext);
		// The serial and name of the device to control come from saved data under ControlID and
		// ControlName.
		xqDevice.deviceSn = mSave.getStringData("ControlID");
		xqDevice.deviceName = mSave.getStringData("ControlName");
		xqLog.showLog(TAG,"设备:deviceSn:"+xqDevice.deviceSn+",deviceName:"+xqDevice.deviceName);
		// xqAir is given han, so its messages reach the handler above; viewInit reads its Area6
		// and Area7 lists right after getInfo.
		xqAir = new xqAirpurifierData(mContext, han);
		xqAir.getInfo(xqDevice.deviceSn);
		viewInit();			
		// The loading dialog cannot be closed by touching outside; the handler dismisses it on
		// data or offline messages, or together with finishing the screen.
		mxqDialog = new xqDialog(mContext,han);
		mxqDialog.startDialog();
		mxqDialog.setCanceledOnTouchOutside(false);
		mxqDialog.setMessage("正在获取数据", false);
		// Created after the views; voiceCheck uses it only after a press.
		mxqVoicePlay = new xqVoicePlay(this);
		
	}
	/**
	 * Binds and fills the first Area6.size() and Area7.size() rows and hides the rest. The right
	 * field picks the row kind: text hides switch and arrow, change hides the switch and makes the
	 * whole row clickable with an arrow image, onoff hides text and arrow and listens to the
	 * switch; any other value leaves all widgets visible and unhooked.
	 */
	private void viewInit(){
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvBack.setOnClickListener(listener);
		int num = xqAir.Airpurifier.Area6.size();
		xqLog.showLog(TAG,"Area6数量:"+num);
		for(int i=0;i<rl.length;i++){
			if(i<num){
				
				rl[i] = (RelativeLayout) findViewById(idRl[i]);
				img[i] = (ImageView) findViewById(idImg[i]);
				tvName[i] = (TextView) findViewById(idName[i]);
				tvText[i] = (TextView) findViewById(idText[i]);
				imgJt[i] = (ImageView) findViewById(idJt[i]);
				bt[i] = (xqSwitchButton) findViewById(idBt[i]);
				Picasso.with(this).load(xqAir.Airpurifier.Area6.get(i).leftimage).into(img[i]);
				tvName[i].setText(xqAir.Airpurifier.Area6.get(i).name);
				
				switch(xqAir.Airpurifier.Area6.get(i).right){
				case "text":
					bt[i].setVisibility(View.GONE);
					imgJt[i].setVisibility(View.GONE);
					
					break;
				case "change":
					
					bt[i].setVisibility(View.GONE);
					Picasso.with(this).load(xqAir.Airpurifier.area6Right).into(imgJt[i]);
					rl[i].setOnClickListener(listener);
					break;
				case "onoff":
					
					tvText[i].setVisibility(View.GONE);
					imgJt[i].setVisibility(View.GONE);
					
					  bt[i].setOnCheckedChangeListener( listener1);
					break;
				}		
			}else{
				
				rl[i] = (RelativeLayout) findViewById(idRl[i]);
				rl[i].setVisibility(View.GONE);
			}
		}
		num = xqAir.Airpurifier.Area7.size();
		xqLog.showLog(TAG,"Area7数量:"+num);
		for(int i=0;i<setrl.length;i++){
			if(i<num){
				setrl[i] = (RelativeLayout) findViewById(idSetRl[i]);
				setimg[i] = (ImageView) findViewById(idSetImg[i]);
				settvName[i] = (TextView) findViewById(idSetName[i]);
				setEdit[i] = (EditText) findViewById(idSetEdit[i]);
				setSave[i] = (TextView) findViewById(idSave[i]);
				
				Picasso.with(this).load(xqAir.Airpurifier.Area7.get(i).leftimage).into(setimg[i]);
				settvName[i].setText(xqAir.Airpurifier.Area7.get(i).name);
				setSave[i].setOnClickListener(listener);
				xqLog.showLog(TAG,"第:"+(i+1)+"个名称为:"+xqAir.Airpurifier.Area7.get(i).name);
			}else{
				
				setrl[i] = (RelativeLayout) findViewById(idSetRl[i]);
				setrl[i].setVisibility(View.GONE);
			}
		}
	}
	//=======================开关声音增加========================
	xqVoicePlay mxqVoicePlay;
	/**
	 * After a press, plays the click sound when the saved SysVoice setting is "YES" and vibrates
	 * for 100 ms when SysVibrator is "YES"; each setting is checked on its own.
	 */
	private void voiceCheck() {
		if (mSave.getStringData("SysVoice").equals("YES")) {
			// 声音开启后播放声音
			mxqVoicePlay.play();
		}
		if (mSave.getStringData("SysVibrator").equals("YES")) {
			xqVibratorUtil.Vibrate(mActivity, 100);
		}
	}
	
	boolean isShowReturn;
	@Override
	protected void onStart() {
		super.onStart();
		isShowReturn = false;
		xqLog.showLog(TAG,"onStart");
		// Points the shared TCP client's handler at han so its events reach this screen, then logs
		// in again and clears any pending press before the ticks start.
		xqTcp.getTcp().mHandler = han;
		xqCmd.Login(xqDevice.deviceSn);
		xqFlag.reset();
		
		// First tick after 500 ms, then one every 1000 ms; the tick counts in the handler assume
		// this period.
		addTime(500,1000, han, xqConst.TimeTick);
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Stopping the timer halts heartbeats, reconnects and sends while the screen is hidden;
		// onStart restarts it.
		stoptime();
	}
	Timer timer;
	 /**
	  * Creates the timer only if none exists, so a second call does not add a second tick stream.
	  * The task runs on the timer's own thread and only posts a message, so the work happens on
	  * the handler's thread.
	  */
	 public void addTime(int fristDelay,int delay,final Handler mHandler,final int num){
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
     * Cancels and drops the timer so a later addTime can create a new one; with no timer it does
     * nothing.
     */
    public void stoptime(){
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
    }
	@Override
	protected void onDestroy() {		
		super.onDestroy();	
		xqLog.showLog(TAG,"onDestroy");
		// Stops the timer again; stoptime does nothing if onStop already cleared it.
		stoptime();		
	}
}
