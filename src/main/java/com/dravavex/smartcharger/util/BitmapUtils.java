/*
 * Copies a bundled image resource byte for byte into the app's external pictures folder and hands
 * back the target File.
 */
package com.dravavex.smartcharger.util;

import android.content.Context;
import android.os.Environment;

import com.dravavex.smartcharger.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtils {

    /**
     * 把分享图（R.mipmap.share，与 Compose 分享页保存的同一张）写到应用外部存储的 Pictures 目录，返回该文件
     */
    public static File createExternalStoragePrivateFile(Context context) {
        // getExternalFilesDir needs no storage permission, and FileOutputStream truncates, so each
        // call overwrites the same file.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "shareQChanger.jpg");
        try (InputStream in = context.getResources().openRawResource(R.mipmap.share);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            // On a copy failure the error is only printed and the File is still returned, so the
            // file may be missing or partial.
            e.printStackTrace();
        }
        return file;
    }
}
