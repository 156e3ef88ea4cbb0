/*
 * Keeps a hidden .dir folder in the app's data directory and writes text into files. createDir
 * must run before createFile, because createNewFile throws when the parent folder is missing.
 */
package com.elvavik.zksmart.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 创建隐藏目录 .dir
 *
 */
public class FileTools {

    private Context context;
    private final String packName = "com.elvavik.zksmart";
    private String path;

    public FileTools(Context con) {
        context = con.getApplicationContext();
        // The parent of getFilesDir is the app's own data directory, so .dir sits beside the files
        // folder.
        path = con.getFilesDir().getParent() + File.separator + ".dir";
    }

    /**
     * 创建目录.dir
     */
    public void createDir() {
        File f = new File(path);
        // mkdir creates only the last level, and its result is ignored; an existing folder is left
        // as it is.
        f.mkdir();
    }

    /**
     * 创建文件
     *
     * @param name 文件名
     * @throws Exception
     */
    public void createFile(String name) throws Exception {
        File f = new File(path + File.separator + name);
        if (!f.exists()) {
            f.createNewFile();
        }
    }

    /**
     * 将数据写入文件
     *
     * @param data     写入的内容
     * @param destPath 目标文件路径
     * @throws Exception
     */
    public void copyFile(String data, String destPath) throws Exception {
        // destPath is used as given, not inside .dir; existing content is overwritten, with bytes
        // in the platform default charset.
        File f = new File(destPath);
        if (!f.exists()) {
            f.createNewFile();
        }
        FileOutputStream fos = new FileOutputStream(f);
        fos.write(data.getBytes());
        fos.close();
    }

}
