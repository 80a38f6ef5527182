/*
 * Builds cache directory paths for the image and download code, choosing external or internal
 * cache storage at call time.
 */
package com.tormetra.newcache;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class BitmapCommonUtils {

	/**
	 * 缓存目录:有sd卡时用外部缓存目录,否则用内部缓存目录
	 * 
	 * @param uniqueName 子目录名
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		// The storage state is checked on each call, so the same name can resolve to a different
		// root if the SD card is mounted or removed between calls.
		final String cachePath = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? context.getExternalCacheDir().getPath()
				: context.getCacheDir().getPath();
		// Only the path is built here; callers create the directory with mkdirs before they write.
		return new File(cachePath + File.separator + uniqueName);
	}
}
