/*
 * Holds a programme guide parsed from JSON in one lazily created instance. parseLiveDetailJSON
 * reads the "liveDetail" array into LiveDetailChannel entries keyed by node id, each carrying a
 * list of LiveDetailData programmes. The lookup methods then scan those channels by channel
 * number. Every parse first swaps in a new empty map, so a map obtained earlier from
 * getLiveDetailChannelList keeps its old contents. The loaded flag is static while the map belongs
 * to the instance, and it turns true only after a parse finishes without a JSONException.
 */
package com.obmemex.nmal.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveDetail {
	private static LiveDetail instance;
	private static boolean isLiveDetailLoaded = false;

	private  LinkedHashMap<String, LiveDetailChannel> liveDetailChannelList;
	
	/**
	 * One programme. start and end are the numeric bounds getProgramByChannelAndTime compares
	 * against its epoch-millisecond argument, while startTime and endTime keep the text form from
	 * the JSON.
	 */
	public static class LiveDetailData {
		
		private String key;
		private String date;
		private String name; //program name
		private String startTime;
		private String endTime;
		private long start;
		private long end;
		private int duration;
		private String cc;
		private boolean recordable;
		private long npvrStartTime;
	    private long npvrEndTime;
	    private boolean restartTv;
	    private boolean npvrProg;
		

		
		
		private String     vimProgramId;
		
		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}


		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}
		
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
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
		
		public long getStart() {
			return start;
		}

		public void setStart(long start) {
			this.start = start;
		}

		public long getEnd() {
			return end;
		}

		public void setEnd(long end) {
			this.end = end;
		}
		
		public String getCC() {
			return cc;
		}

		public void setCC(String cc) {
			this.cc = cc;
		}
		
		public boolean getRecordable() {
			return recordable;
		}


		public void setRecordable(boolean recordable) {
			this.recordable = recordable;
		}


		public String getVimProgramId() {
			return vimProgramId;
		}


		public void setVimProgramId(String vimProgramId) {
			this.vimProgramId = vimProgramId;
		}


		public long getNpvrStartTime() {
			return npvrStartTime;
		}


		public void setNpvrStartTime(long npvrStartTime) {
			this.npvrStartTime = npvrStartTime;
		}


		public long getNpvrEndTime() {
			return npvrEndTime;
		}


		public void setNpvrEndTime(long npvrEndTime) {
			this.npvrEndTime = npvrEndTime;
		}


		public boolean getRestartTv() {
			return restartTv;
		}


		public void setRestartTv(boolean restartTv) {
			this.restartTv = restartTv;
		}


		public boolean getNpvrProg() {
			return npvrProg;
		}


		public void setNpvrProg(boolean npvrProg) {
			this.npvrProg = npvrProg;
		}
		
		
		public int getDuration() {
			return duration;
		}


		public void setDuration(int duration) {
			this.duration = duration;
		}
		
		

		
	}
	
	/**
	 * channelId holds the "channelNo" value that the lookups match on, and nodeId is the map key.
	 * programs is public and starts empty, so a channel without programmes has an empty list, not
	 * null.
	 */
	public static class LiveDetailChannel {
		// channelNo
		private String channelId;
		private String nodeId;
		//programs list
		public ArrayList<LiveDetailData> programs = new ArrayList<LiveDetailData>();
		
		public String getChannelId() {
			return channelId;
		}

		public void setChannelId(String channelId) {
			this.channelId = channelId;
		}
		
	    public String getNodeId() {
			return nodeId;
		}

		public void setNodeId(String nodeId) {
			this.nodeId = nodeId;
		}
	}

	// constructor - Singleton pattern
	private LiveDetail(){
		clearLiveDetailChannelData();
	}

	// static singleton initiator	
	public synchronized static void initInstance() {
		if (instance == null) {
			instance = new LiveDetail();
			isLiveDetailLoaded = false;	
		}
	}

	/**
	 * Creates the instance on first use even if initInstance was never called.
	 */
	public static LiveDetail getInstance() {
		if (instance == null) {
			instance = new LiveDetail();
			isLiveDetailLoaded = false;	
		}
		return instance;
	}

	public void clearLiveDetailChannelData() {
		liveDetailChannelList = new LinkedHashMap<String, LiveDetailChannel>();
		isLiveDetailLoaded = false;
	}

	public LinkedHashMap<String, LiveDetailChannel> getLiveDetailChannelList() {
		return liveDetailChannelList;
	}

	public boolean isLiveDetailLoaded() {
		return isLiveDetailLoaded;
	}

	/**
	 * Expects a required top-level "liveDetail" array; in each element channelNo, nodeId and
	 * programs are optional, and missing strings come back from optString as empty strings. On a
	 * JSONException it returns false, with the channels read so far left in the new map and the
	 * flag false.
	 */
	public boolean parseLiveDetailJSON(String plsString) {
		Log.v("parseLiveDetailJSON", "parseLiveDetailJSON" + plsString);
		clearLiveDetailChannelData();
		try {
			JSONObject progObject = new JSONObject(plsString);
			
			final JSONArray  liveDetails = progObject.getJSONArray("liveDetail");
			
			JSONObject liveDetailObj;
			for (int i = 0; i < liveDetails.length() ; i++) {
				LiveDetailChannel liveDetailChannel = new LiveDetailChannel();
				liveDetailObj = liveDetails.getJSONObject(i);
				if (liveDetailObj != null) {
					String channelId = liveDetailObj.optString("channelNo");//channelId
					liveDetailChannel.setChannelId(channelId);
					String nodeId = liveDetailObj.optString("nodeId");//nodeId
					liveDetailChannel.setNodeId(nodeId);
					JSONArray programsObj = liveDetailObj.optJSONArray("programs");	
					if (programsObj != null && programsObj.length() > 0) {
						liveDetailChannel.programs = parseLiveDetailJSONArray(programsObj);
					}
				}
				// Keyed by nodeId, so elements sharing a node id, including elements that all lack
				// one, collapse into the last one read, kept at the first one's position.
				addLiveDetailDataToList(liveDetailChannel.getNodeId(), liveDetailChannel);	
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		isLiveDetailLoaded = true;
		return true;
	}
	
	
	/**
	 * Uses opt getters throughout, so missing numbers become 0 and missing booleans false; a
	 * programme without start and end gets the range 0 to 0 and matches no later time.
	 */
	private ArrayList<LiveDetailData> parseLiveDetailJSONArray(JSONArray jsonArray) throws JSONException {
		ArrayList<LiveDetailData> retList = new ArrayList<LiveDetail.LiveDetailData>();
		for (int index = 0; index < jsonArray.length(); index++) {
			JSONObject liveDetailObj = jsonArray.getJSONObject(index);
			if (liveDetailObj != null) {
				LiveDetailData program = new LiveDetailData();
				program.setKey(liveDetailObj.optString("key"));
				program.setDate(liveDetailObj.optString("date"));
				program.setName(liveDetailObj.optString("name"));
				program.setStartTime(liveDetailObj.optString("startTime"));
				program.setEndTime(liveDetailObj.optString("endTime"));
				program.setStart(liveDetailObj.optLong("start"));
				program.setEnd(liveDetailObj.optLong("end"));
				program.setDuration(liveDetailObj.optInt("duration"));
				program.setCC(liveDetailObj.optString("cc"));
				program.setRecordable(liveDetailObj.optBoolean("recordable"));
				program.setVimProgramId(liveDetailObj.optString("vimProgramId"));
				program.setNpvrStartTime(liveDetailObj.optLong("npvrStartTime"));
				program.setNpvrEndTime(liveDetailObj.optLong("npvrEndTime"));
				program.setRestartTv(liveDetailObj.optBoolean("restartTv"));
				program.setNpvrProg(liveDetailObj.optBoolean("npvrProg"));

				retList.add(program);
			}
		}
		return retList;
	}
	
	private void addLiveDetailDataToList(String nodeId, LiveDetailChannel liveDetailChannel) {
		liveDetailChannelList.put(nodeId, liveDetailChannel);
	}
	
	/**
	 * Checks every channel whose number matches case-insensitively and, within each, takes the
	 * first programme with start <= time <= end. Bounds are inclusive, so with programmes
	 * 1000-2000 and 2000-3000 a time of 2000 returns the first. The break leaves only the inner
	 * loop, so a match in a later channel with the same number replaces an earlier one. Returns
	 * null when nothing matches.
	 */
	public LiveDetailData getProgramByChannelAndTime(String channelId, long epocTimeMs) {
		LiveDetailData currentProgram = null;

		for (LiveDetailChannel channel : liveDetailChannelList.values()) {

			if (channel.getChannelId().equalsIgnoreCase(channelId)) {
				ArrayList<LiveDetailData> liveDetailData;

				liveDetailData = channel.programs;

				if (liveDetailData != null && liveDetailData.size() > 0) {
					for (LiveDetailData program : liveDetailData) {
						if (program.start <= epocTimeMs && program.end >= epocTimeMs) {
							currentProgram = program;
							break;
						}
					}
				}
			}
		}

		return currentProgram;
	}
	
	/**
	 * Returns the programme list of the last matching channel in map order, as the live list
	 * rather than a copy, or null when no channel matches.
	 */
	public ArrayList<LiveDetailData> getProgramsListByChannelId(String channelId) {
		ArrayList<LiveDetailData> currentProgram = null;

		for (LiveDetailChannel channel : liveDetailChannelList.values()) {

			if (channel.getChannelId().equalsIgnoreCase(channelId)) {
				currentProgram = channel.programs;
			}
		}

		return currentProgram;
	}
	
	/**
	 * Logs each node-id key, then each of its programmes' name, start, end and duration, under the
	 * "EPGData" tag.
	 */
	public void dump() {
		Log.d("EPGData", "---dump---");
		for (String channelId : liveDetailChannelList.keySet()) {
			Log.d("EPGData", "Channel: " + channelId);
			LiveDetailChannel EPGChannel = liveDetailChannelList.get(channelId);
			for (LiveDetailData program : EPGChannel.programs) {
				Log.d("EPGData",
						"Program: " + program.name + ", " + program.start + " - " + program.end + ", " + program.duration);
			}
		}
		Log.d("EPGData", "---end ---");
	}
	
}
