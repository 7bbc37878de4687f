/*
 * A SeekBar whose touch handling can be switched off while its progress can still be set in code.
 */
package com.spark.xqjava;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class xqSeekbar extends SeekBar {
	/**
	 * Touch is on by default.
	 */
	boolean canTouch=true;
	public xqSeekbar(Context context) {
		super(context);
	}
	public xqSeekbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public xqSeekbar(Context context, AttributeSet attrs) {
		// Uses the platform seek bar style when no style is given.
		this(context, attrs, android.R.attr.seekBarStyle);
	}
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		if(canTouch){
			return super.onTouchEvent(event);  
		}else{
			// Returning false consumes nothing, so touches leave the progress unchanged.
			return false;
		}
		
	}
	
	public void setTouchEnable(boolean enable){
		this.canTouch=enable;
	}

}
