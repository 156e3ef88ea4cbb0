/*
 * Opens a TCP connection to the stored address and port with a 3-second read timeout and obtains a
 * line reader and output stream. The finally block then closes the socket and clears the field
 * whether or not the connection succeeded.
 */
package com.elvavik.zksmart.service;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class TcpSocketThread implements Runnable {

	private String ip_address;
	private int port;
	private Handler handler;
	private BufferedReader reader;
	private Socket socket;
	private OutputStream os;

	@Override
	public void run() {
		try {
			socket = new Socket(ip_address, port);
			socket.setSoTimeout(3000);
			reader = new BufferedReader(new InputStreamReader(
					socket.getInputStream()));
			os = socket.getOutputStream();
			new Thread() {
				@Override
				public void run() {
				}
			}.start();

		} catch (UnknownHostException e) {
		} catch (IOException e) {
		} finally {
			try {
				// the socket stays null when the connection could not be made
				if (socket != null) {
					socket.close();
				}
				// Clearing the field means a later run starts from a null socket.
				socket=null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

}
