/*
 * Returns the app's external cache directory, or the internal cache directory when there is no
 * external one.
 */
package me.onehome.app.util;

import android.content.Context;

import java.io.File;

public class StorageUtils {

	/** 缓存目录: 外部缓存目录, 没有时用内部缓存目录 */
	public static File getCacheDirectory(Context context) {
		File dir = context.getExternalCacheDir();
		return dir != null ? dir : context.getCacheDir();
	}
}
