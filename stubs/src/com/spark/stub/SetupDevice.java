/*
 * Stand-in for a device being set up (the app's devices can't be had here): one plain Java program on
 * 127.0.0.1 with three UDP ports.
 * - hotspot (the device's own Wi-Fi, 192.168.4.1:8888 in the app): frames 7f LEN CMD ... 7f; heartbeat 00,
 *   settings 01 (phone, account password, router SSID and password; UTF-8, lengths in bytes), serial 03, scan 05 (one packet
 *   "ssid=..,rssi=..,bssid=.." per network in reach, then 06), connect result 07 (08 once joined),
 *   station mode 09; each answered with CMD+1 to the sender.
 * - pairing: decodes an ESP-Touch broadcast from its packet lengths (guide 515..512, then per data byte
 *   three lengths: 40+(crc high|data high), 296+index, 40+(crc low|data low), CRC-8/MAXIM over data and
 *   index) and answers {total length, MAC[6], IP[4]}; also takes the Elian stand-in's "elian\n" packets.
 * - LAN: answers xqCmd.smartlink's frame (7e .. 11 ..) with 7e 01 12 01 00 SN[15] .. 7e once joined; half a
 *   second after joining it also sends that frame to the LAN peer (the sender's address at port 26684 unless set).
 * It joins a network in reach only with the right password; then it tells the account server
 * (account.php?cmd=deviceJoin), which lists it for getSmartLinkSn.
 *
 * Run: java stubs/src/com/spark/stub/SetupDevice.java SN SSID:PASSWORD [hotspotPort pairingPort lanPort [accountUrl]]
 */
package com.spark.stub;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class SetupDevice {

	private String sn;
	private final byte[] mac = new byte[6];
	/** networks in reach: ssid -> {password, rssi, bssid} */
	private final Map<String, String[]> networks = new LinkedHashMap<String, String[]>();
	private String accountUrl;
	private SocketAddress lanPeer;
	private DatagramSocket hotspot, pairing, lan;
	private volatile boolean running;
	private String joinedSsid, joinedPwd, accountPhone;
	// ESP-Touch decoding state
	private boolean guideSeen;
	private final int[] window = new int[3];
	private final int[] datum = new int[256];

	public SetupDevice(String sn) {
		this.sn = sn;
		mac[0] = 0x18;
		mac[1] = (byte) 0xfe;
		for (int i = 2; i < 6; i++) {
			mac[i] = (byte) (sn.hashCode() >> (8 * (i - 2)));
		}
		Arrays.fill(datum, -1);
	}

	/** A network the device can see (and join with this password). */
	public synchronized void addNetwork(String ssid, String password, int rssi, String bssid) {
		networks.put(ssid, new String[] {password, String.valueOf(rssi), bssid});
	}

	/** The account server to tell when joined, e.g. http://127.0.0.1:8080 (null: nobody). */
	public synchronized void setAccountUrl(String url) {
		accountUrl = url;
	}

	/** Where the serial frame goes after joining (the app's LAN UDP port). */
	public synchronized void setLanPeer(String host, int port) {
		lanPeer = new InetSocketAddress(host, port);
	}

	/** Opens the three ports on 127.0.0.1; 0 takes a free one. */
	public void start(int hotspotPort, int pairingPort, int lanPort) throws IOException {
		InetAddress local = InetAddress.getByName("127.0.0.1");
		hotspot = new DatagramSocket(hotspotPort, local);
		pairing = new DatagramSocket(pairingPort, local);
		lan = new DatagramSocket(lanPort, local);
		running = true;
		loop(hotspot, 0);
		loop(pairing, 1);
		loop(lan, 2);
	}

	public int getHotspotPort() {
		return hotspot.getLocalPort();
	}

	public int getPairingPort() {
		return pairing.getLocalPort();
	}

	public int getLanPort() {
		return lan.getLocalPort();
	}

	public synchronized String getSn() {
		return sn;
	}

	/** The router SSID it joined, or null. */
	public synchronized String getJoinedSsid() {
		return joinedSsid;
	}

	/** The account phone the hotspot settings carried, or null. */
	public synchronized String getAccountPhone() {
		return accountPhone;
	}

	public void stop() {
		running = false;
		for (DatagramSocket s : new DatagramSocket[] {hotspot, pairing, lan}) {
			if (s != null) {
				s.close();
			}
		}
	}

	private void loop(final DatagramSocket socket, final int kind) {
		Thread t = new Thread("SetupDevice-" + kind) {
			@Override
			public void run() {
				byte[] buf = new byte[1024];
				while (running) {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					try {
						socket.receive(p);
						byte[] d = Arrays.copyOf(p.getData(), p.getLength());
						if (kind == 0) {
							onHotspot(d, p.getSocketAddress());
						} else if (kind == 1) {
							onPairing(d, p.getSocketAddress());
						} else {
							onLan(d, p.getSocketAddress());
						}
					} catch (IOException e) {
						if (running) {
							System.err.println("SetupDevice: " + e);
						}
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	// ---------------------------------------------------------------- hotspot

	private synchronized void onHotspot(byte[] d, SocketAddress from) throws IOException {
		if (d.length < 4 || d[0] != 0x7f || d[d.length - 1] != 0x7f || (d[1] & 0xff) != d.length) {
			return;
		}
		int cmd = d[2];
		if (cmd == 0x01) {
			// 7f len 01 phone[11] pwdLen pwd ssidLen ssid wifiPwdLen wifiPwd 7f
			int at = 14;
			String pwd = text(d, at + 1, d[at] & 0xff);
			at += 1 + (d[at] & 0xff);
			String ssid = text(d, at + 1, d[at] & 0xff);
			at += 1 + (d[at] & 0xff);
			String wifiPwd = text(d, at + 1, d[at] & 0xff);
			accountPhone = text(d, 3, 11);
			System.out.println("SetupDevice: settings for " + accountPhone + " (" + pwd.length() + "-char password): " + ssid);
			join(ssid, wifiPwd, from);
		} else if (cmd == 0x03) {
			sn = text(d, 3, 15);
		} else if (cmd == 0x05) {
			for (Map.Entry<String, String[]> e : networks.entrySet()) {
				String rec = "ssid=" + e.getKey() + ",rssi=" + e.getValue()[1] + ",bssid=" + e.getValue()[2];
				send(hotspot, rec.getBytes(StandardCharsets.UTF_8), from);
			}
		} else if (cmd == 0x07) {
			if (joinedSsid == null) {
				return;
			}
		} else if (cmd != 0x00 && cmd != 0x09) {
			return;
		}
		send(hotspot, new byte[] {0x7f, 4, (byte) (cmd + 1), 0x7f}, from);
	}

	// ---------------------------------------------------------------- pairing (ESP-Touch, Elian stand-in)

	private synchronized void onPairing(byte[] d, SocketAddress from) throws IOException {
		String head = new String(d, 0, Math.min(6, d.length), StandardCharsets.ISO_8859_1);
		if (head.equals("elian\n")) {
			String[] f = new String(d, 6, d.length - 6, StandardCharsets.UTF_8).split("\n", -1);
			if (f.length >= 2) {
				join(f[0], f[1], from);
			}
			return;
		}
		int len = d.length;
		if (len >= 512 && len <= 515) {
			guideSeen = true;
			return;
		}
		if (!guideSeen) {
			return;
		}
		window[0] = window[1];
		window[1] = window[2];
		window[2] = len;
		if (window[1] < 296 || window[1] >= 512 || window[0] < 40 || window[0] >= 296 || window[2] < 40 || window[2] >= 296) {
			return;
		}
		int index = window[1] - 296, hi = window[0] - 40, lo = window[2] - 40;
		int b = (hi & 0x0f) << 4 | (lo & 0x0f);
		if (crc8(new byte[] {(byte) b, (byte) index}) != ((hi & 0xf0) | (lo >> 4))) {
			return;
		}
		datum[index] = b;
		int total = datum[0];
		if (total < 5) {
			return;
		}
		byte[] data = new byte[total];
		int xor = 0;
		for (int i = 0; i < total; i++) {
			if (datum[i] < 0) {
				return;
			}
			data[i] = (byte) datum[i];
			xor ^= i == 4 ? 0 : datum[i];
		}
		Arrays.fill(datum, -1);
		int pwdLen = data[1] & 0xff;
		if (xor != (data[4] & 0xff) || 5 + pwdLen > total) {
			return;
		}
		byte[] ssid = Arrays.copyOfRange(data, 5 + pwdLen, total);
		if (crc8(ssid) != (data[2] & 0xff)) {
			return;
		}
		String pwd = new String(data, 5, pwdLen, StandardCharsets.UTF_8);
		if (join(new String(ssid, StandardCharsets.UTF_8), pwd, from)) {
			byte[] answer = new byte[11];
			answer[0] = (byte) total;
			System.arraycopy(mac, 0, answer, 1, 6);
			System.arraycopy(InetAddress.getByName("127.0.0.1").getAddress(), 0, answer, 7, 4);
			send(pairing, answer, from);
		}
	}

	// ---------------------------------------------------------------- LAN

	private synchronized void onLan(byte[] d, SocketAddress from) throws IOException {
		if (d.length >= 27 && d[0] == 0x7e && d[d.length - 1] == 0x7e && d[2] == 0x11 && joinedSsid != null) {
			send(lan, snFrame(), from);
		}
	}

	/** 7e 01 12 01 00 SN[15] session[2] 27 00 crc[2] 7e */
	private byte[] snFrame() {
		byte[] f = new byte[27];
		f[0] = 0x7e;
		f[1] = 1;
		f[2] = 0x12;
		f[3] = 1;
		byte[] s = sn.getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(s, 0, f, 5, Math.min(15, s.length));
		f[22] = 27;
		f[26] = 0x7e;
		return f;
	}

	// ---------------------------------------------------------------- joining

	/** Joins ssid if it is in reach and pwd is its password; then reports to the account server and the LAN. */
	private boolean join(String ssid, String pwd, SocketAddress from) throws IOException {
		String[] n = networks.get(ssid);
		if (n == null || !n[0].equals(pwd)) {
			System.out.println("SetupDevice: cannot join " + ssid);
			return false;
		}
		if (!ssid.equals(joinedSsid) || !pwd.equals(joinedPwd)) {
			joinedSsid = ssid;
			joinedPwd = pwd;
			System.out.println("SetupDevice: " + sn + " joined " + ssid);
			report(ssid, pwd, sn);
			// on the router it comes online a moment later (after its ESP-Touch answer)
			final SocketAddress peer = lanPeer != null ? lanPeer : new InetSocketAddress(((InetSocketAddress) from).getAddress(), 26684);
			final byte[] frame = snFrame();
			new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(500);
						send(lan, frame, peer);
					} catch (Exception e) {
						if (running) {
							System.err.println("SetupDevice: " + e);
						}
					}
				}
			}.start();
		}
		return true;
	}

	private void report(final String ssid, final String pwd, final String serial) {
		final String base = accountUrl;
		if (base == null) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					URL url = new URL(base + "/api/account.php?cmd=deviceJoin&ssid=" + enc(ssid) + "&pwd=" + enc(pwd) + "&sn=" + enc(serial));
					InputStream in = url.openStream();
					while (in.read() >= 0) {
					}
					in.close();
				} catch (IOException e) {
					System.err.println("SetupDevice: report failed: " + e);
				}
			}
		}.start();
	}

	// ---------------------------------------------------------------- helpers

	private static void send(DatagramSocket socket, byte[] data, SocketAddress to) throws IOException {
		socket.send(new DatagramPacket(data, data.length, to));
	}

	private static String text(byte[] d, int at, int len) {
		return new String(d, at, Math.max(0, Math.min(len, d.length - 1 - at)), StandardCharsets.UTF_8);
	}

	private static String enc(String s) throws IOException {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** CRC-8/MAXIM (reflected 0x31, initial 0) */
	static int crc8(byte[] buf) {
		int crc = 0;
		for (byte b : buf) {
			crc ^= b & 0xff;
			for (int k = 0; k < 8; k++) {
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8c : crc >>> 1;
			}
		}
		return crc;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2 || !args[1].contains(":")) {
			System.err.println("usage: SetupDevice SN SSID:PASSWORD [hotspotPort pairingPort lanPort [accountUrl]]");
			return;
		}
		SetupDevice d = new SetupDevice(args[0]);
		String[] net = args[1].split(":", 2);
		d.addNetwork(net[0], net[1], -45, "18:fe:34:00:00:01");
		if (args.length > 5) {
			d.setAccountUrl(args[5]);
		}
		d.start(args.length > 2 ? Integer.parseInt(args[2]) : 8888, args.length > 3 ? Integer.parseInt(args[3]) : 7001,
				args.length > 4 ? Integer.parseInt(args[4]) : 26684);
		System.out.println("device " + args[0] + ": hotspot 127.0.0.1:" + d.getHotspotPort() + ", pairing 127.0.0.1:"
				+ d.getPairingPort() + ", LAN 127.0.0.1:" + d.getLanPort());
		Thread.currentThread().join();
	}
}
