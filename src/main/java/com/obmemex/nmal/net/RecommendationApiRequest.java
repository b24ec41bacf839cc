/*
 * Fetches content recommendations for an id and delivers parsed results to a
 * RecommendationCallback. getRecommendation fills the version, key and id into a URL template and
 * posts it through AsyncHttpPost with this object as callback; onSuccess then parses the body into
 * a RecommendationResponse of Recommendation entries whose name and image fields follow the
 * current UI language. The domain, version, key and context are static, so every instance,
 * including the one getInstance keeps, shares them, and constructing any instance rewrites the
 * key. Every outcome reaches the callback with a response code string.
 */
package com.obmemex.nmal.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.obmemex.nmal.appdata.AppInfo;
import com.obmemex.nmal.util.LanguageHelper;
import com.obmemex.nmal.util.http.AsyncHttpCallback;
import com.obmemex.nmal.util.http.AsyncHttpPost;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendationApiRequest implements AsyncHttpCallback {

	private static final String TAG = "RecommendationApiRequest";
	private static RecommendationApiRequest instance = null;

	// must include leading http and no trailing slash
	private static String apiDomain = "http://content-gateway.example";
	private static String nowtvapi_version = "1.00";
	/**
	 * Evaluated once when the class loads: the app id, or a fixed default when none is set; the
	 * constructor later replaces it.
	 */
	private static String nowtvapi_key = AppInfo.getAppId() == null ? "p5"
			: AppInfo.getAppId();

	/**
	 * Stored as the application context, so the static field does not hold on to whatever
	 * component was passed in.
	 */
	private static Context mContext = null;

	public interface RecommendationCallback {

		public void onSuccess(String resultCode,
				RecommendationResponse recommendationResponse);

		public void onFailure(String resultCode, String responseString);
	}

	private RecommendationCallback callback;

	public void setCallback(RecommendationCallback callback) {
		this.callback = callback;
	}

	/**
	 * With app id A and versionName 2.3 the key becomes A_2.3; if the package lookup fails it is
	 * just A, and with no app id it is the fixed default in either case.
	 */
	public RecommendationApiRequest(Context context) {
		mContext = context.getApplicationContext();
		PackageInfo pInfo;
		try {
			pInfo = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			String version = pInfo.versionName;
			nowtvapi_key = AppInfo.getAppId() == null ? "p5" : AppInfo
					.getAppId() + "_" + version;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			nowtvapi_key = AppInfo.getAppId() == null ? "p5" : AppInfo
					.getAppId();
		}

	}

	/**
	 * Lazily creates one shared instance; the context passed on later calls is ignored.
	 * Synchronized so concurrent first calls cannot create two instances.
	 */
	public static synchronized RecommendationApiRequest getInstance(
			Context context) {
		if (instance == null) {
			instance = new RecommendationApiRequest(context);
		}

		return instance;
	}

	/**
	 * Set API domain
	 * 
	 * @param domain
	 *            e.g. http://content-gateway.example (including leading http;
	 *            a trailing slash is removed)
	 */
	public void setAPIDomain(String domain) {

		// Null or empty input leaves the current domain unchanged; only one trailing slash is
		// stripped, so a domain ending in two slashes keeps one.
		if (domain != null && !domain.equalsIgnoreCase("")) {
			if (domain.endsWith("/")) {
				apiDomain = domain.substring(0, domain.length() - 1);
			} else {
				apiDomain = domain;
			}
		}
	}

	public static void setNowtvapi_version(String nowtvapi_version) {
		RecommendationApiRequest.nowtvapi_version = nowtvapi_version;
	}

	public static void setNowtvapi_key(String nowtvapi_key) {
		RecommendationApiRequest.nowtvapi_key = nowtvapi_key;
	}

	/**
	 * Placeholders are filled by plain string replacement with no URL encoding, so an id
	 * containing & or spaces is inserted as is, and a null id makes replace throw
	 * NullPointerException. The request is a POST with its parameters in the query and no body.
	 */
	public void getRecommendation(String id) {
		String url = apiDomain
				+ "/RecommendationEngine/API/get?nowtvapi_v=[nowtvapi_v]&nowtvapi_key=[nowtvapi_key]&id=[id]";
		url = url.replace("[nowtvapi_v]", nowtvapi_version);
		url = url.replace("[nowtvapi_key]", nowtvapi_key);
		url = url.replace("[id]", id);

		HttpPost httpPost = new HttpPost(url);

		AsyncHttpPost asyncHttpPost = new AsyncHttpPost();
		asyncHttpPost.setCallback(this);

		// From Honeycomb on, AsyncTask.execute runs tasks one at a time on a shared serial
		// executor, so the thread pool executor is chosen to avoid waiting behind other
		// AsyncTasks.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			asyncHttpPost.execute(httpPost);
		} else {
			asyncHttpPost.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					httpPost);
		}
	}

	/**
	 * Never returns null and reports every outcome through the response code: status OK gives OK
	 * with a list (null if response is absent, empty if the array is empty); any other non-empty
	 * status is passed through as the code with a null list; an empty status gives INTERNAL_ERROR;
	 * a body without responseHeader leaves the code null. Malformed JSON, or an entry that is not
	 * an object, gives PARSE_JSON_ERROR with no list set.
	 */
	private RecommendationResponse parseRecommendation(String result) {

		RecommendationResponse response = new RecommendationResponse();

		try {

			JSONObject jsonResult = new JSONObject(result);
			JSONObject headerResult = jsonResult.optJSONObject("responseHeader");
			if (headerResult != null) {

				String status = headerResult.optString("status");
				if ("OK".equalsIgnoreCase(status)) {

					response.setResponseCode(RecommendationApiResponseCode.OK
							.toString());

					List<Recommendation> recommendationList = null;

					JSONArray responseArray = jsonResult
							.optJSONArray("response");
					if (responseArray != null) {
						recommendationList = new ArrayList<Recommendation>();

						for (int i = 0; i < responseArray.length(); i++) {

							JSONObject responseObject = responseArray
									.getJSONObject(i);
							
							// Language is chosen per entry: any current language starting with zh
							// selects the zh_tw fields, everything else, including an unavailable
							// helper, uses en_us; e.g. zh_HK reads name_zh_tw and
							// web_image_file1_zh_tw.
							String lang = "en_us";
							if(null != LanguageHelper.getInstance()) {
								String currentLanguage = LanguageHelper.getInstance().getCurrentLanguage();
								if(currentLanguage != null && currentLanguage.startsWith("zh")) {
									lang = "zh_tw";
								}
							}
							// Fields absent from an entry become empty strings through optString,
							// so parsing never leaves a Recommendation field null.
							Recommendation recommendation = new Recommendation(
									responseObject.optString("id"),
									responseObject.optString("name_" + lang),
									responseObject.optString("payment_type"),
									responseObject.optString("library_id"),
									responseObject
											.optString("meta_SECCLASS_type_id"),
									responseObject
											.optString("meta_CLASS_type_id"),
									responseObject.optString("web_image_file1_" + lang),
									responseObject.optString("web_image_file2_" + lang),
									responseObject.optString("season_number"));
							recommendationList.add(recommendation);
						}
					}

					response.setRecommendationList(recommendationList);

				} else {

					if (status != null && !"".equals(status)) {
						response.setResponseCode(status);
						response.setRecommendationList(null);
					} else {
						response.setResponseCode(RecommendationApiResponseCode.INTERNAL_ERROR
										.toString());
					}
				}
			}
		} catch (JSONException e) {

			Log.e(TAG, e.toString());
			response.setResponseCode(RecommendationApiResponseCode.PARSE_JSON_ERROR.toString());
		}
		return response;
	}

	/**
	 * The callback's onSuccess fires for every completed HTTP exchange, including error statuses
	 * and parse failures, so receivers must check resultCode; it is the same value stored in the
	 * response.
	 */
	@Override
	public void onSuccess(String result) {
		Log.d(TAG, "Recommendation Request onSuccess");

		RecommendationResponse recommendations = parseRecommendation(result);

		if (callback != null) {
			callback.onSuccess(recommendations.getResponseCode(),
					recommendations);
		} else {
			Log.d(TAG, "Recommendation Callback is null");
		}

	}

	/**
	 * Reports CONNECTION_ERROR with the exception's text, or null when no exception was supplied.
	 */
	@Override
	public void onFailure(Exception e) {
		Log.d(TAG, "Recommendation Request onFailure");
		if (callback != null) {
			callback.onFailure(
					RecommendationApiResponseCode.CONNECTION_ERROR.toString(),
					e == null ? null : e.toString());
		} else {
			Log.d(TAG, "Recommendation Callback is null");
		}

	}

	/**
	 * Inner, non-static class, so each instance is tied to an enclosing RecommendationApiRequest.
	 */
	public class RecommendationResponse {
		private String responseCode;
		private List<Recommendation> recommendationList;

		public String getResponseCode() {
			return responseCode;
		}

		public void setResponseCode(String responseCode) {
			this.responseCode = responseCode;
		}

		public List<Recommendation> getRecommendationList() {
			return recommendationList;
		}

		public void setRecommendationList(
				List<Recommendation> recommendationList) {
			this.recommendationList = recommendationList;
		}

	}

	public class Recommendation {

		private String id;
		private String name;
		private String paymentType;
		private String libraryId;
		private String secClassTypeId;
		private String classTypeId;
		private String webImageFile1;
		private String webImageFile2;
		private String seasonNumber;

		public Recommendation() {
		}

		public Recommendation(String id, String name, String paymentType,
				String libraryId, String secClassTypeId, String classTypeId,
				String webImageFile1, String webImageFile2, String seasonNumber) {
			super();
			this.id = id;
			this.name = name;
			this.paymentType = paymentType;
			this.libraryId = libraryId;
			this.secClassTypeId = secClassTypeId;
			this.classTypeId = classTypeId;
			this.webImageFile1 = webImageFile1;
			this.webImageFile2 = webImageFile2;
			this.seasonNumber = seasonNumber;
		}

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

		public String getPaymentType() {
			return paymentType;
		}

		public void setPaymentType(String paymentType) {
			this.paymentType = paymentType;
		}

		public String getLibraryId() {
			return libraryId;
		}

		public void setLibraryId(String libraryId) {
			this.libraryId = libraryId;
		}

		public String getSecClassTypeId() {
			return secClassTypeId;
		}

		public void setSecClassTypeId(String secClassTypeId) {
			this.secClassTypeId = secClassTypeId;
		}

		public String getClassTypeId() {
			return classTypeId;
		}

		public void setClassTypeId(String classTypeId) {
			this.classTypeId = classTypeId;
		}

		public String getWebImageFile1() {
			return webImageFile1;
		}

		public void setWebImageFile1(String webImageFile1) {
			this.webImageFile1 = webImageFile1;
		}

		public String getWebImageFile2() {
			return webImageFile2;
		}

		public void setWebImageFile2(String webImageFile2) {
			this.webImageFile2 = webImageFile2;
		}

		public String getSeasonNumber() {
			return seasonNumber;
		}

		public void setSeasonNumber(String seasonNumber) {
			this.seasonNumber = seasonNumber;
		}

		@Override
		public String toString() {
			return "Recommendation [id=" + id + ", name=" + name
					+ ", paymentType=" + paymentType + ", libraryId="
					+ libraryId + ", secClassTypeId=" + secClassTypeId
					+ ", classTypeId=" + classTypeId + ", webImageFile1="
					+ webImageFile1 + ", webImageFile2=" + webImageFile2
					+ ", seasonNumber="
					+ seasonNumber + "]";
		}

	}

	/**
	 * Codes travel as their enum names via toString; a server status other than OK is passed
	 * through as its own text, which need not match any of these names.
	 */
	public enum RecommendationApiResponseCode {
		OK, BAD_REQUEST, VERSION_NOT_AVAILABLE, INTERNAL_ERROR, PARSE_JSON_ERROR, CONNECTION_ERROR
	}

}
