package com.obmemex.HKTnowplayer.service;

import android.net.Uri;
import android.os.AsyncTask;

import com.obmemex.nmal.checkout.CheckoutConstants;
import com.obmemex.nmal.checkout.ErrorCodeString;
import com.obmemex.nmal.util.http.AsyncHttpCallback;
import com.obmemex.nmal.util.http.AsyncHttpPost;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the concurrent-play token of the proxy pool at the checkout's ccDomain: a limited stream
 * plays only once acquireToken is answered with a token (tokenIsValid), and terminateToken gives
 * the token back when the player closes. Answers reach the callback on the main thread.
 */
public class ProxyServerControl {
	private static final String SUCCESS = "SUCCESS";
	private static final int TIMEOUT = 15 * 1000;

	public interface Callback {
		/**
		 * "ProxyServerRequestTimeout" when the pool did not answer, else the pool's refusal code.
		 */
		void proxyServerControlError(String errorCode);

		void tokenIsValid();

		void didProxyTermToken(boolean success, String tokenId);
	}

	private static ProxyServerControl instance;

	private Callback callback;
	private String ccCustId;
	private String ccDomain;
	private String ccpoolType;
	private String tokenId;
	private Answer acquiring;

	public static synchronized ProxyServerControl getInstance() {
		if (instance == null) {
			instance = new ProxyServerControl();
		}
		return instance;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void setCcCustId(String ccCustId) {
		this.ccCustId = ccCustId;
	}

	public void setCcDomain(String ccDomain) {
		this.ccDomain = ccDomain;
	}

	public void setCcpoolType(String ccpoolType) {
		this.ccpoolType = ccpoolType;
	}

	/**
	 * Asks the pool for a token for the customer and pool type set before. A refusal keeps the
	 * token already held, if any.
	 *
	 * @param notify whether the callback hears the outcome
	 */
	public void acquireToken(final boolean notify) {
		acquiring = new Answer() {
			@Override
			void onAnswer(String result, JSONObject json) {
				if (acquiring != this) {
					// terminateToken was asked for while this request was out: the token goes straight back.
					if (SUCCESS.equals(result)) {
						giveBack(json.optString("tokenId"), false);
					}
					return;
				}
				acquiring = null;
				if (SUCCESS.equals(result)) {
					tokenId = json.optString("tokenId");
				}
				if (notify && callback != null) {
					if (SUCCESS.equals(result)) {
						callback.tokenIsValid();
					} else {
						callback.proxyServerControlError(result);
					}
				}
			}
		};
		send(CheckoutConstants.URL_PROXY_ACUQIRE_TOKEN + "?custId=" + encode(ccCustId) + "&poolType=" + encode(ccpoolType), acquiring);
	}

	/**
	 * Gives the held token back, the outcome going to didProxyTermToken; a token still being
	 * acquired goes back when it arrives, unannounced.
	 */
	public void terminateToken() {
		acquiring = null;
		if (tokenId == null) {
			return;
		}
		giveBack(tokenId, true);
		tokenId = null;
	}

	private void giveBack(final String id, final boolean notify) {
		send(CheckoutConstants.URL_PROXY_TERM_TOKEN + "?tokenId=" + encode(id), new Answer() {
			@Override
			void onAnswer(String result, JSONObject json) {
				if (notify && callback != null) {
					callback.didProxyTermToken(SUCCESS.equals(result), id);
				}
			}
		});
	}

	private static String encode(String value) {
		return Uri.encode(value == null ? "" : value);
	}

	private void send(String url, final Answer answer) {
		AsyncHttpPost post = new AsyncHttpPost();
		post.setTimeout(TIMEOUT);
		post.setCallback(answer);
		post.setCancelDelay();
		post.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpPost(url.replace("[ccDomain]", String.valueOf(ccDomain))));
	}

	/** The pool's {"result": …} answer; no answer at all counts as a timeout. */
	private abstract static class Answer implements AsyncHttpCallback {
		abstract void onAnswer(String result, JSONObject json);

		@Override
		public void onSuccess(String response) {
			try {
				JSONObject json = new JSONObject(response);
				onAnswer(json.optString("result"), json);
			} catch (JSONException e) {
				onAnswer(ErrorCodeString.ParseJsonError, new JSONObject());
			}
		}

		@Override
		public void onFailure(Exception e) {
			onAnswer(ErrorCodeString.ProxyServerRequestTimeout, new JSONObject());
		}
	}
}
