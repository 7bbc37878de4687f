package com.spark.swipemenulistview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 列表的一行：原有内容加右侧的菜单。内容左移多少，菜单就从右边移进来多少
 */
class SwipeMenuLayout extends FrameLayout {
	View content;
	SwipeMenu menu;
	int position;
	int menuWidth;
	LinearLayout menuView;

	SwipeMenuLayout(View content, SwipeMenu menu, final SwipeMenuListView list) {
		super(list.getContext());
		Context ctx = list.getContext();
		this.menu = menu;
		menuView = new LinearLayout(ctx);
		menuView.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < menu.getMenuItems().size(); i++) {
			SwipeMenuItem item = menu.getMenuItems().get(i);
			TextView tv = new TextView(ctx);
			tv.setText(item.title);
			tv.setTextSize(item.titleSize);
			tv.setTextColor(item.titleColor);
			tv.setGravity(Gravity.CENTER);
			tv.setBackground(item.background);
			final int index = i;
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					list.menuItemClick(SwipeMenuLayout.this, index);
				}
			});
			menuView.addView(tv, new LinearLayout.LayoutParams(item.width,
					ViewGroup.LayoutParams.MATCH_PARENT));
			menuWidth += item.width;
		}
		addView(menuView, new FrameLayout.LayoutParams(menuWidth,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		setContent(content);
	}

	void setContent(View v) {
		if (content != null) {
			removeView(content);
		}
		content = v;
		addView(v);
		setOffset(0);
	}

	/** x 为内容的左移量，取值 -menuWidth..0 */
	void setOffset(float x) {
		x = Math.max(-menuWidth, Math.min(0, x));
		content.setTranslationX(x);
		menuView.setTranslationX(menuWidth + x);
	}

	float getOffset() {
		return content.getTranslationX();
	}

	void open() {
		setOffset(-menuWidth);
	}

	void close() {
		setOffset(0);
	}
}
