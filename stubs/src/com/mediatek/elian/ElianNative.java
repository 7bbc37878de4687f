/*
 * Stand-in for MediaTek's Elian smart-connection library (native, not served): the members MTKActivity
 * calls. Its own plain format, not MediaTek's: while started it sends the UDP packet
 * "elian\n" + SSID + "\n" + password + "\n" + custom (UTF-8) every 100 ms to the pairing address
 * spark.esptouch.host / spark.esptouch.port (default 255.255.255.255:7001), which stubs' SetupDevice reads.
 */
package com.mediatek.elian;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ElianNative {

	private volatile Thread sender;

	public static boolean LoadLib() {
		return true;
	}

	public int InitSmartConnection(String key, int sendV1, int sendV4) {
		return 0;
	}

	public synchronized int StartSmartConnection(String ssid, String pwd, String custom) {
		StopSmartConnection();
		final byte[] data = ("elian\n" + ssid + "\n" + pwd + "\n" + custom).getBytes(StandardCharsets.UTF_8);
		final InetSocketAddress target = new InetSocketAddress(System.getProperty("spark.esptouch.host", "255.255.255.255"),
				Integer.getInteger("spark.esptouch.port", 7001));
		sender = new Thread("ElianNative") {
			@Override
			public void run() {
				DatagramSocket socket = null;
				try {
					socket = new DatagramSocket();
					socket.setBroadcast(true);
					while (sender == this) {
						socket.send(new DatagramPacket(data, data.length, target));
						Thread.sleep(100);
					}
				} catch (Exception e) {
					// stopped
				} finally {
					if (socket != null) {
						socket.close();
					}
				}
			}
		};
		sender.setDaemon(true);
		sender.start();
		return 0;
	}

	public synchronized int StopSmartConnection() {
		sender = null;
		return 0;
	}
}
