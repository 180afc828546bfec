/*
 * Two static file helpers. One copies each file listed under the ota asset folder into a private
 * ota directory. The other turns a picked-image Uri into a filesystem path when one can be found.
 */
package com.dravavex.smartcharger.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * 把 assets/ota 下的固件复制到应用数据目录的 ota 文件夹，即 MainActivity.onOTAStart 读取的
     * "/data/data/<包名>/ota/"（filesDir 的上一级就是应用数据目录）。
     */
    public static void cpyAssetFile2PackFilePath(Context context) {
        File dir = new File(context.getFilesDir().getParent(), "ota");
        AssetManager assets = context.getAssets();
        try {
            // Each listed name is copied flat into dir, overwriting any file of the same name.
            String[] names = assets.list("ota");
            if (names == null) {
                return;
            }
            // mkdirs also creates missing parents and leaves an existing dir as it is.
            dir.mkdirs();
            // One buffer serves every file because the copies run one after another.
            byte[] buffer = new byte[4096];
            for (String name : names) {
                try (InputStream in = assets.open("ota/" + name);
                     OutputStream out = new FileOutputStream(new File(dir, name))) {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 选图返回的 Uri 转文件路径：file:// 直接取路径，content:// 查 MediaStore 的 DATA 列；取不到返回 null
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            // A null cursor or an empty result falls through to null; try-with-resources closes a
            // non-null cursor on every path.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    // getColumnIndexOrThrow throws IllegalArgumentException if the result has no
                    // DATA column.
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
            }
        }
        return null;
    }
}
