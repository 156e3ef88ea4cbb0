/*
 * open binds local UDP port 48899 and starts a thread that hands every received datagram, decoded
 * with the default charset, to the ATCommand registered through setCommand. send resolves the
 * stored ip on every call. The calls must come in the order setIp, open, then send, and close ends
 * the receive thread.
 */
package com.elvavik.zksmart.at;

import com.elvavik.zksmart.utils.URLUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * 与WiFi模块的UDP单播通道: 本地端口48899, 发往 ip:URLUtil.MODULE_PORT, 收到的数据交给ATCommand
 */
public class UdpUnicast {

	public static final int LOCAL_PORT = 48899;

	private String ip;
	private DatagramSocket socket;
	private ATCommand command;

	public UdpUnicast() {
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	void setCommand(ATCommand command) {
		this.command = command;
	}

	public void open() {
		try {
			socket = new DatagramSocket(LOCAL_PORT);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		final DatagramSocket s = socket;
		new Thread() {
			public void run() {
				// One 1024-byte buffer is reused for every packet, so longer datagrams are cut to
				// 1024 bytes. Each packet is copied into a String before the next receive.
				byte[] buffer = new byte[1024];
				// Closing the socket makes receive throw, which breaks this loop.
				while (!s.isClosed()) {
					DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
					try {
						s.receive(packet);
					} catch (IOException e) {
						break;
					}
					if (command != null) {
						command.onReceive(new String(packet.getData(), 0, packet.getLength()));
					}
				}
			}
		}.start();
	}

	public void send(String text) {
		// Until open succeeds there is no socket, so send silently does nothing.
		if (socket == null) {
			return;
		}
		try {
			byte[] data = text.getBytes();
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), URLUtil.MODULE_PORT));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void close() {
		if (socket != null) {
			socket.close();
		}
	}
}
