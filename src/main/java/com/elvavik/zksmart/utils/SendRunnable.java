/*
 * Sends one ServerJsonData payload to the LAN relay on port 25001 and posts the reply text to a
 * Handler as message 1, or message 0 on any failure.
 */
package com.elvavik.zksmart.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class SendRunnable implements Runnable {
	private Context context;
	private Socket socket;
	private Handler handler;
	private ServerJsonData serData;
	
	public SendRunnable() {
	}

	public SendRunnable(Handler handler, ServerJsonData serData) {
		this.handler = handler;
		this.serData = serData;
	}

	@Override
	public void run() {
		try {
			socket = new Socket(URLUtil.LAN_HOST, 25001);
			socket.getOutputStream().write(serData.getJsonData().getBytes());
			System.out.println("发送成功");
			InputStream is = socket.getInputStream();
			byte[] buffer = new byte[1024];
			// If the peer closes without sending, read returns -1 and the String constructor
			// throws, which the generic catch turns into message 0.
			int n = is.read(buffer);
			String receiveStr = new String(buffer, 0, n);
			Message msg = Message.obtain();
			msg.obj = receiveStr;
			msg.what = 1;
			handler.sendMessage(msg);
		} catch (UnknownHostException e) {
			handler.sendEmptyMessage(0);
			e.printStackTrace();
		} catch (Exception e) {
			handler.sendEmptyMessage(0);
		} finally {
			try {
				// The socket is closed on every path, after success or failure.
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
