/*
 * Settings screen for the logged-in account: it shows the saved login phone, stores the voice and
 * vibration switches as "YES"/"NO" strings in xqSave, and handles password change, sharing and
 * logout. Changing the avatar runs in a set order: tapping the picture opens an action sheet, and
 * its answer reaches the handler. The gallery or the camera then feeds the crop activity, and the
 * crop is compressed into IMAGE_FILE_PATH and decoded back. Message 18 then shows, stores and
 * uploads it. The handler is shared by every helper given it, so all asynchronous results meet in
 * one switch.
 */
package com.spark.smart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.spark.iosdialog.xqTip;
import com.spark.pwd.PwdGetCodeActivity;
import com.spark.tcpandudp.xqDevice;
import com.spark.xqjava.xqActivityList;
import com.spark.xqjava.xqConst;
import com.spark.xqjava.xqLog;
import com.spark.xqjava.xqPictureSave;
import com.spark.xqjava.xqSave;
import com.spark.xqjava.xqSetFullView;
import com.spark.xqjava.xqSwitchButton;
import com.spark.xqjava.xqUpLoadFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SystemSetActivity extends Activity {

	Activity mActivity;
	Context mContext;

	xqPictureSave mPicSave;
	xqSave mSave;
	TextView tvBack;
	TextView tvPhone;
	xqSwitchButton tvZd;
	xqSwitchButton tvVoice;

	ImageView tvPic1;
	ImageView tvPic;

	RelativeLayout rlPwd;
	RelativeLayout rlExit;
	RelativeLayout rlShare;

	Intent intent;

	/**
	 * Avatar decoded back from IMAGE_FILE_PATH; the handler's message 18 shows, stores and uploads
	 * it.
	 */
	Bitmap xqbitmap;

	private final String TAG = "SystemSetActivity";
	
	/**
	 * Static and computed only in viewInit from the login phone, so every activity instance shares
	 * the latest value.
	 */
	public static String IMAGE_FILE_PATH;  
	private Uri imageUri;  
	
	
	 /**
	  * Scratch bitmap reused by both the crop result and getBitmap, so it is overwritten on each
	  * pass.
	  */
	 private Bitmap bitmap = null;  
	/* requestCode 请求码*/  
	private final int FLAG_SELECT_PHOTO  = 1;  
	private final int FLAG_HANDLE_PHOTO  = 2;
	private final int FLAG_NEW_PHOTO  = 3;  

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys);  
		
		xqSetFullView.set(this); 
		
		
		xqLog.showLog(TAG, "onCreate");
		
		
		// Must exist before viewInit, because updateUI and the listeners read it.
		mSave = new xqSave(this);
		xqDevice.loginPhone = mSave.getStringData("LoginPhone");

		// Given the handler, so its results arrive in handleMessage; the saved icon is keyed by
		// phone plus "userIcon".
		mPicSave = new xqPictureSave(this, handler);
		mPicSave.getImageFromXml1(xqDevice.loginPhone+"userIcon");


		mContext = this;
		mActivity = this;
		viewInit();
	}

	/**
	 * Binds views and listeners, then restores the switch states and derives the avatar file path.
	 */
	private void viewInit() {

		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvBack.setOnClickListener(listener);

		tvVoice = (xqSwitchButton) findViewById(R.id.tvVoice);
		tvVoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				xqLog.showLog(TAG, "tvVoice isChecked:" + isChecked);

				if (isChecked) { 
					mSave.saveStringData("SysVoice", "YES");
				} else { 
					mSave.saveStringData("SysVoice", "NO");
				}
			}
		});

		tvZd = (xqSwitchButton) findViewById(R.id.tvZd);
		tvZd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				xqLog.showLog(TAG, "SysVibrator isChecked:" + isChecked);

				if (isChecked) { 
					mSave.saveStringData("SysVibrator", "YES");
				} else { 
					mSave.saveStringData("SysVibrator", "NO");
				}
			}
		});
		
		rlExit = (RelativeLayout) findViewById(R.id.rlExit);
		rlExit.setOnClickListener(listener);
		rlPwd = (RelativeLayout) findViewById(R.id.rlPwd);
		rlPwd.setOnClickListener(listener);
		rlShare = (RelativeLayout) findViewById(R.id.rlShare);
		rlShare.setOnClickListener(listener);

		String phone = mSave.getStringData("LoginPhone");
		tvPhone.setText(phone);
		tvPic1 = (ImageView) findViewById(R.id.tvPic1);
		tvPic1.setOnClickListener(listener);
		tvPic = (ImageView) findViewById(R.id.tvPic);
		tvPic.setOnClickListener(listener);
		
		// Runs after the switch listeners are attached, so restoring a state can also fire them
		// and re-save the same value.
		updateUI();
		
		
		xqDevice.loginPhone = mSave.getStringData("LoginPhone");
		
		// For a login "abc" this gives external storage, then "appSpark", then "abc.png";
		// createFile, compressBmpToFile, getBitmap and the upload all use it.
		IMAGE_FILE_PATH = Environment.getExternalStorageDirectory() + File.separator + "appSpark" + File.separator +xqDevice.loginPhone+".png";
		
	}
	
	/**
	 * Single entry point for the picture helper, the upload, the action sheet and the logout
	 * dialog.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case xqConst.ImageGetFromXMLSuccess:
				if (mPicSave.mBitmap != null) { 
					xqLog.showLogv(TAG, "获取本地头像成功");
					tvPic.setImageBitmap(mPicSave.mBitmap);
				}
				break;

			// Sent only by onActivityResult once the cropped file decodes to a non-null bitmap.
			case 18:
				
				tvPic.setImageBitmap(xqbitmap);
				
				byte[] newByte = mPicSave.bitMapTurnByte(xqbitmap);

				mPicSave.saveByteImage1(newByte,xqDevice.loginPhone+"userIcon");
				
				mPicSave.getImageFromXml1(xqDevice.loginPhone+"userIcon");
				
				xqDevice.loginPhone = mSave.getStringData("LoginPhone");
				
				// The file already holds the compressed crop, so the uploaded bytes match what was
				// just shown.
				xqUpLoadFile.upLoad(mContext, handler,IMAGE_FILE_PATH);
				
				break;
			case xqConst.upLoadSuccess:
				
				xqTip.show(mContext, "上传成功");
				
				// Copies the stored update time into the local time for this phone, then removes
				// the temporary file.
				mSave.saveStringData(xqDevice.loginPhone+ 
						"iconLocalTime", mSave.getStringData(xqDevice.loginPhone+
								"iconUpdateTime"));
				
				
				deleteFile(IMAGE_FILE_PATH);
				
				break;
			case xqConst.upLoadFail:
				xqTip.show(mContext, "上传失败");
				break;
				
			case xqConst.DialogPressSure:
				
				// Clears the saved password before opening login, so the next start cannot reuse
				// it.
				xqActivityList.exit();
				
				mSave.saveStringData("LoginPwd", "");
				intent = new Intent(SystemSetActivity.this,
						LoginActivity.class);
				startActivity(intent);
				SystemSetActivity.this.finish();
				break;
				
			// First action sheet choice opens the gallery; the second opens the camera.
			case xqConst.SheetFrist:
				
				getPicture();
				
				break;
				
			case xqConst.SheetSecond:
				getNewPicture();
				
				break;

			}
		}

	};

	/**
	 * Any stored value other than "YES", including "NO", shows the switch as off.
	 */
	private void updateUI() {

		if (mSave.getStringData("SysVoice").equals("YES")) {

			tvVoice.userSetChecked(true);
		} else {
			tvVoice.userSetChecked(false);
		}

		if (mSave.getStringData("SysVibrator").equals("YES")) {

			tvZd.userSetChecked(true);
		} else {
			tvZd.userSetChecked(false);
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.tvBack:

				finish();

				break;
				
			case R.id.rlShare:
				intent = new Intent(SystemSetActivity.this, ShareMangerActivity.class);
				startActivity(intent);

				break;
				
			case R.id.tvPic:
				
				xqLog.showLog(TAG,"tvPic");
				// Both avatar views open the same sheet, so either one starts the same flow.
				xqTip.ActionSheet(mContext, handler, "相册", "照相");

				break;
			case R.id.tvPic1:
				
				xqLog.showLog(TAG,"tvPic1");
				xqTip.ActionSheet(mContext, handler, "相册", "照相");

				break;

			case R.id.rlPwd:

				// Marks the password flow as "forget" and passes the phone through xqSave rather
				// than the intent; this activity is added to xqActivityList.list.
				String phone = mSave.getStringData("LoginPhone");
				mSave.saveStringData("whichTurnToSetSec", "forget");
				mSave.saveStringData("pwdSetPhone", phone);
				intent = new Intent(SystemSetActivity.this,
						PwdGetCodeActivity.class);
				startActivity(intent);

				xqActivityList.list.add(mActivity);

				break;
				
			case R.id.rlExit: 
				// Confirming posts DialogPressSure back to the handler.
				xqTip.dialog(mContext, handler, "提示", "确认退出登录?", "退出", false);
				break;


			}
		}

	};
	
	
	
	

	/**
	 * Result returns under FLAG_SELECT_PHOTO with the picked image's URI.
	 */
	public void getPicture() {
		
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);   
        
		startActivityForResult(intent, FLAG_SELECT_PHOTO);   
		
	}
	
	/**
	 * Result returns under FLAG_NEW_PHOTO with a small bitmap in the "data" extra.
	 */
	public void getNewPicture() {
		
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);   
		startActivityForResult(intent, FLAG_NEW_PHOTO);   
		
	}



	/**
	 * A cancelled picker or crop gives null data, which returns at once and changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 

		switch (requestCode) {  
		case FLAG_SELECT_PHOTO: { 
			xqLog.showLog(TAG, "1 --> FLAG_SELECT_PHOTO");
			
			if (data == null) { 
				return;
			} 
			Uri uri = data.getData();  
			startPhotoZoom(uri);  
			break;  
		}  
		case FLAG_HANDLE_PHOTO: { 
			xqLog.showLog(TAG, "2--> FLAG_HANDLE_PHOTO");
			if (data == null) { 
				return;
			} 
			
				// Present because the crop intent asks for "return-data"; it is at most 250 by 250
				// pixels.
				bitmap = data.getParcelableExtra("data");
				
				
				if(bitmap != null) { 

					// small and large crops alike: compressBmpToFile lowers the quality only while it must
					compressBmpToFile(bitmap, new File(IMAGE_FILE_PATH));
					
					xqbitmap = getBitmap();

					// a file that could not be written leaves nothing to show or upload
					handler.sendEmptyMessage(xqbitmap != null ? 18 : xqConst.upLoadFail);
					
				} 
			break; 
		}  
		case FLAG_NEW_PHOTO: { 
			xqLog.showLog(TAG, "3--> FLAG_NEW_PHOTO");
			if (data == null) { 
				return;
			} else { 
				Bundle extras = data.getExtras(); 
				if (extras != null) { 

					// The camera bitmap is inserted into MediaStore only to get a URI the crop
					// activity can open.
					Bitmap image = (Bitmap) extras.get("data");  
					Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), image, null, null));  
					startPhotoZoom(uri); 
				}
			}
		} 
		default: 
			break;    
		}    
	}
	
	
	
	/* 
    * 裁剪方法 Uri类似URL
    */  
	public void startPhotoZoom(Uri uri) {
		
		// Makes sure the folder for IMAGE_FILE_PATH exists before the crop result is written
		// there.
		createFile();

		Intent intent = new Intent("com.android.camera.action.CROP"); 
		intent.setDataAndType(uri, "image/*");  
		intent.putExtra("crop", "true");  
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("aspectX", 1);// Crop frame aspect ratio x/y
		intent.putExtra("aspectY", 1);  
		// Together with the 1:1 aspect this yields a square 250 by 250 avatar.
		intent.putExtra("outputX", 250);// Output size in pixels
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString()); 
		intent.putExtra("return-data", true);  
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri); 
		
		
		startActivityForResult(intent, FLAG_HANDLE_PHOTO);    
	}
	
	/**
	 * Creates the folder and an empty file only when the parent folder is missing; an existing
	 * folder is left as is.
	 */
	private void createFile() { 
		
		File mFile = new File(IMAGE_FILE_PATH); 
		
		if (!mFile.exists() && !mFile.getParentFile().exists()) { 
			
			mFile.getParentFile().mkdirs(); 
			try { 
				
				mFile.createNewFile(); 
				
			} catch (IOException e) { 
				e.printStackTrace(); 
			} 
		} 
	}
	
	
	
	 @Override
	 public boolean deleteFile(String path) { 
		 
	        File file = new File(path); 
	      
	        // Returns true once rm has ended, whatever its exit status; a missing file or a failed
	        // exec returns false.
	        if (file.exists()) { 
	        	
	            // Pass the path as a single argument so it cannot add arguments to rm
	            String[] deleteCmd = {"rm", "-r", file.getAbsolutePath()}; 
	            Runtime runtime = Runtime.getRuntime(); 
	            try { 
	                // waits for rm to end, then releases the process and its streams
	                Process process = runtime.exec(deleteCmd); 
	                process.waitFor();
	                process.destroy();
	                xqLog.showLog(TAG, "删除文件成功"); 
	                return true; 
	            } catch (IOException | InterruptedException e) { 
	            	xqLog.showLog(TAG, e.getMessage());
	            } 
	        } 
	        return false; 
	    }
	 
	 /**
	  * Starts at quality 100 and steps down by 10 until the JPEG fits, e.g. 80 KB at 100, 45 KB at
	  * 90 and 28 KB at 80 stops at 80.
	  */
	 public void compressBmpToFile(Bitmap bmp, File file){ 

		    ByteArrayOutputStream baos = new ByteArrayOutputStream(); 

		    int options = 100; 

		    bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);

		    // Integer division, so anything up to 31743 bytes counts as 30 KB and passes.
		    while (baos.toByteArray().length / 1024 > 30) {

		        baos.reset();

		        options -= 10; 
		        xqLog.showLog(TAG,"options = "+options);
		        bmp.compress(Bitmap.CompressFormat.JPEG, options, baos); 
		    } 

		    try (FileOutputStream fos = new FileOutputStream(file)) { 
		        fos.write(baos.toByteArray()); 
		        fos.flush(); 
		    } catch (Exception e) {
		        e.printStackTrace(); 
		        // a partial file would be read back as the avatar
		        file.delete();
		    } 
		}
	
	 public Bitmap getBitmap() {  
		 
		 xqLog.showLog(TAG,"getBitmap()");
		 
		 // Returns null when the file is missing or unreadable, which leads onActivityResult to
		 // post upLoadFail.
		 bitmap = BitmapFactory.decodeFile(IMAGE_FILE_PATH);
		
		if (bitmap != null) { 
			xqLog.showLog(TAG,"bitmap.getByteCount() = "+bitmap.getByteCount());
		} 
		 
		return bitmap; 
	}
	

	@Override
	protected void onStart() { 
		super.onStart(); 

		xqLog.showLog(TAG, "onStart");
		
		// Re-read on each start so the static phone follows the saved login.
		xqDevice.loginPhone = mSave.getStringData("LoginPhone"); 
		
	}

	@Override
	protected void onDestroy() { 
		
		super.onDestroy(); 
		xqLog.showLog(TAG, "onDestroy");
	}

}
