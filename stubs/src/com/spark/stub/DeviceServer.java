/*
 * Stand-in for the device server (xqTcp, server.example:26689 in the app) and the devices it commands
 * (the app's devices and their cloud can't be had here): one plain Java program on 127.0.0.1.
 * - TCP: frames as xqCmdData builds them, 7E 01 CMD 00 00 SN[15] session[2] LEN 00 CRC[2] data 7E, LEN = whole
 *   frame. Login 0d, heartbeat 0f, set 01 and query 03 are answered with CMD+1, byte 3 = 1 and byte 4 = 1 while
 *   the device is online (0: offline, no data). Heartbeat and query answers carry the device's whole state, the
 *   set answer the objects just set, as objects {3, id, value} or {4, id, low, high}.
 * - LAN (UDP, port 26684 in the app): the same frames, answered the same way to the sender.
 * State per serial, made on first use from the serial's type (characters 7..9): air purifier 001/101, multi-way
 * switch 002 (character 10 = ways 1..3), light 003, socket 004. Each set object is applied to that state.
 * setOnline(sn, false) lets a device drop off (true: back on); the apps logged in for it are told at once
 * with a heartbeat answer.
 *
 * Run: java stubs/src/com/spark/stub/DeviceServer.java [tcpPort [lanPort]]   (defaults 26689 and 26684)
 */
package com.spark.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DeviceServer {
	private final Map<String, TreeMap<Integer, Integer>> devices = new HashMap<String, TreeMap<Integer, Integer>>();
	private final Map<String, Boolean> online = new HashMap<String, Boolean>();
	/** App connections and the serials each has logged in for. */
	private final Map<Socket, List<String>> apps = new HashMap<Socket, List<String>>();
	private ServerSocket server;
	private DatagramSocket lan;

	/** Starts both ports on 127.0.0.1 (0 = a free port). */
	public synchronized DeviceServer start(int tcpPort, int lanPort) throws IOException {
		InetAddress local = InetAddress.getByName("127.0.0.1");
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(local, tcpPort));
		lan = new DatagramSocket(lanPort, local);
		final ServerSocket s = server;
		final DatagramSocket u = lan;
		thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket app = s.accept();
						synchronized (DeviceServer.this) {
							apps.put(app, new ArrayList<String>());
						}
						thread(new Runnable() {
							public void run() {
								serve(app);
							}
						});
					}
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
		thread(new Runnable() {
			public void run() {
				byte[] buf = new byte[512];
				try {
					while (true) {
						DatagramPacket p = new DatagramPacket(buf, buf.length);
						u.receive(p);
						byte[] in = new byte[p.getLength()];
						System.arraycopy(buf, 0, in, 0, in.length);
						byte[] out = answer(in, null);
						if (out != null) {
							u.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
						}
					}
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
		return this;
	}

	public int tcpPort() {
		return server.getLocalPort();
	}

	public int lanPort() {
		return lan.getLocalPort();
	}

	/** Stops both ports; app connections are reset, as when the server goes away. The state is kept. */
	public synchronized void stop() {
		try {
			server.close();
			lan.close();
			for (Socket app : apps.keySet()) {
				app.setSoLinger(true, 0);
				app.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		apps.clear();
	}

	/** The device's value of object id (-1: none). */
	public synchronized int get(String sn, int id) {
		Integer v = device(sn).get(id);
		return v == null ? -1 : v;
	}

	/** The device drops off (false) or comes back (true); the apps logged in for it hear at once. */
	public synchronized void setOnline(String sn, boolean on) {
		device(sn);
		online.put(sn, on);
		for (Map.Entry<Socket, List<String>> e : apps.entrySet()) {
			if (e.getValue().contains(sn)) {
				write(e.getKey(), reply((byte) 0x0f, sn, on ? all(device(sn)) : new byte[0]));
			}
		}
	}

	private void serve(Socket app) {
		try {
			InputStream in = app.getInputStream();
			ByteArrayOutputStream pending = new ByteArrayOutputStream();
			byte[] buf = new byte[256];
			for (int n; (n = in.read(buf)) > 0;) {
				pending.write(buf, 0, n);
				byte[] data = pending.toByteArray();
				int at = 0;
				while (true) {
					while (at < data.length && data[at] != 0x7e) {
						at++;
					}
					if (data.length - at < 23 || data.length - at < (data[at + 22] & 0xff)) {
						break;
					}
					int len = data[at + 22] & 0xff;
					if (len < 27 || data[at + len - 1] != 0x7e) {
						at++;
						continue;
					}
					byte[] frame = new byte[len];
					System.arraycopy(data, at, frame, 0, len);
					at += len;
					byte[] out = answer(frame, app);
					if (out != null) {
						synchronized (this) {
							write(app, out);
						}
					}
				}
				pending.reset();
				pending.write(data, at, data.length - at);
			}
		} catch (IOException e) {
			// the app or stop() closed the connection
		}
		synchronized (this) {
			apps.remove(app);
		}
		try {
			app.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/** The answer to one frame of the app, or null for a frame that gets none. */
	private synchronized byte[] answer(byte[] frame, Socket app) {
		if (frame.length < 27 || frame[0] != 0x7e || frame[3] != 0) {
			return null;
		}
		String sn = new String(frame, 5, 15, StandardCharsets.ISO_8859_1).replace("\0", "");
		TreeMap<Integer, Integer> state = device(sn);
		boolean on = online.get(sn);
		byte cmd = frame[2];
		byte[] data = new byte[0];
		if (cmd == 0x0d) {
			if (app != null && apps.containsKey(app) && !apps.get(app).contains(sn)) {
				apps.get(app).add(sn);
			}
		} else if (cmd == 0x0f || cmd == 0x03) {
			data = on ? all(state) : data;
		} else if (cmd == 0x01) {
			ByteArrayOutputStream set = new ByteArrayOutputStream();
			for (int i = 26; on && i + 3 <= frame.length - 1; ) {
				int n = frame[i] & 0xff;
				if (n < 3 || i + n > frame.length - 1) {
					break;
				}
				int id = frame[i + 1] & 0xff;
				int value = frame[i + 2] & 0xff | (n > 3 ? (frame[i + 3] & 0xff) << 8 : 0);
				state.put(id, value);
				obj(set, id, value);
				i += n;
			}
			data = set.toByteArray();
		} else {
			return null;
		}
		return reply(cmd, sn, data);
	}

	private byte[] reply(byte cmd, String sn, byte[] data) {
		byte[] out = new byte[27 + data.length];
		out[0] = 0x7e;
		out[1] = 1;
		out[2] = (byte) (cmd + 1);
		out[3] = 1;
		out[4] = (byte) (online.get(sn) ? 1 : 0);
		byte[] s = sn.getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(s, 0, out, 5, Math.min(15, s.length));
		out[22] = (byte) out.length;
		System.arraycopy(data, 0, out, 26, data.length);
		out[out.length - 1] = 0x7e;
		return out;
	}

	private static byte[] all(TreeMap<Integer, Integer> state) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<Integer, Integer> e : state.entrySet()) {
			obj(out, e.getKey(), e.getValue());
		}
		return out.toByteArray();
	}

	private static void obj(ByteArrayOutputStream out, int id, int value) {
		if (value > 0xff) {
			out.write(4);
			out.write(id);
			out.write(value & 0xff);
			out.write(value >> 8 & 0xff);
		} else {
			out.write(3);
			out.write(id);
			out.write(value);
		}
	}

	/** The device's state, made with the values of a new device of its type on first use. */
	private TreeMap<Integer, Integer> device(String sn) {
		TreeMap<Integer, Integer> state = devices.get(sn);
		if (state != null) {
			return state;
		}
		state = new TreeMap<Integer, Integer>();
		String type = sn.length() >= 9 ? sn.substring(6, 9) : "";
		if (type.equals("001") || type.equals("101")) {
			// on, timer off, speed 2, manual, screen on, PM2.5, ion off, 26 ℃, 45 %, filter 80 %, unlocked, filter hours
			int[][] air = {{1, 2}, {2, 0}, {3, 2}, {4, 1}, {6, 2}, {9, 58}, {10, 0}, {11, 26}, {12, 45}, {16, 80},
					{22, 0}, {23, 1200}, {24, 2}};
			for (int[] kv : air) {
				state.put(kv[0], kv[1]);
			}
		} else if (type.equals("002")) {
			// the ways the switch has (1: road 2; 2: roads 1 and 3; 3: all), all off
			String ways = sn.length() >= 10 ? sn.substring(9, 10) : "3";
			for (int road = 100; road <= 102; road++) {
				if (ways.equals("3") || ways.equals("1") == (road == 101)) {
					state.put(road, 1);
				}
			}
		} else if (type.equals("003")) {
			// on, orange, colour mode, colour brightness 80, white brightness 60
			int[][] light = {{1, 2}, {29, 255}, {30, 128}, {31, 0}, {32, 255}, {33, 2}, {34, 80}, {35, 60}};
			for (int[] kv : light) {
				state.put(kv[0], kv[1]);
			}
		} else if (type.equals("004")) {
			state.put(1, 1);
		}
		if (type.equals("002") || type.equals("004")) {
			state.put(24, 2);
		}
		devices.put(sn, state);
		online.put(sn, true);
		return state;
	}

	private static void write(Socket app, byte[] out) {
		try {
			OutputStream os = app.getOutputStream();
			os.write(out);
			os.flush();
		} catch (IOException e) {
			// the app has gone; its reader ends
		}
	}

	private static void thread(Runnable r) {
		Thread t = new Thread(r, "DeviceServer");
		t.setDaemon(true);
		t.start();
	}

	public static void main(String[] args) throws Exception {
		DeviceServer s = new DeviceServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 26689,
				args.length > 1 ? Integer.parseInt(args[1]) : 26684);
		System.out.println("device server on 127.0.0.1:" + s.tcpPort() + " (TCP), LAN devices on 127.0.0.1:" + s.lanPort()
				+ " (UDP)");
		Thread.currentThread().join();
	}
}
