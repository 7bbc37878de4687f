package com.spark.update;

import android.os.Handler;

import com.spark.xqjava.xqConst;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 多线程分段下载：每个线程用Range取一段写进目标文件，进度（0-100）写在DownConst.per，
 * DownConst.is_downLoadApp为false时停止，文件完整后发 4100
 */
public class MultiThreadDownload extends Thread {
	private final String url;
	private final String target;
	private final Handler handler;
	private final int threads;
	private long total;
	private long done;
	private int finished;

	public MultiThreadDownload(String url, String target, Handler handler, int threads) {
		this.url = url;
		this.target = target;
		this.handler = handler;
		this.threads = threads;
	}

	@Override
	public void run() {
		try {
			DownConst.per = 0;
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			total = conn.getContentLengthLong();
			conn.disconnect();
			if (total <= 0) {
				return;
			}
			RandomAccessFile file = new RandomAccessFile(target, "rw");
			file.setLength(total);
			file.close();
			long block = (total + threads - 1) / threads;
			for (int i = 0; i < threads; i++) {
				final long start = i * block;
				final long end = Math.min(total, start + block) - 1;
				new Thread() {
					@Override
					public void run() {
						downPart(start, end);
					}
				}.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void downPart(long start, long end) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
			InputStream in = conn.getInputStream();
			RandomAccessFile file = new RandomAccessFile(target, "rw");
			file.seek(start);
			byte[] buf = new byte[8192];
			long left = end - start + 1;
			int len;
			while (left > 0 && DownConst.is_downLoadApp && (len = in.read(buf, 0, (int) Math.min(buf.length, left))) != -1) {
				file.write(buf, 0, len);
				left -= len;
				progress(len);
			}
			file.close();
			in.close();
			if (left == 0 && partDone()) {
				handler.sendEmptyMessage(xqConst.InstallAPP);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private synchronized void progress(int len) {
		done += len;
		DownConst.per = (int) (done * 100 / total);
	}

	private synchronized boolean partDone() {
		return ++finished == threads;
	}
}
