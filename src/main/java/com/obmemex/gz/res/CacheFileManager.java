package com.obmemex.gz.res;

import android.content.Context;

import java.io.File;

public class CacheFileManager {

	/**
	 * Deletes the files in the named image cache's folder that are older than maxAgeSeconds.
	 */
	public static void deleteOutdateCache(Context context, String cacheName, int maxAgeSeconds) {
		File[] files = ImageCacheParams.getDiskCacheDir(context, cacheName).listFiles();
		if (files == null) {
			return;
		}
		long oldest = System.currentTimeMillis() - maxAgeSeconds * 1000L;
		for (File file : files) {
			if (file.isFile() && file.lastModified() < oldest) {
				file.delete();
			}
		}
	}
}
