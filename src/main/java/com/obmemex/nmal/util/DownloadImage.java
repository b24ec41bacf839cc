/*
 * Downloads an image over HTTP on a background thread, decodes it as an RGB_565 bitmap, stores it
 * in ImageCache under its URL and, when started with an ImageView, shows it there. doInBackground
 * takes the URL from params[0], either directly as a String or from the view's tag. When both
 * requested dimensions are positive, getSmallBitmap buffers the bytes, measures the image and
 * decodes it downsampled by calculateInSampleSize. onPostExecute then sets the drawable only if
 * the task was not cancelled and the view's tag still names the same URL.
 */
package com.obmemex.nmal.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownloadImage extends AsyncTask<Object, Void, Drawable> {
	protected ImageView imv;
	private String path;
	private int timeout;
	private Handler handler = new Handler();
	private Runnable cancelRequest = new Runnable() {
		@Override
		public void run() {
			Log.d(DownloadImage.class.getSimpleName(), "timeout called");
			DownloadImage.this.cancel(true);
		}
	};
	private Context mContext;
	private int reqWidth, reqHeight;

	public DownloadImage(Context context) {
		mContext = context;
	}
	
	public DownloadImage(Context context, int reqWidth, int reqHeight) {
		mContext = context;
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;
	}

	/**
	 * From Honeycomb on, plain execute runs tasks one at a time, so the thread pool is used to let
	 * several images load in parallel.
	 */
	public void executeWithThreadPool(Object... params) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(THREAD_POOL_EXECUTOR, params);
		} else {
			execute(params);
		}
	}

	@Override
	protected Drawable doInBackground(Object... params) {
		// Five seconds each for connecting and for every read.
		timeout = 5000;
		if (params[0] instanceof ImageView) {
			imv = (ImageView) params[0];
			// The view's tag must hold the image URL before the task runs; a null tag throws here.
			path = imv.getTag().toString();
		} else if (params[0] instanceof String) {
			path = (String) params[0];
		}
		Log.d("DownloadImage", "path = " + path);
		
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
		HttpConnectionParams.setSoTimeout(httpParameters, timeout);
		
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		BitmapDrawable d = null;
		
		if ((path != null) && (!"".equals(path))) {
			Log.d(getClass().getSimpleName(),
					"request url: " + path);
			HttpGet request = new HttpGet(path);
			InputStream content = null;
			try {
				HttpResponse response = httpClient.execute(request);
				// Error statuses yield no drawable; the finally block still shuts the client down.
				if (response.getStatusLine().getStatusCode() >= 400) {
					Log.d("AsyncHttpGet", "http status code: " + response.getStatusLine().getStatusCode());
					return null;
				}
				// Buffering reads the whole body into memory before decoding.
				HttpEntity entity = new BufferedHttpEntity(response.getEntity());
				content = entity.getContent();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Config.RGB_565;
				Bitmap bitmap;
				if (reqWidth > 0 && reqHeight > 0) {
					bitmap = getSmallBitmap(content, options, reqWidth, reqHeight);
				} else {
					bitmap = BitmapFactory.decodeStream(content, null, options);
				}
				if (bitmap != null) {
					ImageCache.getInstance().add(path, bitmap);
					d = new BitmapDrawable(mContext.getResources(), bitmap);
				} else {
					// A body that does not decode drops any cached entry for this URL.
					ImageCache.getInstance().remove(path);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				Utils.close(content);
				httpClient.getConnectionManager().shutdown();
			}
		}
		return d;
	}

	@Override
	protected void onPostExecute(Drawable d) {
		if (!isCancelled() && d != null) {
			if (imv != null) {
				// If the view was re-tagged with another URL while this task ran, this stale image
				// is not shown.
				if (imv.getTag().equals(path)) {
					imv.setVisibility(View.VISIBLE);
					imv.setImageDrawable(d);
				}
			}
		}
	}

	private Bitmap getSmallBitmap(InputStream content, Options options, int reqWidth, int reqHeight) throws IOException {
		// 首先设置 inJustDecodeBounds=true来获得图片的大小
		options.inJustDecodeBounds = true;
		// A stream can be read only once, so the bytes are held in memory and decoded twice: first
		// for bounds, then for pixels.
		byte[] responseImage = inputStream2ByteArr(content);
		BitmapFactory.decodeByteArray(responseImage, 0, responseImage.length, options);
		// 计算inSampleSize的值
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		// 根据上面计算的inSampleSize值再次解析图片
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(responseImage, 0, responseImage.length, options);
	}

	private int calculateInSampleSize(Options options, int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// A 2000x1000 image for 200x100 halves to 1000 and 500; the loop doubles 1 to 2, 4, 8
		// while both quotients exceed the target, stopping at 8 because 500/8 is 62, so the decode
		// yields 250x125.
		if (height > reqHeight || width > reqWidth) {
			// 取实际宽高的一半
			final int heightRatio = height / 2;
			final int widthRatio = width / 2;
			// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高一定都会大于等于目标的宽和高。
			while ((heightRatio / inSampleSize > reqHeight) && (widthRatio / inSampleSize > reqWidth)) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	private byte[] inputStream2ByteArr(InputStream inputStream) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = inputStream.read(buffer)) != -1) {
			output.write(buffer, 0, len);
		}
		// Closes the caller's stream too; closing a ByteArrayOutputStream has no effect.
		inputStream.close();
		output.close();
		return output.toByteArray();
	}
}
