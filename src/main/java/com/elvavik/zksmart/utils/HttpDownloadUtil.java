/*
 * Fetches URLs over HttpURLConnection, either as text or into a file under the FileUtils upload
 * folder. The two-argument downFile skips the download when the file already exists. Otherwise it
 * chains getInputStreamFormUrl into FileUtils.writeToSDfromInput, which both return null on
 * failure.
 */
package com.elvavik.zksmart.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloadUtil {

	private Context context;
	
	public HttpDownloadUtil(Context context){
		this.context = context;
	}
	
	public String downFile(String urlstr) {

		BufferedReader reader = null;
		StringBuffer sb = new StringBuffer();
		try {
			URL url = new URL(urlstr);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();

			reader = new BufferedReader(new InputStreamReader(urlConn
					.getInputStream()));
			String line = null;
			while ((line = reader.readLine()) != null) {
				// readLine drops line endings, so lines are joined with no separator. On an error,
				// the text read so far, possibly empty, is returned.
				sb.append(line);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

	/**
	 * Returns 1 when fileName already exists, 0 after a successful write, and -1 when the
	 * connection or the write fails.
	 */
	public int downFile(String urlstr, String fileName) {
		InputStream inputStream = null;
		int result = -1;
		FileUtils fileUtils = new FileUtils();
		if(fileUtils.isFileExist(fileName)){
			result = 1;
		}else{
			inputStream = getInputStreamFormUrl(urlstr);
			File resultFile = fileUtils.writeToSDfromInput(fileName, inputStream);
			if(resultFile == null){
				result = -1;
			}else{
				result = 0;
			}
		}
		return result;
	}

	public InputStream getInputStreamFormUrl(String urlstr) {
		InputStream inputStream = null;
		try {
			URL url = new URL(urlstr);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			inputStream = urlConn.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
	}

}
