/*
 * Converts bitmaps to and from Base64 text and shrinks bitmaps by size, sample rate or JPEG
 * quality. bitmapToBase64 writes a quality-100 JPEG and encodes it. base64ToBitmap has two paths:
 * type 1 goes through a memory cache keyed by the Base64 string and scales the result to 700 px
 * wide, while any other type decodes in full and recompresses at quality 70. The cache and its
 * size live in this singleton, are created on the first type-1 call and are shared by all callers.
 * compressScale and compressBitmap do not touch the cache, and recycle frees bitmaps for
 * compressBitmap and for callers.
 */
package cn.solsarex.android.saas.sales_only.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.util.Base64
import android.util.LruCache

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.lang.ref.SoftReference

object Base64Transform {
    /**
     * 把图片变成Base64，失败时返回空字符串
     */
    fun bitmapToBase64(bitmap: Bitmap): String {
        // Stays empty when compression or encoding throws an IOException.
        var result = ""
        var baos: ByteArrayOutputStream? = null
        try {
            baos = ByteArrayOutputStream()
            // JPEG has no alpha channel, so transparent pixels do not survive the round trip.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            baos.flush()
            baos.close()

            val bitmapBytes = baos.toByteArray()
            // Base64.DEFAULT wraps the output into lines, so the text contains line breaks.
            result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                baos?.flush()
                baos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return result
    }

    /**
     * Measured in kilobytes to match sizeOf: one eighth of the maximum heap, e.g. a 256 MB heap
     * gives 268435456 / 1024 / 8 = 32768 KB.
     */
    private var cacheSize: Int = 0
    private var mMemoryCache: LruCache<String, Bitmap>? = null

    /**
     * 把Base64变成图片
     */
    fun base64ToBitmap(type: Int, base64Data: String): Bitmap? {
        return if (type == 1) {
            if (cacheSize == 0) {
                cacheSize = (Runtime.getRuntime().maxMemory() / 1024 / 8).toInt()
            }
            if (mMemoryCache == null) {
                mMemoryCache = object : LruCache<String, Bitmap>(cacheSize) {
                    override fun sizeOf(key: String?, bitmap: Bitmap?): Int {
                        // Weight per entry in kilobytes; a 1000x800 RGB_565 bitmap is 1600000
                        // bytes, so it counts as 1562.
                        return bitmap!!.byteCount / 1024
                    }
                }
            }
            var bitmap: Bitmap? = null
            var stream: ByteArrayInputStream? = null
            try {
                // A hit returns the already sampled bitmap and skips decoding; only the 700 px
                // scaling below runs again.
                bitmap = mMemoryCache?.get(base64Data)
                if (bitmap == null) {
                    val bitmapBytes = Base64.decode(base64Data, Base64.DEFAULT)
                    val opt = BitmapFactory.Options()
                    //只解析位图的宽高等信息，不分配像素内存
                    opt.inJustDecodeBounds = true
                    BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.size, opt)

                    //RGB_565(android:采用的默认ARGB_8888, 这个颜色模式比较高效. 但是相对于RGB_565来说，它占用内存是他的两倍。) 编码模式将解码过滤模式给为RGB_565即可减轻内存的占用
                    opt.inPreferredConfig = Bitmap.Config.RGB_565
                    opt.inSampleSize = 2 //采样率为2，宽高各缩小一半
                    //解析完整位图
                    opt.inJustDecodeBounds = false
                    opt.inTempStorage = ByteArray(5 * 1024 * 1024)
                    //获取位图字节流
                    stream = ByteArrayInputStream(bitmapBytes)
                    //解析位图
                    val bitmapReference = SoftReference(BitmapFactory.decodeStream(stream, null, opt))
                    //从软引用中获取位图
                    bitmap = bitmapReference.get()
                    bitmapReference.clear()
                    mMemoryCache?.put(base64Data, bitmap)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    stream?.close()
                    System.gc()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            //处理图片
            var dstBmp: Bitmap? = null
            if (bitmap != null) {
                val nSrcWidth = bitmap.width//获取位图的宽
                val nSrcHeight = bitmap.height//获取位图的高
                val f = 700f / nSrcWidth
                val matrix = Matrix()
                // Width is scaled to exactly 700 px and height by the same factor, so the aspect
                // ratio is preserved; e.g. 350x400 becomes 700x800.
                matrix.postScale(f, f)
                dstBmp = Bitmap.createBitmap(bitmap, 0, 0, nSrcWidth, nSrcHeight, matrix, true)
            }
            // Null when nothing could be decoded; otherwise a new scaled bitmap, while the cache
            // keeps the unscaled one.
            dstBmp
        } else {
            // No cache and no sampling on this path; the decoded bitmap goes straight to
            // compressImage.
            val bitmapBytes = Base64.decode(base64Data, Base64.DEFAULT)
            val bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.size)
            compressImage(bitmap)
        }
    }

    /**
     * Keeps the dimensions and only lowers quality through a JPEG round trip; the result is
     * whatever BitmapFactory returns for those bytes.
     */
    private fun compressImage(image: Bitmap): Bitmap? {

        val baos = ByteArrayOutputStream()
        image.compress(Bitmap.CompressFormat.JPEG, 70, baos)//质量压缩方法，这里70表示70%，把压缩后的数据存放到baos中
        val isBm = ByteArrayInputStream(baos.toByteArray())
        return BitmapFactory.decodeStream(isBm, null, null)
    }

    /**
     * 按比例图片压缩方法
     * @param image 源图片
     */
    fun compressScale(image: Bitmap): Bitmap? {
        val baos = ByteArrayOutputStream()
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        // Compares kilobytes, so only JPEG data above 1024 KB at quality 100 is redone at quality
        // 60.
        if (baos.toByteArray().size / 1024 > 1024) {//判断如果图片大于1兆,则压缩后再进行压缩
            baos.reset()//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, 60, baos)//这里按60%质量压缩，把压缩后的数据存放到baos中
        }
        val isBm = ByteArrayInputStream(baos.toByteArray())
        val newOpts = BitmapFactory.Options()
        //开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight.
        var bitmap = BitmapFactory.decodeStream(isBm, null, newOpts)
        newOpts.inJustDecodeBounds = false
        var w = newOpts.outWidth
        var h = newOpts.outHeight
        val width = 1120
        val height = 700
        var be = 1
        // Landscape images are sized by width and portrait ones by height, using integer division.
        // 2240x1000 gives be 2 and decodes at 1120x500, and 800x1500 gives 1500 / 700 = 2. Square
        // images are never sampled down.
        if (w > h && w > width) {//如果宽度大的话根据宽度固定大小缩放
            be = newOpts.outWidth / width
        } else if (w < h && h > height) {//如果高度高的话根据高度固定大小缩放
            be = newOpts.outHeight / height
        }
        //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        if (be <= 0)
            newOpts.inSampleSize = 1
        else
            newOpts.inSampleSize = be//设置压缩倍数,采样率

        // A fresh stream is needed because the bounds pass consumed the first one.
        val isBm2 = ByteArrayInputStream(baos.toByteArray())
        bitmap = BitmapFactory.decodeStream(isBm2, null, newOpts)
        return bitmap
    }

    /**
     * 压缩图片
     * @param bitmap 源图片
     * @param maxSize 最大 byte
     * @param needRecycle 是否回收源图片
     */
    fun compressBitmap(bitmap: Bitmap?, maxSize: Double, needRecycle: Boolean): ByteArray? {
        if (bitmap == null) {
            return null
        }
        val width = bitmap.width
        val height = bitmap.height
        // Chooses a scale so the pixel count roughly equals maxSize: 2000x1000 with maxSize 200000
        // gives about 0.316 and a 632x316 thumbnail of 199712 pixels.
        val scale = Math.sqrt(maxSize / (width * height))
        val thumbBmp = Bitmap.createScaledBitmap(bitmap, Math.floor(width * scale).toInt(), Math.floor(height * scale).toInt(), true)
        val baos = ByteArrayOutputStream()
        thumbBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        if (baos.toByteArray().size > maxSize) {

            // Starts from quality proportional to the overshoot, then steps down by 2 until the
            // bytes fit or quality cannot drop below 0.
            var q = Math.ceil(maxSize / baos.toByteArray().size * 100).toInt()
            baos.reset()
            thumbBmp.compress(Bitmap.CompressFormat.JPEG, q, baos)

            // The loop can end at quality 0 or 1 with the data still larger than maxSize; the
            // bytes are returned anyway.
            while (baos.toByteArray().size > maxSize && q >= 2) {
                baos.reset()
                q -= 2
                thumbBmp.compress(Bitmap.CompressFormat.JPEG, q, baos)
            }
            recycle(thumbBmp)
            if (needRecycle) {
                recycle(bitmap)
            }
        }
        val bytes = baos.toByteArray()
        try {
            baos.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bytes
    }

    /**
     * Null and already recycled bitmaps are ignored, so a repeated call on the same bitmap does
     * nothing.
     */
    fun recycle(thumbBmp: Bitmap?) {
        if (thumbBmp == null) {
            return
        }
        if (!thumbBmp.isRecycled) {
            thumbBmp.recycle()
        }
    }


}
