package com.obmemex.nmal.appdata;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obmemex.android.storage.PreferenceHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a data zip from <jsonVersionPath><zipPrefix formatted with the language>/<type>.zip,
 * unzips it into app storage and serves its files by name. A prefix that names no language (such
 * as "") gets "/<language>", so files, version and request are always per language. The
 * jsonVersionPath of the last good download is kept per type and prefix in the "userPreference"
 * file, so every JsonZip with the same prefix and language sees the same files and version.
 */
public class JsonZip {
	private static final String TAG = "JsonZip";
	private static final String PREFERENCE_NAME = "userPreference";
	private static final Object LOCK = new Object();

	public enum ZipType {
		PKG
	}

	public interface Callback {
		public void updateProgress(int progress);

		public void onDownloadCompleted(ZipType zipType, boolean success);
	}

	private Context mContext;
	private String mJsonVersionPath;
	private String mPrefix;
	private boolean mIsDownloading = false;
	private DownloadZip mDownloadZip;

	public JsonZip(Context context, String jsonVersionPath, String zipPrefix, String language) {
		mContext = context.getApplicationContext();
		mJsonVersionPath = jsonVersionPath;
		mPrefix = String.format(zipPrefix, language);
		if (mPrefix.equals(zipPrefix)) {
			mPrefix += "/" + language;
		}
	}

	private File getDir(ZipType type) {
		return new File(mContext.getFilesDir(), "jsonZip" + mPrefix + "/" + type.name());
	}

	private String getVersionKey(ZipType type) {
		return "jsonZipVersion" + mPrefix + "/" + type.name();
	}

	private PreferenceHelper getPreference() {
		return new PreferenceHelper(mContext, PREFERENCE_NAME);
	}

	/**
	 * True when the kept version differs from jsonVersionPath. No network work.
	 */
	public boolean shouldUpdateJSONZipVersion(ZipType type) {
		return mJsonVersionPath == null || !mJsonVersionPath.equals(getPreference().getString(getVersionKey(type)));
	}

	/**
	 * Ignored while this instance is already downloading.
	 */
	public void startDownload(ZipType type, Callback callback) {
		if (!mIsDownloading) {
			mIsDownloading = true;
			mDownloadZip = new DownloadZip(type, callback);
			mDownloadZip.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public void cancelDownload() {
		if (mDownloadZip != null) {
			mDownloadZip.cancel(true);
		}
	}

	public void clearJSONZip(ZipType type) {
		synchronized (LOCK) {
			delete(getDir(type));
		}
	}

	public void clearJSONZipVersion(ZipType type) {
		getPreference().remove(getVersionKey(type));
	}

	/**
	 * The text of a file of the last downloaded zip, or "" when it is not there.
	 */
	public String getJSONData(ZipType type, String fileName) {
		synchronized (LOCK) {
			try {
				return new String(Files.readAllBytes(new File(getDir(type), fileName).toPath()), "UTF-8");
			} catch (IOException e) {
				Log.e(TAG, "no " + fileName + ": " + e);
				return "";
			}
		}
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	private class DownloadZip extends AsyncTask<Void, Integer, Boolean> {
		private final ZipType mType;
		private final Callback mCallback;

		public DownloadZip(ZipType type, Callback callback) {
			mType = type;
			mCallback = callback;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			File tmp = new File(mContext.getFilesDir(), "jsonZip.tmp" + Thread.currentThread().getId());
			try {
				URLConnection connection = new URL(mJsonVersionPath + mPrefix + "/" + mType.name() + ".zip").openConnection();
				int total = connection.getContentLength();
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream zip = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1 && !isCancelled(); ) {
					zip.write(buffer, 0, n);
					if (total > 0) {
						publishProgress((int) (zip.size() * 100L / total));
					}
				}
				in.close();
				if (isCancelled()) {
					return false;
				}
				// Unzipped beside the current files first, so readers never see half a zip.
				delete(tmp);
				tmp.mkdirs();
				int count = 0;
				ZipInputStream entries = new ZipInputStream(new ByteArrayInputStream(zip.toByteArray()));
				for (ZipEntry entry; (entry = entries.getNextEntry()) != null; ) {
					if (!entry.isDirectory()) {
						Files.copy(entries, new File(tmp, new File(entry.getName()).getName()).toPath());
						count++;
					}
				}
				if (count == 0) {
					throw new IOException("empty or unreadable zip");
				}
				synchronized (LOCK) {
					File dir = getDir(mType);
					delete(dir);
					dir.getParentFile().mkdirs();
					if (!tmp.renameTo(dir)) {
						throw new IOException("cannot move " + tmp + " to " + dir);
					}
					getPreference().putValue(getVersionKey(mType), mJsonVersionPath);
				}
				return true;
			} catch (Exception e) {
				Log.e(TAG, "download failed: " + e);
				delete(tmp);
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			mCallback.updateProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(Boolean success) {
			mIsDownloading = false;
			mCallback.onDownloadCompleted(mType, success);
		}

		@Override
		protected void onCancelled(Boolean result) {
			mIsDownloading = false;
		}
	}
}
