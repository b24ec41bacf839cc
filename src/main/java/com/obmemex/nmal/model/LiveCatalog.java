/*
 * Keeps an in-memory catalog of live channels, parsed from a JSON reply into a tree whose top
 * level sits in an insertion-ordered map keyed by nodeId. parseLiveCatalogJSON is the entry point:
 * it empties the catalog and calls parseLiveChannelJSON, which builds each node and recurses into
 * its "childNodes". It then stores the new map and sets the loaded flags. The lookup methods walk
 * only two levels, top-level nodes and their direct children, to list channels by live state or
 * find one by id. Three boolean flags record parse progress, and clearLiveChannelGenreList resets
 * them together.
 */
package com.obmemex.nmal.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveCatalog {

	private static final String TAG = "LiveCatalog";
    /**
     * Created lazily by initInstance or getInstance; neither method is synchronized.
     */
    private static LiveCatalog instance = null;


    /**
     * One node of the catalog tree. The same type serves genre nodes and channel nodes, which are
     * told apart by type; channel details come from the node's "data" object and children sit in
     * childNodes.
     */
    public static class LiveCatalogChannelData {
        private String nodeId, type, id;
        private String channelLogoLink, tabletPromoPosterLink, phonePromoPosterLink;
        private boolean isLive;
        private String name;

        private List<Audio> audioList = new ArrayList<Audio>();
        private List<AppTickerTemplate> appTickerTemplateList = new ArrayList<AppTickerTemplate>();

        /**
         * Public and keyed by nodeId. LinkedHashMap keeps JSON order, and a repeated nodeId
         * replaces the earlier value while keeping its first position. Parsing assigns a new map
         * here when the node has children.
         */
        public LinkedHashMap<String, LiveCatalogChannelData> childNodes = new LinkedHashMap<String, LiveCatalogChannelData>();



        public String getNodeId(){
            return this.nodeId;
        }
        public void setNodeId(String nodeId){
            this.nodeId = nodeId;
        }

        public String getType(){
            return this.type;
        }
        public void setType(String type){
            this.type = type;
        }

        public void setId(String id) {
            this.id = id;
        }
        public String getId() {
            return this.id;
        }

        public boolean getIsLive() {
            return this.isLive;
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

        public void setName(String name){
            this.name =  name;
        }
        public String getName(){
            return this.name;
        }

        public void addAudio(Audio audio) {
            this.audioList.add(audio);
        }

        public List<Audio> getAudioList() {
            return audioList;
        }

        public void addAppTickerTemplate(AppTickerTemplate appTickerTemplate) {
            this.appTickerTemplateList.add(appTickerTemplate);
        }

        public List<AppTickerTemplate> getAppTickerTemplateList(){
            return appTickerTemplateList;
        }

        /**
         * Lists the direct children in map order, but only when this node's type equals "genre",
         * ignoring case. Any other type, including the empty string stored when "type" is absent,
         * yields an empty list. The children's own children are not included.
         */
        public ArrayList<LiveCatalogChannelData> getChannelList(){
            ArrayList<LiveCatalogChannelData> channelList = new ArrayList<LiveCatalogChannelData>();
            Iterator<LiveCatalogChannelData> it = this.childNodes.values().iterator();

            if(this.getType().equalsIgnoreCase("genre")){
                while (it.hasNext()) {
                    LiveCatalogChannelData currentNode = it.next();
                    channelList.add(currentNode);
                }
            }
            return channelList;
        }

        public static class Audio {
            private String audioCode;
            private String displayName;


            public Audio(String audioCode, String displayName) {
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

        /**
         * The fields are package-private, so code in this package can read them without the
         * getters; startTime and endTime hold the numbers from the reply, or 0 when absent.
         */
        public static class AppTickerTemplate {

            String mouseOffIconImageLink, mouseOnIconImageLink, appEmbedMouseOffIconImageLink, appEmbedMouseOnIconImageLink, iconName,
                    logId, url;
            long startTime, endTime;


            public AppTickerTemplate(String mouseOffIconImageLink, String mouseOnIconImageLink,
                                     String appEmbedMouseOffIconImageLink, String appEmbedMouseOnIconImageLink,
                                     String iconName, String logId, String url, long startTime, long endTime) {
                this.mouseOffIconImageLink = mouseOffIconImageLink;
                this.mouseOnIconImageLink = mouseOnIconImageLink;
                this.appEmbedMouseOffIconImageLink = appEmbedMouseOffIconImageLink;
                this.appEmbedMouseOnIconImageLink = appEmbedMouseOnIconImageLink;
                this.iconName = iconName;
                this.logId = logId;
                this.url = url;
                this.startTime = startTime;
                this.endTime = endTime;
            }

            /**
             * @return the mouseOffIconImageLink
             */
            public String getMouseOffIconImageLink() {
                return mouseOffIconImageLink;
            }

            /**
             * @param mouseOffIconImageLink the mouseOffIconImageLink to set
             */
            public void setMouseOffIconImageLink(String mouseOffIconImageLink) {
                this.mouseOffIconImageLink = mouseOffIconImageLink;
            }

            /**
             * @return the mouseOnIconImageLink
             */
            public String getMouseOnIconImageLink() {
                return mouseOnIconImageLink;
            }

            /**
             * @param mouseOnIconImageLink the mouseOnIconImageLink to set
             */
            public void setMouseOnIconImageLink(String mouseOnIconImageLink) {
                this.mouseOnIconImageLink = mouseOnIconImageLink;
            }

            /**
             * @return the appEmbedMouseOffIconImageLink
             */
            public String getAppEmbedMouseOffIconImageLink() {
                return appEmbedMouseOffIconImageLink;
            }

            /**
             * @param appEmbedMouseOffIconImageLink the appEmbedMouseOffIconImageLink to set
             */
            public void setAppEmbedMouseOffIconImageLink(String appEmbedMouseOffIconImageLink) {
                this.appEmbedMouseOffIconImageLink = appEmbedMouseOffIconImageLink;
            }

            /**
             * @return the appEmbedMouseOnIconImageLink
             */
            public String getAppEmbedMouseOnIconImageLink() {
                return appEmbedMouseOnIconImageLink;
            }

            /**
             * @param appEmbedMouseOnIconImageLink the appEmbedMouseOnIconImageLink to set
             */
            public void setAppEmbedMouseOnIconImageLink(String appEmbedMouseOnIconImageLink) {
                this.appEmbedMouseOnIconImageLink = appEmbedMouseOnIconImageLink;
            }

            /**
             * @return the iconName
             */
            public String getIconName() {
                return iconName;
            }

            /**
             * @param iconName the iconName to set
             */
            public void setIconName(String iconName) {
                this.iconName = iconName;
            }

            /**
             * @return the logId
             */
            public String getLogId() {
                return logId;
            }

            /**
             * @param logId the logId to set
             */
            public void setLogId(String logId) {
                this.logId = logId;
            }

            /**
             * @return the url
             */
            public String getUrl() {
                return url;
            }

            /**
             * @param url the url to set
             */
            public void setUrl(String url) {
                this.url = url;
            }

            /**
             * @return the startTime
             */
            public long getStartTime() {
                return startTime;
            }

            /**
             * @param startTime the startTime to set
             */
            public void setStartTime(long startTime) {
                this.startTime = startTime;
            }

            /**
             * @return the endTime
             */
            public long getEndTime() {
                return endTime;
            }

            /**
             * @param endTime the endTime to set
             */
            public void setEndTime(long endTime) {
                this.endTime = endTime;
            }
        }
    }

    /**
     * The flags are set by parsing and all cleared by clearLiveChannelGenreList;
     * isLiveChannelLoaded and isLiveChannelGenreListCompleted become true only after a parse ends
     * without a JSON error.
     */
    private boolean isLiveChannelLoaded = false;
    private boolean isLiveChannelListCompleted = false;
    private boolean isLiveChannelGenreListCompleted = false;


    private LinkedHashMap<String, LiveCatalogChannelData> liveChannelGenreList = new LinkedHashMap<String, LiveCatalogChannelData>();


	/**
	 * Creates the map again although the field initializer already did, so a new instance starts
	 * with an empty, non-null catalog.
	 */
	private LiveCatalog() {
        liveChannelGenreList = new LinkedHashMap<String, LiveCatalogChannelData>();
        Log.d(TAG,"initInstance()");
	}

    /**
     * Initialize Live Catalog Instance
     */
    public static void initInstance() {
        // Same lazy creation as getInstance but returns nothing; later calls have no effect.
        if (instance == null) {
            instance = new LiveCatalog();
        }
    }

    /**
     *
     * @return LiveCatalog instance
     */
	public static LiveCatalog getInstance() {
		if(instance == null) {
			instance = new LiveCatalog();
		}
		return instance;
	}

    /**
     * Treats a null map the same as an empty one.
     */
    public boolean isLiveChannelGenreListEmpty(){
        return (this.liveChannelGenreList == null || this.liveChannelGenreList.size() == 0);
    }

    public boolean isliveChannelGenreListCompleted(){
        return this.isLiveChannelGenreListCompleted;
    }

    public boolean isLiveChannelListCompleted(){
        return this.isLiveChannelListCompleted;
    }

    public boolean isLiveChannelListLoaded(){
        return this.isLiveChannelLoaded;
    }

    public void clearLiveChannelGenreList(){
	    // Empties the map in place rather than replacing it, so a map reference taken earlier from
	    // getLiveChannelGenreList sees the clearing; all three flags then go back to false.
	    if (this.liveChannelGenreList != null){
	        this.liveChannelGenreList.clear();
        }
        isLiveChannelGenreListCompleted = false;
        isLiveChannelListCompleted = false;
        isLiveChannelLoaded = false;
    }

    public ArrayList<LiveCatalogChannelData> getLiveChannelList(boolean isLive){
        // Walks each top-level node and then its direct children, adding a child when its isLive
        // matches the argument; top-level nodes and any deeper levels are never returned. For
        // example, genres A{c1 live, c2 not} and B{c3 live} give [c1, c3] for true and [c2] for
        // false.
        ArrayList<LiveCatalogChannelData> channelList = new ArrayList<LiveCatalogChannelData>();

        Iterator<LiveCatalogChannelData> it = this.liveChannelGenreList.values().iterator();
        while(it.hasNext()){
            LiveCatalogChannelData currentNode = it.next();
            Iterator<LiveCatalogChannelData> it2 = currentNode.childNodes.values().iterator();
            while(it2.hasNext()){
                LiveCatalogChannelData currentChannelData = it2.next();
                if(currentChannelData.getIsLive() == isLive){
                    channelList.add(currentChannelData);
                }
            }
        }
        return channelList;
    }

    public LiveCatalogChannelData getLiveChannelDataById(String channelId){
        // Searches the same two levels in map order and returns the first child whose id matches
        // ignoring case, or null when none does; parsed ids are empty strings when "id" was
        // absent.
        Iterator<LiveCatalogChannelData> it = this.liveChannelGenreList.values().iterator();
        while(it.hasNext()){
            LiveCatalogChannelData currentNode = it.next();
            Iterator<LiveCatalogChannelData> it2 = currentNode.childNodes.values().iterator();
            while(it2.hasNext()){
                LiveCatalogChannelData currentChannelData = it2.next();
                if(currentChannelData.getId().equalsIgnoreCase(channelId)){
                    return currentChannelData;
                }
            }
        }
        return null;
    }


    public LinkedHashMap<String, LiveCatalogChannelData> getLiveChannelGenreList(){
        // Returns the held map itself, not a copy, so callers see later clears; a reference taken
        // before a successful parse keeps the old, cleared map, because parsing assigns a new one.
        return liveChannelGenreList;
    }

    /**
     * Parse Live Catalog JSON
     */
    public boolean parseLiveCatalogJSON(String jsonString){
        JSONObject jsonObject = null;
        JSONArray liveChannelJArr = null;
        // Clears the current map before parsing so no call keeps the previous catalog; the else
        // branch only covers a null map and leaves it null.
        if (this.liveChannelGenreList != null) {
            this.liveChannelGenreList.clear();
        } else {
            this.liveChannelGenreList = null;
        }
        try {
            jsonObject = new JSONObject(jsonString);

            liveChannelJArr = jsonObject.optJSONArray("liveCatalog");

            // A missing or empty "liveCatalog" array leaves the map empty but still counts as
            // success: the flags below are set and true is returned. isLiveChannelListCompleted
            // keeps its earlier value in that case, since only parseLiveChannelJSON sets it.
            if (liveChannelJArr != null && liveChannelJArr.length() > 0) {
                this.liveChannelGenreList = parseLiveChannelJSON(liveChannelJArr);
            }
            // Set only after the whole tree is parsed and assigned, so true flags mean the map
            // holds this call's result.
            isLiveChannelGenreListCompleted = true;
            isLiveChannelLoaded = true;
            return true;
        }catch(JSONException e) {
            // Any JSON error, including a node without a "data" object, lands here; the partly
            // built tree is dropped because it was never assigned, and clearing resets all three
            // flags.
            e.printStackTrace();
            clearLiveChannelGenreList();
            return false;
        }
    }

    /**
     * Builds a fresh map for one level of nodes and recurses for each node's "childNodes", so the
     * depth follows the JSON. Every call, recursive ones included, first runs
     * clearLiveChannelGenreList, which empties the held map and resets the flags, and sets
     * isLiveChannelListCompleted at its end. This works because the new tree lives in local maps
     * and reaches the held field only after the top-level call returns.
     */
    private LinkedHashMap<String, LiveCatalogChannelData> parseLiveChannelJSON(JSONArray mJsonArr) throws JSONException {
        JSONObject jObject;

        //clear live channel data
        clearLiveChannelGenreList();

        LinkedHashMap<String, LiveCatalogChannelData> newLiveChannelList = new LinkedHashMap<String, LiveCatalogChannelData>();

        for (int i = 0; i < mJsonArr.length(); i++) {
            jObject = mJsonArr.getJSONObject(i);

            LiveCatalogChannelData liveChannelData = new LiveCatalogChannelData();

            liveChannelData.setNodeId(jObject.optString("nodeId"));
            liveChannelData.setType(jObject.optString("type"));



            // "data" is required: getJSONObject throws when it is missing or not an object, which
            // aborts the whole parse, unlike the optional keys read with opt methods.
            JSONObject dataJsonObj = jObject.getJSONObject("data");
            liveChannelData.setId(dataJsonObj.optString("id"));
            liveChannelData.setChannelLogoLink(dataJsonObj.optString("channelLogoLink"));
            liveChannelData.setTabletPromoPosterLink(dataJsonObj.optString("tabletPromoPosterLink"));
            liveChannelData.setPhonePromoPosterLink(dataJsonObj.optString("phonePromoPosterLink"));
            // Only the text "1" marks a channel live; "0", "true" or a missing key all give false.
            liveChannelData.setIsLive("1".equals(dataJsonObj.optString("isLive")) ? true : false);
            liveChannelData.setName(dataJsonObj.optString("name"));

            JSONArray appTickerTemplateArr = dataJsonObj.optJSONArray("appTickerTemplate");
            if (appTickerTemplateArr != null){
                for(int ati=0;ati<appTickerTemplateArr.length();ati++) {
                    JSONObject appTickerTemplateJsonObject = appTickerTemplateArr.getJSONObject(ati);
                    // Missing keys give empty strings and missing startTime or endTime give 0;
                    // templates are appended in array order.
                    LiveCatalogChannelData.AppTickerTemplate appTickerTemplate = new LiveCatalogChannelData.AppTickerTemplate(
                            appTickerTemplateJsonObject.optString("mouseOffIconImageLink"),
                            appTickerTemplateJsonObject.optString("mouseOnIconImageLink"),
                            appTickerTemplateJsonObject.optString("appEmbedMouseOffIconImageLink"),
                            appTickerTemplateJsonObject.optString("appEmbedMouseOnIconImageLink"),
                            appTickerTemplateJsonObject.optString("iconName"),
                            appTickerTemplateJsonObject.optString("logId"),
                            appTickerTemplateJsonObject.optString("url"),
                            appTickerTemplateJsonObject.optLong("startTime"),
                            appTickerTemplateJsonObject.optLong("endTime")
                            );

                    liveChannelData.addAppTickerTemplate(appTickerTemplate);
                }
            }

            JSONArray audioArr = dataJsonObj.optJSONArray("audio");
            if (audioArr != null){
                for(int a=0;a<audioArr.length();a++) {
                    JSONObject audioJsonObject = audioArr.getJSONObject(a);
                    // Audio entries keep array order, and a missing audioCode or displayName
                    // becomes an empty string.
                    LiveCatalogChannelData.Audio audio = new LiveCatalogChannelData.Audio(audioJsonObject.optString("audioCode"),audioJsonObject.optString("displayName"));
                    liveChannelData.addAudio(audio);
                }
            }


            JSONArray jArr = jObject.optJSONArray("childNodes");

            // Only a non-empty array replaces the node's default empty childNodes map.
            if(jArr != null && jArr.length() > 0){
                liveChannelData.childNodes = parseLiveChannelJSON(jArr);
            }

            // Keyed by nodeId, which is an empty string when missing, so several nodes without a
            // nodeId collapse into one entry holding the last of them.
            newLiveChannelList.put(liveChannelData.getNodeId(), liveChannelData);
        }

        // Reached only when this level parsed without error; the outermost call reaches it last,
        // so the flag is true when the top-level call returns.
        isLiveChannelListCompleted = true;

        return newLiveChannelList;


    }

}
