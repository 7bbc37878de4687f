/*
 * Screen for renaming either the name saved under ControlName or one of the names saved under
 * ControlLedName. The stored "ControlSetType" decides which saved name fills the text field and
 * which field key is sent. On confirm, the input is checked, a wait dialog is shown, and
 * xqHttpThread.setName is called with the saved login and ControlID. Results come back to han,
 * which closes the dialog and shows httpThread.deviceMsg.
 */
package com.spark.smart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.spark.http.xqHttpThread;
import com.spark.iosdialog.xqTip;
import com.spark.tcpandudp.xqDevice;
import com.spark.xqjava.xqConst;
import com.spark.xqjava.xqDialog;
import com.spark.xqjava.xqLog;
import com.spark.xqjava.xqReplace;
import com.spark.xqjava.xqSave;
import com.spark.xqjava.xqSetFullView;

public class SetNameActivity extends Activity {
	private final String TAG = "SetNameActivity";

    TextView tvBack;//返回键
    TextView tvSure;//确定键
    EditText etName;//名称
    int timeTick;
    
    xqHttpThread httpThread;
    xqDialog mxqDialog;
    Context mContext;
    //存储工具
    xqSave mSave;  
    /**
     * Read once in viewInit; a String switch on null throws NullPointerException, so this key must
     * be set before the screen opens.
     */
    String SetType;
    
    @SuppressLint({ "InlinedApi" })
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setname);
        xqSetFullView.set(this);  
        xqLog.showLog(TAG,"onCreate");
		mSave = new xqSave(this);
        viewInit();
		
        mContext = this;
		// Created with han, so the request results arrive in the handler below.
		httpThread = new xqHttpThread(this, han);
    }
    
    private void viewInit(){
    	tvBack = (TextView)this.findViewById(R.id.tvBack);
    	tvBack.setOnClickListener(listener);
    	tvSure = (TextView)this.findViewById(R.id.tvSure);
    	tvSure.setOnClickListener(listener);
    	etName = (EditText)this.findViewById(R.id.etName);
		SetType = mSave.getStringData("ControlSetType");
		
		//根据设置类型显示当前名称
		switch (SetType) {
		case "Pname":
			etName.setText(mSave.getStringData("ControlName"));
			break;
		default:
			etName.setText(mSave.getStringData("ControlLedName"));
			break;
		}   	
    }
    
    @Override
    protected void onStart() {
    	super.onStart();  	
    	xqLog.showLog(TAG,"onStart");
    }

    private View.OnClickListener listener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			switch(v.getId()){   			
			case R.id.tvBack:		//返回键
		    	finish();
				break;
			case R.id.tvSure:		//修改昵称
				String name = etName.getText().toString();
				//验证名称
				if(name.length()<1){
					xqTip.show(mContext, "请输入昵称");
					return;
				}
				// Any non-empty result from replaceStr is treated as the name containing
				// disallowed characters.
				String invalidChars = xqReplace.replaceStr(name, 4);
				//提出特殊字符
				if(invalidChars.length() != 0){
					xqTip.show(mContext, "昵称中不能含有特殊符号");
					return;
				} 
				//设置等待效果
				mxqDialog = new xqDialog(mContext, han);
		    	mxqDialog.startDialog();
		    	mxqDialog.setCanceledOnTouchOutside(false);
		    	mxqDialog.setMessage("正在修改昵称", false);
		    	
				String SN = mSave.getStringData("ControlID");
				// The login is copied into the static xqDevice fields before the request.
				xqDevice.loginPhone = mSave.getStringData("LoginPhone");
				xqDevice.loginPwd = mSave.getStringData("LoginPwd");
				
				//根据设置类型修改名称
				switch (SetType) {
				case "Pname":
					httpThread.setName(xqDevice.loginPhone, xqDevice.loginPwd, 
							SN, "pname",  etName.getText().toString());
					break;
				case "Pled11":
					httpThread.setName(xqDevice.loginPhone, xqDevice.loginPwd, 
							SN, "pnameled1",  etName.getText().toString());
					break;
				case "Pled21":
					httpThread.setName(xqDevice.loginPhone, xqDevice.loginPwd, 
							SN, "pnameled1",  etName.getText().toString());
					break;
				case "Pled22":
					httpThread.setName(xqDevice.loginPhone, xqDevice.loginPwd, 
							SN, "pnameled2",  etName.getText().toString());
					break;
				case "Pled31":
					httpThread.setName(xqDevice.loginPhone, xqDevice.loginPwd, 
							SN,  "pnameled1", etName.getText().toString());
					break;
				case "Pled32":
					httpThread.setName(xqDevice.loginPhone, xqDevice.loginPwd, 
							SN,  "pnameled2", etName.getText().toString());
					break;
				case "Pled33":
					httpThread.setName(xqDevice.loginPhone, xqDevice.loginPwd, 
							SN,  "pnameled3", etName.getText().toString());
					break;
				}
				break;
	
			}
		}
	};
    
	/**
	 * 处理相关的业务
	 */
	@SuppressLint("HandlerLeak")
	Handler han = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Closes the screen.
			case xqConst.DialogPressSure:
				finish();
				break;
			case xqConst.SetNameFail:
				// Nulling the dialog after dismissing it stops a later message from dismissing it
				// twice.
				if(mxqDialog!=null){
					mxqDialog.dismiss();
					mxqDialog = null;
				}
				xqTip.show(mContext,httpThread.deviceMsg);
				break;	
			case xqConst.SetNameSuccess:
				if(mxqDialog!=null){
					mxqDialog.dismiss();
					mxqDialog = null;
				}
				// The success tip is given han, unlike the failure tip.
				xqTip.show(mContext,han,httpThread.deviceMsg);
				break;	
			}
		};

	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		xqLog.showLog(TAG,"onDestroy");
	}
}
