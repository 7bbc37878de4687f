package com.spark.wheelview.adapter;

import android.content.Context;

/**
 * 数字滚轮数据: min..max, 每项按format格式化, 后接单位label
 */
public class NumericWheelAdapter {
	Context mContext;
	int minValue, maxValue;
	String format;
	String label = "";

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		mContext = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	public String getItemText(int index) {
		return String.format(format, minValue + index) + label;
	}
}
