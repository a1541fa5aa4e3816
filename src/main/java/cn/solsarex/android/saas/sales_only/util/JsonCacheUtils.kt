/*
 * Stores, reads and deletes text files by name in the app's cache directory, and reports IO
 * failures as false or null instead of throwing.
 */
package cn.solsarex.android.saas.sales_only.util

import android.content.Context

import java.io.File
import java.io.IOException

object JsonCacheUtils {

    // 保存JSON字符串到缓存目录
    fun saveJsonToCache(context: Context, fileName: String, jsonString: String): Boolean {
        return try {
            val file = File(context.cacheDir, fileName)
            // This overwrites any existing file of that name and writes it as UTF-8.
            file.writeText(jsonString)
            true
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    // 从缓存目录读取JSON字符串
    fun loadJsonFromCache(context: Context, fileName: String): String? {
        return try {
            val file = File(context.cacheDir, fileName)
            // A missing file returns null just as a read error does, so callers cannot tell the
            // two apart.
            if (!file.exists()) return null
            file.readText()
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    // 删除缓存中的JSON文件
    fun deleteJsonFromCache(context: Context, fileName: String): Boolean {
        val file = File(context.cacheDir, fileName)
        return if (file.exists()) {
            file.delete()
        } else {
            false
        }
    }
}
