/*
 * Static helpers that build dialogs from layout resources and report the user's choice by sending
 * an empty message with a code to a given Handler. alert builds a title-and-message box with a
 * confirm button and an optional cancel button. sheet builds a bottom sheet with one row per item
 * plus a cancel row. Every button dismisses its dialog before sending its message.
 */
package com.spark.iosdialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.spark.smart.R;
import com.spark.xqjava.xqConst;

/**
 * iOS风格的提示框和底部选择框
 */
public class xqTip {

	/** 提示框，只有确定 */
	public static void show(Context context, String msg) {
		// With no handler, the confirm button only closes the box.
		show(context, null, msg);
	}

	/** 提示框，确定后发 4382 */
	public static void show(Context context, Handler handler, String msg) {
		// Always the single-button form, with a fixed title and button text.
		alert(context, handler, "提示", msg, "确定", true);
	}

	/** 确认框：确定发 4382，取消发 4383；single 为 true 时只有确定 */
	public static void dialog(Context context, Handler handler, String title, String msg, String okText, boolean single) {
		alert(context, handler, title, msg, okText, single);
	}

	private static void alert(Context context, final Handler handler, String title, String msg, String okText, boolean single) {
		final Dialog dialog = new Dialog(context, R.style.AlertDialogStyle);
		View view = View.inflate(context, R.layout.ios_alertdialog, null);
		dialog.setContentView(view);
		((TextView) view.findViewById(R.id.txt_title)).setText(title);
		((TextView) view.findViewById(R.id.txt_msg)).setText(msg);
		Button pos = (Button) view.findViewById(R.id.btn_pos);
		pos.setText(okText);
		pos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The null check lets callers pass no handler when the user only needs to read the
				// message.
				if (handler != null) handler.sendEmptyMessage(xqConst.DialogPressSure);
			}
		});
		Button neg = (Button) view.findViewById(R.id.btn_neg);
		// Single mode hides both the cancel button and the divider image; the cancel listener is
		// still attached, but a GONE view cannot be clicked.
		if (single) {
			neg.setVisibility(View.GONE);
			view.findViewById(R.id.img_line).setVisibility(View.GONE);
		}
		neg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (handler != null) handler.sendEmptyMessage(xqConst.DialogPressCancle);
			}
		});
		dialog.show();
	}

	/** 两项的底部选择框：第一项发 4401，第二项发 4402 */
	public static void ActionSheet(Context context, Handler handler, String item1, String item2) {
		// Passes no title, so the sheet's title view is hidden.
		sheet(context, handler, null, new String[] { item1, item2 }, new int[] { xqConst.SheetFrist, xqConst.SheetSecond });
	}

	/** 带标题的三项底部选择框，点击发该项的代码 */
	public static void SheetItem(Context context, Handler handler, String title, String t1, int c1, String t2, int c2, String t3, int c3) {
		sheet(context, handler, title, new String[] { t1, t2, t3 }, new int[] { c1, c2, c3 });
	}

	/**
	 * items and codes are parallel arrays; row i sends codes[i].
	 */
	private static void sheet(Context context, final Handler handler, String title, String[] items, int[] codes) {
		final Dialog dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		View view = View.inflate(context, R.layout.ios_actionsheet, null);
		dialog.setContentView(view);
		TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
		if (title == null) {
			txtTitle.setVisibility(View.GONE);
		} else {
			txtTitle.setText(title);
		}
		LinearLayout content = (LinearLayout) view.findViewById(R.id.lLayout_content);
		for (int i = 0; i < items.length; i++) {
			// Copied into a final local on each pass so each row's listener sends its own code.
			final int code = codes[i];
			TextView item = new TextView(context);
			item.setText(items[i]);
			item.setTextSize(18);
			item.setGravity(Gravity.CENTER);
			// setPadding takes pixels, while setTextSize(18) is in sp.
			item.setPadding(0, 30, 0, 30);
			item.setBackgroundResource(R.drawable.ios_actionsheet_middle_selector);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The handler is used here without a null check, so callers of the sheet must
					// supply one.
					handler.sendEmptyMessage(code);
				}
			});
			content.addView(item);
		}
		// The cancel row only dismisses and sends no message.
		view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Window window = dialog.getWindow();
		// Anchors the dialog window at the bottom of the screen.
		window.setGravity(Gravity.BOTTOM);
		dialog.show();
	}
}
