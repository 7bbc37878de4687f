package com.spark.xqjava;

import android.content.Context;
import android.util.Base64;

/**
 * 字节数组以Base64保存在SharedPreferences中
 */
public class xqByteSave {

	public static void save(Context context, byte[] data, String key) {
		context.getSharedPreferences("spark", Context.MODE_PRIVATE).edit()
				.putString(key, Base64.encodeToString(data, Base64.DEFAULT)).commit();
	}

	/** 没有保存过时返回null */
	public static byte[] readObject(Context context, String key) {
		String str = context.getSharedPreferences("spark", Context.MODE_PRIVATE).getString(key, null);
		return str == null ? null : Base64.decode(str, Base64.DEFAULT);
	}
}
