/*
 * Reads the asset named fileName plus ".json" into one string and parses it with Gson into the
 * template class, which can be any type. Lines are joined without separators before parsing.
 */
package com.dravavex.smartcharger.util

import android.content.Context

import com.google.gson.Gson

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class JsonUtil {
    /**
     * json转list
     */
    fun <T> jsonToList(context: Context, fileName: String, template: Class<T>): T? {

        val builder = StringBuilder()
        try {
            // use closes the reader even when reading throws.
            BufferedReader(InputStreamReader(context.assets.open("${fileName}.json"))).use { bufferedReader ->
                var line: String?
                while ((bufferedReader.readLine().also { line = it }) != null) {
                    builder.append(line)
                }
            }
            return Gson().fromJson<T>(builder.toString(), template)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // Null means the asset was missing or unreadable; Gson parse errors are not IOExceptions
        // and propagate.
        return null
    }
}
