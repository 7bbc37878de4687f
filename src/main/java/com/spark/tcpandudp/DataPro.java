package com.spark.tcpandudp;

import android.os.Handler;

import com.spark.xqjava.xqConst;
import com.spark.xqjava.xqCopy;
import com.spark.xqjava.xqHexToString;
import com.spark.xqjava.xqLog;

/**
 * 服务器/设备回复的数据解析
 *
 * 帧格式同xqCmdData：7E 01 CMD 01 ONLINE SN[15] session[2] LEN 00 CRC[2] 数据 7E，
 * 回复的CMD为发送的CMD+1，byte 3为1，byte 4为1表示设备在线、0表示离线，LEN为整帧字节数。
 * 数据为若干对象{长度, id, 值...}：长度3为一字节值，长度4为两字节值（低字节在前）。
 */
public class DataPro {
	private static final String TAG = "DataPro";
	/**
	 * TCP每次读到的字节先接在这里，凑够一整帧才解析，剩下的留给下一次
	 */
	private static byte[] recBuf = new byte[0];

	/**
	 * xqTcp每读到一段数据调用一次：找出完整的帧，检查SN，按byte 2分发。
	 * 0x0e登录应答发4407；0x02控制应答发4405（确认切到彩色模式时再发34585）；
	 * 0x10心跳应答、0x04查询应答交给cmdData；0x12同xqUdp的smartlink回复（配网页面时），发34605。
	 */
	public static synchronized void RecAnalysis(byte[] data, Handler mHandler, boolean isSmartLinkActivity) {
		byte[] buf = new byte[recBuf.length + data.length];
		xqCopy.copyBytes(recBuf, 0, buf, 0, recBuf.length);
		xqCopy.copyBytes(data, 0, buf, recBuf.length, data.length);
		int pos = 0;
		while (true) {
			while (pos < buf.length && buf[pos] != xqCmdData.ORDER_HEND_END) {
				pos++;
			}
			if (buf.length - pos < 23) {
				break;
			}
			int len = buf[pos + 22] & 0xff;
			if (len < xqCmdData.OrderLength - 13) {
				pos++;
				continue;
			}
			if (buf.length - pos < len) {
				break;
			}
			// 帧尾不是0x7e：丢掉这个帧头，从下一个0x7e重新找
			if (buf[pos + len - 1] != xqCmdData.ORDER_HEND_END) {
				xqLog.showLog(TAG, "帧尾错误");
				pos++;
				continue;
			}
			byte[] frame = new byte[len];
			xqCopy.copyBytes(buf, pos, frame, 0, len);
			pos += len;
			framePro(frame, mHandler, isSmartLinkActivity);
		}
		recBuf = new byte[buf.length - pos];
		xqCopy.copyBytes(buf, pos, recBuf, 0, recBuf.length);
	}

	private static void framePro(byte[] frame, Handler mHandler, boolean isSmartLinkActivity) {
		xqLog.showLog(TAG, "接收:" + xqHexToString.HextoStrhex(frame, frame.length));
		if (!checkReciveSN(frame, xqDevice.deviceSn)) {
			return;
		}
		byte[] cmd = new byte[frame.length - 27];
		xqCopy.copyBytes(frame, 26, cmd, 0, cmd.length);
		switch (frame[2]) {
		case xqCmdData.CMD_APP_LOGIN_ACK:
			send(mHandler, xqConst.TCPLoginSuccess);
			break;
		case xqCmdData.CMD_DEVICE_SET_ACK:
			if (frame[4] != 0) {
				if (findObj(cmd, xqDeviceObj.OBJ_lightMode) == xqDeviceObj.LightMode_RGB) {
					send(mHandler, xqConst.LightModeControlSuccess);
				}
				send(mHandler, xqConst.TCPControlSuccess);
			}
			cmdData(cmd, frame[4], mHandler);
			break;
		case xqCmdData.CMD_APP_HEARTBEAT_ACK:
		case xqCmdData.CMD_DEVICE_QUERY_ACK:
			cmdData(cmd, frame[4], mHandler);
			break;
		case 0x12:
			// 只在配网页面取设备的SN
			if (isSmartLinkActivity) {
				byte[] tempSn = new byte[15];
				xqCopy.copyBytes(frame, 5, tempSn, 0, 15);
				xqDevice.smartlinkGetSn = xqHexToString.HextoString(tempSn, tempSn.length);
				xqLog.showLog(TAG, "SN为:" + xqDevice.smartlinkGetSn);
				send(mHandler, xqConst.SmartLinkSuccess);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Bytes 5..19 of the frame are the serial, padded with 0 when it is shorter than 15.
	 */
	public static boolean checkReciveSN(byte[] data, String sn) {
		if (data == null || sn == null || data.length < 20 || sn.length() > 15) {
			return false;
		}
		for (int i = 0; i < 15; i++) {
			byte b = i < sn.length() ? (byte) sn.charAt(i) : 0;
			if (data[5 + i] != b) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 设备状态：online为0时设备离线，发4391；否则清除离线标志，把各对象存入xqDeviceObj，发4410。
	 */
	public static void cmdData(byte[] cmd, byte online, Handler mHandler) {
		if (online == 0) {
			xqDevice.isOutLine = true;
			send(mHandler, xqConst.DeviceOutLine);
			return;
		}
		xqDevice.isOutLine = false;
		for (int i = 0; i + 3 <= cmd.length; ) {
			int len = cmd[i] & 0xff;
			if (len < 3 || i + len > cmd.length) {
				break;
			}
			int value = 0;
			for (int k = 2; k < len; k++) {
				value |= (cmd[i + k] & 0xff) << (8 * (k - 2));
			}
			setObj(cmd[i + 1] & 0xff, value);
			i += len;
		}
		send(mHandler, xqConst.DataIsUsed);
	}

	/**
	 * 数据中对象id的值，没有时为-1
	 */
	private static int findObj(byte[] cmd, int id) {
		for (int i = 0; i + 3 <= cmd.length && cmd[i] >= 3; i += cmd[i]) {
			if (cmd[i + 1] == id) {
				return cmd[i + 2] & 0xff;
			}
		}
		return -1;
	}

	private static void setObj(int id, int value) {
		if (id < xqDeviceObj.val.length) {
			xqDeviceObj.val[id] = value;
		}
		switch (id) {
		case xqDeviceObj.OBJ_state: xqDeviceObj.state = value; break;
		case xqDeviceObj.OBJ_timer: xqDeviceObj.timer = value; break;
		case xqDeviceObj.OBJ_speed: xqDeviceObj.speed = value; break;
		case xqDeviceObj.OBJ_auto_mode: xqDeviceObj.mode = value; break;
		case xqDeviceObj.OBJ_screen: xqDeviceObj.screen = value; break;
		case xqDeviceObj.OBJ_pm25: xqDeviceObj.pm25 = value; break;
		case xqDeviceObj.OBJ_ion_d: xqDeviceObj.ionUv = value; break;
		case xqDeviceObj.OBJ_temperature: xqDeviceObj.temperature = value; break;
		case xqDeviceObj.OBJ_humi: xqDeviceObj.humi = value; break;
		case xqDeviceObj.OBJ_voc: xqDeviceObj.voc = value; break;
		case xqDeviceObj.OBJ_co2: xqDeviceObj.co2 = value; break;
		case xqDeviceObj.OBJ_ch2o: xqDeviceObj.ch2o = value; break;
		case xqDeviceObj.OBJ_pm25out: xqDeviceObj.pm25_out = value; break;
		case xqDeviceObj.OBJ_childlock: xqDeviceObj.childLock = value; break;
		case xqDeviceObj.OBJ_filterTimeNum: xqDeviceObj.filterTime = value; break;
		case xqDeviceObj.OBJ_wifiLed: xqDeviceObj.wifiLed = value; break;
		case xqDeviceObj.OBJ_newWindStatus: xqDeviceObj.newWindStatus = value; break;
		case xqDeviceObj.OBJ_calibrationSerson: xqDeviceObj.calibrationSerson = value; break;
		case xqDeviceObj.OBJ_lightRed: xqDeviceObj.lightRed = value; break;
		case xqDeviceObj.OBJ_lightGreen: xqDeviceObj.lightGreen = value; break;
		case xqDeviceObj.OBJ_lightBlue: xqDeviceObj.lightBlue = value; break;
		case xqDeviceObj.OBJ_lightWhite: xqDeviceObj.lightWhite = value; break;
		case xqDeviceObj.OBJ_lightMode: xqDeviceObj.lightMode = value; break;
		case xqDeviceObj.OBJ_lumRGB: xqDeviceObj.lumRGB = value; break;
		case xqDeviceObj.OBJ_lumWhite: xqDeviceObj.lumWhite = value; break;
		case xqDeviceObj.OBJ_co2_2: xqDeviceObj.co2_2 = value; break;
		case xqDeviceObj.OBJ_ch2o_2: xqDeviceObj.ch2o_2 = value; break;
		case xqDeviceObj.OBJ_pm25_2: xqDeviceObj.pm25_2 = value; break;
		case xqDeviceObj.OBJ_voc_2: xqDeviceObj.voc_2 = value; break;
		case xqDeviceObj.OBJ_road1: xqDeviceObj.road1 = value; break;
		case xqDeviceObj.OBJ_road2: xqDeviceObj.road2 = value; break;
		case xqDeviceObj.OBJ_road3: xqDeviceObj.road3 = value; break;
		default: break;
		}
	}

	private static void send(Handler mHandler, int what) {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(what);
		}
	}
}
