package com.spark.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.spark.smart.R;
import com.spark.wheelview.adapter.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 上下拖动选择一项的滚轮; 中间一行为当前项, 松手时对齐到最近的一项
 */
public class WheelView extends View {
	NumericWheelAdapter adapter;
	int currentItem = 0;
	int visibleItems = 5;
	boolean cyclic = false;
	List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Drawable centerDrawable;
	int itemHeight;
	float lastY;
	int scrollOffset;
	boolean scrolling;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = 20 * context.getResources().getDisplayMetrics().scaledDensity;
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		itemHeight = (int) (textSize * 2);
		setBackgroundResource(R.drawable.wheel_bg);
		centerDrawable = context.getResources().getDrawable(R.drawable.wheel_val);
	}

	public void setViewAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		currentItem = itemIndex(index);
		invalidate();
	}

	/** 循环时把index折回范围内, 否则限制在首尾 */
	private int itemIndex(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return 0;
		}
		if (cyclic) {
			return ((index % count) + count) % count;
		}
		return Math.max(0, Math.min(count - 1, index));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		int center = getHeight() / 2;
		centerDrawable.setBounds(0, center - itemHeight / 2, getWidth(), center + itemHeight / 2);
		centerDrawable.draw(canvas);
		int count = adapter.getItemsCount();
		for (int i = -visibleItems / 2 - 1; i <= visibleItems / 2 + 1; i++) {
			int index = currentItem + i;
			if (!cyclic && (index < 0 || index >= count)) {
				continue;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			float y = center + i * itemHeight + scrollOffset - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(adapter.getItemText(itemIndex(index)), getWidth() / 2, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				scrolling = true;
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingStarted(this);
				}
			}
			scrollOffset += (int) (event.getY() - lastY);
			lastY = event.getY();
			scrollItems(scrollOffset / itemHeight);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 松手时超过半行就滚到下一项
			scrollItems(Math.round((float) scrollOffset / itemHeight));
			scrollOffset = 0;
			invalidate();
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingFinished(this);
				}
			}
			break;
		}
		return true;
	}

	/** 向下拖动items行, 当前项前移items项 */
	private void scrollItems(int items) {
		if (items == 0) {
			invalidate();
			return;
		}
		int count = adapter.getItemsCount();
		int target = currentItem - items;
		if (!cyclic && (target < 0 || target >= count)) {
			target = itemIndex(target);
			scrollOffset = 0;
		} else {
			scrollOffset -= items * itemHeight;
		}
		currentItem = itemIndex(target);
		invalidate();
	}
}
