package com.spark.viewpage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 换页用固定时长(毫秒)滑动的 Scroller，装进 ViewPager 后自动轮播也能慢慢滑过
 */
public class ViewPagerScroller extends Scroller {
	private int mScrollDuration = 2000;

	public ViewPagerScroller(Context context) {
		super(context);
	}

	public void setScrollDuration(int duration) {
		mScrollDuration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mScrollDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mScrollDuration);
	}

	/** 替换 ViewPager 自带的 Scroller；viewPager 为空时不做事 */
	public void initViewPagerScroll(ViewPager viewPager) {
		if (viewPager == null) {
			return;
		}
		try {
			Field f = ViewPager.class.getDeclaredField("mScroller");
			f.setAccessible(true);
			f.set(viewPager, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
