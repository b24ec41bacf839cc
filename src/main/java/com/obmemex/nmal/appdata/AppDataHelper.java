/*
 * Downloads a package zip of JSON files and loads its contents into the shared model singletons
 * (LiveCatalog, LiveDetail, VOD, Article). A JsonZip built from the JSON version path, a zip
 * prefix and the current language handles download, version checks and file reads, and the most
 * recently built one is kept in a field that the cancel, clean and download methods act on.
 * parseDataForTab downloads and then parses in one step, while shouldDownloadJsonZip,
 * startDownloadData and parseDataForJsonType split the same work into check, download and parse
 * calls.
 */
package com.obmemex.nmal.appdata;

import android.content.Context;

import com.obmemex.nmal.appdata.JsonZip.ZipType;
import com.obmemex.nmal.model.Article;
import com.obmemex.nmal.model.LiveCatalog;
import com.obmemex.nmal.model.LiveDetail;
import com.obmemex.nmal.model.VOD;
import com.obmemex.nmal.util.LanguageHelper;

public class AppDataHelper {
	
	private Context mContext;
	/**
	 * Holds the JsonZip last built by parseDataForTab, shouldDownloadJsonZip or
	 * cleanJsonZipVersion; stopDownloading, cleanJsonZip and startDownloadData act on whichever
	 * instance is stored here.
	 */
	private JsonZip jsonZip ;
	private static AppDataHelper instance;
	/**
	 * onupdateProgress receives the progress values JsonZip reports during download;
	 * onFinishedParse reports the combined result, and its message reads "Download succeed" for
	 * both outcomes after a successful download, so callers must rely on the boolean.
	 */
	public interface ParseCallback {
		public void onupdateProgress(int progress);
		public void onFinishedParse(boolean success,String msg);
	}
	public interface DownloadCallback {
		public void onDownloadSuccess();
		public void onDownloadFailed();
	}
	
	public static final String TAB_ARTICLE = "ARTICLE" ;
	public static final String TAB_MOVIE = "MOVIE" ;
	public static final String TAB_LIVE = "LIVE" ;
	/**
	 * Tab values are matched with equalsIgnoreCase, so "live" and "LIVE" select the same branch.
	 */
	public static final String TAB_VOD = "VIDEO_ON_DEMOND" ;
	public static final String TAB_ALL = "ALL";
	public static final String TAB_ALL_NO_ARTICLE = "ALL_NO_ARTICLE";
	
	public static final String MTN_TAG_DOWNLOAD_LIST = "Download" ;
	public static final String MTN_TAG_TV = "TV";
	public static final String MTN_TAG_MOVIE = "Movie" ;
	public static final String MTN_TAG_AUDIO = "Audio" ;

	public AppDataHelper(Context context){ 
		mContext = context;
	 }
 
	/**
	 * The context is used only when the first instance is created; later calls return that
	 * instance and ignore their argument.
	 */
	public static AppDataHelper getInstance(Context context){
		if(instance == null)
			instance = new AppDataHelper(context);
		return instance;
	}
	
	/**
	 * Downloads the JSON zip and parses the data for the given tab (LIVE, VIDEO_ON_DEMOND, ALL_NO_ARTICLE or ALL)
	 * @param type tab type
	 */
	public void parseDataForTab(final String type ,final String zipPrefix,final ParseCallback pcallback){
		 // Replaces the stored JsonZip, so a later stopDownloading cancels this download.
		 jsonZip = new JsonZip(mContext,AppInfo.getJsonVersionPath(),zipPrefix,LanguageHelper.getCurrentLanguage());
		jsonZip.startDownload(ZipType.PKG, new JsonZip.Callback() {
			
			@Override
			public void updateProgress(int progress) {
				pcallback.onupdateProgress(progress);
			}
			
			@Override
			public void onDownloadCompleted(ZipType zipType, boolean success) {
				// Each branch reads every JSON file through a new JsonZip with the same path,
				// prefix and language arguments, and parses it into the matching model singleton.
				if(success){
					if(AppDataHelper.TAB_LIVE.equalsIgnoreCase(type)){
						 boolean liveCatalogParsed = LiveCatalog.getInstance().parseLiveCatalogJSON(new JsonZip(mContext,AppInfo.getJsonVersionPath(),zipPrefix,LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "liveCatalog.json"));
						 boolean liveDetailParsed = LiveDetail.getInstance().parseLiveDetailJSON(new JsonZip(mContext,AppInfo.getJsonVersionPath(),zipPrefix,LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "liveDetail.json"));
						 // Both parse results are stored before the check, so a failed
						 // liveCatalog.json does not stop liveDetail.json from being parsed; the
						 // result is true only if every file parsed.
						 if(liveCatalogParsed && liveDetailParsed)
							 pcallback.onFinishedParse(true,"Download succeed");
						 else
							 pcallback.onFinishedParse(false,"Download succeed");
					}else if(AppDataHelper.TAB_VOD.equalsIgnoreCase(type)){
						 boolean vodCatalogParsed = VOD.getInstance().parseVODCatergories(new JsonZip(mContext,AppInfo.getJsonVersionPath(),zipPrefix,LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "vodCatalog.json")); 
						 boolean vodDetailParsed =VOD.getInstance().parseVODDetails(new JsonZip(mContext,AppInfo.getJsonVersionPath(),zipPrefix,LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "vodDetail.json")); 
						 if(vodCatalogParsed && vodDetailParsed)
							 pcallback.onFinishedParse(true,"Download succeed");
						 else
							 pcallback.onFinishedParse(false,"Download succeed");
					}else if(AppDataHelper.TAB_ALL_NO_ARTICLE.equalsIgnoreCase(type)){
						 boolean liveCatalogParsed = LiveCatalog.getInstance().parseLiveCatalogJSON(new JsonZip(mContext,AppInfo.getJsonVersionPath(),zipPrefix,LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "liveCatalog.json"));
						 boolean liveDetailParsed = LiveDetail.getInstance().parseLiveDetailJSON(new JsonZip(mContext,AppInfo.getJsonVersionPath(),zipPrefix,LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "liveDetail.json"));
						 
						 boolean vodCatalogParsed = VOD.getInstance().parseVODCatergories(new JsonZip(mContext,AppInfo.getJsonVersionPath(),zipPrefix,LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "vodCatalog.json")); 
						 boolean vodDetailParsed =VOD.getInstance().parseVODDetails(new JsonZip(mContext,AppInfo.getJsonVersionPath(),zipPrefix,LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "vodDetail.json")); 
						 // The same as the LIVE and VOD branches run together, leaving
						 // article.json unparsed; four successes are required for true.
						 if(liveCatalogParsed && liveDetailParsed && vodCatalogParsed && vodDetailParsed)
							 pcallback.onFinishedParse(true,"Download succeed");
						 else
							 pcallback.onFinishedParse(false,"Download succeed");
					}else if(AppDataHelper.TAB_ALL.equalsIgnoreCase(type)){
						 boolean liveCatalogParsed = LiveCatalog.getInstance().parseLiveCatalogJSON(new JsonZip(mContext,AppInfo.getJsonVersionPath(),zipPrefix,LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "liveCatalog.json"));
						 boolean liveDetailParsed = LiveDetail.getInstance().parseLiveDetailJSON(new JsonZip(mContext,AppInfo.getJsonVersionPath(),zipPrefix,LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "liveDetail.json"));
						 
						 boolean vodCatalogParsed = VOD.getInstance().parseVODCatergories(new JsonZip(mContext,AppInfo.getJsonVersionPath(),zipPrefix,LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "vodCatalog.json")); 
						 boolean vodDetailParsed =VOD.getInstance().parseVODDetails(new JsonZip(mContext,AppInfo.getJsonVersionPath(),zipPrefix,LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "vodDetail.json")); 
						 boolean articleParsed = Article.getInstance().parseArticle(new JsonZip(mContext,AppInfo.getJsonVersionPath(),zipPrefix,LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "article.json"));
						 // Any other type, including TAB_ARTICLE, matches no branch here, so a
						 // successful download then ends without onFinishedParse being called.
						 if(liveCatalogParsed && liveDetailParsed && vodCatalogParsed && vodDetailParsed && articleParsed)
							 pcallback.onFinishedParse(true,"Download succeed");
						 else
							 pcallback.onFinishedParse(false,"Download succeed");
					}
				}else{
					// On a failed download the zip of the reported type is cleared before failure
					// is reported.
					cleanJsonZip(zipType);
					pcallback.onFinishedParse(false,"Download failed"); 
				}
			}
		});
	}
	
	/**
	 * Does nothing when no JsonZip has been built yet.
	 */
	public void stopDownloading(){
		if(jsonZip != null)
			jsonZip.cancelDownload();
	}
	
	public boolean shouldDownloadJsonZip(){
		// Uses an empty zip prefix, and the instance stays in the field so that startDownloadData
		// downloads with these same settings.
		jsonZip = new JsonZip(mContext,AppInfo.getJsonVersionPath(),"",LanguageHelper.getCurrentLanguage());
		return jsonZip.shouldUpdateJSONZipVersion(ZipType.PKG) ;
	}
	
	/**
	 * Does nothing if no JsonZip has been built yet, unlike cleanJsonZipVersion, which creates one
	 * first.
	 */
	public void cleanJsonZip(ZipType type){
		if(jsonZip != null)
			jsonZip.clearJSONZip(type);
	}
	
	public void cleanJsonZipVersion(ZipType type){
		if(jsonZip == null)
			jsonZip = new JsonZip(mContext,AppInfo.getJsonVersionPath(),"",LanguageHelper.getCurrentLanguage());
		jsonZip.clearJSONZipVersion(type);
	}
	
	/**
	 * Needs jsonZip to be set by an earlier call such as shouldDownloadJsonZip; with the field
	 * still null this throws a NullPointerException.
	 */
	public void startDownloadData(final DownloadCallback callback){
		jsonZip.startDownload(ZipType.PKG, new JsonZip.Callback() {
			
			// Progress is ignored; only the final success or failure reaches the DownloadCallback.
			@Override
			public void updateProgress(int progress) {
			}
			
			@Override
			public void onDownloadCompleted(ZipType type, boolean success) {
				if(success)
					callback.onDownloadSuccess();
				else
					callback.onDownloadFailed();
			}
		});
	}
	
	/**
	 * Parses synchronously from files already on the device, using an empty zip prefix, and
	 * returns true only if every file for the type parsed. For example, "VIDEO_ON_DEMOND" parses
	 * vodCatalog.json and vodDetail.json and returns false if either fails.
	 */
	public boolean parseDataForJsonType(String type){
		if(AppDataHelper.TAB_LIVE.equalsIgnoreCase(type)){
			 boolean liveCatalogParsed = LiveCatalog.getInstance().parseLiveCatalogJSON(new JsonZip(mContext,AppInfo.getJsonVersionPath(),"",LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "liveCatalog.json"));
			 boolean liveDetailParsed = LiveDetail.getInstance().parseLiveDetailJSON(new JsonZip(mContext,AppInfo.getJsonVersionPath(),"",LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "liveDetail.json"));
			 if(liveCatalogParsed && liveDetailParsed)
				 return true ;
		}else if(AppDataHelper.TAB_VOD.equalsIgnoreCase(type)){
			 boolean vodCatalogParsed = VOD.getInstance().parseVODCatergories(new JsonZip(mContext,AppInfo.getJsonVersionPath(),"",LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "vodCatalog.json")); 
			 boolean vodDetailParsed =VOD.getInstance().parseVODDetails(new JsonZip(mContext,AppInfo.getJsonVersionPath(),"",LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "vodDetail.json")); 
			 if(vodCatalogParsed && vodDetailParsed)
				 return true ;
		}else if(AppDataHelper.TAB_ALL.equalsIgnoreCase(type)){
			 boolean liveCatalogParsed = LiveCatalog.getInstance().parseLiveCatalogJSON(new JsonZip(mContext,AppInfo.getJsonVersionPath(),"",LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "liveCatalog.json"));
			 boolean liveDetailParsed = LiveDetail.getInstance().parseLiveDetailJSON(new JsonZip(mContext,AppInfo.getJsonVersionPath(),"",LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "liveDetail.json"));
			 
			 boolean vodCatalogParsed = VOD.getInstance().parseVODCatergories(new JsonZip(mContext,AppInfo.getJsonVersionPath(),"",LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "vodCatalog.json")); 
			 boolean vodDetailParsed =VOD.getInstance().parseVODDetails(new JsonZip(mContext,AppInfo.getJsonVersionPath(),"",LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "vodDetail.json")); 
			 boolean articleParsed = Article.getInstance().parseArticle(new JsonZip(mContext,AppInfo.getJsonVersionPath(),"",LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "article.json"));
			 if(liveCatalogParsed && liveDetailParsed && vodCatalogParsed && vodDetailParsed && articleParsed)
				 return true ;
		}else if(AppDataHelper.TAB_ARTICLE.equalsIgnoreCase(type)){
			// TAB_ARTICLE is handled here but not in parseDataForTab, while TAB_ALL_NO_ARTICLE has
			// no branch here.
			return Article.getInstance().parseArticle(new JsonZip(mContext,AppInfo.getJsonVersionPath(),"",LanguageHelper.getCurrentLanguage()).getJSONData(JsonZip.ZipType.PKG, "article.json"));
		}
		// Reached for an unmatched or null type, since equalsIgnoreCase(null) is false, and for
		// any branch where a parse failed.
		return false;
	}
}
