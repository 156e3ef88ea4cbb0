/*
 * Extends Result with a data list of gateway entries, each holding gwmac, no and rootphonemac as
 * text.
 */
package com.elvavik.zksmart.rev;

import java.util.List;

public class GwListInfo extends Result {

	private List<GwListData> data;

	/**
	 * Because the class is static, entries can be created without an enclosing GwListInfo
	 * instance.
	 */
	public static class GwListData {

		private String gwmac;
		private String no;
		private String rootphonemac;

		public String getGwmac() {
			return gwmac;
		}

		public void setGwmac(String gwmac) {
			this.gwmac = gwmac;
		}

		public String getNo() {
			return no;
		}

		public void setNo(String no) {
			this.no = no;
		}

		public String getRootphonemac() {
			return rootphonemac;
		}

		public void setRootphonemac(String rootphonemac) {
			this.rootphonemac = rootphonemac;
		}
	}

	public List<GwListData> getData() {
		return data;
	}

	public void setData(List<GwListData> data) {
		this.data = data;
	}
}
