/*
 * Runs the app's single TCP client. connect starts a ConnectServer thread that opens the socket
 * and posts TcpConnectSuccess to mHandler. It then reads blocks of up to 200 bytes and hands each
 * to DataPro.RecAnalysis with mHandler and isSmartLinkActivity. send writes on the caller's thread
 * through the stream that thread opened. The read loop ends when the server closes or an
 * IOException occurs, posting TcpDisConnect unless close set userDisConnectTcp first. mHandler
 * must be set before connecting for any event to be posted.
 */
package com.spark.tcpandudp;

import android.os.Handler;

import com.spark.xqjava.xqConst;
import com.spark.xqjava.xqCopy;
import com.spark.xqjava.xqHexToString;
import com.spark.xqjava.xqLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class xqTcp {

	private final String TAG = "xqTcp";
	private Socket mwSocket;
	/**
	 * Defaults come from system properties; connect(ip, port) replaces both for this and later
	 * connect() calls.
	 */
	private String ServerIp = System.getProperty("spark.tcp.host", "server.example");
	private int ServerPort = Integer.getInteger("spark.tcp.port", 26689);
	private InputStream w_inputStream = null;
	private OutputStream w_outputStream = null;
	private boolean userDisConnectTcp;//用户主动断开
    public boolean isSmartLinkActivity;
    public int recTime;//收到数据时清零

	private static xqTcp tTcp;
	
	private xqTcp(){
		
	}
	
	/**
	 * Creates the instance on the first call; later calls return that same instance.
	 */
	public static xqTcp getTcp(){
		if(tTcp==null){
			tTcp = new xqTcp();
			return tTcp;
		}
		return tTcp;
	}
	
	/**
	 * Each call starts a new thread, which assigns a new socket and streams to the shared fields.
	 */
	public void connect(String ip,int port){
		ServerIp = ip;
		ServerPort = port;
		ConnectServer connectServer = new ConnectServer();
		connectServer.start();
	}
    public void connect(){
        ConnectServer connectServer = new ConnectServer();
        connectServer.start();
    }
	public void send(byte[] data){
		// With no open socket, the data is dropped without a message.
		if (mwSocket!=null&&mwSocket.isClosed() == false) { 
			try {
                boolean showSend = true;
				String sendstr = xqHexToString.HextoStrhex(data, data.length);
                if(showSend)
				xqLog.showLog(TAG, "发送命令:"+sendstr + "-IP:" + ServerIp);
				w_outputStream.write(data);
			}catch (Exception e) {
				e.printStackTrace();
				// 4404：TCP异常
				if(mHandler != null)
					mHandler.sendEmptyMessage(xqConst.TcpDisConnect);
			}
		}
	}
	
	public void close(){
		try {
			// Set before the streams close, so the IOException this raises in the reading thread
			// takes the user branch and posts no TcpDisConnect.
			userDisConnectTcp = true;//主动断开此TCP
			if (w_inputStream != null) {
				w_inputStream.close();
				w_inputStream = null;
			}
			if (w_outputStream != null) {
				w_outputStream.close();
				w_outputStream = null;
			}
			if (mwSocket != null) {
				mwSocket.close();
				mwSocket = null;
			}
			xqLog.showLog(TAG, "断开TCP连接");
			isConnectServer = false;
		} catch (IOException e) {
			e.printStackTrace();
			if(mHandler != null)
				mHandler.sendEmptyMessage(xqConst.TcpDisConnect);
		}
	}
	
	/**
	 * TCP连接类
	 */
	public class ConnectServer extends Thread {
		public void run() {
			super.run();
			try {
                // Cleared at the start so that a close before this connection does not hide this
                // connection's errors.
                isConnectServer = false;
                userDisConnectTcp = false;
				xqLog.showLog(TAG, "开始连接服务器:" + ServerIp + ",port:" + ServerPort);
				mwSocket = new Socket(ServerIp, ServerPort);
				w_inputStream = mwSocket.getInputStream();
				w_outputStream = mwSocket.getOutputStream();
				int length;
				byte[] recData = new byte[200];
				xqLog.showLog(TAG, "连接服务器成功");
				// 4403：TCP连接成功
				if(mHandler != null)
					mHandler.sendEmptyMessage(xqConst.TcpConnectSuccess);
                isConnectServer = true;
				while ((length = w_inputStream.read(recData)) > 0) {
                    recTime = 0;
					// Copied into an array of the exact length read, since recData is reused by
					// the next read; 27 bytes read gives a 27-byte array.
					byte[] Data = new byte[length];
					xqCopy.copyBytes(recData, 0, Data, 0, length);
                    DataPro.RecAnalysis(Data, mHandler,isSmartLinkActivity);
				}
				// read returns -1 once the server has closed the connection: reported as a dropped
				// link (4404), on which the screens close this socket.
				isConnectServer = false;
				xqLog.showLog(TAG, "服务器断开TCP");
				if(mHandler != null)
					mHandler.sendEmptyMessage(xqConst.TcpDisConnect);
			} catch (IOException e) {
                isConnectServer = false;
                if(userDisConnectTcp){
                    xqLog.showLog(TAG, "用户主动断开TCP");
                }else{
                    xqLog.showLog(TAG, "异常断开TCP");
                    e.printStackTrace();
                    if(mHandler != null)
                        mHandler.sendEmptyMessage(xqConst.TcpDisConnect);
                }
				
			} 
		}
	}

	public Handler mHandler;

    public boolean isConnectServer;

}
