/*
 * Runs each account, device, sharing, air-quality and timer request to the server on its own
 * background thread, then reports the outcome to the caller's Handler, mostly as an empty message
 * whose code comes from xqConst. Every request takes the same path: call the static xqHttpHelper,
 * log the raw reply, parse it as a JSON object whose result field must equal 1 for success, copy
 * selected fields into xqSave keys or the shared TimerPub.list, then send a success or failure
 * code. The public fields deviceMsg and deviceCode are written on the worker thread before the
 * message is sent, so the handler reads them after the message arrives. Each call starts a fresh
 * thread with no queue, so two requests in flight can finish in either order and overwrite the
 * same fields and keys.
 */
package com.spark.http;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.spark.tcpandudp.xqDevice;
import com.spark.time.Timer1Obj;
import com.spark.time.TimerPub;
import com.spark.xqjava.xqConst;
import com.spark.xqjava.xqHanziToPinyin;
import com.spark.xqjava.xqLog;
import com.spark.xqjava.xqSave;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class xqHttpThread {
	
	public static final String TAG = "xqHttpThread";
	
	/**
	 * Text for the handler to show after a request ends: the server's msg, a preset
	 * network-failure text, or xqHttpHelper.ErrorMsg. One field is shared by every request on this
	 * instance, so it holds whatever the last thread to finish wrote.
	 */
	public String deviceMsg;
	/**
	 * Set to "NO" before a code request starts; the code the server sent once it arrives.
	 */
	public String deviceCode;
	
	/**
	 * Receives every result code; getPM25 is the only method here that checks it for null before
	 * using it.
	 */
	Handler mHandler;
	Context mContext;
	/**
	 * Key-value store behind every list and flag persisted here, built once in the constructor
	 * from the caller's context.
	 */
	xqSave mSave;

	public xqHttpThread(Context context, Handler han) {
		mContext = context;
		mHandler = han;
		mSave = new xqSave(mContext);
	}

	// 登录方法，应该获得从设备那里过来的设备信息
	// {"result":"1","device":"yes/no","deviceList":[{设备信息1},{设备信息2}]}
	public void login(final String phone, final String pass) {
		// Each call to login starts another thread so the network call stays off the caller's
		// thread.
		new Thread() {
			@Override
			public void run() {
				String resultJson = "";
				try {
					// The last saved address and city are sent along with the credentials, as they
					// are in submit, add and add1.
					String addr = mSave.getStringData("lastAddr");
					String city = mSave.getStringData("lastCity");
					resultJson = xqHttpHelper.login(phone, pass,addr,city);
					xqLog.showLog(TAG, "resultJson-->" + resultJson);
					// Preset so that a reply that fails to parse leaves this text for 4353 (a
					// failed request answers with xqHttpHelper.Error and its msg). The server's
					// msg replaces it only when result is not 1; on success this text stays.
					deviceMsg = "登录失败,请检查网络";
					JSONObject jObj = new JSONObject(resultJson);
					// Android's getInt also accepts a numeric string, so both "result":1 and
					// "result":"1" count as success.
					int result = jObj.getInt("result");
					if (result == 1) {
						// 获取登陆返回的结果Json
						String deviceList;
						// The flag and the list are written as a pair: "yes" stores the deviceList
						// text, and any other value stores "no" with an empty list, so DeviceList
						// never keeps a list from before this reply.
						if (jObj.getString("device").equals("yes")) {
							mSave.saveStringData("DeviceHaveOrNot",
									"yes");
							deviceList = jObj.getString("deviceList");// 有设备
						} else {
							mSave.saveStringData("DeviceHaveOrNot",
									"no");
							deviceList = "";// 无设备
						}
						String shareDeviceList;
						// Each getString on a missing key throws and lands in the catch, but saves
						// made before that point are kept. For example, a reply lacking
						// deviceShare leaves the new own-device list stored while a failure code
						// is sent.
						String sharehaveDevice = jObj.getString("deviceShare");
						if(sharehaveDevice.equals("yes")){
							mSave.saveStringData("ShareDeviceHaveOrNot", "yes");
							shareDeviceList = jObj.getString("deviceShareList");// 共享的设备
						}else{
							mSave.saveStringData("ShareDeviceHaveOrNot", "no");
							shareDeviceList = "";
						}
						mSave.saveStringData("ShareDeviceList", shareDeviceList);
						mSave.saveStringData("DeviceList", deviceList);
						// The icon keys are prefixed with the phone that just logged in. For
						// example, phone "P" gives the keys "PiconUpdateTime" and "PiconUrl".
						xqDevice.loginPhone = phone;
						mSave.saveStringData(xqDevice.loginPhone+"iconUpdateTime", jObj.getString("iconUpdateTime"));
						mSave.saveStringData(xqDevice.loginPhone+"iconUrl", jObj.getString("iconUrl"));
						mHandler.sendEmptyMessage(xqConst.HttpLoginSuccess);
					} else {
						deviceMsg = jObj.getString("msg");
						mHandler.sendEmptyMessage(xqConst.HttpLoginFail);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(xqConst.HttpLoginFail);
				}
			}
		}.start();
	}
	
	
	
	
	// 获得从设备那里过来的设备SN
	public void getSmartLinkSn(final String ssid, final String pwd) {
		// Only a reply with result 1 reaches the handler; a rejected reply or an exception is
		// logged and sends no message at all.
		new Thread() {
			@Override
			public void run() {
				String resultJson = "";
				try {
					resultJson = xqHttpHelper.getSmartLinkSn(ssid, pwd);
					xqLog.showLog(TAG, "resultJson-->" + resultJson);
					JSONObject jObj = new JSONObject(resultJson);
					int result = jObj.getInt("result");
					if (result == 1) {
						// The deviceList text is kept in deviceMsg for the handler and also
						// persisted under the key getSmartLinkSn.
						deviceMsg = jObj.getString("deviceList");
						mSave.saveStringData("getSmartLinkSn", deviceMsg);
						mHandler.sendEmptyMessage(xqConst.SmartLinkSuccess);
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	

	/**
	 * 功能:判断是否可以注册
	 * @param phone 用户输入的手机号码
	 */
	public void submitCheck(final String phone) {
		new Thread() {
			@Override
			public void run() {
				String resultJson = "";
				try {
					resultJson = xqHttpHelper.submitCheck(phone);
					xqLog.showLog(TAG, "resultJson-->" + resultJson);
					JSONObject jObj = new JSONObject(resultJson);
					
					int result = jObj.getInt("result");
					// msg is read before the branch, so both allow and deny replies carry the
					// server text; a reply without msg throws, and the catch sends no message.
					deviceMsg = jObj.getString("msg");
					if (result == 1) {
						mHandler.sendEmptyMessage(xqConst.SubmitAllow);
					} else {
						mHandler.sendEmptyMessage(xqConst.SubmitNotAllow);
					}
					} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 功能:注册的时候获取验证码
	 * @param phonenum 用户输入的手机号码
	 */
	public void getCode(final String phonenum) {
		// Reset on the caller's thread before the worker starts, so a read made before the reply
		// arrives sees "NO" instead of an earlier code.
		deviceCode = "NO";
		new Thread() {
			@Override
			public void run() {
				String resultJson = "";
				try {
					resultJson = xqHttpHelper.getCode(phonenum);
					xqLog.showLog(TAG, "resultJson-->" + resultJson);
					JSONObject jObj = new JSONObject(resultJson);
					int result = jObj.getInt("result");
					deviceMsg = jObj.getString("msg");
					// optString falls back to "NO" when the reply has no code, which keeps the
					// same sentinel as the reset above.
					deviceCode = jObj.optString("code", "NO");
					if (result == 1) {
						mHandler.sendEmptyMessage(xqConst.CodeGetSuccess);
					} else {
						mHandler.sendEmptyMessage(xqConst.CodeGetFail);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Unlike login, this catch replaces deviceMsg with the helper's error text.
					deviceMsg = xqHttpHelper.ErrorMsg;
					mHandler.sendEmptyMessage(xqConst.CodeGetFail);
				}
			}
		}.start();
	}
	

	/**
	 * 功能:获取验证码
	 * @param phonenum 用户输入的手机号码
	 */
	public void getCodeTp(final String phonenum) {
		// Same flow as getCode with a different helper call, so both methods write deviceCode and
		// share its "NO" sentinel and result codes.
		deviceCode = "NO";
		new Thread() {
			@Override
			public void run() {
				String resultJson = "";
				try {
					resultJson = xqHttpHelper.getCodeTp(phonenum);
					xqLog.showLog(TAG, "resultJson-->" + resultJson);
					JSONObject jObj = new JSONObject(resultJson);
					int result = jObj.getInt("result");
					deviceMsg = jObj.getString("msg");
					deviceCode = jObj.optString("code", "NO");
					if (result == 1) {
						mHandler.sendEmptyMessage(xqConst.CodeGetSuccess);
					} else {
						mHandler.sendEmptyMessage(xqConst.CodeGetFail);
					}
				} catch (Exception e) {
					e.printStackTrace();
					deviceMsg = xqHttpHelper.ErrorMsg;
					mHandler.sendEmptyMessage(xqConst.CodeGetFail);
				}
			}
		}.start();
	}
	

	/**
	 * 功能:进行注册
	 * @param phone 用户输入的手机号码
	 * @param pass 用户输入的密码
	 */
	public void submit(final String phone, final String pass) {
		new Thread() {
			@Override
			public void run() {
				String resultJson = "";
				try {
					String addr = mSave.getStringData("lastAddr");
					String city = mSave.getStringData("lastCity");
					resultJson = xqHttpHelper.submit(phone, pass,addr,city);
					xqLog.showLog(TAG, "resultJson-->" + resultJson);
					JSONObject jObj = new JSONObject(resultJson);
					int result = jObj.getInt("result");
					// Both branches carry the server msg; a reply missing msg goes to the catch
					// and reports the helper error text instead.
					deviceMsg = jObj.getString("msg");
					if (result == 1) {
						mHandler.sendEmptyMessage(xqConst.SubmitSeccess);
					} else {
						mHandler.sendEmptyMessage(xqConst.SubmitFail);
					}
				} catch (Exception e) {
					e.printStackTrace();
					deviceMsg = xqHttpHelper.ErrorMsg;
					mHandler.sendEmptyMessage(xqConst.SubmitFail);
				}
			}
		}.start();
	}

	
	/**
	 * 功能::忘记密码
	 * @param phone
	 * @param pass
	 */
	public void forget(final String phone, final String pass) {
		new Thread() {
			@Override
			public void run() {
				String resultJson = "";
				try {
					resultJson = xqHttpHelper.forgest(phone, pass);
					xqLog.showLog(TAG, "resultJson-->" + resultJson);
					JSONObject jObj = new JSONObject(resultJson);
					int result = jObj.getInt("result");
					// msg is read before result is tested, so a reply lacking msg fails even when
					// result is 1, here and in every method that reads msg this way.
					deviceMsg = jObj.getString("msg");
					// Stores the same lists and icon keys as login, but reports 4361/4362. A reply
					// that fails to parse sends 4362.
					if (!resultJson.equals("") && result == 1) {
						String deviceList;
						if (jObj.getString("device").equals("yes")) {
							mSave.saveStringData("DeviceHaveOrNot",
									"yes");
							deviceList = jObj.getString("deviceList");// 有设备
						} else {
							mSave.saveStringData("DeviceHaveOrNot",
									"no");
							deviceList = "";// 无设备
						}
						String shareDeviceList;
						String sharehaveDevice = jObj.getString("deviceShare");
						if(sharehaveDevice.equals("yes")){
							mSave.saveStringData("ShareDeviceHaveOrNot", "yes");
							shareDeviceList = jObj.getString("deviceShareList");// 共享的设备
						}else{
							mSave.saveStringData("ShareDeviceHaveOrNot", "no");
							shareDeviceList = "";
						}
						mSave.saveStringData("ShareDeviceList", shareDeviceList);
						mSave.saveStringData("DeviceList", deviceList);
						xqDevice.loginPhone = phone;
						mSave.saveStringData(xqDevice.loginPhone+"iconUpdateTime", jObj.getString("iconUpdateTime"));
						mSave.saveStringData(xqDevice.loginPhone+"iconUrl", jObj.getString("iconUrl"));
						
						mHandler.sendEmptyMessage(xqConst.SetsecSeccess);
					} else {
						mHandler.sendEmptyMessage(xqConst.SetsecFail);
					}
				} catch (Exception e) {
					e.printStackTrace();
					deviceMsg = xqHttpHelper.ErrorMsg;
					mHandler.sendEmptyMessage(xqConst.SetsecFail);
				}
			}
		}.start();
	}

	/**
	 * 功能:删除设备，然后删除设备成功后，要返回最新的设备列表，如果有的话
	 * @param phone
	 * @param pass
	 * @param sn
	 */
	public void delete(final String phone, final String pass, final String sn) {
		new Thread() {
			@Override
			public void run() {
				String resultJson = "";
				try {
					resultJson = xqHttpHelper.delete(phone, pass, sn);
					xqLog.showLog(TAG, "resultJson-->" + resultJson);
					JSONObject jObj = new JSONObject(resultJson);
					int result = jObj.getInt("result");
					deviceMsg = jObj.getString("msg");
					// Only the own-device flag and DeviceList are refreshed; the shared list and
					// its flag stay as they were.
					if (!resultJson.equals("") && result == 1) {
						String deviceList;
						if (jObj.getString("device").equals("yes")) {
							mSave.saveStringData("DeviceHaveOrNot",
									"yes");
							deviceList = jObj.getString("deviceList");// 有设备
						} else {
							mSave.saveStringData("DeviceHaveOrNot",
									"no");
							deviceList = "";// 无设备
						}
						mSave.saveStringData("DeviceList", deviceList);
						mHandler.sendEmptyMessage(xqConst.DeleteDeviceSuccess);
					} else {
						mHandler.sendEmptyMessage(xqConst.DeleteDeviceFail);
					}

				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(xqConst.DeleteDeviceFail);
				}
			}
		}.start();
	}

	/**
	 * 功能:添加设备
	 * @param phone 用户输入的手机号码
	 * @param pass 用户输入的密码
	 * @param sn 需要添加的设备SN
	 */
	public void add(final String phone, final String pass, final String sn) {
		new Thread() {
			@Override
			public void run() {
				String resultJson = "";
				try {
					String addr = mSave.getStringData("lastAddr");
					String city = mSave.getStringData("lastCity");
					// The reply refreshes the own list first and the shared list second, so a
					// missing deviceShare leaves the own list already updated while AddDeviceFail
					// is sent.
					resultJson = xqHttpHelper.add(phone, pass, sn,addr,city);
					xqLog.showLog(TAG, "resultJson-->" + resultJson);
					JSONObject jObj = new JSONObject(resultJson);
					int result = jObj.getInt("result");
					deviceMsg = jObj.getString("msg");
					if (!resultJson.equals("") && result == 1) {
						String deviceList;
						if (jObj.getString("device").equals("yes")) {
							mSave.saveStringData("DeviceHaveOrNot",
									"yes");
							deviceList = jObj.getString("deviceList");// 有设备
						} else {
							mSave.saveStringData("DeviceHaveOrNot",
									"no");
							deviceList = "";// 无设备
						}
						mSave.saveStringData("DeviceList", deviceList);
						// 获取共享设备
						String shareDeviceList;
						String sharehaveDevice = jObj.getString("deviceShare");
						if(sharehaveDevice.equals("yes")){
							mSave.saveStringData("ShareDeviceHaveOrNot", "yes");
							shareDeviceList = jObj.getString("deviceShareList");// 共享的设备
						}else{
							mSave.saveStringData("ShareDeviceHaveOrNot", "no");
							shareDeviceList = "";
						}
						mSave.saveStringData("ShareDeviceList", shareDeviceList);

						mHandler.sendEmptyMessage(xqConst.AddDeviceSuccess);
					} else {
						mHandler.sendEmptyMessage(xqConst.AddDeviceFail);
					}
				} catch (Exception e) {
					e.printStackTrace();
					deviceMsg = xqHttpHelper.ErrorMsg;
					mHandler.sendEmptyMessage(xqConst.AddDeviceFail);
				}
			}
		}.start();
	}

	
	
	/**
	 * 功能:添加设备
	 * @param phone 用户输入的手机号码
	 * @param pass 用户输入的密码
	 * @param sn 需要添加的设备SN
	 */
	public void add1(final String phone, final String pass, final String sn, final String name) {
		new Thread() {
			@Override
			public void run() {
				String resultJson = "";
				try {
					String addr = mSave.getStringData("lastAddr");
					String city = mSave.getStringData("lastCity");
					// Also sends a device name; the success and failure codes match add, so the
					// handler cannot tell which of the two was called.
					resultJson = xqHttpHelper.add1(phone, pass, sn, name, addr, city);
					xqLog.showLog(TAG, "resultJson-->" + resultJson);
					JSONObject jObj = new JSONObject(resultJson);
					int result = jObj.getInt("result");
					deviceMsg = jObj.getString("msg");
					if (!resultJson.equals("") && result == 1) {
						String deviceList;
						if (jObj.getString("device").equals("yes")) {
							mSave.saveStringData("DeviceHaveOrNot",
									"yes");
							deviceList = jObj.getString("deviceList");// 有设备
						} else {
							mSave.saveStringData("DeviceHaveOrNot",
									"no");
							deviceList = "";// 无设备
						}
						mSave.saveStringData("DeviceList", deviceList);
						// 获取共享设备
						String shareDeviceList;
						String sharehaveDevice = jObj.getString("deviceShare");
						if(sharehaveDevice.equals("yes")){
							mSave.saveStringData("ShareDeviceHaveOrNot", "yes");
							shareDeviceList = jObj.getString("deviceShareList");// 共享的设备
						}else{
							mSave.saveStringData("ShareDeviceHaveOrNot", "no");
							shareDeviceList = "";
						}
						mSave.saveStringData("ShareDeviceList", shareDeviceList);

						mHandler.sendEmptyMessage(xqConst.AddDeviceSuccess);
					} else {
						mHandler.sendEmptyMessage(xqConst.AddDeviceFail);
					}
				} catch (Exception e) {
					e.printStackTrace();
					deviceMsg = xqHttpHelper.ErrorMsg;
					mHandler.sendEmptyMessage(xqConst.AddDeviceFail);
				}
			}
		}.start();
	}

	
	

	/**
	 * 功能:对设备重命名
	 * @param phone 用户输入的手机号码
	 * @param pwd 用户输入的密码
	 * @param sn 需要重命名的设备SN
	 * @param nameType 名称对应的种类id
	 * @param nameValue 值
	 */
	public void setName(final String phone, final String pwd, final String sn,
			final String nameType, final String nameValue) {
		new Thread() {
			@Override
			public void run() {
				String resultJson = "";
				try {
					resultJson = xqHttpHelper.setName(phone, pwd, sn, nameType,
							nameValue);
					xqLog.showLog(TAG, "resultJson-->" + resultJson);
					JSONObject jObj = new JSONObject(resultJson);
					int result = jObj.getInt("result");
					deviceMsg = jObj.getString("msg");
					// As in delete, only the own-device flag and DeviceList are refreshed from the
					// reply.
					if (!resultJson.equals("") && result == 1) {
						String deviceList;
						if (jObj.getString("device").equals("yes")) {
							mSave.saveStringData("DeviceHaveOrNot",
									"yes");
							deviceList = jObj.getString("deviceList");// 有设备
						} else {
							mSave.saveStringData("DeviceHaveOrNot",
									"no");
							deviceList = "";// 无设备
						}
						mSave.saveStringData("DeviceList", deviceList);
						mHandler.sendEmptyMessage(xqConst.SetNameSuccess);
					} else {
						mHandler.sendEmptyMessage(xqConst.SetNameFail);
					}

				} catch (Exception e) {
					e.printStackTrace();
					deviceMsg = xqHttpHelper.ErrorMsg;
					mHandler.sendEmptyMessage(xqConst.SetNameFail);
				}
			}
		}.start();
	}

	/**
	 * 功能:删除共享设备
	 * @param phone 用户输入的手机号码
	 * @param sn 删除共享设备SN
	 */
	public void deleteShare(final String phone, final String sn) {
		new Thread() {
			@Override
			public void run() {
				String resultJson = "";
				try {
					resultJson = xqHttpHelper.deleteShare(phone, sn);
					xqLog.showLog(TAG, "resultJson-->" + resultJson);
					// The preset text stays on success and on a parse error; only a reply whose
					// result is not 1 replaces it with the server msg.
					deviceMsg = "登录失败,请检查网络";
					JSONObject jObj = new JSONObject(resultJson);
					int result = jObj.getInt("result");
					// Touches only the shared-list keys; DeviceList and its flag are left
					// unchanged.
					if (result == 1) {
						String shareDeviceList;
						String sharehaveDevice = jObj.getString("deviceShare");
						if(sharehaveDevice.equals("yes")){
							mSave.saveStringData("ShareDeviceHaveOrNot", "yes");
							shareDeviceList = jObj.getString("deviceShareList");// 共享的设备
						}else{
							mSave.saveStringData("ShareDeviceHaveOrNot", "no");
							shareDeviceList = "";
						}
						mSave.saveStringData("ShareDeviceList", shareDeviceList);
						mHandler.sendEmptyMessage(xqConst.ShareDeviceDeleteSuccess);
					} else {
						deviceMsg = jObj.getString("msg");
						mHandler.sendEmptyMessage(xqConst.ShareDeviceDeleteFail);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(xqConst.ShareDeviceDeleteFail);
				}
			}
		}.start();
	}

	/**
	 * 功能:添加共享设备
	 * @param sharePhone 共享手机
	 * @param sn 添加共享设备SN
	 * @param rootPhone 根手机，确认身份用
	 */
	public void addShare(final String sharePhone, final String sn,
			final String rootPhone) {
		new Thread() {
			@Override
			public void run() {
				String resultJson = "";
				try {
					resultJson = xqHttpHelper.addShare(sharePhone, sn, rootPhone);
					xqLog.showLog(TAG, "resultJson-->" + resultJson);
					deviceMsg = "登录失败,请检查网络";
					JSONObject jObj = new JSONObject(resultJson);
					int result = jObj.getInt("result");
					// On success the returned shared list replaces ShareDeviceList; on refusal the
					// server text is also logged before the failure code.
					if (result == 1) {
						String shareDeviceList;
						String sharehaveDevice = jObj.getString("deviceShare");
						if(sharehaveDevice.equals("yes")){
							mSave.saveStringData("ShareDeviceHaveOrNot", "yes");
							shareDeviceList = jObj.getString("deviceShareList");// 共享的设备
						}else{
							mSave.saveStringData("ShareDeviceHaveOrNot", "no");
							shareDeviceList = "";
						}
						mSave.saveStringData("ShareDeviceList", shareDeviceList);
						mHandler.sendEmptyMessage(xqConst.ShareDeviceAddSuccess);
					} else {
						deviceMsg = jObj.getString("msg");
						xqLog.showLog(TAG, deviceMsg);
						mHandler.sendEmptyMessage(xqConst.ShareDeviceAddFail);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(xqConst.ShareDeviceAddFail);
				}
			}
		}.start();
	}

	/**
	 * 获取根共享信息
	 * @param phone 主人手机号码,用于查找该手机共享出去的设备
	 */
	public void getRootShareList(final String phone) {
		new Thread() {
			@Override
			public void run() {
				String resultJson = "";
				try {
					resultJson = xqHttpHelper.getRootShareList(phone);
					xqLog.showLog(TAG, "resultJson-->" + resultJson);
					deviceMsg = "登录失败,请检查网络";
					JSONObject jObj = new JSONObject(resultJson);
					int result = jObj.getInt("result");
					if (result == 1) {
						String deviceListRootShare;
						// Devices this phone has shared out use their own keys,
						// deviceRootHaveOrNot and deviceListRootShare, so they never overwrite
						// ShareDeviceList, which holds devices shared to this phone.
						String deviceRootShare = jObj.getString("deviceRootShare");
						if(deviceRootShare.equals("yes")){
							mSave.saveStringData("deviceRootHaveOrNot", "yes");
							deviceListRootShare = jObj.getString("deviceRootShareList");// 共享出去的设备
						}else{
							mSave.saveStringData("deviceRootHaveOrNot", "no");
							deviceListRootShare = "";
						}
						mSave.saveStringData("deviceListRootShare", deviceListRootShare);
						mHandler.sendEmptyMessage(xqConst.rootDeviceShareSuccess);
					} else {
						deviceMsg = jObj.getString("msg");
						mHandler.sendEmptyMessage(xqConst.rootDeviceShareFail);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(xqConst.rootDeviceShareFail);
				}
			}
		}.start();
	}

	/**
	 * 功能:取消分享设备
	 * @param sharePhone 被分享手机号码,用于查找该手机共享出去的设备
	 * @param rootPhone 主人的手机号码
	 * @param sn 该手机上面去掉的SN
	 */
	public void rootDeleteShare(final String sharePhone, final String rootPhone,
			final String sn) {
		new Thread() {
			@Override
			public void run() {
				String resultJson = "";
				try {
					resultJson = xqHttpHelper.rootDeleteShare(sharePhone,
							rootPhone, sn);
					xqLog.showLog(TAG, "resultJson-->" + resultJson);
					deviceMsg = "登录失败,请检查网络";
					JSONObject jObj = new JSONObject(resultJson);
					int result = jObj.getInt("result");
					// The reply carries the remaining shared-out list and is stored under the same
					// keys as getRootShareList, so both read one pair of keys.
					if (result == 1) {
						String deviceListRootShare;
						String deviceRootShare = jObj.getString("deviceRootShare");
						if(deviceRootShare.equals("yes")){
							mSave.saveStringData("deviceRootHaveOrNot", "yes");
							deviceListRootShare = jObj.getString("deviceRootShareList");// 共享出去的设备
						}else{
							mSave.saveStringData("deviceRootHaveOrNot", "no");
							deviceListRootShare = "";
						}
						mSave.saveStringData("deviceListRootShare", deviceListRootShare);
						mHandler.sendEmptyMessage(xqConst.rootDeviceShareDeleteSuccess);
					} else {
						deviceMsg = jObj.getString("msg");
						mHandler.sendEmptyMessage(xqConst.rootDeviceShareDeleteFail);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(xqConst.rootDeviceShareDeleteFail);
				}
			}
		}.start();
	}
	
	// 发送注册设备的id和号码
	public void sendRegId(final String phone, final String id) {
		new Thread() {
			@Override
			public void run() {
				String resultJson = "";
				try {
					resultJson = xqHttpHelper.sendRegId(phone, id);
					xqLog.showLog(TAG, "resultJson-->" + resultJson);
					JSONObject jObj = new JSONObject(resultJson);
					// The value is discarded, but getInt still throws when result is missing,
					// which skips reading msg; no handler message is sent on any path.
					jObj.getInt("result");
					deviceMsg = jObj.getString("msg");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	// 获取城市的PM2.5值
	public void getPM25(final String city) {
		new Thread() {
			@Override
			public void run() {
				String resultJson = "";
				try {
					// The city becomes lowercase pinyin, split on commas, and each piece is
					// requested in order. For output "a,b", "a" goes first, and "b" is tried only
					// if "a" gave a result other than 1 or an empty data array.
					String cityPinyin = xqHanziToPinyin.getPinyinToLowerCase(city);
					String[] array = cityPinyin.split(",");
					for(int i=0;i<array.length;i++){
						xqLog.showLogv(TAG, "小写输出->"+array[i]);
						resultJson = xqHttpHelper.doGetAqi(array[i]);
						xqLog.showLogv(TAG, "resultJson->" + resultJson + ",长度" + resultJson.length());
						// A parse error on any piece leaves the loop through the catch, so the
						// pieces after it are not tried.
						JSONObject jObj = new JSONObject(resultJson);
						int result = jObj.getInt("result");
						if (result == 1) {
							xqLog.showLogv(TAG, "从服务器获取到AQI信息");
							resultJson = jObj.getString("data");
							// data holds a JSON array as text; only its first entry is used,
							// because the return below ends the thread after saving it.
							JSONArray jsonArray = new JSONArray(resultJson);
							for (int j = 0; j < jsonArray.length(); j++) {
								JSONObject jRet = jsonArray.getJSONObject(j);
								int AQI = jRet.getInt("AQI");
								xqLog.showLogv(TAG, city + "的AQI:" + AQI);
								// Stored under "lastAQI" and posted as 4365 (xqConst.getAqiSuccess)
								// with arg1 = AQI to a caller that gave a handler.
								mSave.saveIntData("lastAQI", AQI);
								if (mHandler != null) mHandler.obtainMessage(xqConst.getAqiSuccess, AQI, 0).sendToTarget();
								return;
							}
						}
					}
				} catch (Exception e) {
					// Errors are only printed; this method sends the handler no failure message.
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 功能:获取所有定时信息
	 * @param sn 获取哪个SN设备的信息
	 */
	public void checkTimer(final String sn) {
		new Thread() {
			@Override
			public void run() {
				String resultJson = "";
				try {
					resultJson = xqHttpHelper.checkTimeFromServer(sn);
					xqLog.showLog(TAG, "resultJson:" + resultJson);

					JSONObject jObj = new JSONObject(resultJson);
					// result is read as a string and then parsed, so a non-numeric value throws
					// and reports JsonDataError rather than TimerGetFail.
					int result = Integer.parseInt(jObj.getString("result"));
					if (!resultJson.equals("")) {
						// Cleared before parsing, so after a failed result or a msg other than
						// "yes" the list is left empty rather than holding the previous device's
						// timers.
						TimerPub.list.clear();
						if (result == 1) {
							String msg = jObj.getString("msg");
							if(msg.equals("yes")){
								String datas = jObj.getString("data");
								// Runs on this worker thread, so TimerPub.list is filled before
								// TimerGetSuccess is posted.
								checkTimerStr(datas);
							}
							mHandler.sendEmptyMessage(xqConst.TimerGetSuccess);
							return;
						}
					}
					mHandler.sendEmptyMessage(xqConst.TimerGetFail);
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception that escapes checkTimerStr also ends here, and the list may
					// then already hold some entries.
					mHandler.sendEmptyMessage(xqConst.JsonDataError);
				}
			}
		}.start();
	}
	
	/**
	 * Appends one Timer1Obj per entry of a timer reply's data text to TimerPub.list, relying on
	 * the caller to clear it first. Text under 10 characters counts as no timers. A JSONException
	 * stops parsing at the current entry and keeps the entries already added; number and substring
	 * errors pass up to the caller.
	 */
	public void checkTimerStr(String datas){
		if(datas.length() < 10){
			return;
		}else{
			// Keeps the span from the first { to the last } and wraps it in brackets, so a bare
			// list of objects and an already bracketed one both end up as one array. Example:
			// [{a},{b}] is cut to {a},{b} and becomes [{a},{b}] again; {a},{b} gives the same
			// result.
			datas = datas.substring(datas.indexOf("{"),datas.lastIndexOf("}")+1);
			datas = "[" + datas + "]";
		}
		JSONObject json;
		try {
			JSONArray array = new JSONArray(datas);  
			for(int i=0;i< array.length();i++){
				json = array.getJSONObject(i);
				Timer1Obj mTimer1 = new Timer1Obj();
				mTimer1.sn = json.getString("sn");
				mTimer1.time = json.getString("time");
				mTimer1.cmdtype = json.getString("cmdtype");
				mTimer1.onoff = json.getString("onoff");
				// cmd is parsed for every entry, even type 000, which reads nothing from it, so an
				// unparseable cmd stops parsing at that entry. getString returns a nested object
				// as its JSON text, so cmd works as either an object or a string.
				JSONObject json2 = new JSONObject(json.getString("cmd"));
				// 设备类型取自SN的第6到8位
				String deviceType = json.getString("sn").substring(6,9);
				if(deviceType.equals("101")){
					deviceType = "001";
				}
				// Types outside 000 to 004 match no case and, like 000, leave state, speed, mode
				// and the led fields as Timer1Obj set them.
				switch (deviceType) {
				case "000":
					break;
				case "001":
					mTimer1.state = Integer.parseInt(json2.getString("state"));
					mTimer1.speed = Integer.parseInt(json2.getString("speed"));
					mTimer1.mode = Integer.parseInt(json2.getString("mode"));
					break;
				case "002":
					mTimer1.led1 = Integer.parseInt(json2.getString("led1"));
					mTimer1.led2 = Integer.parseInt(json2.getString("led2"));
					mTimer1.led3 = Integer.parseInt(json2.getString("led3"));
					break;
				case "003":
					mTimer1.state  = Integer.parseInt(json2.getString("state"));
					break;
				case "004":
					mTimer1.state = Integer.parseInt(json2.getString("state"));
					break;
				}
				
				// Only week entries carry the seven day fields; other cmdtype values leave them
				// unset.
				if(json.getString("cmdtype").equals("week")){//周模式
					json2 = new JSONObject(json.getString("weekday"));
					mTimer1.Monday = json2.getString("Monday");
					mTimer1.Tuesday = json2.getString("Tuesday");
					mTimer1.Wednesday = json2.getString("Wednesday");
					mTimer1.Thursday = json2.getString("Thursday");
					mTimer1.Friday = json2.getString("Friday");
					mTimer1.Saturday = json2.getString("Saturday");
					mTimer1.Sunday = json2.getString("Sunday");
				}
				TimerPub.list.add(mTimer1);
				Log.i(TAG, mTimer1.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 功能:添加定时
	 * @param mTimer1Obj 定时结构体
	 */
	public void AddTimerStr(final Timer1Obj mTimer1Obj) {
		new Thread() {
			@Override
			public void run() {
				String resultJson = "";
				try {
					resultJson = xqHttpHelper.AddTimeToServer(mTimer1Obj);
					xqLog.showLog(TAG, "resultJson:" + resultJson);
					// Replies under two characters, such as an empty string, are failed before
					// parsing, so they report TimerAddFail instead of JsonDataError.
					if(resultJson.length()<2){
						mHandler.sendEmptyMessage(xqConst.TimerAddFail);
						return;
					}
					JSONObject jObj = new JSONObject(resultJson);
					int result = Integer.parseInt(jObj.getString("result"));
					if (!resultJson.equals("") && result == 1) {
						mHandler.sendEmptyMessage(xqConst.TimerAddSuccess);
					} else {
						mHandler.sendEmptyMessage(xqConst.TimerAddFail);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A reply long enough to pass the guard but not valid JSON, or with a
					// non-numeric result, reports JsonDataError.
					mHandler.sendEmptyMessage(xqConst.JsonDataError);
				}
			}
		}.start();
	}
	
	/**
	 * 功能:删除定时
	 * @param sn 设备SN
	 * @param time 删除哪一个时间ID
	 */
	public void DelTimerStr(final String sn,final String time) {
		new Thread() {
			@Override
			public void run() {
				String resultJson = "";
				try {
					// time selects which of this sn's timers to delete; the same length guard and
					// code pattern as AddTimerStr apply, with the delete codes.
					resultJson = xqHttpHelper.DeleteTimeToServer(sn, time);
					xqLog.showLog(TAG, "resultJson:" + resultJson);
					if(resultJson.length()<2){
						mHandler.sendEmptyMessage(xqConst.TimerDelFail);
						return;
					}
					JSONObject jObj = new JSONObject(resultJson);
					int result = Integer.parseInt(jObj.getString("result"));
					if (!resultJson.equals("") && result == 1) {
						mHandler.sendEmptyMessage(xqConst.TimerDelSuccess);
					} else {
						mHandler.sendEmptyMessage(xqConst.TimerDelFail);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(xqConst.JsonDataError);
				}
			}
		}.start();
	}
	
	/**
	 * 功能:开启关闭定时
	 * @param sn 设备SN
	 * @param time 指定哪一个时间ID
	 * @param turn 开启或关闭
	 */
	public void TurnTimerStr(final String sn,final String time,final String turn) {
		new Thread() {
			@Override
			public void run() {
				String resultJson = "";
				try {
					// turn is passed through as given. TimerPub.list is not changed here; it is
					// refreshed only through checkTimer.
					resultJson = xqHttpHelper.TurnTimeToServer(sn,time,turn);
					xqLog.showLog(TAG, "resultJson:" + resultJson);
					if(resultJson.length()<2){
						mHandler.sendEmptyMessage(xqConst.TimerTurnFail);
						return;
					}
					JSONObject jObj = new JSONObject(resultJson);
					int result = Integer.parseInt(jObj.getString("result"));
					if (!resultJson.equals("") && result == 1) {
						mHandler.sendEmptyMessage(xqConst.TimerTurnSuccess);
					} else {
						mHandler.sendEmptyMessage(xqConst.TimerTurnFail);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(xqConst.JsonDataError);
				}
			}
		}.start();
	}
}
