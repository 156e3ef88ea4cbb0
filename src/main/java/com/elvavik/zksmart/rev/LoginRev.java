/*
 * Login reply: the inherited Result flag and error text, plus a nested Data object that holds one
 * string, sid.
 */
package com.elvavik.zksmart.rev;

public class LoginRev extends Result {

	private Data data;

	public static class Data {

		private String sid;

		public String getSid() {
			return sid;
		}

		public void setSid(String sid) {
			this.sid = sid;
		}
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}
}
