package com.obmemex.HKTnowplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obmemex.nmal.appdata.AppDataHelper;
import com.obmemex.nmal.appdata.AppInfo;
import com.obmemex.nmal.appdata.JsonZip;
import com.obmemex.nmal.model.ProgramHighlight;
import com.obmemex.nmal.util.LanguageHelper;

/**
 * Loads the catalogue data: checks the PKG zip version, downloads the zip when it changed, then
 * parses every file of it into LiveCatalog, LiveDetail, VOD, Article and ProgramHighlight.
 * The listener is called on the main thread, whatever thread called.
 */
public class AppDataLoader {

	public interface AppDataListener {
		public void onDataLoaded();

		public void onJsonZipFailed();
	}

	private Context mContext;

	public AppDataLoader(Context context) {
		mContext = context.getApplicationContext();
	}

	public void downloadJsonZip(final AppDataListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AppDataHelper helper = AppDataHelper.getInstance(mContext);
				if (!helper.shouldDownloadJsonZip()) {
					parseData(listener);
					return;
				}
				helper.startDownloadData(new AppDataHelper.DownloadCallback() {
					@Override
					public void onDownloadSuccess() {
						parseData(listener);
					}

					@Override
					public void onDownloadFailed() {
						listener.onJsonZipFailed();
					}
				});
			}
		});
	}

	private void parseData(AppDataListener listener) {
		JsonZip zip = new JsonZip(mContext, AppInfo.getJsonVersionPath(), "", LanguageHelper.getCurrentLanguage());
		ProgramHighlight highlight = ProgramHighlight.getInstance();
		// Every file is parsed even when an earlier one fails.
		boolean ok = AppDataHelper.getInstance(mContext).parseDataForJsonType(AppDataHelper.TAB_ALL);
		ok &= highlight.parseRootCategory_nowFreeTV(zip.getJSONData(JsonZip.ZipType.PKG, "programHighlightGenre.json"));
		ok &= highlight.parseProgramHighlight(zip.getJSONData(JsonZip.ZipType.PKG, "programHighlight.json"));
		if (ok) {
			listener.onDataLoaded();
		} else {
			listener.onJsonZipFailed();
		}
	}
}
