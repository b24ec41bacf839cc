package com.obmemex.nmal.util.http;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Sends a GET to the item's URL with its contents as URL-encoded query parameters and its headers.
 * The body goes to the callback (if any) on the main thread; a transport error or an HTTP status of
 * 400 or more gives onFailure.
 */
public class AsyncHttpGet extends AsyncHttpTask<HttpRequestItem> {

	@Override
	String fetch(HttpRequestItem[] items) throws Exception {
		HttpRequestItem item = items[0];
		String url = item.getUrl();
		if (!item.getContents().isEmpty()) {
			url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(item.getContents(), "UTF-8");
		}
		HttpGet get = new HttpGet(url);
		for (NameValuePair header : item.getHttpHeaderList()) {
			get.setHeader(header.getName(), header.getValue());
		}
		return AsyncHttpPost.execute(get, true);
	}
}
