package com.spark.viewpage;

import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.spark.xqjava.xqConst;

import java.util.List;

/**
 * 首页轮播图：页数无限，第 position 页显示 views[position % size]；点击一张图发送 34596，arg1 为图的序号
 */
public class ViewPagerAdapter extends PagerAdapter {
	List<View> views;
	Handler mHandler;

	public ViewPagerAdapter(List<View> views, Handler han) {
		this.views = views;
		mHandler = han;
	}

	@Override
	public int getCount() {
		return views.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final int index = position % views.size();
		View v = views.get(index);
		// 同一张图会轮到别的页上，先从原来的位置取下
		ViewParent parent = v.getParent();
		if (parent != null) {
			((ViewGroup) parent).removeView(v);
		}
		container.addView(v);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mHandler.obtainMessage(xqConst.ImageClick, index, 0).sendToTarget();
			}
		});
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 图在 instantiateItem 里换位置时才取下，这里不动，免得取下正在别的页上显示的图
	}
}
