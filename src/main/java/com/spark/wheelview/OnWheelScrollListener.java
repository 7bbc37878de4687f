package com.spark.wheelview;

/**
 * 滚轮滚动开始和结束的监听
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
