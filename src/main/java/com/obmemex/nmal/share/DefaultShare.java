/*
 * Builds Android ACTION_SEND plain-text intents for sharing program highlights, VOD items and live
 * channels, and parses incoming share-link query strings into fields. Title and body templates sit
 * in a map keyed by type, part and language suffix. Each getShareIntent picks its pair using
 * LanguageHelper's current language, fills the bracketed placeholders, and appends a link built
 * from rawUrl, path segments and that same language. Private inner classes copy the needed fields
 * out of the model objects first. getInstance hands out one shared instance, though the
 * constructor is also public.
 */
package com.obmemex.nmal.share;

import android.content.Intent;
import android.util.Log;

import com.obmemex.nmal.model.LiveCatalog;
import com.obmemex.nmal.model.LiveDetail;
import com.obmemex.nmal.model.ProgramHighlight;
import com.obmemex.nmal.model.VOD;
import com.obmemex.nmal.util.LanguageHelper;

import java.util.HashMap;
import java.util.Map;

public class DefaultShare {

	private final String TAG = "naml.Share";
	/**
	 * Base of every outgoing link: program links become rawUrl +
	 * "program/<seriesId>/<episodeId>/<lang>" and live links rawUrl + "live/<channelId>/<lang>";
	 * for example, series "S1", episode "E2" and language "en" end in "program/S1/E2/en".
	 */
	private final String rawUrl = "http://redirect.tv-share.example/freetv/";
	/**
	 * Keys take the form "<type>_<part>_<lang>", such as "live_content_en"; the constructor fills
	 * the map and the getShareIntent methods only read it.
	 */
	private Map<String, String> shareHash = new HashMap<String, String>();
	private static DefaultShare instance;
	/**
	 * Placeholders in square brackets are filled by String.replace, which replaces every
	 * occurrence, so a placeholder used twice in one template is filled in both places.
	 */
	private final String

		live_title_zh = "推介︰免費收看 now TV [Channel Name] ",
		live_content_zh = "請按連結，即可免費收看 now TV [Channel Name]︰\n" +
				"[Channel URL] \n\n" +
				"Android或iOS用戶，立即下載或開啟「now免費電視」App，24小時免費收睇 now TV！",

		highlight_title_zh = "推介︰免費收看 now TV 《[Program Title]》",
		highlight_content_zh = "請按連結，即可免費收看 now TV 《[Program Title]》︰[Program URL]\n\n" +
				"Android或iOS用戶，立即下載或開啟「now免費電視」App，然後選擇: 節目精華 > [Category Name] ，免費收睇 now TV！",

		live_title_en = "Tips: Free to watch now TV [Channel Name]",
		live_content_en = "Click the URL to enjoy watching now TV [Channel Name] for Free: [Channel URL]\n\n" +
				"Android or iOS users can download \"now FREE TV\" app to enjoy now TV for Free!",

		highlight_title_en = "Tips: Free to watch now TV '[Program Title]'",
		highlight_content_en = "Click the URL to enjoy watching now TV 《[Program Title]》for Free: [Program URL]\n\n" +
				"Android or iOS users can download \"now FREE TV\" app to enjoy now TV for Free!\n\n" +
				"To watch the program, please select 'Program Highlight > [Category Name]' on the app.";

	/**
	 * The instance is created on the first call, and every later call returns that same object.
	 */
	public static DefaultShare getInstance() {
		if (instance == null){
			instance = new DefaultShare();
		}
		return instance;
	}

	/**
	 * The keys stored here must match the prefix + "_" + LanguageHelper.getCurrentLanguage()
	 * lookups below. A language with no entry makes get return null, and the following
	 * title.replace then throws NullPointerException.
	 */
	public DefaultShare(){

		Log.v(TAG,"nmal share initialited");

		// Share templates keyed by type and language suffix
		shareHash.put("live_title_zh", live_title_zh);
		shareHash.put("live_content_zh", live_content_zh);
		shareHash.put("highlight_title_zh", highlight_title_zh);
		shareHash.put("highlight_content_zh", highlight_content_zh);
		shareHash.put("live_title_en", live_title_en);
		shareHash.put("live_content_en", live_content_en);
		shareHash.put("highlight_title_en", highlight_title_en);
		shareHash.put("highlight_content_en", highlight_content_en);
	}

 	/**
 	 * For a highlight episode, the episode title fills [Program Title], the series title fills
 	 * [Category Name], and the link uses the series id and episode id.
 	 */
 	public Intent getShareIntent(ProgramHighlight.EpisodeObject program) {

 		Intent shareIntent = new Intent(Intent.ACTION_SEND);

 		ProgramShareObject programShareObj = new ProgramShareObject(program);

 		String title = shareHash.get("highlight_title" + "_" + LanguageHelper.getCurrentLanguage());
 		String content = shareHash.get("highlight_content" + "_" + LanguageHelper.getCurrentLanguage());
 		// Fill the template placeholders
 		title = title.replace("[Program Title]", programShareObj.getProgramTitle());

 		// String.replace throws NullPointerException if a title or category value is null. A null
 		// id in the URL concatenation is written as the text "null" instead.
 		content = content.replace("[Program Title]", programShareObj.getProgramTitle())
 				.replace("[Category Name]", programShareObj.getCategoryName())
 				.replace("[Program URL]",rawUrl + "program/" + programShareObj.getSeriesId() + "/" + programShareObj.getEpisodeId() + "/" + LanguageHelper.getCurrentLanguage());

 		shareIntent.setType("text/plain");
 		shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
 		shareIntent.putExtra(Intent.EXTRA_TEXT, content);

 		return shareIntent;
	}

 	/**
 	 * Uses the same highlight templates as the episode variant. Here the VOD episode name fills
 	 * [Category Name], and the node id takes the series slot in the link.
 	 */
 	public Intent getShareIntent(VOD.VODData program) {

 		Intent shareIntent = new Intent(Intent.ACTION_SEND);

 		ProgramShareObject programShareObj = new ProgramShareObject(program);

 		String title = shareHash.get("highlight_title" + "_" + LanguageHelper.getCurrentLanguage());
 		String content = shareHash.get("highlight_content" + "_" + LanguageHelper.getCurrentLanguage());
 		// Fill the template placeholders
 		title = title.replace("[Program Title]", programShareObj.getProgramTitle());

 		content = content.replace("[Program Title]", programShareObj.getProgramTitle())
 				.replace("[Category Name]", programShareObj.getCategoryName())
 				.replace("[Program URL]",rawUrl + "program/" + programShareObj.getSeriesId() + "/" + programShareObj.getEpisodeId() + "/" + LanguageHelper.getCurrentLanguage());

 		shareIntent.setType("text/plain");
 		shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
 		shareIntent.putExtra(Intent.EXTRA_TEXT, content);

 		return shareIntent;
	}

 	/**
 	 * The channel name comes from the LiveCatalog lookup by the channel argument, not from
 	 * liveDetailData; the link uses the channel id held by shareObject. Only this variant adds
 	 * FLAG_ACTIVITY_NEW_TASK, which Android needs to start the chooser from a non-Activity
 	 * context.
 	 */
 	public Intent getShareIntent(LiveDetail.LiveDetailData liveDetailData, String channel) {

        //get share object for epg
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        LiveShareObject shareObject = new LiveShareObject(liveDetailData, channel);

        String channelName = LiveCatalog.getInstance().getLiveChannelDataById(channel).getName();

        String title = shareHash.get("live_title" + "_" + LanguageHelper.getCurrentLanguage());
        String content = shareHash.get("live_content" + "_" + LanguageHelper.getCurrentLanguage());

        // Fill the template placeholders
        title = title.replace("[Channel Name]", channelName);

        content = content.replace("[Channel Name]",channelName)
				.replace("[Channel URL]", rawUrl + "live/" + shareObject.getChannelID() + "/" + LanguageHelper.getCurrentLanguage());

        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return shareIntent;
    }

	public ReceiveSharedlink receiveShareLink(String intent_extras){

		return new ReceiveSharedlink(intent_extras);
	}



	/**
	 * Maps two different source types onto one set of fields, so both program getShareIntent
	 * variants can fill the templates the same way.
	 */
	private class ProgramShareObject {
		
		private String programTitle;
		private String categoryName;
		private String episodeId;
		private String seriesId;
		private String cpid;

		/**
		 * Episode mapping: the series title becomes the category name and the series id the series
		 * id.
		 */
		public ProgramShareObject (ProgramHighlight.EpisodeObject program){
			
			setProgramTitle(program.getEpisodeTitle());
			setCategoryName(program.getSeriesTitle());
			setEpisodeId(program.getEpisodeId());
			setSeriesId(program.getSeriesId());
			setCpid(program.getCpId());
		}
		
		/**
		 * VOD mapping: the episode name becomes the category name and the node id stands in as the
		 * series id.
		 */
		public ProgramShareObject (VOD.VODData program){
			
			this.setProgramTitle(program.getEpisodeTitle() );
			this.setCategoryName(program.getEpisodeName());
			this.setEpisodeId(program.getEpisodeId());
			this.setSeriesId(program.getNodeId());
			this.setCpid(program.getCpId());
		}


		public String getSeriesId() {
			return seriesId;
		}

		public void setSeriesId(String seriesId) {
			this.seriesId = seriesId;
		}

		public String getEpisodeId() {
			return episodeId;
		}

		public void setEpisodeId(String episodeId) {
			this.episodeId = episodeId;
		}
		
		public String getCpid() {
			return cpid;
		}
		
		public void setCpid(String cPID) {
			this.cpid = cPID;
		}

		public String getProgramTitle() {
			return programTitle;
		}

		public void setProgramTitle(String programTitle) {
			this.programTitle = programTitle;
		}


		public String getCategoryName() {
			return categoryName;
		}

		public void setCategoryName(String categoryName) {
			this.categoryName = categoryName;
		}
	}

	/**
	 * Holds the channel id and programme details for a live share; the constructor copies them
	 * from liveDetailData and the channel argument.
	 */
	private class LiveShareObject {

		private String epgTitle;
		private String channelID;
		private String startTime;
		private String endTime;

		public LiveShareObject (LiveDetail.LiveDetailData liveDetailData, String channelID){

			setEpgTitle(liveDetailData.getName());
			setChannelID(channelID);
			setStartTime(liveDetailData.getStartTime());
			setEndTime(liveDetailData.getEndTime());
		}

		public String getChannelID() {
			return channelID;
		}

		public void setChannelID(String channelID) {
			this.channelID = channelID;
		}

		public String getEpgTitle() {
			return epgTitle;
		}

		public void setEpgTitle(String epgTitle) {
			this.epgTitle = epgTitle;
		}

		public String getStartTime() {
			return startTime;
		}

		public void setStartTime(String startTime) {
			this.startTime = startTime;
		}

		public String getEndTime() {
			return endTime;
		}

		public void setEndTime(String endTime) {
			this.endTime = endTime;
		}
	}

	
	/**
	 * Non-static inner class, so it needs an enclosing DefaultShare; receiveShareLink creates it
	 * that way.
	 */
	public class ReceiveSharedlink{

		private String pid;
		private String type;
		private String url;
		private String sender;
		
		/**
		 * Key matching is exact and case-sensitive; any other keys are ignored, and a key that is
		 * absent leaves its field null.
		 */
		public ReceiveSharedlink(String intent_extras){

			//Split parametes string into key value hash map
			for (Map.Entry<String, String> entry : urlToQueryMap(intent_extras).entrySet()) {

				if (entry.getKey().equals("pid")){
					this.setPid(entry.getValue());
				}else if (entry.getKey().equals("type")){
					this.setType(entry.getValue());
				}else if (entry.getKey().equals("url")){
					this.setURL(entry.getValue());
				}else if (entry.getKey().equals("sender")){
					this.setSender(entry.getValue());
				}
			}
		}

		/**
		 * Everything up to and including the first "?" is dropped. With no "?", indexOf returns
		 * -1, so substring(0) parses the whole string, and "pid=5&type=vod" works as is.
		 */
		protected Map<String, String> urlToQueryMap(String url) {
			Map<String, String> queryMap = new HashMap<String, String>();

			try {
				String splitQuery = url.substring((url.indexOf("?") + 1));
				for (String splitPram : splitQuery.split("&")) {
					// Each pair splits on "=": "a=b=c" stores "b" under "a", and a later duplicate
					// key overwrites the earlier one. A pair with no value (for example "a" or "a=")
					// is skipped, and the pairs after it are still read. Values are not URL-decoded.
					String[] pair = splitPram.split("=");
					if (pair.length > 1)
						queryMap.put(pair[0], pair[1]);
				}
			} catch (Exception e) {
				// Any exception, such as a NullPointerException from a null url, is printed to
				// standard output, and the pairs read before it are still returned.
				System.out.println(e);
			}

			return queryMap;
		}

		public String getPid() {
			return pid;
		}

		public void setPid(String pid) {
			this.pid = pid;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		/**
		 * Unlike the other setters this one is private, so url can be set only from the parsed
		 * link.
		 */
		private void setURL(String url){
			this.url=url;
		}

		public String getURL(){
			return this.url;
		}

		public String getSender() {
			return sender;
		}

		public void setSender(String sender) {
			this.sender = sender;
		}
	}


}
