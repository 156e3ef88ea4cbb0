/*
 * Downloads an update APK in parallel. One request learns the content length and presizes the
 * target file. That length is then split into threadCount byte ranges, each fetched by its own
 * thread with an HTTP Range header and written at its own offset. Progress, completion and errors
 * go to the Handler as messages 11, 10 and 5.
 */
package com.elvavik.zksmart.utils;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;

/**
 * 
 * @Description 软件更新服务
 * 
 */
public class UpdateService {
	// 线程数
	private int threadCount;
	private Handler handler = null;

	/**
	 * threadCount must be positive; zero makes length / threadCount throw inside the download
	 * thread.
	 */
	public UpdateService(Handler handler, int threadCount) {
		this.handler = handler;
		this.threadCount = threadCount;
	}

	public void downloadUpdate(final String url) {
		new Thread() {
			@Override
			public void run() {
				try {
					URL downloadUrl = new URL(url);
					try {
						HttpURLConnection conn = (HttpURLConnection) downloadUrl
								.openConnection();
						conn.setConnectTimeout(5 * 1000);
						conn.setRequestMethod("GET");
						// Any status other than 200 ends without sending a message.
						if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {

							int length = conn.getContentLength();
							RandomAccessFile raf = new RandomAccessFile(
									"sdcard/ZkSmart/file/com.elvavik.zksmart.apk",
									"rwd");
							// Preallocates the full size so each range thread can seek and write
							// its part independently; "rwd" writes content synchronously to
							// storage.
							raf.setLength(length);
							raf.close();

							// Integer division, with the last thread taking the remainder. For
							// example, length 1000 with 3 threads gives block 333 and ranges
							// 0-332, 333-665 and 666-1000.
							int block = length / threadCount;
							for (int threadId = 1; threadId <= threadCount; threadId++) {
								int startIndex = (threadId - 1) * block;
								int endIndex = threadId * block - 1;
								if (threadId == threadCount) {
									endIndex = length;
								}
								new MultiDownloadThread(threadId, startIndex,
										endIndex, url).start();
							}
						}
					} catch (IOException e) {
						handler.sendEmptyMessage(5);
					}
				} catch (MalformedURLException e) {
					handler.sendEmptyMessage(5);
				}
			}
		}.start();
	}

	class MultiDownloadThread extends Thread {
		private int threadId;
		private int startIndex;
		private int endIndex;
		private String path;

		public MultiDownloadThread(int threadId, int startIndex, int endIndex,
				String path) {
			this.threadId = threadId;
			this.startIndex = startIndex;
			this.endIndex = endIndex;
			this.path = path;
		}

		@Override
		public void run() {
			try {
				URL url = new URL(path);
				try {
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setConnectTimeout(5 * 1000);
					conn.setRequestMethod("GET");
					conn.setRequestProperty("Range", "bytes=" + startIndex
							+ "-" + endIndex);

					// This is the length of this thread's range, not the whole file, so the
					// percentage is per thread.
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					RandomAccessFile randomAccessFile = new RandomAccessFile(
							"sdcard/ZkSmart/file/com.elvavik.zksmart.apk", "rwd");
					randomAccessFile.seek(startIndex);
					int total = 0;
					byte[] buffer = new byte[1024 * 200];
					int hasRead = 0;
					while ((hasRead = is.read(buffer)) != -1) {
						randomAccessFile.write(buffer, 0, hasRead);
						total += hasRead;
						// Percent of this range, e.g. 50 of 200 bytes formats as 25%; updates from
						// all threads interleave on message 11.
						NumberFormat nt = NumberFormat.getPercentInstance();
						float per = (float) total / length;
						Message message = Message.obtain();
						message.what = 11;
						message.obj = nt.format(per);
						handler.sendMessage(message);
					}
					is.close();
					randomAccessFile.close();
					// Each thread sends 10 when its range ends, so a full download produces
					// threadCount completion messages.
					handler.sendEmptyMessage(10);
				} catch (IOException e) {
					handler.sendEmptyMessage(5);
				}
			} catch (MalformedURLException e) {
				handler.sendEmptyMessage(5);
			}
		}

	}
}
