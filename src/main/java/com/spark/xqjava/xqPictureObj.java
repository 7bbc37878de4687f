/*
 * Plain holder for one advertising image; callers set the public fields directly and read them
 * back through the getters.
 */
package com.spark.xqjava;

/**
 * 广告图片：点击跳转地址，图片名，服务器地址，本地保存目录
 */
public class xqPictureObj {
	public String gotoUrl;
	public String imageName;
	public String imageServerUrl;
	public String imageLocalPath;

	public String getGotoUrl() {
		return gotoUrl;
	}

	public String getImageName() {
		return imageName;
	}

	public String getImageServerUrl() {
		return imageServerUrl;
	}

	public String getImageLocalPath() {
		return imageLocalPath;
	}
}
