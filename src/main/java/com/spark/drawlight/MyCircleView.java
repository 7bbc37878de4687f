/*
 * Draws a round glow: a band of 3-pixel stroked circles, one per pixel of radius, running from
 * innerCircleRadius out to half the width, with each ring's colour from getColor. A solid inner
 * disc in black and then in the set colour is drawn on top. The colour is an "#AARRGGBB" string,
 * read by fixed substring positions, and setColor redraws the view with a new one.
 */
package com.spark.drawlight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MyCircleView extends View {

	private int width;

	private int height;

	private Paint paint;

	/**
	 * Zero means unset; onMeasure raises it to at least a quarter of the width.
	 */
	private int innerCircleRadius;
	
	private String color = "#ff000033";

	public MyCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public MyCircleView(Context context) {
		this(context, null);
	}

	public void setInnerCircleRadius(int radius) {
		this.innerCircleRadius = radius;
	}

	public MyCircleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void resetPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = getMeasuredWidth();
		height = getMeasuredHeight();

		// For example, at width 400 the floor is 100, so a radius of 150 stays as it is while 50
		// becomes 100.
		if (innerCircleRadius == 0 || innerCircleRadius < width / 4) {
			innerCircleRadius = width / 4;
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		resetPaint();

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(3);

		// For width 400 and radius 100 this draws 100 rings with radii 100 to 199.
		for (int i = 0; i < (width / 2 - innerCircleRadius); i++) {
			paint.setColor(Color.parseColor(getColor(i)));
			canvas.drawCircle(width / 2, height / 2, innerCircleRadius + i,
					paint);
		}

		// A fresh Paint has the default FILL style, so the inner circles below are solid discs
		// rather than outlines.
		resetPaint();
		// 内圆
		paint.setColor(Color.BLACK);
		canvas.drawCircle(width / 2, height / 2, innerCircleRadius - 1, paint);
		paint.setColor(Color.parseColor(color));
		canvas.drawCircle(width / 2, height / 2, innerCircleRadius, paint);
	}

	/**
	 * Scales each RGB part to 40%. Alpha is multiplied by 1 + 2i/(2r - width), which falls from 1
	 * at the inner edge toward 0 at the outer one: with width 400 and r 100, ring 50 gets half
	 * alpha. If parsing fails, the fallback "#ffff0000" is returned.
	 */
	private String getColor(int i) {
		String newColor = "#ffff0000";
		try {

			String red = Integer.toHexString((int) (Integer.parseInt(
					color.substring(3, 5), 16) * 0.4));
			red = formatColor(red);
			String green = Integer.toHexString((int) (Integer.parseInt(
					color.substring(5, 7), 16) * 0.4));
			green = formatColor(green);
			String blue = Integer.toHexString((int) (Integer.parseInt(
					color.substring(7), 16) * 0.4));
			blue = formatColor(blue);

			String alp = Integer
					.toHexString((int) (Integer.parseInt(
							color.substring(1, 3), 16) * (1 + (i * 2 * 1f / (innerCircleRadius * 2 - width)))));
			alp = formatColor(alp);

			newColor = "#" + alp + red + green + blue;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return newColor;
	}

	/**
	 * Pads a one-digit hex part to two digits, so toHexString(0) = "0" becomes "00" and the colour
	 * string stays 9 characters long.
	 */
	private String formatColor(String color) {
		if (color.length() == 0) {
			color = "00";
		} else if (color.length() == 1) {
			color = "0" + color;
		}
		return color;
	}
	
	public void setColor(String color) {
		this.color = color;
		invalidate();
	}

}
