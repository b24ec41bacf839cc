/*
 * Parses the user's playlist JSON into one mixed list of VOD products and series, and keeps the
 * result plus a per-series episode map in a lazily created instance. parseMyPlayListJSON reads the
 * top-level "productList" through parseMyPlayListProductEpisodeJSON. It then builds a
 * VODCategoryNodeData for each "seriesList" entry and stores that series' episodes with
 * setSeriesProductMap. The series therefore appear in the list, while their episodes are fetched
 * separately by series id. Each parse replaces the stored list, but the series map is only ever
 * added to.
 */
package com.obmemex.nmal.model;

import android.util.Log;

import com.obmemex.nmal.model.VOD.VODCategoryNodeData;
import com.obmemex.nmal.model.VOD.VODData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayList {
	
	private static PlayList instance;
	private static final String RESPONSE_PARAM_ID = "id";
	private static final String RESPONSE_PARAM_PRODUCT_ID = "productId";
	private static final String RESPONSE_PARAM_PRODUCT_TITLE = "title";
	private static final String RESPONSE_PARAM_PRODUCT_ACTORS = "actors";
	private static final String RESPONSE_PARAM_PRODUCT_DURATION = "duration";
	private static final String RESPONSE_PARAM_PRODUCT_LANGUAGE = "language";
	private static final String RESPONSE_PARAM_PRODUCT_CLASSIFICATION = "classification";
	private static final String RESPONSE_PARAM_PRODUCT_SERVICETYPE = "serviceType";
	private static final String RESPONSE_PARAM_PRODUCT_ISLOCK = "isLock";
	private static final String RESPONSE_PARAM_PRODUCT_ISRESTRICTED = "isRestricted";
	
	private static final String RESPONSE_PARAM_MACHINE_NAME = "machineName";
	private static final String RESPONSE_PARAM_PRODUCT_ISADULT = "isAdult";
	private static final String RESPONSE_PARAM_PRODUCT_ISPLAYABLE = "isPlayable";
	private static final String RESPONSE_PARAM_PRODUCT_EXPIRETIME = "expireTime";
	private static final String RESPONSE_PARAM_PRODUCT_ISONAIR = "isOnair";
	private static final String RESPONSE_PARAM_PRODUCT_WEBIMAGEPATH = "webImgPath";
	private static final String RESPONSE_PARAM_PRODUCT_ISAPPRESTRICTED = "isAppRestricted";
	
	private static final String RESPONSE_PARAM_SERIES_ID = "seriesId";
	private static final String RESPONSE_PARAM_SERIES_TITLE = "seriesTitle";
	private static final String RESPONSE_PARAM_SERIES_ACTORS = "seriesActors";
	private static final String RESPONSE_PARAM_SERIES_LANGUAGE = "seriesLanguage";
	
	private static final String DATE_FORMAT = "dd/MM/yyyy HH:mm";

	/**
	 * Mixed content: VODData products first, then VODCategoryNodeData series, so readers must
	 * check each element's type; null after a failed parse.
	 */
	private ArrayList<Object> myPlaylist;

	// series product lists keyed by series id
	private HashMap<String, ArrayList<VODData>> seriesMap;
	
	public static PlayList getInstance() {
		if (instance == null) {
			instance = new PlayList();

		}
		return instance;
	}
	
	private void setMyPlayList(ArrayList<Object> playlist){
		this.myPlaylist = playlist;
	}
	
	public ArrayList<Object> getMyPlaylist(){
		return myPlaylist;
	}
	
	
/*--------------------------------------------------------
	series product list setting
--------------------------------------------------------*/
	/**
	 * @param serieId series id 
	 * @param seriesProductList product list of the series  
	 */
	public void setSeriesProductMap(String serieId, ArrayList<VODData> seriesProductList){
		// Creates the map on first use and overwrites any list already stored for the id; a null
		// list is stored as given, since HashMap accepts null values.
		if(this.seriesMap == null)
			this.seriesMap = new HashMap<String, ArrayList<VODData>>();
		
		this.seriesMap.put(serieId, seriesProductList);
	}
	
	/**
	 * @param serieId series id 
	 * @return ArrayList<VODData>  
	 */
	public ArrayList<VODData> getSeriesProductList(String serieId){
		// Returns null when no series was ever stored, when the id is absent, and when the stored
		// list is itself null because its episodes failed to parse.
		if(this.seriesMap != null)
			return this.seriesMap.get(serieId);
		else 
			return null;
	}
	
/*--------------------------------------------------------
	playlist response pasring part
--------------------------------------------------------*/	
	
	/**
	 * @param jsonObj jsonData from response are
	 * @return ArrayList<Object>  
	 */
	public ArrayList<Object> parseMyPlayListJSON(JSONObject jsonObj){
		
		ArrayList<Object> myPlayList = new ArrayList<Object>();
		
		try {
			
			/*--------------------------------------------------------
			 	playlist product list parsing
			 --------------------------------------------------------*/
			if(jsonObj.has("productList")){
				JSONArray productArray = jsonObj.getJSONArray("productList");
				// A single bad product makes the helper return null, so then no top-level product
				// is added, while series parsing still goes on.
				if(productArray.length() > 0){
					// Products that fail to parse are left out, like a series' failed product list.
					ArrayList<VODData> productList = parseMyPlayListProductEpisodeJSON(productArray);
					if(productList != null)
						myPlayList.addAll(productList);
				}
			}
			
			/*--------------------------------------------------------
			 	playlist series list parsing
			 --------------------------------------------------------*/
			if(jsonObj.has("seriesList")){
				JSONArray serisArray = jsonObj.getJSONArray("seriesList");
				if(serisArray.length() > 0 ){
					for(int i= 0; i<serisArray.length(); i++){

						JSONObject dataJSONObj = serisArray.getJSONObject(i);
						VODCategoryNodeData seriesData = (new VOD()).new VODCategoryNodeData();
						// Series id, title, actors and language use getString, so a series missing
						// any of them throws; the whole parse then returns null, discarding
						// products already collected.
						String serieId = dataJSONObj.getString(RESPONSE_PARAM_SERIES_ID);
						seriesData.setId(serieId); //SERIES_ID
						seriesData.setName(dataJSONObj.getString(RESPONSE_PARAM_SERIES_TITLE)); //SERIES TITLE
						seriesData.setActors(dataJSONObj.getString(RESPONSE_PARAM_SERIES_ACTORS)); //SERIES ACTORS
						seriesData.setLanguages(dataJSONObj.getString(RESPONSE_PARAM_SERIES_LANGUAGE)); //SERIES LANGUAGE
						
						// Without a "productList" no map entry is written, so a list stored for
						// this id by an earlier parse stays in place.
						if (dataJSONObj.has("productList")) {
							JSONArray ProductArray = dataJSONObj.getJSONArray("productList"); //EPISODE(Product) NODE IN SERIES
							ArrayList<VODData> productList = parseMyPlayListProductEpisodeJSON(ProductArray);
							Log.d("PlayList setSeriesProductMap()", "put series product list into map for series id is:" +
									serieId+",,the product list:"+productList);
		
							setSeriesProductMap(serieId, productList);
						}
						
						myPlayList.add(seriesData);
					}
					
				}
			}

		} catch (JSONException e) {
			// The stored playlist becomes null as well, because setMyPlayList runs after the
			// catch.
			myPlayList = null;
			e.printStackTrace();
		}
		
		setMyPlayList(myPlayList);
		
		return myPlayList;
	}
	
	/**
	 * @param productArray playlist products as JSONArray 
	 * @return ArrayList<VODData>  
	 */
	public ArrayList<VODData> parseMyPlayListProductEpisodeJSON(JSONArray productArray){
		// Returns an empty list for an empty array and null if any element throws. For example, a
		// product missing "actors" throws, because only that field uses getString; every other
		// field is optional, defaulting to 0, false or an empty string.
		ArrayList<VODData> productList = new ArrayList<VODData>();
		VODData vodData;
		
		try {
			if(productArray.length() > 0){
				for(int j = 0 ; j< productArray.length(); j++){
					JSONObject productDataJSON = productArray.getJSONObject(j);

					// VODData is an inner class of VOD, so each product needs an enclosing VOD
					// instance, and a new one is made for every product.
					vodData = (new VOD()).new VODData();
					
					Date expiryDate = new Date(productDataJSON.optLong(RESPONSE_PARAM_PRODUCT_EXPIRETIME));
					SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
					String stringExpiryDate = dateFormat.format(expiryDate);
					
					vodData.setNodeId(productDataJSON.optString(RESPONSE_PARAM_ID) ); //NODE_ID
					vodData.setEpisodeId(productDataJSON.optString(RESPONSE_PARAM_PRODUCT_ID) ); //PRODUCT_ID
					vodData.setEpisodeTitle(productDataJSON.optString(RESPONSE_PARAM_PRODUCT_TITLE) ); //PRODUCT_TITLE
					vodData.setActor(productDataJSON.getString(RESPONSE_PARAM_PRODUCT_ACTORS) ); //ACTORS
					vodData.setDuration(productDataJSON.optInt(RESPONSE_PARAM_PRODUCT_DURATION) ); //DURATION
					vodData.setLanguages(productDataJSON.optString(RESPONSE_PARAM_PRODUCT_LANGUAGE) ); //LANGUAGE
					vodData.setClassification(productDataJSON.optString(RESPONSE_PARAM_PRODUCT_CLASSIFICATION) ); //CLASSIFICATION
					vodData.setSerivceType(productDataJSON.optString(RESPONSE_PARAM_PRODUCT_SERVICETYPE)); //SERVICETYPE
					vodData.setLock( productDataJSON.optBoolean(RESPONSE_PARAM_PRODUCT_ISLOCK) ); //ISLOCK
					vodData.setRestricted( productDataJSON.optBoolean(RESPONSE_PARAM_PRODUCT_ISRESTRICTED) ); //ISRESTRICTED
					vodData.setMachineName(productDataJSON.optString(RESPONSE_PARAM_MACHINE_NAME) ); //MACHINE_NAME
					vodData.setAdultContent( productDataJSON.optBoolean(RESPONSE_PARAM_PRODUCT_ISADULT) ); //ISADULT
					vodData.setPlayable( productDataJSON.optBoolean(RESPONSE_PARAM_PRODUCT_ISPLAYABLE) ); //ISPLAYABLE
					// Kept as the raw number from the JSON; a missing value becomes 0.
					vodData.setExpireTime( productDataJSON.optLong(RESPONSE_PARAM_PRODUCT_EXPIRETIME) ); //EXPIRE TIME
					vodData.setOnair( productDataJSON.optBoolean(RESPONSE_PARAM_PRODUCT_ISONAIR) ); //ISONAIR
					vodData.setWebImg1Path( productDataJSON.optString(RESPONSE_PARAM_PRODUCT_WEBIMAGEPATH) ); //WEB IMG PATH
					vodData.setRestrictedToApp( productDataJSON.optBoolean(RESPONSE_PARAM_PRODUCT_ISAPPRESTRICTED) ); //ISPRESTRICTRD
					// Only the exact string "Y" gives true; "y", "N" or a missing key all give
					// false.
					vodData.setDisplayWhenAssetReady(productDataJSON.optString("displayWhenAssetReady").equals("Y")? true: false );
					vodData.setWebAssetStatus(productDataJSON.optString("webAssetStatus").equals("Y")? true: false );
					vodData.setHlsAssetStatus(productDataJSON.optString("hlsAssetStatus").equals("Y")? true: false );
					
					
					productList.add(vodData);
				}
			}
		} catch (JSONException e) {
			productList = null;
			e.printStackTrace();
		}
		
		return productList;
	}

}
