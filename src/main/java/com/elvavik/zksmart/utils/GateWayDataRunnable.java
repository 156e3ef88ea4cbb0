/*
 * Runs on a worker thread to send one fixed request to the gateway host and report progress to a
 * Handler with HandlerStatus codes. sendData posts START_LOADING, opens the socket and writes the
 * request. It then starts a second thread that reads the reply, posts SUCCEED or FAILE and closes
 * the socket. Connection and write errors are reported as FAILE on the first thread.
 */
package com.elvavik.zksmart.utils;

import android.content.Context;
import android.os.Handler;

import com.elvavik.zksmart.entity.CmdData;
import com.elvavik.zksmart.entity.ConfigData;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public class GateWayDataRunnable implements Runnable {

	private ConfigData coData;
	private CmdData cd;
	private Context context;
	private Handler handler;
	private Socket socket;
	
	public GateWayDataRunnable(Context context,Handler handler){
		this.context = context;
		this.handler = handler;
	}

	public void setCd(CmdData cd) {
		this.cd = cd;
	}

	public void setCoData(ConfigData coData) {
		this.coData = coData;
	}

	@Override
	public void run() {
		sendData();
	}

	private void sendData() {
		handler.sendEmptyMessage(HandlerStatus.START_LOADING);
		try {
			socket = new Socket(URLUtil.API_HOST, 25001);
			// Reads block for at most 20 seconds. A timeout surfaces as an IOException in the
			// reader thread and is reported as FAILE.
			socket.setSoTimeout(20000);
			socket.getOutputStream().write("JSON数据".getBytes());
			Thread thread = new Thread(){
				public void run() {
					byte[] bt = new byte[1024];
				    String result = "";
				    try {
				      // A single read takes at most 1024 bytes, and the String is built from the
				      // whole buffer, so a longer reply is cut off.
				      socket.getInputStream().read(bt);
				      result = new String(bt);
				      System.out.println(result);
				      handler.sendEmptyMessage(HandlerStatus.SUCCEED);
				    } catch (IOException e) {
				    	handler.sendEmptyMessage(HandlerStatus.FAILE);
				      e.printStackTrace();
				    } finally {
				      try {
				        socket.close();
				      } catch (IOException e) {
				        e.printStackTrace();
				      }
				    }
				}
			};
			thread.start();
		} catch (UnknownHostException e) {
			handler.sendEmptyMessage(HandlerStatus.FAILE);
			e.printStackTrace();
		} catch (IOException e) {
			handler.sendEmptyMessage(HandlerStatus.FAILE);
			e.printStackTrace();
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		
	}
}
