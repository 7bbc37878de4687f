/*
 * Encodes one data byte and its position as six u8 values, spreading a CRC-8 of the byte and its
 * index over the high nibbles of two of them. crc8 is also used by DatumCode for the SSID and
 * BSSID checks.
 */
package com.spark.espsmart;

/**
 * 一个数据字节的编码：六个u8 {0x00, crc高4位|数据高4位, 0x01, 序号, 0x00, crc低4位|数据低4位}，
 * crc为CRC-8(数据, 序号)。EsptouchGenerator把每两个u8变成一个包长。
 */
public class DataCode implements ICodeData {

	public static final int DATA_CODE_LEN = 6;

	private final byte[] mU8s = new byte[DATA_CODE_LEN];

	public DataCode(byte u8, int index) {
		int crc = crc8(new byte[] { u8, (byte) index }, 2);
		// Slots 0 and 4 stay zero from array initialization. For example, with u8 0x41 and a CRC
		// of 0x3C, slot 1 is 0x34 and slot 5 is 0xC1.
		mU8s[1] = (byte) ((crc & 0xf0) | ((u8 >> 4) & 0x0f));
		mU8s[2] = 0x01;
		mU8s[3] = (byte) index;
		mU8s[5] = (byte) (((crc & 0x0f) << 4) | (u8 & 0x0f));
	}

	@Override
	public byte[] getBytes() {
		// Returns a copy so callers cannot change the stored code.
		return mU8s.clone();
	}

	@Override
	public char[] getU8s() {
		char[] u8s = new char[DATA_CODE_LEN];
		for (int i = 0; i < DATA_CODE_LEN; i++) {
			// Masking with 0xff maps signed bytes to 0..255, so 0xC1 becomes 193 rather than -63.
			u8s[i] = (char) (mU8s[i] & 0xff);
		}
		return u8s;
	}

	/** CRC-8/MAXIM（多项式0x31反射，初值0）："123456789" 得 0xA1 */
	public static int crc8(byte[] buf, int len) {
		int crc = 0;
		for (int i = 0; i < len; i++) {
			crc ^= buf[i] & 0xff;
			for (int k = 0; k < 8; k++) {
				// Reflected form: shifts right and XORs 0x8c whenever the bit shifted out is 1.
				// len lets a prefix of buf be used; len 0 gives 0.
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8c : crc >>> 1;
			}
		}
		return crc;
	}
}
