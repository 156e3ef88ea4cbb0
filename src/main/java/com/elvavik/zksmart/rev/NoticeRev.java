/*
 * Paged notice reply: data wraps a NoticePage, which pairs an int total with a List of Notice.
 * total is its own field and is not derived from the list's size.
 */
package com.elvavik.zksmart.rev;

import com.elvavik.zksmart.entity.Notice;
import java.util.List;

public class NoticeRev extends Result {

	private NoticePage data;

	public static class NoticePage {

		private int total;
		private List<Notice> data;

		public int getTotal() {
			return total;
		}

		public void setTotal(int total) {
			this.total = total;
		}

		public List<Notice> getData() {
			return data;
		}

		public void setData(List<Notice> data) {
			this.data = data;
		}
	}

	public NoticePage getData() {
		return data;
	}

	public void setData(NoticePage data) {
		this.data = data;
	}
}
