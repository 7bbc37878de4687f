/*
 * Holds one device answer, or a failed outcome, from a configuration run. Success, BSSID and
 * address are fixed at construction; only the cancelled flag changes later.
 */
package com.spark.espsmart;

import java.net.InetAddress;

public class EsptouchResult implements IEsptouchResult {

	private final boolean mIsSuc;
	private final String mBssid;
	private final InetAddress mInetAddress;
	/**
	 * Package-private and volatile so __EsptouchTask can set it after the run and other threads
	 * see the new value.
	 */
	volatile boolean mIsCancelled;

	public EsptouchResult(boolean isSuc, String bssid, InetAddress inetAddress) {
		mIsSuc = isSuc;
		mBssid = bssid;
		mInetAddress = inetAddress;
	}

	@Override
	public boolean isCancelled() {
		return mIsCancelled;
	}

	@Override
	public boolean isSuc() {
		return mIsSuc;
	}

	@Override
	public String getBssid() {
		return mBssid;
	}

	@Override
	public InetAddress getInetAddress() {
		return mInetAddress;
	}
}
