/*
 * Adds a device either by serial number or from share data, with the mode read from the saved
 * "AddDeviceType". In "new" mode a 15-character serial leads, when Wi-Fi is available, to
 * ESPActivity or MTKActivity, chosen by the number in its last six characters. A 16-character
 * entry ending in x or X from either of two listed login phones is added directly through
 * xqHttpThread. In share mode the text is decoded by xqEnCoded and rejected if it is older than
 * five minutes or already listed; otherwise it is sent as a share request. QR results from
 * QRDemoActivity reach han as message 17, which fills the field or offers to open a web link.
 */
package com.spark.deviceadd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.spark.http.xqHttpThread;
import com.spark.iosdialog.xqTip;
import com.spark.qrdemo.QRDemoActivity;
import com.spark.smart.R;
import com.spark.tcpandudp.xqDevice;
import com.spark.xqjava.xqActivityList;
import com.spark.xqjava.xqConst;
import com.spark.xqjava.xqDataBase;
import com.spark.xqjava.xqDate;
import com.spark.xqjava.xqEnCoded;
import com.spark.xqjava.xqLog;
import com.spark.xqjava.xqMath;
import com.spark.xqjava.xqNetworkCheck;
import com.spark.xqjava.xqReplace;
import com.spark.xqjava.xqSave;
import com.spark.xqjava.xqSetFullView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AddNewDevice extends Activity{
	private final String TAG="DeviceAddNewDevice";

	/**
	 * Passed to startActivityForResult for both scan buttons and matched again in
	 * onActivityResult.
	 */
	private final static int REQUEST_CODE = 1;

	Context mContext;
	xqHttpThread httpThread;

	TextView tvBack;
	TextView tvTitleName;
	TextView tvSure;

	TextView tvQrdIm;
	TextView tvQrd;

	EditText etSn;

	String type;

	String resultStr;

	/**
	 * Set to 0 before the web-open prompt and to 1 after a share succeeds. DialogPressSure uses it
	 * to choose between opening the link and finishing.
	 */
	int which;

	Uri uri;
	Intent intent;

	xqSave mSave;

	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addnewdevice);
		xqSetFullView.set(this);
		mContext=this;
		mSave=new xqSave(this);
		xqLog.showLog(TAG, "onCreate");
		xqActivityList.list.add(this);
		viewInit();
		httpThread=new xqHttpThread(this, han);
	}

	private void viewInit()
	{
		tvBack=(TextView) this.findViewById(R.id.tvBack);
		tvBack.setOnClickListener(listener);
		tvTitleName=(TextView) this.findViewById(R.id.tvTitleName);
		tvQrdIm=(TextView) this.findViewById(R.id.tvQrdIm);
		tvQrdIm.setOnClickListener(listener);
		tvQrd=(TextView) this.findViewById(R.id.tvQrd);
		tvQrd.setOnClickListener(listener);
		tvSure=(TextView) this.findViewById(R.id.tvSure);
		tvSure.setOnClickListener(listener);
		etSn=(EditText) this.findViewById(R.id.etSn);
		type=mSave.getStringData("AddDeviceType");
		// The listener branches on type, so it must be set here before any click. A saved value of
		// "NO" means nothing was stored: new mode then pre-fills the "YT01ZR" prefix and share
		// mode clears the field.
		if (type.equals("new")) {
			tvTitleName.setText("添加新设备");
			etSn.setHint("请输入设备序列号");
			if (mSave.getStringData("AddDeviceSn").equals("NO")) {
				etSn.setText("YT01ZR");
			}else {
				etSn.setText(mSave.getStringData("AddDeviceSn"));
			}
			tvQrdIm.setBackgroundResource(R.drawable.iconfont_xin);
			tvQrd.setText("点我后,在扫描设备二维码");
		}else {
			tvTitleName.setText("添加分享设备");
			etSn.setHint("请输入设备分享数据");
			tvQrdIm.setBackgroundResource(R.drawable.iconfont_fenxiangy);
			tvQrd.setText("点我后,在扫描分享二维码");
			if (mSave.getStringData("AddDeviceQrn").equals("NO")) {
				etSn.setText("");
			}else {
				etSn.setText(mSave.getStringData("AddDeviceQrn"));
			}
		}
		etSn.requestFocus();
	}

	private View.OnClickListener listener=new View.OnClickListener() {
		@SuppressLint("SimpleDateFormat")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvBack:
				finish();
				break;
			case R.id.tvQrdIm:
				intent=new Intent(AddNewDevice.this, QRDemoActivity.class);
				startActivityForResult(intent, REQUEST_CODE);
				break;
			case R.id.tvQrd:
				intent=new Intent(AddNewDevice.this, QRDemoActivity.class);
				startActivityForResult(intent, REQUEST_CODE);
				break;
			case R.id.tvSure:
				String str=etSn.getText().toString();
				if (type.equals("new")) {
					if (str.length()==16) {
						if (xqDevice.loginPhone.equals("10000000001")||xqDevice.loginPhone.equals("10000000002")) {
							// Only the final character is checked; the first 15 characters are
							// sent as the serial.
							if (str.substring(15, 16).equals("x")||str.substring(15, 16).equals("X")) {
								mSave.saveStringData("AddDeviceSn", str);
								httpThread.add(xqDevice.loginPhone, xqDevice.loginPwd, str.substring(0, 15));
							}else {
								xqTip.show(mContext, "请输入有效的设备序列号");
							}
						}else {
							xqTip.show(mContext, "请输入有效的设备序列号");
						}
					}else {
						if (str.length()==15) {
							// Saving the serial first means viewInit refills it when this screen
							// is opened again.
							mSave.saveStringData("AddDeviceSn", str);
							if (xqNetworkCheck.getWiFiInfomation(mContext)==true) {
								// Saves "AddNewDevice" as "new" before the configuration screen is
								// started.
								mSave.saveStringData("AddNewDevice", "new");
								// Characters 9 to 14 form the type code. The replaceStr check in
								// mode 2 rejects it when the result is non-empty; otherwise, for
								// example, "001200" gives 1200 and opens ESPActivity, while
								// "000300" gives 300 and opens MTKActivity.
								String typeCode=str.substring(9, 15);
								xqLog.showLog(TAG, "str.substring(9, 15)="+str.substring(9, 15));
								if (xqReplace.replaceStr(str.substring(9, 15), 2).length()!=0) {
									xqTip.show(mContext, "请输入有效的设备序列号");
									break;
								}
								
								if (xqMath.stringToInt(typeCode)>=1000) {
									xqLog.showLog(TAG, "----------------ESP 配置---------------");
									intent=new Intent(mContext, ESPActivity.class);
									startActivity(intent);
								}else {
									xqLog.showLog(TAG, "----------------MTK 配置---------------");
									intent=new Intent(mContext, MTKActivity.class);
									startActivity(intent);
								}
							}else {
								xqTip.show(mContext, "配置设备需先连接路由器Wi-Fi");
							}
						}else {
							xqTip.show(mContext, "请输入有效的设备序列号");
						}
					}
				}else {
					if (str.length()==16) {
						if (xqDevice.loginPhone.equals("10000000001")||xqDevice.loginPhone.equals("10000000002")) {
							if (str.substring(15, 16).equals("x")||str.substring(15, 16).equals("X")) {
								mSave.saveStringData("AddDeviceQrn", str);
								httpThread.add(xqDevice.loginPhone, xqDevice.loginPwd, str.substring(0, 15));
							}else {
								xqTip.show(mContext, "请输入有效的设备序列号");
							}
						}else {
							xqTip.show(mContext, "请输入有效的设备序列号");
						}
					}else {
						// The raw share text is saved before decoding, so it is kept even when
						// deCodeData fails.
						mSave.saveStringData("AddDeviceQrn", str);
						// A successful decode fills xqEnCoded.enCodeTime, enCodeSn and
						// enCodePhone, which are read below.
						if (xqEnCoded.deCodeData(str)) {
							try {
								SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								String currentTime=xqDate.getDateAndHourMintueSecond();
								Date codeDate=simpleDateFormat.parse(xqEnCoded.enCodeTime);
								Date currentDate=simpleDateFormat.parse(currentTime);
								// diff is in milliseconds. For example, a code made 301 seconds
								// earlier gives 301 > 300 and is refused, while exactly 300
								// seconds still passes. A parse failure lands in the catch and
								// nothing is shown.
								long diff=currentDate.getTime()-codeDate.getTime();
								xqLog.showLog(TAG, "enCodeTime:"+xqEnCoded.enCodeTime+",currentTime:"+currentTime);
								xqLog.showLog(TAG, diff+"");
								if (diff/1000>5*60) {
									xqTip.show(mContext, "该二维码已失效");
									break;
								}
								//将设备添加进分享列表
								if (checkShareHaveInDeviceList(xqEnCoded.enCodeSn)==true) {
									xqTip.show(mContext, "该设备已经存在");
								}else {
									httpThread.addShare(xqDevice.loginPhone, xqEnCoded.enCodeSn, xqEnCoded.enCodePhone);
								}
							} catch (Exception e) {}
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Scans xqDataBase.listItemUser in order, comparing each entry's "tvSn" value with sn. It
	 * stops at the first match and returns false for an empty list.
	 */
	private boolean checkShareHaveInDeviceList(String sn)
	{
		boolean haveDevice=false;
		for (int x = 0; x < xqDataBase.listItemUser.size(); x++) {
			if (xqDataBase.listItemUser.get(x).get("tvSn").equals(sn)) {
				haveDevice=true;
				break;
			}
		}
		return haveDevice;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// data is null when the scanner is left without a result, so bundle is never read in that
		// case.
		if (data == null) {
			xqLog.showLog(TAG, "点击的返回");
			return;
		}
		Bundle bundle = data.getExtras();
		switch (requestCode) {
		case REQUEST_CODE:
			resultStr = bundle.getString("resultString");
			// The scan result is stored in resultStr and handled through han as message 17.
			han.sendEmptyMessage(17);
			break;

		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler han=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// adding the device failed
			case xqConst.AddDeviceFail:
				xqTip.show(mContext, httpThread.deviceMsg);
				break;
			// device added
			case xqConst.AddDeviceSuccess:
				xqTip.show(mContext, "设备添加成功");
				break;
			// adding the shared device failed
			case xqConst.ShareDeviceAddFail:
				xqTip.show(mContext, httpThread.deviceMsg);
				break;
			// shared device added
			case xqConst.ShareDeviceAddSuccess:
				which=1;
				xqTip.show(mContext, han, "分享设备添加成功");
				break;
			// QR code scan result arrived
			case 17:
				xqLog.showLog(TAG, "二维码数据:"+resultStr);
				// A "http" prefix also covers "https" links, which go through a confirmation
				// dialog instead of being put into the field.
				if (resultStr.startsWith("http")) {
					which=0;
					xqTip.dialog(mContext, han, "网页打开提示", resultStr, "打开", false);
				}else {
					etSn.setText(resultStr);
					etSn.requestFocus();
				}
				break;

			// tip dialog confirmed
			case xqConst.DialogPressSure:
				// which selects the action: 0 opens resultStr in a browser intent, and any other
				// value closes this screen after a share succeeds.
				if (which==0) {
					uri=Uri.parse(resultStr);
					intent=new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}else {
					finish();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		xqLog.showLog(TAG, "onDestroy");
	}

}
