package com.spark.xqjava;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.spark.smart.R;

/**
 * 等待框：提示文字、进度，可选的取消（发 4105），可点击的提示文字（发 4400）
 */
public class xqDialog extends Dialog {
	private final Handler handler;
	private final TextView msgView;
	private final TextView cancelView;
	private String message = "";

	public xqDialog(Context context, Handler handler) {
		super(context, R.style.CustomDialog);
		this.handler = handler;
		setContentView(R.layout.dialog_diy);
		msgView = (TextView) findViewById(R.id.loadingmsg);
		cancelView = (TextView) findViewById(R.id.tv_cancleDialog);
		cancelView.setVisibility(View.GONE);
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				xqDialog.this.handler.sendEmptyMessage(xqConst.DismissDialog);
			}
		});
	}

	public void startDialog() {
		show();
	}

	public void setCancelView(boolean show) {
		cancelView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setMessage(String msg, boolean clickable) {
		message = msg;
		msgView.setText(msg);
		msgView.setOnClickListener(!clickable ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(xqConst.DialogPressUpdateFail);
			}
		});
	}

	public void setProcess(String process) {
		msgView.setText(message + "\n" + process);
	}
}
