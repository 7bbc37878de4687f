/*
 * Builds a sharing string from the stored "LoginPhone" and "ControlID" values, shows it as a QR
 * code image and lets the user copy it to the clipboard. onCreate runs viewInit first so that imQR
 * is found before the bitmap is set, and it fills shareStr before any click can read it.
 */
package com.spark.highmode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.spark.iosdialog.xqTip;
import com.spark.qrdemo.encoding.EncodingHandler;
import com.spark.smart.R;
import com.spark.xqjava.xqEnCoded;
import com.spark.xqjava.xqLog;
import com.spark.xqjava.xqSave;
import com.spark.xqjava.xqSetFullView;

public class ShareActicity extends Activity {
	private final String TAG = "ShareActicity";

	TextView tvBack,tvShare;
	ImageView imQR;
	
	xqSave mSave; 
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		xqSetFullView.set(this);
		xqLog.showLog(TAG, "onCreate");
		
		// viewInit only looks up views, so it can run before mSave exists.
		viewInit();
		mSave = new xqSave(this);
		
		shareStr = xqEnCoded.enCodedData(mSave.getStringData("LoginPhone"), mSave.getStringData("ControlID"));
		// If creating the QR code throws, the error is only printed and the image stays empty. The
		// copy button still works on shareStr.
		try {
			imQR.setImageBitmap(EncodingHandler.createQRCode(shareStr, 500));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void viewInit()
	{
		tvBack = (TextView)findViewById(R.id.tvBack);
		tvBack.setOnClickListener(listener);
		
		tvShare = (TextView)findViewById(R.id.tvShare);
		tvShare.setOnClickListener(listener);
		
		imQR = (ImageView)findViewById(R.id.imQR);
		
	}
	/**
	 * Starts empty and is replaced in onCreate, so a copy uses the encoded value computed there.
	 */
	String shareStr= "";
	private View.OnClickListener listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.tvBack:
				finish();
				break;
				
			case R.id.tvShare:
				//复制文本到剪切板
				xqTip.show(ShareActicity.this,"复制分享信息成功");
				ClipboardManager cm = (ClipboardManager)getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
				// "copy" is only the clip's label. The copied text is shareStr.
				ClipData clip = ClipData.newPlainText("copy",shareStr);
				cm.setPrimaryClip(clip);
				break;
				
			default:
				break;
			}
		}
	
	};
}
