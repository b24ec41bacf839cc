/*
 * Holds the live channel catalogue parsed from server JSON in one process-wide instance.
 * parseLiveChannelJSON fills an id-keyed map of LiveChannelData, each with its audio tracks, and
 * parseLiveChannelGenreJSON then groups those same objects into LiveChannelGenre entries. The
 * channel parse also clears the genre map, and the genre parse links only channels already in the
 * channel map. So after new channel data the genres must be parsed again, channels first. Both
 * maps are LinkedHashMaps, so lookups and lists keep the order of the JSON arrays.
 */
package com.obmemex.nmal.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveChannel {
	private static final String TAG = LiveChannel.class.getSimpleName();
	private static LiveChannel instance;

	/**
	 * One element of the "channel" array, filled by setters during parsing; the audio list starts
	 * empty, so a channel with no "audio" array has zero tracks rather than a null list.
	 */
	public static class LiveChannelData {
		private String id;
		private String description;
		private String channelLogoLink;
		private String LandingPageLogoLink;
		private String LivePageLogoLink;
		private String tabletPromoPosterLink;
		private String phonePromoPosterLink;
		private String largeLivePageLogoLink;
		private boolean isLive;
		private String name;
		private List<Audio> audioList = new ArrayList<Audio>();
		
		/**
		 * One audio option holding the raw "audioCode" and its "displayName" text, both fixed at
		 * construction.
		 */
		public static class Audio {
			private String audioCode;
			private String displayName;
			
			public Audio(String audioCode, String displayName){
				this.audioCode = audioCode;
				this.displayName = displayName;	
			}
			
			public String getAudioCode() {
				return audioCode;
			}
			
			
			
			public String getDisplayName() {
				return displayName;
			}

			
		}

		
		
		public String getDescription() {
			return description;
		}
		
		public void setDescription(String description) {
			this.description = description;
		}
		
		public void setId(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}

		public boolean getIsLive() {
			return isLive;
		}

		public void setIsLive(boolean isLive) {
			this.isLive = isLive;
		}

		public String getChannelLogoLink() {
			return channelLogoLink;
		}

		public void setChannelLogoLink(String channelLogoLink) {
			this.channelLogoLink = channelLogoLink;
		}

		public String getLandingPageLogoLink() {
			return LandingPageLogoLink;
		}

		public void setLandingPageLogoLink(String landingPageLogoLink) {
			LandingPageLogoLink = landingPageLogoLink;
		}

		public String getLivePageLogoLink() {
			return LivePageLogoLink;
		}

		public void setLivePageLogoLink(String livePageLogoLink) {
			LivePageLogoLink = livePageLogoLink;
		}

		public String getTabletPromoPosterLink() {
			return tabletPromoPosterLink;
		}

		public void setTabletPromoPosterLink(String tabletPromoPosterLink) {
			this.tabletPromoPosterLink = tabletPromoPosterLink;
		}

		public String getPhonePromoPosterLink() {
			return phonePromoPosterLink;
		}

		public void setPhonePromoPosterLink(String phonePromoPosterLink) {
			this.phonePromoPosterLink = phonePromoPosterLink;
		}

		public String getLargeLivePageLogoLink() {
			return largeLivePageLogoLink;
		}

		public void setLargeLivePageLogoLink(String largeLivePageLogoLink) {
			this.largeLivePageLogoLink = largeLivePageLogoLink;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void addAudio(Audio audio) {
			audioList.add(audio);
		}

		public List<Audio> getAudioList() {
			return audioList;
		}
		
	}

	/**
	 * A named group whose list holds the same LiveChannelData objects as the channel map, not
	 * copies.
	 */
	public static class LiveChannelGenre {
		private String id;
		private String name;
		private List<LiveChannelData> channelList;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		/**
		 * Null until the first addChannel call, so a genre none of whose channels were known
		 * returns null rather than an empty list.
		 */
		public List<LiveChannelData> getChannelList() {
			return channelList;
		}

		public void addChannel(LiveChannelData channel) {
			if (channelList == null) {
				channelList = new ArrayList<LiveChannelData>();
			}
			channelList.add(channel);
		}

	}

	private boolean isLiveChannelLoaded = false;
	/**
	 * Keyed by channel id in JSON order; a repeated id replaces the stored channel but keeps the
	 * position of its first occurrence, since LinkedHashMap does not reorder on re-insert.
	 */
	private LinkedHashMap<String, LiveChannelData> liveChannelList = new LinkedHashMap<String, LiveChannelData>();
	private LinkedHashMap<String, LiveChannelGenre> liveChannelGenreList = new LinkedHashMap<String, LiveChannelGenre>();

	// constructor - Singleton pattern
	private LiveChannel() {
		Log.d(TAG, "initInstance()");
	}

	// static singleton initiator
	public static void initInstance() {
		if (instance == null) {
			instance = new LiveChannel();
		}
	}

	/**
	 * Returns null until initInstance has run once; after that every call returns the same object.
	 */
	public static LiveChannel getInstance() {
		return instance;
	}

	/**
	 * Only looks at the map size, so it cannot tell a failed parse from a successful one;
	 * isLiveChannelListLoaded does that.
	 */
	public boolean isLiveChannelListEmpty() {
		boolean isEmpty = true;
		if (liveChannelList == null || liveChannelList.size() == 0) {
			isEmpty = true;
		} else {
			isEmpty = false;
		}
		return isEmpty;
	}

	public boolean isLiveChannelListLoaded() {
		return isLiveChannelLoaded;
	}

	public void clearChannelList() {
		if (liveChannelList != null) {
			liveChannelList.clear();
		}

		if (liveChannelGenreList != null) {
			liveChannelGenreList.clear();
		}

		isLiveChannelLoaded = false;
	}

	/**
	 * Builds a fresh list of the channels whose live flag equals the argument, in map order; for
	 * channels A (live), B (not live), C (live), passing true gives [A, C]. The channel objects
	 * themselves are shared, not copied.
	 */
	public ArrayList<LiveChannelData> getLiveChannelList(boolean isLive) {
		ArrayList<LiveChannelData> retList = new ArrayList<LiveChannelData>();

		for (LiveChannelData channelData : liveChannelList.values()) {
			if (channelData.getIsLive() == isLive) {
				retList.add(channelData);
			}
		}
		return retList;
	}

	public Map<String, LiveChannelGenre> getLiveChannelGenreList() {
		return liveChannelGenreList;
	}

	/**
	 * Expects data.data.channel as an array; id, name and isLive are required and throw when
	 * missing, while the links and description default through optString. On a JSONException it
	 * returns false, channels read before the failing element stay in the map, and the loaded flag
	 * stays false.
	 */
	public boolean parseLiveChannelJSON(String channelListJSON) {
		clearChannelList();
		try {
			JSONObject jsonObj = new JSONObject(channelListJSON);
			JSONObject nmalObj = jsonObj.getJSONObject("data");
			JSONObject channelData = nmalObj.getJSONObject("data");
			JSONArray channelArray = channelData.getJSONArray("channel");
			for (int index = 0; index < channelArray.length(); index++) {
				JSONObject channelObj = channelArray.getJSONObject(index);
				LiveChannelData liveChannelData = new LiveChannelData();
				liveChannelData.setId(channelObj.getString("id"));
				liveChannelData.setChannelLogoLink(channelObj.optString("channelLogoLink"));
				liveChannelData.setLandingPageLogoLink(channelObj.optString("landingPageLogoLink"));
				liveChannelData.setLivePageLogoLink(channelObj.optString("livePageLogoLink"));
				liveChannelData.setTabletPromoPosterLink(channelObj.optString("tabletPromoPosterLink"));
				liveChannelData.setPhonePromoPosterLink(channelObj.optString("phonePromoPosterLink"));
				liveChannelData.setLargeLivePageLogoLink(channelObj.optString("largeLivePageLogoLink"));
				// isLive arrives as a string; only a value that parses to 1 gives true, so "0" and
				// "2" both give false.
				liveChannelData.setIsLive((Integer.parseInt(channelObj.getString("isLive")) == 1) ? true : false);
				liveChannelData.setName(channelObj.getString("name"));
				liveChannelData.setDescription(channelObj.optString("description"));
				
				// for parsing audio section from channel section
				JSONArray audioArray = channelObj.optJSONArray("audio");
				if (audioArray != null) {
					for (int i = 0; i < audioArray.length(); i++) {
						JSONObject audio = audioArray.getJSONObject(i);
						liveChannelData.addAudio(new LiveChannelData.Audio(audio.getString("audioCode"), audio
								.getString("displayName")));
					}
				}

				liveChannelList.put(liveChannelData.getId(), liveChannelData);
			}

			// Reached only after every element parsed, so a partly filled map never counts as
			// loaded.
			isLiveChannelLoaded = true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Expects data.data.genre, each genre with a required id, name and channel array whose
	 * elements are read only for their ids. A genre is stored even when none of its channels
	 * matched. On a JSONException the genres read so far remain and false is returned.
	 */
	public boolean parseLiveChannelGenreJSON(String genreListJSON) {
		liveChannelGenreList.clear();
		
		try {
			JSONObject jsonObj = new JSONObject(genreListJSON);
			JSONObject nmalObj = jsonObj.getJSONObject("data");
			JSONObject channelData = nmalObj.getJSONObject("data");
			JSONArray genreArray = channelData.getJSONArray("genre");
			for (int index = 0; index < genreArray.length(); index++) {
				LiveChannelGenre liveChannelGenre = new LiveChannelGenre();
				JSONObject genreObj = genreArray.getJSONObject(index);
				liveChannelGenre.setId(genreObj.getString("id"));
				liveChannelGenre.setName(genreObj.getString("name"));
				JSONArray channelArray = genreObj.getJSONArray("channel");
				for (int index2 = 0; index2 < channelArray.length(); index2++) {
					JSONObject channelObj = channelArray.getJSONObject(index2);
					String channelId = channelObj.getString("id");
					// only channels already known from the channel list are added
					if(liveChannelList.get(channelId) != null){
						liveChannelGenre.addChannel(getLiveChannelDataById(channelId));
					}				
				}
				liveChannelGenreList.put(liveChannelGenre.getId(), liveChannelGenre);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public LiveChannelData getLiveChannelDataById(String channelId) {
		return liveChannelList.get(channelId);
	}

}
