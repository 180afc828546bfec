/*
 * Copies image bytes from an InputStream into a JPEG that the device gallery can see, choosing how
 * by API level. Below Android Q, save first writes a real file through the private helper, then
 * inserts a MediaStore row pointing at that path and broadcasts a media-scanner intent for it.
 * From Q on, it creates a MediaStore entry under Pictures/ and streams the bytes into the content
 * URI the resolver returns. Both paths close the given input stream, so callers cannot reuse it
 * after a call.
 */
package com.dravavex.smartcharger.util

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.MediaStore

import java.io.BufferedInputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class BitmapSave {

    /**
     * 保存图片
     */
    fun save(context: Context, input: InputStream, file: File, fileName: String = "shareQChanger.jpg"): Boolean {

        // RELATIVE_PATH is only accepted from Q onward, so older releases must write to an
        // absolute file path instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // A failed file write returns early, so no MediaStore row or broadcast is made for a
            // missing file.
            if (!saveBitmap2SelfDirectory(input, file, fileName)) {
                return false
            }

            val values = ContentValues()
            // For a directory /x and the default name this stores /x/shareQChanger.jpg, matching
            // where the helper wrote the file.
            values.put(MediaStore.Images.Media.DATA, "${file.absolutePath}/$fileName")
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            val scannerIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            scannerIntent.data = uri
            // The scan request makes the gallery index the new entry without waiting for a full
            // media rescan.
            context.sendBroadcast(scannerIntent)
            return true
        } else {
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DESCRIPTION, "This is an qr image")
                put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                put(MediaStore.Images.Media.TITLE, "Image.jpg")
                put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/")
            }
            val external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val resolver = context.contentResolver
            val insertUri = resolver.insert(external, values)
            val bis = BufferedInputStream(input)
            var ostream: OutputStream? = null
            var saved = false
            try {
                // If insert gave no URI, ostream stays null, nothing is copied and saved stays
                // false.
                ostream = insertUri?.let { resolver.openOutputStream(it) }
                if (ostream != null) {
                    // The loop copies 4 KB at a time, writing only the count read each pass, until
                    // read returns -1 at end of stream.
                    val buffer = ByteArray(1024 * 4);
                    while (true) {
                        val read = bis.read(buffer);
                        if(read == -1){
                            break;
                        }
                        ostream.write(buffer, 0, read);
                    }
                    ostream.flush()
                    saved = true
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                ostream?.close()
                bis.close()
                if (insertUri != null) {
                    // Reapplies the same values after the stream is closed; an entry whose copy
                    // failed is deleted instead.
                    if (saved) resolver.update(insertUri, values, null, null) else resolver.delete(insertUri, null, null)
                }
            }
            // True only when the whole stream was copied and flushed without an IOException.
            return saved
        }
    }

    /**
     * 保存文件到自己的目录
     */
    private fun saveBitmap2SelfDirectory(input: InputStream, fileDirectory: File, fileName: String): Boolean {
        // FileOutputStream truncates an existing file of the same name, so a repeated save
        // replaces the earlier image.
        val mFile = File(fileDirectory, fileName)
        val bis = BufferedInputStream(input);
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(mFile)
            val buffer = ByteArray(1024 * 4);
            while (true) {
                val read = bis.read(buffer);
                if(read == -1){
                    break;
                }
                fos.write(buffer, 0, read);
            }
            fos.flush()
            fos.close()
            return true
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            fos?.close()
            bis.close();
        }
        // Reached only after one of the caught exceptions.
        return false
    }
}
