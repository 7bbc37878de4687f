/*
 * Runs one configuration session over a broadcast UDP socket. It alternates sending guide and data
 * payloads from EsptouchGenerator, listens between sends for device answers, and adds each
 * distinct device to mResults, calling the listener once per new device. executeForResults blocks
 * until enough devices answer, interrupt is called from another thread, 58 seconds pass, or the
 * socket fails. It may run only once per instance, and mResults, shared by the loop and onAnswer,
 * is guarded by its own lock.
 */
package com.spark.espsmart;

import com.spark.xqjava.xqLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * ESP-Touch配置：交替广播导码(2秒)和数据码(4秒)，每8毫秒一个包，
 * 同一个端口上等设备回答 {总长, 设备MAC[6], 设备IP[4]}，直到回答数够、被打断或超时。
 * 目标地址：spark.esptouch.host / spark.esptouch.port（默认255.255.255.255:7001）。
 */
public class __EsptouchTask implements __IEsptouchTask {

	private static final String TAG = "__EsptouchTask";
	/**
	 * Also used as the receive timeout, so each loop waits up to 8 ms for an answer after every
	 * send, and that wait sets the send rate.
	 */
	static final int INTERVAL_MS = 8;
	static final int GUIDE_MS = 2000;
	static final int DATA_MS = 4000;
	static final int TIMEOUT_MS = 58000;
	/**
	 * An answer is 11 bytes: the total length, six MAC bytes and four IPv4 bytes.
	 */
	static final int ANSWER_LEN = 11;

	private final byte[] mSsid, mBssid, mPwd;
	private final InetSocketAddress mTarget;
	private final List<IEsptouchResult> mResults = new ArrayList<IEsptouchResult>();
	private IEsptouchListener mListener;
	private volatile boolean mIsInterrupt = false;
	private boolean mIsExecuted = false;

	public __EsptouchTask(String apSsid, String apBssid, String apPassword) {
		Charset utf8 = Charset.forName("UTF-8");
		mSsid = apSsid.getBytes(utf8);
		mPwd = apPassword.getBytes(utf8);
		mBssid = parseBssid(apBssid);
		mTarget = new InetSocketAddress(System.getProperty("spark.esptouch.host", "255.255.255.255"),
				Integer.getInteger("spark.esptouch.port", 7001));
	}

	/** "aa:bb:cc:dd:ee:ff" -> 6个字节，null或格式不对得空数组 */
	static byte[] parseBssid(String bssid) {
		if (bssid == null) return new byte[0];
		String[] parts = bssid.split(":");
		// Each colon-separated part is parsed as hex and cast to a byte, so "aa:bb" gives 2 bytes
		// and "1ff" keeps 0xff. Any part that is not hex, including the single empty part of "",
		// gives an empty array.
		byte[] bytes = new byte[parts.length];
		try {
			for (int i = 0; i < parts.length; i++) {
				bytes[i] = (byte) Integer.parseInt(parts[i], 16);
			}
		} catch (NumberFormatException e) {
			return new byte[0];
		}
		return bytes;
	}

	@Override
	public void interrupt() {
		xqLog.showLog(TAG, "interrupt()");
		// Only sets the volatile flag; the send loop checks it before each packet, so the run
		// stops within about one interval.
		mIsInterrupt = true;
	}

	@Override
	public boolean isCancelled() {
		return mIsInterrupt;
	}

	@Override
	public void setEsptouchListener(IEsptouchListener eConnCompletedListener) {
		mListener = eConnCompletedListener;
	}

	@Override
	public IEsptouchResult executeForResult() throws RuntimeException {
		return executeForResults(1).get(0);
	}

	@Override
	public List<IEsptouchResult> executeForResults(int expectTaskResultCount) throws RuntimeException {
		synchronized (this) {
			// The check and the set happen under one lock, so two concurrent calls cannot both
			// start; the second one throws.
			if (mIsExecuted) throw new RuntimeException("the Esptouch task could be executed only once");
			mIsExecuted = true;
		}
		IEsptouchGenerator generator = new EsptouchGenerator(mSsid, mBssid, mPwd);
		// Equals the value DatumCode writes into data[0]; onAnswer matches answers to this run by
		// comparing their first byte with it.
		int totalLen = DatumCode.EXTRA_HEAD_LEN + mPwd.length + mSsid.length;
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setBroadcast(true);
			socket.setSoTimeout(INTERVAL_MS);
			DatagramPacket in = new DatagramPacket(new byte[64], 64);
			long start = System.currentTimeMillis();
			long elapsed = 0;
			boolean guide = false;
			int index = 0;
			while (!mIsInterrupt && elapsed < TIMEOUT_MS && mResults.size() < expectTaskResultCount) {
				// In each 6000 ms cycle the first 2000 ms send guide codes and the next 4000 ms
				// send data codes; for example, elapsed 7500 gives 1500, which is a guide phase.
				boolean nowGuide = elapsed % (GUIDE_MS + DATA_MS) < GUIDE_MS;
				if (nowGuide != guide) {
					guide = nowGuide;
					// Restarting at 0 on each phase switch makes every phase begin with its first
					// payload.
					index = 0;
				}
				byte[][] codes = guide ? generator.getGCBytes2() : generator.getDCBytes2();
				// Cycles through the payloads, repeating the sequence while the phase lasts longer
				// than one pass.
				byte[] code = codes[index++ % codes.length];
				socket.send(new DatagramPacket(code, code.length, mTarget));
				// receive blocks at most INTERVAL_MS. A timeout is normal and just leads to the
				// next send.
				try {
					// The buffer length is reset each time because receive shrinks it to the size
					// of the last packet.
					in.setLength(64);
					socket.receive(in);
					onAnswer(in, totalLen);
				} catch (SocketTimeoutException e) {
				}
				elapsed = System.currentTimeMillis() - start;
			}
		} catch (IOException e) {
			// Any other I/O failure ends the loop, and the answers collected so far are still
			// returned.
			xqLog.showLog(TAG, "executeForResults: " + e);
		} finally {
			if (socket != null) socket.close();
		}
		synchronized (mResults) {
			if (mResults.isEmpty()) mResults.add(new EsptouchResult(false, null, null));
			// Every result gets the final interrupt state, including results added before the
			// interrupt.
			for (IEsptouchResult result : mResults) {
				((EsptouchResult) result).mIsCancelled = mIsInterrupt;
			}
			// Returns a copy, so later changes to mResults cannot affect the caller's list.
			return new ArrayList<IEsptouchResult>(mResults);
		}
	}

	private void onAnswer(DatagramPacket in, int totalLen) throws IOException {
		byte[] answer = in.getData();
		// Ignores packets of other sizes and answers whose first byte does not match this run's
		// data length.
		if (in.getLength() != ANSWER_LEN || (answer[0] & 0xff) != totalLen) return;
		StringBuilder bssid = new StringBuilder();
		// Formats the six MAC bytes as lowercase two-digit hex joined by colons, such as
		// "0a:1b:2c:3d:4e:5f".
		for (int i = 1; i <= 6; i++) {
			bssid.append(String.format("%s%02x", i == 1 ? "" : ":", answer[i] & 0xff));
		}
		InetAddress address = InetAddress.getByAddress(new byte[] { answer[7], answer[8], answer[9], answer[10] });
		EsptouchResult result = new EsptouchResult(true, bssid.toString(), address);
		synchronized (mResults) {
			for (IEsptouchResult known : mResults) {
				// A device that answers more than once is kept once, matched by its BSSID string.
				if (known.getBssid().equals(result.getBssid())) return;
			}
			mResults.add(result);
		}
		xqLog.showLog(TAG, "device answered: " + result.getBssid() + " " + address.getHostAddress());
		// The listener runs on the thread that executes the task, outside the results lock, once
		// per new device.
		if (mListener != null) mListener.onEsptouchResultAdded(result);
	}
}
