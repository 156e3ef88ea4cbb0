/*
 * Wraps a UdpUnicast and registers itself as its receiver. The worker thread of enterCMDMode and
 * the receive thread share waitCMDMode under lock. Replies that are not part of that handshake go
 * to the listener's onResponse.
 */
package com.elvavik.zksmart.at;

/**
 * 通过UDP向WiFi模块发送AT命令
 */
public class ATCommand {

	private static final String ASSIST_CMD = "HF-A11ASSISTHREAD";
	private static final long CMD_MODE_TIME_OUT = 1000L;

	private UdpUnicast udpUnicast;
	private ATCommandListener listener;
	private final Object lock = new Object();
	private boolean waitCMDMode = false;

	public ATCommand(UdpUnicast udpUnicast) {
		this.udpUnicast = udpUnicast;
		udpUnicast.setCommand(this);
	}

	public void setListener(ATCommandListener listener) {
		this.listener = listener;
	}

	/** 发送HF-A11ASSISTHREAD, 收到"ip,mac,name"后回"+ok"进入命令模式(最多试3次) */
	public void enterCMDMode() {
		new Thread() {
			public void run() {
				boolean success;
				synchronized (lock) {
					waitCMDMode = true;
					// Each attempt waits up to 1000 ms, or less if onReceive clears the flag, so a
					// failed handshake takes about three seconds.
					for (int i = 0; i < 3 && waitCMDMode; i++) {
						udpUnicast.send(ASSIST_CMD);
						try {
							lock.wait(CMD_MODE_TIME_OUT);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					success = !waitCMDMode;
					// Resetting the flag here means later replies that contain a comma reach
					// onResponse instead of being swallowed.
					waitCMDMode = false;
				}
				if (success) {
					udpUnicast.send("+ok");
				}
				if (listener != null) {
					listener.onEnterCMDMode(success);
				}
			}
		}.start();
	}

	/** 发送AT命令, 回复经onResponse返回 */
	public void send(String cmd) {
		udpUnicast.send(cmd);
	}

	void onReceive(String text) {
		synchronized (lock) {
			if (waitCMDMode && text.contains(",")) {
				waitCMDMode = false;
				lock.notifyAll();
				return;
			}
		}
		if (listener != null) {
			listener.onResponse(text);
		}
	}
}
