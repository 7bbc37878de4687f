/*
 * Builds the full byte sequence for one configuration run. It is a five-byte header of lengths,
 * CRCs and an XOR check, followed by the password and then the SSID. Each byte is wrapped with its
 * index into a DataCode, and getBytes and getU8s join the six-byte codes in index order.
 */
package com.spark.espsmart;

/**
 * 要发送的全部数据：{总长, 密码长, SSID的CRC, BSSID的CRC, 异或校验, 密码..., SSID...}，
 * 每个字节按序号编成一个DataCode。SSID总是带上，隐藏的SSID也能配置。
 */
public class DatumCode implements ICodeData {

	public static final int EXTRA_HEAD_LEN = 5;

	private final DataCode[] mDataCodes;

	public DatumCode(byte[] ssid, byte[] bssid, byte[] pwd) {
		byte[] data = new byte[EXTRA_HEAD_LEN + pwd.length + ssid.length];
		// The casts keep only the low 8 bits. For SSID "abc" and an 8-byte password, data[0] is 16
		// and data[1] is 8.
		data[0] = (byte) data.length;
		data[1] = (byte) pwd.length;
		data[2] = (byte) DataCode.crc8(ssid, ssid.length);
		// An empty BSSID, which parseBssid returns for null, gives a CRC of 0.
		data[3] = (byte) DataCode.crc8(bssid, bssid.length);
		System.arraycopy(pwd, 0, data, EXTRA_HEAD_LEN, pwd.length);
		System.arraycopy(ssid, 0, data, EXTRA_HEAD_LEN + pwd.length, ssid.length);
		for (int i = 0; i < data.length; i++) {
			// data[4] is still zero while the loop runs and is skipped, so it ends as the XOR of
			// every other byte, and the XOR of the whole array is 0.
			if (i != 4) data[4] ^= data[i];
		}
		mDataCodes = new DataCode[data.length];
		for (int i = 0; i < data.length; i++) {
			mDataCodes[i] = new DataCode(data[i], i);
		}
	}

	@Override
	public byte[] getBytes() {
		// Each DataCode adds six bytes, so the result length is always a multiple of 6.
		byte[] bytes = new byte[mDataCodes.length * DataCode.DATA_CODE_LEN];
		for (int i = 0; i < mDataCodes.length; i++) {
			System.arraycopy(mDataCodes[i].getBytes(), 0, bytes, i * DataCode.DATA_CODE_LEN, DataCode.DATA_CODE_LEN);
		}
		return bytes;
	}

	@Override
	public char[] getU8s() {
		byte[] bytes = getBytes();
		char[] u8s = new char[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			u8s[i] = (char) (bytes[i] & 0xff);
		}
		return u8s;
	}
}
