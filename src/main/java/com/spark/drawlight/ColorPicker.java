/*
 * Draws a hue ring with a pointer and a filled center circle, and turns touches on the ring into
 * fully saturated, full-brightness colors. A touch is stored as angle and converted to a hue; the
 * resulting color is stored, reported to the listener when it differs from the old one, and
 * redrawn. setColor works the other way: it derives angle from the hue of a given color and does
 * not call the listener. All sizes come from styled attributes with dp defaults and stay fixed
 * after construction.
 */
package com.spark.drawlight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.spark.smart.R;

/**
 * 色环：环上按色相排列全饱和的颜色，指针和中间的圆显示选中的颜色。
 * 按住色环拖动选色，每次颜色变化都通知监听器；setColor由程序设置，不通知。
 */
public class ColorPicker extends View {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	/** 色相0、60、...、360度的颜色，与SweepGradient同为顺时针 */
	private static final int[] COLORS = { Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED };
	private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Pixel sizes are read once in the constructor; the defaults are 110, 10, 50, 56, 12 and 16
	 * dp.
	 */
	private final int wheelRadius, wheelThickness, centerRadius, centerHaloRadius, pointerRadius, pointerHaloRadius;
	/** 指针的角度（弧度），0为右边，顺时针增加 */
	private float angle;
	private int color = COLORS[0];
	private OnColorChangedListener listener;

	public ColorPicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float dp = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorPicker, defStyle, 0);
		wheelRadius = a.getDimensionPixelSize(R.styleable.ColorPicker_color_wheel_radius, (int) (110 * dp));
		wheelThickness = a.getDimensionPixelSize(R.styleable.ColorPicker_color_wheel_thickness, (int) (10 * dp));
		centerRadius = a.getDimensionPixelSize(R.styleable.ColorPicker_color_center_radius, (int) (50 * dp));
		centerHaloRadius = a.getDimensionPixelSize(R.styleable.ColorPicker_color_center_halo_radius, (int) (56 * dp));
		pointerRadius = a.getDimensionPixelSize(R.styleable.ColorPicker_color_pointer_radius, (int) (12 * dp));
		pointerHaloRadius = a.getDimensionPixelSize(R.styleable.ColorPicker_color_pointer_halo_radius, (int) (16 * dp));
		a.recycle();
		wheelPaint.setStyle(Paint.Style.STROKE);
		wheelPaint.setStrokeWidth(wheelThickness);
		// The gradient is centered at (0, 0) because onDraw moves the canvas origin to the view
		// center before it draws the ring.
		wheelPaint.setShader(new SweepGradient(0, 0, COLORS, null));
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	public int getColor() {
		return color;
	}

	/** 显示该颜色，指针移到它的色相 */
	public void setColor(int color) {
		// OR-ing in 0xff000000 forces full alpha, so 0x00ff0000 is stored as opaque red. The
		// center circle shows this exact color even when it is unsaturated, while the pointer only
		// follows its hue.
		this.color = color | 0xff000000;
		float[] hsv = new float[3];
		Color.colorToHSV(this.color, hsv);
		// colorToHSV gives the hue in degrees from 0 to 360, which maps to the same clockwise
		// angle that the gradient and atan2 use; a gray has hue 0 and puts the pointer at the
		// right.
		angle = (float) Math.toRadians(hsv[0]);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for room for the ring plus one pointer halo on each side, for example 2 * (110 +
		// 16) = 252 dp with the defaults. resolveSize lets an exact or smaller size from the
		// parent win.
		int size = 2 * (wheelRadius + pointerHaloRadius);
		int w = resolveSize(size, widthMeasureSpec);
		int h = resolveSize(size, heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	/** 色环半径：不超出控件 */
	private float radius() {
		// Shrinks the ring so the pointer halo still fits: in a 200 by 200 px view with a 110 px
		// radius and a 16 px halo, the ring radius becomes min(110, 100 - 16) = 84.
		return Math.min(wheelRadius, Math.min(getWidth(), getHeight()) / 2f - pointerHaloRadius);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = radius();
		canvas.translate(getWidth() / 2f, getHeight() / 2f);
		canvas.drawCircle(0, 0, r, wheelPaint);
		float x = (float) (r * Math.cos(angle));
		float y = (float) (r * Math.sin(angle));
		// The translucent dark halos are drawn before the colored circles, so they show only as a
		// rim around them.
		paint.setColor(0x50000000);
		canvas.drawCircle(x, y, pointerHaloRadius, paint);
		// Center circles are capped at r minus the ring thickness so they stay inside the ring
		// when the view is small.
		canvas.drawCircle(0, 0, Math.min(centerHaloRadius, r - wheelThickness), paint);
		paint.setColor(color);
		canvas.drawCircle(x, y, pointerRadius, paint);
		canvas.drawCircle(0, 0, Math.min(centerRadius, r - wheelThickness), paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX() - getWidth() / 2f;
		float y = event.getY() - getHeight() / 2f;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 只有按在色环附近才开始选色
			double d = Math.sqrt(x * x + y * y);
			// A press farther from the ring line than the halo radius plus the ring thickness
			// returns false, so this view gets no later events of that gesture.
			if (Math.abs(d - radius()) > pointerHaloRadius + wheelThickness) {
				return false;
			}
			// fall through: the press also picks the colour
		case MotionEvent.ACTION_MOVE:
			angle = (float) Math.atan2(y, x);
			float hue = (float) Math.toDegrees(angle);
			int newColor = Color.HSVToColor(new float[] { hue < 0 ? hue + 360 : hue, 1, 1 });
			// The listener fires only on a real change, but the view redraws on every move so the
			// pointer follows the finger even when the color stays the same.
			if (newColor != color) {
				color = newColor;
				if (listener != null) {
					listener.onColorChanged(color);
				}
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			// Consumes the release so the gesture ends here; lifting the finger changes nothing.
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
