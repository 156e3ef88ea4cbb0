/*
 * Creates files and directories under a fixed upload folder and copies an InputStream into a file
 * there. Every method puts that folder in front of the given name. writeToSDfromInput builds on
 * createSDFile and returns null instead of throwing, so callers such as HttpDownloadUtil check the
 * result for null.
 */
package com.elvavik.zksmart.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	private String SDPath;

	public FileUtils() {
		SDPath = "sdcard/ZkSmart/file/upload/";
	}

	/**
	 * 创建文件
	 * 
	 * @param fileName
	 *            文件名
	 * @return 文件对象
	 */
	public File createSDFile(String fileName) {
		File file = new File(SDPath + fileName);
		try {
			// If the file already exists, createNewFile just returns false, and an IOException is
			// only printed, so the File is returned in every case.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * 创建文件夹
	 * 
	 * @param dirName
	 *            目录名
	 * @return 文件对象
	 */
	public File createSDDir(String dirName) {
		File dir = new File(SDPath + dirName);
		// mkdir creates only the last path level, and its boolean result is ignored.
		dir.mkdir();
		return dir;
	}

	/**
	 * 文件是否存在
	 * 
	 * @param fileName
	 * @return true 存在；false 不存在
	 */
	public boolean isFileExist(String fileName) {
		File file = new File(SDPath + fileName);
		return file.exists();
	}

	/**
	 * 将一个InputStream里面的数据写入到SD卡中
	 */
	public File writeToSDfromInput(String path, InputStream inputStream) {
		File file = null;
		OutputStream output = null;
		if (inputStream == null) {
			return null;
		}
		file = createSDFile(path);
		try {
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4 * 1024];
			int length;
			while ((length = inputStream.read(buffer)) > 0) {
				output.write(buffer, 0, length);
			}
			output.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			file = null;
		} catch (IOException e) {
			e.printStackTrace();
			// A read or write failure deletes the partial file, so isFileExist won't report it
			// later. The caller still owns inputStream and must close it.
			file.delete();
			file = null;
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}
}
