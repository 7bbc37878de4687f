/*
 * Keeps a set of images on external storage in step with a JSON list held in preferences, and
 * separately fetches single images into byte storage. getPicList parses the stored "SYSImage" JSON
 * into the shared list xqDataBase.pic, with each entry pointing at appSpark/ plus the folder name
 * that xqReplace.replaceStr makes from "SYSImageTime". checkFileIsOk uses that list to test that
 * every file is present. downLoadAndSave fetches each entry on a background thread and hands each
 * decoded bitmap to saveFile, which writes it on a thread of its own. The savedNum counter, bumped
 * under a lock in allSaved, decides when the whole set is written; LocalSYSImageTime is then set
 * to SYSImageTime and the handler gets ImageDownLoadSuccess.
 */
package com.spark.xqjava;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;

import com.spark.tcpandudp.xqDevice;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class xqPictureSave {
	
	public final String TAG="xqPictureSave";
	Context mContext;
	/**
	 * Set by checkDir to the appSpark root with a trailing slash; getPicList builds folder paths
	 * by appending directly to it, so checkDir must run first.
	 */
	String storePath;
	xqSave mSave;
	Handler han;
	/**
	 * Holds the last bitmap decoded by downLoadAndSave or getImageFromXml1, for callers to read
	 * after a handler message; the download loop overwrites it for each image.
	 */
	public Bitmap mBitmap;
	/**
	 * Becomes true once the download loop finishes without throwing; images skipped because they
	 * failed to decode do not clear it.
	 */
	boolean isDownLoadAllSuccess;
	/**
	 * Count of files written in the current round, reset at the start of each downLoadAndSave
	 * thread.
	 */
	int savedNum;
	public xqPictureSave(Context ctx,Handler handler){
		han=handler;
		mContext=ctx;
		mSave=new xqSave(mContext);
	}
	
	//0、检测总目录是否存在，若不存在则返回假，若存在，检测子目录和图片是否存在
	public boolean checkFileIsOk(){
		boolean isOk=false;
		String rootPath=Environment.getExternalStorageDirectory().getPath()+"/appSpark/";
		File filea=new File(rootPath);
		// A missing root is created, but the result is still false because no images can be there
		// yet.
		if(!filea.exists()){
			filea.mkdir();
			xqLog.showLogv(TAG, "appSpark文件夹不存在 ");
			return isOk;
		}else{
			xqLog.showLogv(TAG, "appSpark文件夹存在 ");
			// getStringData returns "NO" for an unset key, so an unset time still yields a folder
			// name here.
			String systime=xqReplace.replaceStr(mSave.getStringData("SYSImageTime"), 3);
			String storePath2=rootPath+systime;
			File filea2=new File(storePath2);
			if(!filea2.exists()){
				xqLog.showLogv(TAG, "appSpark/"+systime+"文件夹不存在 ");
				return isOk;
			}else{
				xqLog.showLogv(TAG, "appSpark/"+systime+"文件夹存在 ");
				// "NO" is xqSave's default, meaning no image list has been stored yet.
				if(mSave.getStringData("SYSImage").equals("NO")){
					return isOk;
				}else{
					// This refills the shared list from preferences before the files are checked.
					getPicList();
					// Returns false at the first missing file. An empty or unparsable list skips
					// the loop and yields true.
					for(int i=0;i<xqDataBase.pic.size();i++){
						String pathName=storePath2+File.separator+xqDataBase.pic.get(i).getImageName();
						File imageFile=new File(pathName);
						if(!imageFile.exists()){
							xqLog.showLogv(TAG, xqDataBase.pic.get(i).getImageName()+"不存在 ");
							return false;
						}else{
							xqLog.showLogv(TAG, xqDataBase.pic.get(i).getImageName()+"存在，大小为： "+imageFile.length());
						}
					}
					return true;
				}
			}
			
		}
		
	}
	
	//1、创建sd卡目录。
	public void checkDir(String systime){
		storePath=Environment.getExternalStorageDirectory().getPath()+"/appSpark/";
		File filea=new File(storePath);
		if(!filea.exists()){
			// mkdir makes one level only, so the root is created before the dated subfolder.
			filea.mkdir();
			xqLog.showLog(TAG, "创建目录 appSpark---------------");
		}
		
		File fileas=new File(storePath+systime+"/");
		if(!fileas.exists()){
			fileas.mkdir();
			xqLog.showLog(TAG, "创建目录 "+systime);
		}
		
	}
	
	//2、从网络上获取图片并保存到xml中
	public void downLoadImage1(final String downLoadUrl,final String saveKey){

				// Runs off the main thread. It sends 34601 when bytes arrive and 34600 when
				// getImage returns null or throws.
				new Thread(){
					public void run() { 
						try {
							xqLog.showLog(TAG, "开始下载:"+downLoadUrl);
							byte[] mbyte=getImage(downLoadUrl);
							if(mbyte!=null){
								xqLog.showLog(TAG, "下载成功并保存");
								saveByteImage1(mbyte,saveKey);
								// Refreshes the phone number before building per-phone keys such
								// as "<phone>iconLocalTime".
								xqDevice.loginPhone=mSave.getStringData("LoginPhone");
								// The bytes are saved before this copy and before the success
								// message, so a handler can read them at once.
								mSave.saveStringData(xqDevice.loginPhone+"iconLocalTime", mSave.getStringData(xqDevice.loginPhone+"iconUpdateTime"));
								han.sendEmptyMessage(xqConst.ImageDownLoadSuccess);
							}else{
								xqLog.showLog(TAG, "下载失败");
								han.sendEmptyMessage(xqConst.ImageDownLoadFail);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
							han.sendEmptyMessage(xqConst.ImageDownLoadFail);
						}
					};

				}.start();
		
	}
	//2、从存储中读取数据，解析存储图片ＵＲＬ到数据结构中
		private void getPicList(){
			String imageListJson=mSave.getStringData("SYSImage");
			String systime=xqReplace.replaceStr(mSave.getStringData("SYSImageTime"),3);
			xqLog.showLog(TAG, "systime:"+systime);
			// Sets storePath, which the imageLocalPath values below depend on.
			checkDir(systime);
			// The list is cleared first, so a parse failure never leaves entries from an older
			// list.
			xqDataBase.pic.clear();
			JSONArray jsonsArray;
			try {
				jsonsArray = new JSONArray(imageListJson);
				for(int x=0;x<jsonsArray.length();x++){
					JSONObject oneObject=jsonsArray.getJSONObject(x);				
					xqPictureObj xqPic=new xqPictureObj();
					xqPic.gotoUrl=oneObject.getString("url");
					xqPic.imageName=oneObject.getString("imageName");
					xqPic.imageServerUrl=oneObject.getString("imageAddr");
					// No trailing separator is stored; saveFile adds File.separator when it builds
					// each file name.
					xqPic.imageLocalPath=storePath+systime;
					xqDataBase.pic.add(xqPic);
					
				}
			} catch (JSONException e) {
				e.printStackTrace(); 
			}
			
		}
	   //3、向远程服务器获取数据，保存到手机文件中
			public void downLoadAndSave(){
				// Runs on the calling thread, so the list is filled before the worker starts.
				getPicList();
				// saveFile writes each image on its own thread; the last one written (counted by
				// allSaved) marks the set as complete.
				new Thread(){
					public void run() { 
						try {
							isDownLoadAllSuccess=false;
							savedNum=0;
							for(int i=0;i<xqDataBase.pic.size();i++){
								final String downLoadUrl=xqDataBase.pic.get(i).getImageServerUrl();
								xqLog.showLog(TAG, "开始下载:"+downLoadUrl);
								InputStream in=getImageStream(downLoadUrl);
								mBitmap= BitmapFactory.decodeStream(in);
								if(in!=null){
									in.close();
								}
								// A failed image sends ImageDownLoadFail and the loop moves on.
								// That image is never counted, so savedNum cannot reach the list
								// size in this round.
								if(mBitmap==null){
									han.sendEmptyMessage(xqConst.ImageDownLoadFail);
									continue;
								}
								// The bitmap reference is captured by saveFile's thread, so
								// reassigning mBitmap on the next pass does not change what gets
								// written.
								saveFile(mBitmap, xqDataBase.pic.get(i));
							}
							isDownLoadAllSuccess=true;
						} catch (Exception e) {
							e.printStackTrace();
							han.sendEmptyMessage(xqConst.ImageDownLoadFail);
						}
					};
	
				}.start();
			}
			
			public void saveFile(final Bitmap bm,final xqPictureObj pic){
				new Thread(){
					public void run() { 
						try {
							File dirFile = new File(pic.getImageLocalPath());
							if (!dirFile.exists()) {// 创建文件夹
								dirFile.mkdir();
							}
							File myCaptureFile = new File(pic.getImageLocalPath()+File.separator+pic.getImageName());
							// Canonical paths reject names such as "../x.png" that resolve outside
							// the image folder. Such an entry is logged as failed and is not
							// counted.
							if (!isInsideDir(new File(pic.getImageLocalPath()), myCaptureFile)) {
								xqLog.showLogd(TAG, pic.getImageName()+"保存失败");
								return;
							}
							// try-with-resources closes the file even if compress throws.
							try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile))) {
								// PNG is lossless, and Bitmap.compress ignores the quality value
								// for it.
								bm.compress(Bitmap.CompressFormat.PNG, 80, bos);
								bos.flush();
							}
							xqLog.showLogd(TAG, pic.getImageName()+"保存成功");
							// Only the save that brings the count up to the list size reports. For
							// three images, the third successful write makes savedNum 3, which
							// equals 3.
							if(allSaved()){
								xqLog.showLogv(TAG, "所有文件下载成功");
								mSave.saveStringData("LocalSYSImageTime", mSave.getStringData("SYSImageTime"));
								han.sendEmptyMessage(xqConst.ImageDownLoadSuccess);	
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
	
				}.start();
			}
	
	
	/**
	 * synchronized, so saveFile threads finishing together do not lose increments.
	 */
	private synchronized boolean allSaved() {
		return ++savedNum == xqDataBase.pic.size();
	}

	/**
	 * Example: dir /sdcard/appSpark/x and file /sdcard/appSpark/x/../y.png give the target
	 * /sdcard/appSpark/y.png, which lacks the prefix "/sdcard/appSpark/x/", so the result is
	 * false. The added separator also keeps a sibling folder such as x2 from matching.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}
	
	//4、保存图片到xml中
	public void saveByteImage1(byte[] image,String saveKey){	
	    // getImageFromXml1 reads the bytes back under the same key.
	    xqByteSave.save(mContext, image, saveKey);
	}
	
	//5、从xml中获取图片
	public void getImageFromXml1(String saveKey){	
		 try {
		   xqLog.showLog(TAG, "从这里获取:"+saveKey);
		   byte[] imageBytes=xqByteSave.readObject(mContext, saveKey);
		   // decodeByteArray returns null instead of throwing for bytes it cannot decode, so
		   // mBitmap may be null when ImageGetFromXMLSuccess arrives.
		   mBitmap= BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
		   han.sendEmptyMessage(xqConst.ImageGetFromXMLSuccess);
		 } catch (Exception e) {
			 e.printStackTrace();
			 han.sendEmptyMessage(xqConst.ImageGetFromXMLFail);
		 }
	}
	
	//6、Bitmap转byte
	public byte[] bitMapTurnByte(Bitmap bitm){
		// A null bitmap returns null.
		byte[] bitByte=null;
		try {
			if(bitm!=null){
				ByteArrayOutputStream baos = new ByteArrayOutputStream();  
				bitm.compress(Bitmap.CompressFormat.PNG, 100, baos);  
				bitByte = baos.toByteArray();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitByte;
		
	}
	
	
	//7、从网络上获取图片
	public byte[] getImage(String path) throws Exception{
		URL url = new URL(path);
	    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
	    // The connect timeout is 5 seconds; getImageStream sets none.
	    conn.setConnectTimeout(5 * 1000);
	    conn.setRequestMethod("GET");
	    // Any status other than 200 returns null, which downLoadImage1 treats as a failed
	    // download.
	    if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
	    	return readStream(conn.getInputStream());
	    }
	    return null;
	}
	
	public InputStream getImageStream(String path) throws Exception{
		URL url = new URL(path);
	    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
	    conn.setRequestMethod("GET");
	    if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
	    	// The caller owns the returned stream and must close it, as downLoadAndSave does.
	    	return conn.getInputStream();
	    }
	    return null;
	}
	
	/**
	* 从输入流中获取字节数组
	* @param inStream
	* @return
	* @throws Exception
	*/
	public static byte[] readStream(InputStream inStream) throws Exception{
		// Copies in 1 KB chunks until read returns -1, then closes both streams. An empty stream
		// gives an empty array.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while( (len=inStream.read(buffer)) != -1){
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}
	
	
	
	
}
