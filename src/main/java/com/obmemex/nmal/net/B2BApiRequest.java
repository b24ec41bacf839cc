/*
 * Builds POST requests for two partner API calls, one asking for a live channel's stream URL and
 * one for a VOD product's URL, and relays the asynchronous result to a caller-supplied Callback.
 * Each public request method records which call is in flight in requestType, fills an
 * HttpRequestItem with its parameters, and hands it to executeAsyncPostJSON. That method adds
 * headers, serialises the parameters into a flat JSON body and starts an AsyncHttpPost with this
 * object as its callback. When the post finishes, onSuccess or onFailure forwards the result,
 * tagged with the type of the most recently started call on this instance.
 */
package com.obmemex.nmal.net;

import android.util.Log;

import com.obmemex.nmal.Nmal;
import com.obmemex.nmal.util.http.AsyncHttpCallback;
import com.obmemex.nmal.util.http.AsyncHttpPost;
import com.obmemex.nmal.util.http.HttpRequestItem;

import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class B2BApiRequest implements AsyncHttpCallback {

    /**
     * Receives each result together with the request type that produced it; onFailure gets a fixed
     * marker string rather than a server body, because it is only reached when the connection
     * itself fails.
     */
    public interface Callback{
        public void onResponseReceived(B2BApiRequestType requestType, String responseBody);
        public void onFailure(B2BApiRequestType requestType, String responseBody);
    }

    public enum B2BApiRequestType{
        GetLiveUrl,GetVodUrl
    }

    /**
     * Default base URL; each endpoint path below is appended with no separator, so a host ending
     * in a slash would produce a double slash in the request URL.
     */
    private static final String B2B_API_HOST = "https://partner-api.example/b2bapi";
    private static final String B2B_API_GET_LIVE_URL = "/getLiveURL";
    private static final String B2B_API_GET_VOD_URL = "/getVodURL";
    private static final String VALUE_MODE = "prod";
    private static final String VALUE_VERSION = "1.0";

    private static final String PARAM_CHANNEL_NO = "channelno";
    private static final String PARAM_CALLER_REFERENCE_NO = "callerReferenceNo";
    private static final String PARAM_VERSION = "version";
    private static final String PARAM_MODE = "mode";
    private static final String PARAM_DEVICE_ID = "deviceId";
    private static final String PARAM_EYE_TOKEN = "eyeToken";
    private static final String PARAM_AUDIO_CODE = "audioCode";
    private static final String PARAM_APP_ID = "appId";
    private static final String PARAM_PRODUCT_ID = "productId";
    private B2BApiRequestType requestType;

    /**
     * Per-instance copy of the base URL, read at the moment each request is built.
     */
    private String b2bApiHost = B2B_API_HOST;
    private Callback callback;

    public void setCallback(Callback callback){
        this.callback = callback;
    }


    /**
     * Affects only requests built after this call on this instance; a post already started keeps
     * the URL it was built with.
     */
    public void setApiHost(String host){
        this.b2bApiHost = host;
    }

    /**
     * Requests a live-stream URL for channelno. audioCode is left out of the body entirely when
     * null instead of being sent as an empty value; the other arguments are always added.
     */
    public void getLiveUrl(String channelno,String deviceId,String eyeToken,String audioCode, String appId){

        requestType = B2BApiRequestType.GetLiveUrl;
        HttpRequestItem httpRequestItem = new HttpRequestItem();
        httpRequestItem.setUrl(b2bApiHost + B2B_API_GET_LIVE_URL);
        httpRequestItem.addContent(PARAM_CHANNEL_NO, channelno);
        // The reference is "C" followed by the current epoch milliseconds, so two requests built
        // within the same millisecond carry the same reference.
        httpRequestItem.addContent(PARAM_CALLER_REFERENCE_NO, "C" + Calendar.getInstance().getTimeInMillis());
        httpRequestItem.addContent(PARAM_VERSION, VALUE_VERSION);
        httpRequestItem.addContent(PARAM_MODE, VALUE_MODE);
        httpRequestItem.addContent(PARAM_DEVICE_ID, deviceId);
        httpRequestItem.addContent(PARAM_EYE_TOKEN, eyeToken);
        if(audioCode != null) {
            httpRequestItem.addContent(PARAM_AUDIO_CODE, audioCode);
        }
        httpRequestItem.addContent(PARAM_APP_ID,appId);
        executeAsyncPostJSON(httpRequestItem);

    }

    /**
     * Same request shape as getLiveUrl but against the VOD path, keyed by productId instead of
     * channelno and with no audio code; every parameter is added unconditionally.
     */
    public void getVodUrl(String productId,String deviceId,String eyeToken, String appId){

        requestType = B2BApiRequestType.GetVodUrl;

        HttpRequestItem httpRequestItem = new HttpRequestItem();
        httpRequestItem.setUrl(b2bApiHost + B2B_API_GET_VOD_URL);
        httpRequestItem.addContent(PARAM_CALLER_REFERENCE_NO, "C" + Calendar.getInstance().getTimeInMillis());
        httpRequestItem.addContent(PARAM_VERSION, VALUE_VERSION);
        httpRequestItem.addContent(PARAM_EYE_TOKEN, eyeToken);
        httpRequestItem.addContent(PARAM_MODE, VALUE_MODE);
        httpRequestItem.addContent(PARAM_DEVICE_ID, deviceId);
        httpRequestItem.addContent(PARAM_PRODUCT_ID, productId);
        httpRequestItem.addContent(PARAM_APP_ID, appId);

        executeAsyncPostJSON(httpRequestItem);

    }

    /**
     * Serialises every content pair into one flat JSON object of string values, sets it as the
     * request body, then copies each header pair onto the post. Any exception along the way, from
     * the JSON or the entity step, is logged and makes the method return null instead of
     * propagating.
     */
    private HttpPost constructJSONHttpPost(HttpRequestItem item){
        HttpPost httpPost = new HttpPost(item.getUrl());
        JSONObject jsonObject = new JSONObject();
        try {
            String value;
            for (NameValuePair pair:item.getContents()){
                value = pair.getValue();
                // JSONObject.put with a null value removes the key, so normalising to an empty
                // string keeps every parameter name present in the body.
                if (value == null || value.isEmpty()) value = "";
                // A repeated name overwrites the earlier value, so only the last pair with a given
                // name reaches the body.
                jsonObject.put(pair.getName(),value);
            }
            StringEntity stringEntity = new StringEntity(jsonObject.toString());

            httpPost.setEntity(stringEntity);
            // setHeader replaces any existing header of the same name, so if a name appears twice
            // in the list the later value wins.
            for (NameValuePair pair:item.getHttpHeaderList()){
                httpPost.setHeader(pair.getName(),pair.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(this.getClass().getSimpleName(),"exception here"+e.toString());
            return null;
        }
        return httpPost;
    }

    /**
     * Headers must be added to the item before constructJSONHttpPost runs, because that method
     * copies the header list onto the post when it builds it; results come back through onSuccess
     * and onFailure below.
     */
    private void executeAsyncPostJSON(HttpRequestItem item){

        item.addHttpHeader("Content-Type","application/x-www-form-urlencoded");
        item.addHttpHeader("User-Agent", Nmal.getWebViewUserAgent());
        AsyncHttpPost asyncHttpPost = new AsyncHttpPost();
        HttpPost httpPostJSON = constructJSONHttpPost(item);
        asyncHttpPost.setCallback(this);
        asyncHttpPost.setCancelDelay();
        asyncHttpPost.execute(httpPostJSON);
    }



    /**
     * Passes the raw response body through unparsed; interpreting it is left to the Callback.
     */
    @Override
    public void onSuccess(String responseBody) {
        if(callback!=null) {
            callback.onResponseReceived(requestType, responseBody);
        }
    }

    /**
     * The exception itself is dropped; the callback learns only that a connection error occurred,
     * through the fixed CONNECTION_ERROR string in place of a body.
     */
    @Override
    public void onFailure(Exception e) {
        if(callback!=null) {
            callback.onFailure(requestType, "CONNECTION_ERROR");
        }
    }
}
