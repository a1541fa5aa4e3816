/*
 * Serves as the picker's compress step. onStartCompress handles the source URIs one after another
 * on the calling thread and gives exactly one callback per URI, keyed by the URI's string, whether
 * compression worked or not. Each image is opened through open up to three times: once for its
 * size, once to decode at the chosen sample size, and once for its EXIF orientation.
 */
package cn.solsarex.android.saas.sales_only.util.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Shrinks picked images before upload: each is scaled down by powers of two until its longer
 * side is at most 1280 px and saved as an 80% JPEG in the cache folder. An image that cannot be
 * decoded (or a GIF) is handed back without a compressed path, so the original is used.
 */
public class ImageFileCompressEngine implements CompressFileEngine {

    private static final int MAX_SIDE = 1280;

    @Override
    public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
        for (Uri uri : source) {
            String compressed;
            try {
                // Any Exception while reading or writing one image gives that URI a null path, and
                // the loop goes on with the next one.
                compressed = compress(context, uri);
            } catch (Exception e) {
                compressed = null;
            }
            if (call != null) {
                call.onCallback(uri.toString(), compressed);
            }
        }
    }

    private static InputStream open(Context context, Uri uri) throws Exception {
        // A URI without a scheme is read as a plain file path; anything with a scheme goes through
        // the ContentResolver.
        if (uri.getScheme() == null) {
            return new FileInputStream(uri.toString());
        }
        return context.getContentResolver().openInputStream(uri);
    }

    private static String compress(Context context, Uri uri) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // This first pass reads only the header, so width, height and MIME type are known without
        // allocating pixels.
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(context, uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        // A size of zero or less means the header was not understood.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0 || "image/gif".equals(bounds.outMimeType)) {
            return null;
        }
        int sample = 1;
        // Example: 4000 by 3000 gives 4000 at sample 1 and 2000 at sample 2, both above 1280, then
        // 1000 at sample 4. The loop stops there, and the decode is about 1000 by 750.
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap;
        try (InputStream in = open(context, uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            return null;
        }
        // Orientation is applied after sampling, so the matrix works on the smaller bitmap. The
        // passed bitmap may be recycled inside, so only the returned one is used from here.
        bitmap = applyOrientation(context, uri, bitmap);
        File dir = new File(context.getCacheDir(), "compress");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // The time plus the URI's hash keeps names apart when several images are written in the
        // same millisecond.
        File out = new File(dir, "IMG_CMP_" + System.currentTimeMillis() + "_" + Math.abs(uri.hashCode()) + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
        } finally {
            // The bitmap is recycled whether or not writing succeeds; a path is returned only when
            // the write did not throw.
            bitmap.recycle();
        }
        return out.getAbsolutePath();
    }

    private static Bitmap applyOrientation(Context context, Uri uri, Bitmap bitmap) {
        // The ExifInterface constructor that takes an InputStream exists only from API 24, so
        // older devices keep the pixels as they were decoded.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return bitmap;
        }
        int orientation;
        try (InputStream in = open(context, uri)) {
            orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception e) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: matrix.setScale(-1, 1); break;
            case ExifInterface.ORIENTATION_ROTATE_180: matrix.setRotate(180); break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL: matrix.setRotate(180); matrix.postScale(-1, 1); break;
            case ExifInterface.ORIENTATION_TRANSPOSE: matrix.setRotate(90); matrix.postScale(-1, 1); break;
            case ExifInterface.ORIENTATION_ROTATE_90: matrix.setRotate(90); break;
            case ExifInterface.ORIENTATION_TRANSVERSE: matrix.setRotate(-90); matrix.postScale(-1, 1); break;
            case ExifInterface.ORIENTATION_ROTATE_270: matrix.setRotate(-90); break;
            default: return bitmap;
        }
        // createBitmap can hand back its source itself, so the original is recycled only when a
        // new bitmap was made.
        Bitmap oriented = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (oriented != bitmap) {
            bitmap.recycle();
        }
        return oriented;
    }
}
