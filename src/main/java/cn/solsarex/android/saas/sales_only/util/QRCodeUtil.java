/*
 * Renders text as a QR code bitmap using ZXing's QRCodeWriter. The optional character set,
 * error-correction level and margin are passed as encode hints only when non-empty. The resulting
 * BitMatrix is mapped cell by cell to two caller-supplied ARGB colours, and the pixel array is
 * copied into a new ARGB_8888 Bitmap. Empty content, a negative size or a WriterException returns
 * null.
 */
package cn.solsarex.android.saas.sales_only.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QRCodeUtil {

   public static Bitmap createQRCodeBitmap(String content, int width, int height, String character_set,
                                           String error_correction, String margin, int color_black, int color_white) {
      // 字符串内容判空
      if (TextUtils.isEmpty(content)) {
         return null;
      }

      // 宽和高>=0
      if (width < 0 || height < 0) {
         return null;
      }

      try {
         /** 1.设置二维码相关配置,生成BitMatrix(位矩阵)对象 */
         Hashtable<EncodeHintType, String> hints = new Hashtable<>();

         // 字符转码格式设置
         if (!TextUtils.isEmpty(character_set)) {
            hints.put(EncodeHintType.CHARACTER_SET, character_set);
         }
         // 容错级别设置
         if (!TextUtils.isEmpty(error_correction)) {
            hints.put(EncodeHintType.ERROR_CORRECTION, error_correction);
         }
         // 空白边距设置
         if (!TextUtils.isEmpty(margin)) {
            hints.put(EncodeHintType.MARGIN, margin);
         }

         /** 2.将配置参数传入到QRCodeWriter的encode方法生成BitMatrix(位矩阵)对象 */
         BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
         /** 3.创建像素数组,并根据BitMatrix(位矩阵)对象为数组元素赋颜色值 */
         int[] pixels = new int[width * height];
         // Pixels are stored row by row, so cell (x, y) lands at y * width + x, matching the
         // stride of width passed to setPixels below.
         for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
               if (bitMatrix.get(x, y)) {
                  //颜色设置
                  pixels[y * width + x] = color_black;
               } else {
                  //背景色设置
                  pixels[y * width + x] = color_white;
               }
            }
         }

         /** 4.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值,之后返回Bitmap对象 */
         Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
         bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
         return bitmap;

      } catch (WriterException e) {
         // Only WriterException is caught here; other runtime exceptions from encoding or bitmap
         // creation reach the caller.
         e.printStackTrace();
      }

      return null;
   }
}
