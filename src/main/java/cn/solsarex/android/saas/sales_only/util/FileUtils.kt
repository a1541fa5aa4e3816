/*
 * Renders a WebView into a bitmap, re-encodes a bitmap as JPEG to fit a size in kilobytes, saves a
 * bitmap into the shared MediaStore image collection, and decodes Base64 text into a bitmap. The
 * helpers share no state and can be called in any order.
 */
package cn.solsarex.android.saas.sales_only.util

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Build
import android.provider.MediaStore
import android.util.Base64
import android.webkit.WebView

import cn.solsarex.android.common.util.AppUtils
import cn.solsarex.android.common.util.ToastUtils

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

object FileUtils {

    fun convertViewToBitmap(layout: WebView): Bitmap {
        // The view must already be measured, because a zero width or height makes createBitmap
        // throw. RGB_565 stores no alpha, so transparent areas come out opaque.
        val bitmap = Bitmap.createBitmap(layout.width, layout.height, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        layout.draw(canvas)
        return bitmap
    }

    fun compressBitmap(bitmap: Bitmap, sizeLimit: Long): Bitmap? {
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        var progress = 100
        // sizeLimit is in kilobytes and compared after integer division, so 200.9 KB counts as
        // 200. The loop tries qualities 100, 90 and so on down to 0, and stops at the first that
        // fits; if even quality 0 is too large, those bytes are still used.
        while (baos.toByteArray().size / 1024 > sizeLimit && progress >= 0) {
            baos.reset()
            bitmap.compress(Bitmap.CompressFormat.JPEG, progress, baos)
            progress -= 10
        }
        // The result is a new bitmap decoded from the JPEG bytes, not the input bitmap, so it
        // carries the JPEG quality loss.
        return BitmapFactory.decodeStream(ByteArrayInputStream(baos.toByteArray()), null, null)
    }

    fun savePicture(bitmap: Bitmap, filename: String, context: Context): Boolean {
        val contentValues = ContentValues()
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, filename)
        contentValues.put(MediaStore.Images.Media.DESCRIPTION, filename)
        // From Android Q the image is filed under DCIM/ plus the app name by relative path. Older
        // versions instead get an absolute path in the app's external files directory, with .jpg
        // appended to filename.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/" + AppUtils.getName())
        } else {
            contentValues.put(MediaStore.Images.Media.DATA, "${context.getExternalFilesDir("")?.absolutePath}/$filename.jpg")
        }
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)?.let { uri ->
            try {
                val stream = context.contentResolver.openOutputStream(uri)
                // A missing stream fails here and is reported as a failed save
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream!!)
                stream.flush()
                stream.close()
                ToastUtils.show("保存成功")
            } catch (e: Exception) {
                e.printStackTrace()
                ToastUtils.show("保存失败")
                return false
            }
            // This is reached only after a successful write, and it asks the media scanner to
            // index the new uri.
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            intent.data = uri
            context.sendBroadcast(intent)
        }
        return true
    }

    fun baseToBitmap(string: String?):Bitmap?{
        var bitmap:Bitmap?=null
        try {
            val bitmapArray: ByteArray = Base64.decode(string, Base64.DEFAULT)
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.size)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bitmap
    }
}
