/*
 * Sends form-encoded POST requests for two device-control calls through one shared instance and
 * hands each outcome to a single registered Callback. chkDevicePost or chgDevicePost records which
 * call is in flight, builds an HttpRequestItem and passes it to executeAsyncPost. That method adds
 * headers, builds the HttpPost and starts an AsyncHttpPost with this object as its callback.
 * onSuccess and onFailure then report the result tagged with the recorded type. Because the
 * request type and the current task are single fields, starting a second request before the first
 * finishes overwrites both.
 */
package com.obmemex.nmal.net;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.obmemex.nmal.Nmal;
import com.obmemex.nmal.model.DeviceControl;
import com.obmemex.nmal.util.http.AsyncHttpCallback;
import com.obmemex.nmal.util.http.AsyncHttpPost;
import com.obmemex.nmal.util.http.HttpRequestItem;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;

public class WSGApiRequest implements AsyncHttpCallback{
	private static final String TAG = "WSGApiRequest";
	public static final String WSGAPI_URL			= "https://store.example/";
	private static WSGApiRequest instance;


	/**
	 * The one listener for every reply; while it is null, replies and failures are dropped.
	 */
	private Callback 				callback;
	/**
	 * Set by each post method before sending and read when the reply or failure arrives.
	 */
	private WSGApiRequestType 		wsgRequestType;
	/**
	 * The most recently started task, kept so that clearing the callback can cancel it.
	 */
	private AsyncHttpPost currentAhp;

	/**
	 * Passing null also cancels the most recent task, with cancel(true) allowing its thread to be
	 * interrupted; a non-null callback only replaces the old one and leaves any running task
	 * alone.
	 */
	public void setCallback(Callback callback) {
		if (callback == null) {
			if (currentAhp != null) {
				currentAhp.cancel(true);
			}
			this.callback = callback;
		} else {
			this.callback = callback;
		}
	}
	
	public void removeCallback() {
		setCallback(null);
	}
	
	/**
	 * Created lazily under the class lock, so concurrent first calls share one instance.
	 */
	public static synchronized WSGApiRequest getInstance() {
		if (null == instance) {
			instance = new WSGApiRequest();
		}
		return instance;
	}
	
	/**
	 * Turns the item's form fields into a URL-encoded body and copies each header pair onto the
	 * request. If that throws, null is returned when a callback is registered; with no callback,
	 * the partly built request is returned.
	 */
	private HttpPost constructHttpPost(HttpRequestItem itemRequest) {
		HttpPost httpPost = new HttpPost(itemRequest.getUrl());
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(itemRequest.getContents()));

            Log.d("constructHttpPost", itemRequest.getContents().toString());

			List<NameValuePair> list = itemRequest.getHttpHeaderList();
			for (NameValuePair headerEntry : list) {
				httpPost.setHeader(headerEntry.getName(), headerEntry.getValue());
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
                Log.e(getClass().getSimpleName(), "exception here"+e.toString());
                return null;
            }
		}
		
		return httpPost;
	}

	private void executeAsyncPost(HttpRequestItem request) {
		// Added before constructHttpPost because it copies the header list at build time.
		request.addHttpHeader("Content-Type", "application/x-www-form-urlencoded");
		request.addHttpHeader("User-Agent", Nmal.getWebViewUserAgent());

		AsyncHttpPost asyncPost = new AsyncHttpPost();
		// Stored before the request is built, so a callback cleared from this point on can still
		// cancel this task.
		currentAhp = asyncPost;

		HttpPost httpPost = constructHttpPost(request);

		asyncPost.setCallback(this);
		asyncPost.setCancelDelay();

		// execute api
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			asyncPost.execute(httpPost);
		} else {
			asyncPost.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, httpPost);
		}
	}

	/**
	 * Sends the nPID and appID fields to the chkDeviceP endpoint, and the reply is reported under
	 * chkDevice.
	 */
	public void chkDevicePost(DeviceControl.ChkDeviceRequest chkDeviceRequest) {
		wsgRequestType = WSGApiRequestType.chkDevice;
		HttpRequestItem request = new HttpRequestItem();
		request.setUrl(WSGAPI_URL+"chkDeviceP");
		request.addContent("nPID",chkDeviceRequest.getnPID());
		request.addContent("appID",chkDeviceRequest.getAppID());

		executeAsyncPost(request);
	}

	/**
	 * Sends eight form fields to the chgDeviceP endpoint in the order added, and the reply is
	 * reported under chgDevice.
	 */
	public void chgDevicePost(DeviceControl.ChgDeviceRequest chgDeviceRequest) {
		wsgRequestType = WSGApiRequestType.chgDevice;
		HttpRequestItem request = new HttpRequestItem();
		request.setUrl(WSGAPI_URL + "chgDeviceP");
		request.addContent("nPid", chgDeviceRequest.getnPID());
		request.addContent("appID", chgDeviceRequest.getAppID());
		request.addContent("deviceID", chgDeviceRequest.getDeviceID());
		request.addContent("deviceName", chgDeviceRequest.getDeviceName());
		request.addContent("deviceType", chgDeviceRequest.getDeviceType());
		request.addContent("from_deviceID", chgDeviceRequest.getFrom_deviceID());
		request.addContent("actionType", chgDeviceRequest.getActionType());
		request.addContent("userID", chgDeviceRequest.getUserID());

		executeAsyncPost(request);
	}

	
	@Override
	public void onSuccess(String result) {
		Log.d("WSGPlayerRequest", "result: " + result);
		
		if (callback != null) {
			callback.onResponseReceived(wsgRequestType, result);
		}		
	}

	@Override
	public void onFailure(Exception exception) {
		if (callback != null) {
			callback.onFailure(wsgRequestType, "ConnectionError");
		}
	}

	/**
	 * Receives each reply or failure, tagged with the request type that was current when it
	 * arrived.
	 */
	public interface Callback {
		void onResponseReceived( WSGApiRequestType request, String result);
		void onFailure( WSGApiRequestType request, String reason);
	}
	
	public enum WSGApiRequestType {
		chgDevice,chkDevice
	}

}
