package com.obmemex.gz.res;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.obmemex.gz.utils.NetUtils;
import com.obmemex.java.secure.CommonEncryption;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmaps by URL in two levels: decoded ones in memory (least recently used go first) and the
 * downloaded files in the cache's folder. Safe to share between loaders and threads.
 */
public class TradImageCacheHelper {

	private final ImageCacheParams mParams;
	private final LruCache<String, Bitmap> mMemoryCache;

	public TradImageCacheHelper(ImageCacheParams params) {
		mParams = params;
		mMemoryCache = new LruCache<String, Bitmap>(params.memoryCacheBytes) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	Bitmap getFromMemory(String url, int reqWidth) {
		return mMemoryCache.get(url + "@" + reqWidth);
	}

	/**
	 * From the disk file, else from the network (keeping the file); null when neither has it.
	 * Decoded no narrower than reqWidth (0: full size). Runs off the main thread.
	 */
	Bitmap load(String url, int reqWidth, Bitmap.Config config) {
		File file = new File(mParams.diskCacheDir, CommonEncryption.hashMD5(url));
		if (!file.isFile()) {
			byte[] data = NetUtils.getByteArray(url);
			if (data == null || !save(data, file)) {
				return null;
			}
		}
		Bitmap bitmap = decode(file.getPath(), reqWidth, config);
		if (bitmap != null) {
			mMemoryCache.put(url + "@" + reqWidth, bitmap);
		}
		return bitmap;
	}

	private static boolean save(byte[] data, File file) {
		File tmp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(tmp);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return tmp.renameTo(file);
		} catch (IOException ex) {
			tmp.delete();
			return false;
		}
	}

	private static Bitmap decode(String path, int reqWidth, Bitmap.Config config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (reqWidth > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			while (options.outWidth / (options.inSampleSize * 2) >= reqWidth) {
				options.inSampleSize *= 2;
			}
		}
		if (config != null) {
			options.inPreferredConfig = config;
		}
		return BitmapFactory.decodeFile(path, options);
	}
}
