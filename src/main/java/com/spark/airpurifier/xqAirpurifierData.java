/*
 * Builds an xqAirpurifier for a device from a JSON array of model records saved by xqSave under
 * "type". getInfo empties every area list and looks up records by the first ten characters of the
 * SN. For each match it copies the scalar fields and, for each area whose flag is "YES", hands
 * that area's nested JSON string to the matching getDataN, which appends parsed entries to the
 * list. getData5, getData6 and getData7 prefix image names with Airpurifier.url, so they rely on
 * getInfo having set url first.
 */
package com.spark.airpurifier;

import android.content.Context;
import android.os.Handler;

import com.spark.xqjava.xqLog;
import com.spark.xqjava.xqSave;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class xqAirpurifierData {
	
	public static final String TAG = "xqAirpurifierData";
	/**
	 * Reused across getInfo calls. The lists are cleared each time, but scalar fields keep their
	 * previous values when no record matches.
	 */
	public xqAirpurifier Airpurifier;
	Context mContext;
	Handler mHandler;
	xqSave mSave;
	public xqAirpurifierData(Context context,Handler handler){
		
		this.mContext = context;
		this.mHandler = handler;
		mSave = new xqSave(context);
		Airpurifier = new xqAirpurifier();
	}

/**
 *    描述：根据设备的SN来获取对应设备的信息
 */
	public void getInfo(String sn){
		
		if(null==Airpurifier){
			Airpurifier = new xqAirpurifier();
		}
		Airpurifier.Area1.clear();
		Airpurifier.Area3.clear();
		Airpurifier.Area4.clear();
		Airpurifier.Area5.clear();
		Airpurifier.Area6.clear();
		Airpurifier.Area7.clear();
		String type = mSave.getStringData("type");
		// sn must have at least ten characters. A shorter one throws
		// StringIndexOutOfBoundsException, which the JSONException catch below does not handle.
		// For example, "ABCDEFGHIJ12" is matched as "ABCDEFGHIJ".
		String sn_intance = sn.substring(0, 10);
		xqLog.showLog(TAG, "-------->sn:"+sn_intance);
		try {
			// A saved value that is not a JSON array throws JSONException, caught below, leaving
			// every area list empty.
			JSONArray jsonArray = new JSONArray(type);
			// The loop does not stop at a match. If several records share the SN, the last one's
			// scalars win and each match appends to the lists.
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jo = jsonArray.getJSONObject(i);
				if(jo.getString("SN").equals(sn_intance)){
					xqLog.showLog(TAG, "找到该型号设备");
					Airpurifier.sn = jo.getString("SN");
					// url must be set before area6Right and getData5/6/7, since they prepend it.
					Airpurifier.url = jo.getString("url");
					Airpurifier.OpenDefault = jo.getString("openDefault");
					Airpurifier.speedMax = jo.getInt("speedMax");
					Airpurifier.automode = jo.getString("automode");
					/*添加每个区域的信息*/
					if(jo.getString("area1").equals("YES")){
						Airpurifier.area1 = true;
						getData1(jo.getString("data1"));
					}
					else{
						Airpurifier.area1 = false;
					}
					// Area2 is kept as the raw string; no list is parsed for it.
					Airpurifier.Area2 = jo.getString("area2");
					if(jo.getString("area3").equals("YES")){
						Airpurifier.area3 = true;
						getData3(jo.getString("data3"));
					}
					else{
						Airpurifier.area3 = false;
					}
					if(jo.getString("area4").equals("YES")){
						Airpurifier.area4 = true;
						getData4(jo.getString("data4"));
					}
					else{
						Airpurifier.area4 = false;
					}
					if(jo.getString("area5").equals("YES")){
						Airpurifier.area5 = true;
						getData5(jo.getString("data5"));
					}
					else{
						Airpurifier.area5 = false;
					}
					if(jo.getString("area6").equals("YES")){
						Airpurifier.area6 = true;
						// For example, url "img/" and rightimage "r.png" give "img/r.png".
						Airpurifier.area6Right = Airpurifier.url+jo.getString("rightimage");
						getData6(jo.getString("data6"));
					}
					else{
						Airpurifier.area6 = false;
					}
					if(jo.getString("area7").equals("YES")){
						Airpurifier.area7 = true;
						getData7(jo.getString("data7"));
					}
					else{
						Airpurifier.area7 = false;
					}
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Parses an array of objects with name, id, unit, math and change into Area1. A bad element
	 * stops parsing there, keeping entries already appended. getData3 and getData4 do the same for
	 * Area3 and Area4.
	 */
	public void getData1(String str){
		
		try {
			JSONArray jsonArray = new JSONArray(str);
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jo = jsonArray.getJSONObject(i);
				xqAirpurifierArea mAirpurifierArea = new xqAirpurifierArea();
				mAirpurifierArea.name = jo.getString("name");
				mAirpurifierArea.id = jo.getString("id");
				mAirpurifierArea.unit = jo.getString("unit");
				mAirpurifierArea.math = jo.getString("math");
				mAirpurifierArea.change = jo.getString("change");
				Airpurifier.Area1.add(mAirpurifierArea);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void getData3(String str){
		
		try {
			JSONArray jsonArray = new JSONArray(str);
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jo = jsonArray.getJSONObject(i);
				xqAirpurifierArea mAirpurifierArea = new xqAirpurifierArea();
				mAirpurifierArea.name = jo.getString("name");
				mAirpurifierArea.id = jo.getString("id");
				mAirpurifierArea.unit = jo.getString("unit");
				mAirpurifierArea.math = jo.getString("math");
				mAirpurifierArea.change = jo.getString("change");
				Airpurifier.Area3.add(mAirpurifierArea);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void getData4(String str){
		
		try {
			JSONArray jsonArray = new JSONArray(str);
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jo = jsonArray.getJSONObject(i);
				xqAirpurifierArea mAirpurifierArea = new xqAirpurifierArea();
				mAirpurifierArea.name = jo.getString("name");
				mAirpurifierArea.id = jo.getString("id");
				mAirpurifierArea.unit = jo.getString("unit");
				mAirpurifierArea.math = jo.getString("math");
				mAirpurifierArea.change = jo.getString("change");
				Airpurifier.Area4.add(mAirpurifierArea);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void getData5(String str){
		
		try {
			JSONArray jsonArray = new JSONArray(str);
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jo = jsonArray.getJSONObject(i);
				xqAirpurifierKey mAirpurifierKey = new xqAirpurifierKey();
				mAirpurifierKey.name = jo.getString("name");
				mAirpurifierKey.id = jo.getString("id");
				// The image name is appended to the model url.
				mAirpurifierKey.image = Airpurifier.url+jo.getString("image");
				// turn is false only for exactly "NO". Any other string, such as "no" or "YES",
				// gives true.
				if(jo.getString("turn").equals("NO")){
					mAirpurifierKey.turn = false;
				}
				else{
					mAirpurifierKey.turn = true;
				}
				// A value that is not numeric throws JSONException and ends parsing of this area.
				mAirpurifierKey.error = jo.getInt("error");
				mAirpurifierKey.value = jo.getString("value");
				Airpurifier.Area5.add(mAirpurifierKey);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void getData6(String str){
		
		try {
			JSONArray jsonArray = new JSONArray(str);
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jo = jsonArray.getJSONObject(i);
				xqAirpurifierMore mAirpurifierMore = new xqAirpurifierMore();
				mAirpurifierMore.name = jo.getString("name");
				mAirpurifierMore.id = jo.getString("id");
				mAirpurifierMore.leftimage = Airpurifier.url+jo.getString("leftimage");
				// right is kept as given, without the url prefix that leftimage gets.
				mAirpurifierMore.right = jo.getString("right");
				mAirpurifierMore.change = jo.getString("change");
				mAirpurifierMore.math = jo.getString("math");
				mAirpurifierMore.unit = jo.getString("unit");
				mAirpurifierMore.onoff = jo.getString("onoff");
				mAirpurifierMore.click = jo.getString("click");
				mAirpurifierMore.error = jo.getInt("error");
				Airpurifier.Area6.add(mAirpurifierMore);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void getData7(String str){
	
		try {
			JSONArray jsonArray = new JSONArray(str);
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jo = jsonArray.getJSONObject(i);
				xqAirpurifierSet mAirpurifierSet = new xqAirpurifierSet();
				mAirpurifierSet.name = jo.getString("name");
				mAirpurifierSet.id = jo.getString("id");
				mAirpurifierSet.leftimage = Airpurifier.url+jo.getString("leftimage");
				// objLen, min, max and error must be numeric. A non-numeric value stops parsing at
				// this element.
				mAirpurifierSet.objLen = jo.getInt("objLen");
				mAirpurifierSet.min = jo.getInt("min");
				mAirpurifierSet.max = jo.getInt("max");
				mAirpurifierSet.error = jo.getInt("error");
				Airpurifier.Area7.add(mAirpurifierSet);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
