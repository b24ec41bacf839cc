package com.obmemex.gz.res;

import android.content.Context;

import java.io.File;

/**
 * Settings of one named image cache: its folder under the app's cache folder and the size of its
 * memory part.
 */
public class ImageCacheParams {

	final File diskCacheDir;
	final int memoryCacheBytes;

	public ImageCacheParams(Context context, String cacheName) {
		this.diskCacheDir = getDiskCacheDir(context, cacheName);
		this.memoryCacheBytes = (int) (Runtime.getRuntime().maxMemory() / 16);
	}

	static File getDiskCacheDir(Context context, String cacheName) {
		return new File(context.getCacheDir(), cacheName);
	}
}
