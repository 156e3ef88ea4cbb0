/*
 * Reply whose payload is nested twice: SynchroRev.data is a Data object and Data.data is a plain
 * string, alongside the inherited Result flag and error.
 */
package com.elvavik.zksmart.rev;

public class SynchroRev extends Result {

	private Data data;

	public static class Data {

		private String data;

		public String getData() {
			return data;
		}

		public void setData(String data) {
			this.data = data;
		}
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}
}
