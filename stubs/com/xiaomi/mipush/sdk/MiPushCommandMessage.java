// Stand-in for the Xiaomi MiPush SDK: the result of a client command (register, set-alias, ...).
package com.xiaomi.mipush.sdk;

public class MiPushCommandMessage {

	private String command;
	private long resultCode;
	private String reason;

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public long getResultCode() {
		return resultCode;
	}

	public void setResultCode(long resultCode) {
		this.resultCode = resultCode;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
