/*
 * Resolves storage directories for the app. One is a named folder at the root of external storage,
 * created on demand. The others are the app's files and cache directories. The files and cache
 * helpers fall back to internal storage only when external storage is removable and not mounted.
 */
package cn.solsarex.android.saas.sales_only.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 管理缓存目录的工具类
 */
public class AppSpUtils {

    public static final String APP_DIR_NAME = "solsarex_maishou";

    /**
     * 获取外部存储路径，路径名字为：solsarex_maishou
     */
    public static File getAppExternalStorageDirectory() {
        // 获取实际的路径
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + APP_DIR_NAME;
        File file = new File(path);
        // 如果文件目录不存在则创建
        if (!file.exists()) {
            // mkdir creates only the last folder and its result is not checked, so the returned
            // File may still not exist if creation failed.
            file.mkdir();
        }
        return file;
    }

    /**
     * 获取外部存储的文件目录
     */
    public static File getFileDir(Context context, String type) {
        // Uses internal files only when storage is removable and unmounted; in every other case it
        // uses the external files dir for the given type.
        return Environment.isExternalStorageRemovable() && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? context.getFilesDir() : context.getExternalFilesDir(type);
    }

    public static File getCacheDir(Context context) {
        // Same rule as getFileDir, choosing between the internal and external cache directories.
        return Environment.isExternalStorageRemovable() && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? context.getCacheDir() : context.getExternalCacheDir();
    }
}
