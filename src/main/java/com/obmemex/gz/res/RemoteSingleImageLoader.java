package com.obmemex.gz.res;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shows remote images in image views: the placeholder at once, then the image from memory, the
 * disk cache or the network, fetched off the main thread. When a view is asked for several images
 * (a recycled list row), only the last request reaches it.
 */
public class RemoteSingleImageLoader {

	/**
	 * The last request per view, over all loaders. Kept here rather than in the view's tag,
	 * which screens use for their own data.
	 */
	private static final Map<ImageView, String> sRequests = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	/** A few fetches at a time, so a long list does not start a thread per row. */
	private static final ExecutorService sFetchers = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "RemoteImageLoader");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final Context mContext;
	private final TradImageCacheHelper mCache;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	Bitmap mLoadingBitmap;
	private boolean mFadeIn;

	public RemoteSingleImageLoader(Context context, TradImageCacheHelper cache) {
		mContext = context;
		mCache = cache;
	}

	/**
	 * The default placeholder.
	 */
	public void setLoadingImage(Resources res, int drawableId) {
		mLoadingBitmap = BitmapFactory.decodeResource(res, drawableId);
	}

	/**
	 * Whether an image that arrives from disk or network fades in over the placeholder.
	 */
	public void setImageFadeIn(boolean fadeIn) {
		mFadeIn = fadeIn;
	}

	public void setRemoteImage(ImageView imageView, String url, int reqWidth, Bitmap.Config config) {
		setRemoteImage(imageView, url, mLoadingBitmap, reqWidth, config);
	}

	/**
	 * @param reqWidth the least width to decode at, in pixels; 0 for full size
	 * @param config null for the default
	 */
	public void setRemoteImage(ImageView imageView, String url, Bitmap loadingBitmap, int reqWidth, Bitmap.Config config) {
		load(imageView, url, String.valueOf(url), loadingBitmap, reqWidth, config);
	}

	/**
	 * @param request what identifies this request to the view
	 */
	void load(final ImageView imageView, final String url, final String request, Bitmap loadingBitmap,
			final int reqWidth, final Bitmap.Config config) {
		sRequests.put(imageView, request);
		Bitmap bitmap = url == null || url.length() == 0 ? null : mCache.getFromMemory(url, reqWidth);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageBitmap(loadingBitmap);
		if (url == null || url.length() == 0) {
			return;
		}
		sFetchers.execute(new Runnable() {
			@Override
			public void run() {
				if (!request.equals(sRequests.get(imageView))) {
					return; // the view was given another image while this waited
				}
				final Bitmap loaded = mCache.load(url, reqWidth, config);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (loaded != null && request.equals(sRequests.get(imageView))) {
							show(imageView, loaded);
						}
					}
				});
			}
		});
	}

	private void show(ImageView imageView, Bitmap bitmap) {
		if (!mFadeIn) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		Drawable from = imageView.getDrawable() != null ? imageView.getDrawable() : new ColorDrawable(0);
		TransitionDrawable fade = new TransitionDrawable(new Drawable[] { from, new BitmapDrawable(mContext.getResources(), bitmap) });
		imageView.setImageDrawable(fade);
		fade.startTransition(200);
	}
}
