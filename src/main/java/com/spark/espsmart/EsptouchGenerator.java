/*
 * Turns SSID, BSSID and password into two sets of zero-filled UDP payloads whose lengths alone
 * carry the data: four fixed guide lengths, and one payload for each pair of DatumCode u8 values.
 */
package com.spark.espsmart;

/**
 * 信息只靠UDP包的长度传递：导码为长515、514、513、512的四个包；
 * 数据码每两个u8(高,低)成一个长为 高*256+低+EXTRA_LEN 的包。
 */
public class EsptouchGenerator implements IEsptouchGenerator {

	public static final int EXTRA_LEN = 40;
	public static final int[] GUIDE_LENS = { 515, 514, 513, 512 };

	private final byte[][] mGcBytes2;
	private final byte[][] mDcBytes2;

	public EsptouchGenerator(byte[] ssid, byte[] bssid, byte[] pwd) {
		mGcBytes2 = new byte[GUIDE_LENS.length][];
		for (int i = 0; i < GUIDE_LENS.length; i++) {
			mGcBytes2[i] = new byte[GUIDE_LENS[i]];
		}
		char[] u8s = new DatumCode(ssid, bssid, pwd).getU8s();
		mDcBytes2 = new byte[u8s.length / 2][];
		for (int i = 0; i < mDcBytes2.length; i++) {
			// Each DataCode's six u8s give three lengths. A pair {0x00, x} gives x + 40, in
			// 40..295, and {0x01, index} gives 256 + index + 40, so index 3 gives 299. The u8
			// count is a multiple of 6, so halving it is exact.
			mDcBytes2[i] = new byte[(u8s[2 * i] << 8 | u8s[2 * i + 1]) + EXTRA_LEN];
		}
	}

	@Override
	public byte[][] getGCBytes2() {
		// Returns the internal arrays, not copies.
		return mGcBytes2;
	}

	@Override
	public byte[][] getDCBytes2() {
		return mDcBytes2;
	}
}
