/*
 * Draws a fixed-size pill switch from CompoundButton's checked state, so a click toggles it
 * through the inherited click handling.
 */
package com.spark.xqjava;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.spark.smart.R;

/**
 * 开关按钮：点击切换，开为绿色底、关为灰色底，白色滑块在开的一侧
 */
public class xqSwitchButton extends CompoundButton {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int bmWidth;
	private final int bmHeight;
	/**
	 * Copy of the listener, kept so userSetChecked can detach it and then restore it.
	 */
	private OnCheckedChangeListener listener;

	public xqSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
		float density = getResources().getDisplayMetrics().density;
		// Without attributes the size is 50 by 28 dp; at density 2 that is 100 by 56 pixels.
		bmWidth = a.getDimensionPixelSize(R.styleable.SwitchButton_bmWidth, (int) (50 * density));
		bmHeight = a.getDimensionPixelSize(R.styleable.SwitchButton_bmHeight, (int) (28 * density));
		a.recycle();
		setClickable(true);
	}

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
		super.setOnCheckedChangeListener(listener);
	}

	/** 由程序设置状态，不通知监听器 */
	public void userSetChecked(boolean checked) {
		super.setOnCheckedChangeListener(null);
		setChecked(checked);
		super.setOnCheckedChangeListener(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure specs are ignored, so layout sizes other than the attributes have no effect.
		setMeasuredDimension(bmWidth, bmHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With a 56-pixel height, r is 28: the track's ends are full semicircles, and the knob of
		// radius 26 sits 2 pixels inside the track, centred at x 72 when checked on a 100-pixel
		// width.
		float r = bmHeight / 2f;
		paint.setColor(isChecked() ? Color.rgb(0x4c, 0xd9, 0x64) : Color.rgb(0xbf, 0xbf, 0xbf));
		canvas.drawRoundRect(new RectF(0, 0, bmWidth, bmHeight), r, r, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(isChecked() ? bmWidth - r : r, r, r - 2, paint);
	}
}
