/*
 * Two-step screen for registering or resetting a password, in one activity that swaps its layout.
 * Step one checks the phone number with submitCheck, requests a code only when the account state
 * fits the mode, and compares the typed code with the code kept in xqHttpThread. Step two checks
 * the new password and submits it. Every server reply arrives as a message to han, which closes
 * the wait dialog, shows the server message, or saves the login and leaves the screen.
 */
package com.spark.pwd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.spark.http.xqHttpThread;
import com.spark.iosdialog.xqTip;
import com.spark.smart.DeviceMainActivity;
import com.spark.smart.R;
import com.spark.tcpandudp.xqDevice;
import com.spark.xqjava.xqActivityList;
import com.spark.xqjava.xqConst;
import com.spark.xqjava.xqDialog;
import com.spark.xqjava.xqLog;
import com.spark.xqjava.xqReplace;
import com.spark.xqjava.xqSave;
import com.spark.xqjava.xqSetFullView;

/**
 * 注册和找回密码。第一步(activity_pwdcode)：手机号和验证码，验证码与服务器随验证码一起发回的
 * xqHttpThread.deviceCode 比对；第二步(activity_pwdset)：新密码，提交注册(submit)或重设密码(forget)。
 * whichTurnToSetSec 决定是注册(submit)还是找回(forget)，pwdSetPhone 预填手机号。
 */
public class PwdGetCodeActivity extends Activity {

	private final String TAG = "PwdGetCodeActivity";

	Context mContext;
	xqSave mSave;
	xqHttpThread mxqHttpThread;
	xqDialog mxqDialog;
	/**
	 * Only "submit" means registration; any other stored value takes the reset path in the title,
	 * in tvSave and in han.
	 */
	String which;			// submit | forget
	/**
	 * Set only when a code request starts, and used as the account for both the code check and the
	 * submit.
	 */
	String codePhone;		// 获取验证码的手机号
	String Pwd;
	EditText etPhone, etCode, etPwd1, etPwd2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwdcode);
		xqSetFullView.set(this);
		mContext = this;
		mSave = new xqSave(this);
		mxqHttpThread = new xqHttpThread(this, han);
		which = mSave.getStringData("whichTurnToSetSec");
		xqLog.showLog(TAG, "onCreate:" + which);
		viewInit();
		etPhone = (EditText) findViewById(R.id.etPhone);
		etCode = (EditText) findViewById(R.id.etCode);
		findViewById(R.id.tvGetCode).setOnClickListener(listener);
		findViewById(R.id.tvSure).setOnClickListener(listener);
		String phone = mSave.getStringData("pwdSetPhone");
		// The stored value "NO" is treated as no phone; any other value fills in the field.
		if (!phone.equals("NO")) {
			etPhone.setText(phone);
		}
	}

	/** 两个布局共有的标题栏 */
	private void viewInit() {
		// Called again after the layout swap because setContentView replaces the views and their
		// listeners.
		findViewById(R.id.tvBack).setOnClickListener(listener);
		((TextView) findViewById(R.id.tvTitle)).setText(which.equals("submit") ? "注册" : "找回密码");
	}

	private void showWait(String msg) {
		mxqDialog = new xqDialog(mContext, han);
		mxqDialog.startDialog();
		mxqDialog.setCanceledOnTouchOutside(false);
		// Each call creates a new dialog, which han dismisses and clears when a reply arrives.
		mxqDialog.setMessage(msg, false);
	}

	/**
	 * Uses getCodeTp only when the app_name string equals one specific name; every other name uses
	 * getCode.
	 */
	private void requestCode() {
		// 示例品牌的版本用它自己的短信模板(getCodeTp)
		if (getResources().getText(R.string.app_name).toString().equals("示例品牌")) {
			mxqHttpThread.getCodeTp(codePhone);
		} else {
			mxqHttpThread.getCode(codePhone);
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvBack:
				finish();
				break;
			case R.id.tvGetCode:	// 注册时手机号须未注册，找回时须已注册
				String phone = etPhone.getText().toString();
				// Accepts only 11 characters for which xqReplace.replaceStr(phone, 2) returns an
				// empty string; anything else shows the hint and sends nothing.
				if (phone.length() != 11 || xqReplace.replaceStr(phone, 2).length() != 0) {
					xqTip.show(mContext, "请输入11位手机号码");
					return;
				}
				// Stored before the check so the replies and the later code check all refer to
				// this number.
				codePhone = phone;
				showWait("正在获取验证码");
				// The code itself is requested only after han receives this check's reply, so the
				// wait dialog stays open across both calls.
				mxqHttpThread.submitCheck(phone);
				break;
			case R.id.tvSure:		// 验证码正确后设置密码
				String code = etCode.getText().toString();
				// The phone field must still hold the number the code was requested for; editing
				// it after the request forces a new one.
				if (codePhone == null || !codePhone.equals(etPhone.getText().toString())) {
					xqTip.show(mContext, "请先获取验证码");
				} else if (code.equals("NO") || !code.equals(mxqHttpThread.deviceCode)) {
					// A typed "NO" also ends here, whatever deviceCode holds.
					xqTip.show(mContext, "验证码错误");
				} else {
					// After the swap, etPhone and etCode point at views no longer shown; only the
					// step-two fields are looked up again.
					setContentView(R.layout.activity_pwdset);
					viewInit();
					etPwd1 = (EditText) findViewById(R.id.etPwd1);
					etPwd2 = (EditText) findViewById(R.id.etPwd2);
					findViewById(R.id.tvSave).setOnClickListener(listener);
				}
				break;
			case R.id.tvSave:
				Pwd = etPwd1.getText().toString();
				// The password needs at least 6 characters, and the second field must match it
				// exactly.
				if (Pwd.length() < 6) {
					xqTip.show(mContext, "请输入至少6位的密码");
				} else if (!Pwd.equals(etPwd2.getText().toString())) {
					xqTip.show(mContext, "两次输入的密码不一致");
				} else if (which.equals("submit")) {
					showWait("正在注册");
					mxqHttpThread.submit(codePhone, Pwd);
				} else {
					showWait("正在设置密码");
					mxqHttpThread.forget(codePhone, Pwd);
				}
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler han = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply except the two check results closes the wait dialog; those two keep it
			// open because a code request may follow.
			if (mxqDialog != null && msg.what != xqConst.SubmitAllow && msg.what != xqConst.SubmitNotAllow) {
				mxqDialog.dismiss();
				mxqDialog = null;
			}
			switch (msg.what) {
			case xqConst.SubmitAllow:		// 未注册
			case xqConst.SubmitNotAllow:		// 已注册
				// Registration needs an unregistered number and reset needs a registered one. For
				// example, mode "submit" with SubmitAllow requests a code, while any other mode
				// with SubmitAllow shows the not-registered hint.
				if ((msg.what == xqConst.SubmitAllow) == which.equals("submit")) {
					requestCode();
				} else {
					mxqDialog.dismiss();
					mxqDialog = null;
					xqTip.show(mContext, msg.what == xqConst.SubmitAllow ? "该手机号未注册" : mxqHttpThread.deviceMsg);
				}
				break;
			case xqConst.CodeGetSuccess:		// 验证码已发送
			case xqConst.CodeGetFail:
			case xqConst.SubmitFail:		// 注册失败
			case xqConst.SetsecFail:		// 设置密码失败
				// CodeGetSuccess also only shows the server message; the typed code is compared
				// with deviceCode later, on tvSure.
				xqTip.show(mContext, mxqHttpThread.deviceMsg);
				break;
			case xqConst.SubmitSeccess:		// 注册成功，回到登录界面并填好账号
				// The stored LoginPhone and LoginPwd are the number the code was sent to and the
				// password from step two.
				mSave.saveStringData("LoginPhone", codePhone);
				mSave.saveStringData("LoginPwd", Pwd);
				xqLog.showToast(getApplicationContext(), mxqHttpThread.deviceMsg);
				finish();
				break;
			case xqConst.SetsecSeccess:		// 设置密码成功，设备列表已保存，按新密码登录
				mSave.saveStringData("LoginPhone", codePhone);
				mSave.saveStringData("LoginPwd", Pwd);
				// Updates the in-memory login on xqDevice as well as storage.
				xqDevice.loginPhone = codePhone;
				xqDevice.loginPwd = Pwd;
				// Order matters: the recorded activities exit first, then the main screen starts,
				// then this one finishes.
				xqActivityList.exit();
				startActivity(new Intent(mContext, DeviceMainActivity.class));
				finish();
				break;
			}
		}
	};
}
