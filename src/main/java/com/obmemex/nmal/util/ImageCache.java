package com.obmemex.nmal.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory cache of downloaded bitmaps by URL, bounded to an eighth of the heap.
 */
public class ImageCache {
	private static ImageCache instance;

	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String url, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	public void add(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}

	public void remove(String url) {
		cache.remove(url);
	}
}
