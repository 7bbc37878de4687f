/*
 * Turns the device lists saved at login into row maps for the device list screens, and looks up
 * the way names of one device. getUser and getLedName both read the stored JSON arrays through
 * parse, so a missing or malformed list counts as empty. Each reports back by sending an empty
 * message to the given handler, after writing shared static state (the xqDataBase lists or the
 * xqDevice names).
 */
package com.spark.xqjava;

import android.content.Context;
import android.os.Handler;

import com.spark.smart.R;
import com.spark.tcpandudp.xqDevice;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 从登录时保存的设备列表（DeviceList、ShareDeviceList，JSON数组：sn、pname、pnameled1..3）取出设备
 */
public class xqGetDeviceFromJson {
	private static final String TAG = "xqGetDeviceFromJson";

	/** 解析自己的和分享来的设备到 listItemAll / listItemUser / listItemOther，完成后发 4416 */
	public static void getUser(Context context, Handler handler) {
		xqSave mSave = new xqSave(context);
		// Clearing first means a repeat call rebuilds the lists instead of appending; listItemAll
		// is then refilled from the other two, own devices before shared ones.
		xqDataBase.listItemAll.clear();
		xqDataBase.listItemUser.clear();
		xqDataBase.listItemOther.clear();
		addDevices(mSave.getStringData("DeviceList"), "user", xqDataBase.listItemUser);
		addDevices(mSave.getStringData("ShareDeviceList"), "other", xqDataBase.listItemOther);
		xqDataBase.listItemAll.addAll(xqDataBase.listItemUser);
		xqDataBase.listItemAll.addAll(xqDataBase.listItemOther);
		handler.sendEmptyMessage(xqConst.DeviceGetOkFromJson);
	}

	/**
	 * Appends one map per JSON object, in array order, tagged with root; non-object entries are
	 * skipped and duplicate serials are kept.
	 */
	private static void addDevices(String json, String root, List<Map<String, Object>> list) {
		JSONArray array = parse(json);
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			if (obj == null) continue;
			String sn = obj.optString("sn");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("tvSn", sn);
			map.put("tvPname", obj.optString("pname"));
			map.put("tvptype", typeIcon(sn));
			map.put("root", root);
			list.add(map);
		}
	}

	/** 序列号第7到9位是设备类型：001/101 净化器，002 多路开关，003 灯，004 插座 */
	private static int typeIcon(String sn) {
		// Serials shorter than nine characters get the default icon. Example: "YT01ZR0030A0001"
		// gives "003" and the colorlight drawable, while "001" falls through to the jinghuaqi one.
		String type = sn.length() >= 9 ? sn.substring(6, 9) : "";
		if (type.equals("002")) return R.drawable.iconfont_dengpao_039df5;
		if (type.equals("003")) return R.drawable.iconfont_colorlight_039df5;
		if (type.equals("004")) return R.drawable.iconfront_socket_039df5;
		return R.drawable.iconfont_jinghuaqi_039df5;
	}

	/** 取出该序列号各路的名称到 xqDevice.pnameled1..3，找到时发 34631，否则 34630 */
	public static void getLedName(Context context, Handler handler, String sn) {
		xqSave mSave = new xqSave(context);
		for (String key : new String[] { "DeviceList", "ShareDeviceList" }) {
			JSONArray array = parse(mSave.getStringData(key));
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				// Own devices are searched before shared ones, and the first matching serial wins.
				if (obj != null && obj.optString("sn").equals(sn)) {
					xqDevice.pnameled1 = obj.optString("pnameled1", "第一路");
					xqDevice.pnameled2 = obj.optString("pnameled2", "第二路");
					xqDevice.pnameled3 = obj.optString("pnameled3", "第三路");
					handler.sendEmptyMessage(xqConst.getLedNameSuccess);
					return;
				}
			}
		}
		xqLog.showLog(TAG, "没有找到设备:" + sn);
		handler.sendEmptyMessage(xqConst.getLedNameFail);
	}

	private static JSONArray parse(String json) {
		try {
			return new JSONArray(json);
		} catch (Exception e) {
			return new JSONArray();
		}
	}
}
