/*
 * Downloads a JSON document over a URL connection on an AsyncTask, parses its "subtitle" array
 * into a static map keyed by each element's CODE value, and reports the outcome through a
 * Callback. startDownloadPlayerConfig starts a task only while no download is in progress;
 * onPostExecute or onCancelled clears that flag again. Parsed entries go into one static map
 * shared by all instances and read through getPlayerConfigList. The class can also delete the
 * app's cache directory recursively.
 */
package com.obmemex.nmal.appdata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerConfig {
    private static final String TAG = PlayerConfig.class.getSimpleName();

    public static final String ORDER = "order";
    public static final String ZH = "zh";
    public static final String EN = "en";
    public static final String KO = "ko";
    public static final String CODE = "code";

    private boolean mIsDownloading = false;
    private DownloadPlayerConfig mDownloadTask;
    /**
     * Static, so every PlayerConfig instance writes into and reads this same map; entries are
     * added or replaced by code, and the shown code never removes any.
     */
    private static HashMap<String, HashMap<String, String>> playerConfigList = new HashMap<String, HashMap<String, String>>();
    /**
     * When null, doInBackground builds a default URL from AppInfo.getAppId(); setDownloadUrl only
     * affects tasks started after it is called.
     */
    private String downloadUrl = null;

    public PlayerConfig() {
        super();
    }

    /*
     *==========================================================================================
     * download event handling
     *==========================================================================================
     */
    public interface Callback {
        public void updateProgress(int progress);

        public void onDownloadCompleted(boolean success);
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void startDownloadPlayerConfig(Callback callback) {
        // While a task is running, a second call does nothing and its callback is never invoked.
        if (!mIsDownloading) {
            mIsDownloading = true;
            mDownloadTask = new DownloadPlayerConfig(callback);
            // From Honeycomb on, execute() runs tasks one after another, so the thread pool
            // executor keeps this download from waiting behind other AsyncTasks.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                mDownloadTask.execute();
            } else {
                mDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Call this only after startDownloadPlayerConfig, because mDownloadTask stays null until then.
     */
    public void cancelDownload() {
        mDownloadTask.cancel(true);
    }

    public void clearAppCache(Context context) {
        try {

            File dir = context.getCacheDir();

            if (dir != null && dir.isDirectory()) {
                // deleteDir removes the cache directory itself as well as everything inside it.
                deleteDir(dir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth-first: it deletes each child and then the directory, and returns false at the first
     * delete that fails, leaving any later siblings in place; for a plain file the loop is skipped
     * and only delete() runs.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    public boolean isDownloading() {
        return mIsDownloading;
    }

    /**
     * Downloads the player config from the server in an AsyncTask and
     * reports its status through a Callback.
     */
    private class DownloadPlayerConfig extends AsyncTask<String, Integer, String> {
        private Callback mCallback;
        /**
         * Any exception thrown out of the download or read leaves this false, and onPostExecute
         * passes that value to the callback.
         */
        private boolean mCompleted = false;

        public DownloadPlayerConfig(Callback callback) {
            mCallback = callback;
        }

        @Override
        protected String doInBackground(String... arg0) {
            Log.d(TAG, "player config do in background");
            try {
                URLConnection connect;
                if (downloadUrl != null) {
                    connect = new URL(downloadUrl).openConnection();
                } else {
                    connect = new URL("http://static.example/np/public/mobile/appstatic/" + AppInfo.getAppId() + "/config/player_config.json").openConnection();
                }
                //download the file
                InputStream input = new BufferedInputStream(connect.getInputStream());
                try {
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // readLine strips line breaks, so the lines are joined with no separator; JSON
                    // still parses because whitespace between tokens is optional.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input), 1000);
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    input.close();

                    getPlayerConfigJSONData(sb.toString());
                    // getPlayerConfigJSONData catches JSONException itself, so even a malformed
                    // document sets this to true.
                    mCompleted = true;
                } finally {
                    input.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // mIsDownloading is cleared only after the callback returns, so a download started
            // from inside onDownloadCompleted is ignored by the guard.
            mCallback.onDownloadCompleted(mCompleted);
            mIsDownloading = false;
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            mCallback.updateProgress(progress[0]);
            super.onProgressUpdate(progress);
        }

        @SuppressLint("NewApi")
        @Override
        protected void onCancelled(String result) {
            // Cancelling skips onPostExecute, so the callback gets no completion call; only the
            // flag is reset.
            mIsDownloading = false;
            super.onCancelled(result);
        }
    }

    /**
     * Each array element becomes a map holding its index under ORDER and the ZH, EN and KO
     * strings, stored under the element's CODE value; for example, a second element with code "x"
     * becomes "x" -> {order "1", ...}. When two elements share a code, the later one replaces the
     * earlier one, and ORDER keeps the later element's index.
     */
    public void getPlayerConfigJSONData(String playerConfigjson) {
        Log.d(TAG, "player config getPlayerConfigJSONData playerConfigjson: " + playerConfigjson);
        try {
            HashMap<String, String> subtitle;
            JSONObject playerConfig = new JSONObject(playerConfigjson);
            JSONArray jsonSubtitle = playerConfig.optJSONArray("subtitle");
            for (int i = 0; i < jsonSubtitle.length(); i++) {
                JSONObject subtitleObj = jsonSubtitle.getJSONObject(i);
                subtitle = new HashMap<String, String>();
                // A HashMap keeps no insertion order, so this index is the only record of where
                // the element sat in the array.
                subtitle.put(ORDER, String.valueOf(i));
                subtitle.put(ZH, subtitleObj.optString(ZH));
                subtitle.put(EN, subtitleObj.optString(EN));
                subtitle.put(KO, subtitleObj.optString(KO));
                playerConfigList.put(subtitleObj.optString(CODE), subtitle);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live static map rather than a copy, so callers see entries from later downloads,
     * and any changes they make affect all readers.
     */
    public static HashMap<String, HashMap<String, String>> getPlayerConfigList() {
        return playerConfigList;
    }
}
