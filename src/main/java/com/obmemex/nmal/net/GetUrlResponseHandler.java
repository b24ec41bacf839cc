/*
 * Turns a stream-URL response into a list of playlists of StreamInfo entries plus metadata such as
 * bookmark, service name, cc fields and DRM values. setStreamType decides the layout and must be
 * called before parseResponse: for ADAPTIVE the asset (or assetFileNameList) array becomes a
 * single playlist numbered 1, otherwise each key of the fix object becomes a playlist numbered by
 * that key. Any targetVideo entries are appended as one further playlist. Each call replaces the
 * playlist list; a JSONException returns false.
 */
package com.obmemex.nmal.net;

import android.util.Log;

import com.obmemex.nmal.model.StreamInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUrlResponseHandler implements ResponseHandler{
	
	private StreamInfo.StreamType streamType;

	private static final String TAG = "GetUrlResponseHandler";
	private static final String RESPONSE_PARAM_HLS = "hls";
	private static final String RESPONSE_PARAM_FIX = "fix";
	private static final String RESPONSE_PARAM_ADAPTIVE = "adaptive";
	private static final String RESPONSE_PARAM_FLV = "flv";
	private static final String RESPONSE_PARAM_ASSET = "asset";
	private static final String RESPONSE_PARAM_ASSET_FILE_NAME_LIST = "assetFileNameList";

	private static final String RESPONSE_PARAM_ENCRYPTED = "encrypted";
	private static final String RESPONSE_PARAM_DRMTOKEN = "drmToken";
	private boolean encrypted = false;
	private String drmToken;
	
	private int bookmark;
	/**
	 * Outer list holds one inner list per key, plus one for target videos; it is rebuilt at the
	 * start of every parse.
	 */
	private List<List<StreamInfo>> playlists;
	private String responseCode;
	private String serviceName;
	

	private String ccDomain = null;
	private String ccCustId = null;
	private String ccPoolType = null;
	
	public String getResponseCode() {
		return responseCode;
	}
	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}
	public List<List<StreamInfo>> getPlaylist() {
		return playlists;
	}
	public String getServiceName() {
		return serviceName;
	}
	
	public int getBookmark() {
		return bookmark;
	}
	public String getCcDomain() {
		return ccDomain;
	}
	
	public String getCcCustId() {
		return ccCustId;
	}
	
	public String getCcPoolType() {
		return ccPoolType;
	}

	public void setStreamType(StreamInfo.StreamType streamType) {
		this.streamType = streamType;
	}

	public boolean isEncrypted() {
		return encrypted;
	}
	
	public String getDrmToken() {
		return drmToken;
	}
	public void setDrmToken(String drmToken) {
		this.drmToken = drmToken;
	}
	
	@Override
	public boolean parseResponse(String responseString) {
		
		playlists = new ArrayList<List<StreamInfo>>();
		
		JSONObject json;
		try {
			json = new JSONObject(responseString);
			responseCode = json.getString("responseCode");
			
			// Non-SUCCESS codes skip all parsing but still return true, leaving playlists empty
			// and metadata from any earlier parse unchanged.
			if("SUCCESS".equalsIgnoreCase(responseCode)){
				JSONArray jsonArray;
				
				JSONObject fixMapObj = null;
				jsonArray = json.optJSONArray(RESPONSE_PARAM_ASSET);
				// assetFileNameList is used only when asset is absent or not an array; if both are
				// missing, putting null under key 1 below leaves the adaptive map empty, so no
				// playlist is added from it.
				if(jsonArray==null){
					jsonArray = json.optJSONArray(RESPONSE_PARAM_ASSET_FILE_NAME_LIST);
				}

				if(streamType != null && streamType == StreamInfo.StreamType.ADAPTIVE) {
					Log.d(TAG, "get hls adaptive playlist");
					fixMapObj = new JSONObject();
					fixMapObj.put("1", jsonArray);
				}else{
					Log.d(TAG, "get hls fix playlist");
					// getJSONObject throws when fix is missing, so a non-adaptive SUCCESS response
					// without fix fails the whole parse and returns false.
					fixMapObj = json.getJSONObject(RESPONSE_PARAM_FIX);
				}
			
					if(fixMapObj!=null){
						// Playlists appear in the order the JSONObject iterates its keys, which is
						// not a numeric sort of those keys.
						Iterator<String> fixKeys = fixMapObj.keys();
						while(fixKeys.hasNext()) {
							List<StreamInfo> playlist = new ArrayList<StreamInfo>();
							String fixKey = fixKeys.next();
							Log.d(TAG, "get the key: " + fixKey);
							JSONArray fixJsonArray = fixMapObj.getJSONArray(fixKey);
							if(fixJsonArray!=null){
							int fixJsonArrayLen = fixJsonArray.length();
							 	for(int i=0;i<fixJsonArrayLen;i++){
				  					Log.d(TAG, "add the url: " + fixJsonArray.get(i).toString());
				  					// Each key must parse as an integer, e.g. key "3" gives stream
				  					// number 3; a non-numeric key throws NumberFormatException,
				  					// which the JSONException catch does not handle, so it
				  					// propagates out of parseResponse.
				  					StreamInfo streamInfo = new StreamInfo(fixJsonArray.get(i).toString(), Integer.parseInt(fixKey));
									if(i==0){
										// first is main URL
										streamInfo.setStreamVideoType(StreamInfo.StreamVideoType.MAIN_VIDEO.ordinal());
									} else{
										// the rest are slate URLs
										streamInfo.setStreamVideoType(StreamInfo.StreamVideoType.SLATE_VIDEO.ordinal());
									}
				  					playlist.add(streamInfo);
			  					}
							}
							playlists.add(playlist);
						}
					}

				// Parse Target Video
				JSONArray targetVideoJsonArray = json.optJSONArray("targetVideo");
				if(targetVideoJsonArray != null && targetVideoJsonArray.length() > 0){

					int targetVideoJsonArrayLen = targetVideoJsonArray.length();

					List<StreamInfo> playlist = new ArrayList<StreamInfo>();
					// Walks targetVideo from last to first, so entries A, B, C become playlist C,
					// B, A.
					for(int i=targetVideoJsonArrayLen; i>0; i--){
						JSONObject targetVideoObj = targetVideoJsonArray.getJSONObject(i-1);

						// Target videos are only built when streamType is null or ADAPTIVE; for
						// any other type each entry is skipped with an error log, yet an empty
						// playlist is still appended.
						if(streamType != null && streamType != StreamInfo.StreamType.ADAPTIVE){
							// should never come there.
							Log.e(TAG, "=========should not get hls fix playlist=========");
						}else{
							Log.d(TAG, "get hls adaptive playlist");
							// A missing hls object or adaptive string throws and fails the whole
							// parse.
							JSONObject hlsObj = targetVideoObj.getJSONObject(RESPONSE_PARAM_HLS);
							String jsonUrl = hlsObj.getString(RESPONSE_PARAM_ADAPTIVE);
							if(jsonUrl != null){
									Log.d(TAG, "add the url: " + jsonUrl);
									// Target videos always get stream number 1; optInt gives 0
									// when skipTime is absent, and the text fields become empty
									// strings.
									StreamInfo streamInfo = new StreamInfo(jsonUrl, 1);

									streamInfo.setProductNameEn(targetVideoObj.optString("productNameEn"));
									streamInfo.setProductNameZh(targetVideoObj.optString("productNameZh"));
									streamInfo.setSkipTime(targetVideoObj.optInt("skipTime"));
									streamInfo.setLinkUrl(targetVideoObj.optString("url"));
									streamInfo.setStreamVideoType(StreamInfo.StreamVideoType.TARGET_VIDEO.ordinal());

									playlist.add(streamInfo);
							}
						}

					} // end of for

					playlists.add(playlist);

				} // end of Parse target Video
				
				serviceName = json.optString("serviceName");
								
				bookmark = json.optInt("bookmark", 0);
								
				// A null fallback makes these three getters return null when the key is absent,
				// unlike serviceName, which becomes an empty string.
				ccCustId = json.optString("ccCustId",null);
								
				ccDomain = json.optString("ccDomain",null);
				
				ccPoolType = json.optString("ccPoolType",null);
				
				// encrypted is false when the key is missing; drmToken falls back to null.
				encrypted = json.optBoolean(RESPONSE_PARAM_ENCRYPTED);
				drmToken = json.optString(RESPONSE_PARAM_DRMTOKEN,null);
				
			}
			
			return true;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	

}
