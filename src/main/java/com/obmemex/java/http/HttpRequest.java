/*
 * Sends one request through HttpURLConnection. GET folds the parameters into the URL through
 * buildRequestUrl, and other methods post them as a UTF-8 form body built by the same buildQuery.
 * The body is kept only for status codes below 400. A higher code or any exception leaves content
 * null, and the exception is only printed.
 */
package com.obmemex.java.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A plain HTTP request; the instance holds the response body, which is null when the request
 * failed.
 */
public class HttpRequest {
	private String content;

	/**
	 * url?name=value&… with names and values URL-encoded as UTF-8.
	 */
	public static String buildRequestUrl(String url, Map<String, String> params) {
		String query = buildQuery(params);
		if (query.length() == 0) {
			return url;
		}
		return url + (url.indexOf('?') < 0 ? "?" : "&") + query;
	}

	public static HttpRequest getUrl(String url) {
		return requestUrl(url, "GET", null, null);
	}

	/**
	 * GET sends the parameters in the URL, other methods as a form body.
	 */
	public static HttpRequest requestUrl(String url, String method, Map<String, String> params, Map<String, String> headers) {
		HttpRequest request = new HttpRequest();
		try {
			boolean get = "GET".equalsIgnoreCase(method);
			HttpURLConnection conn = (HttpURLConnection) new URL(get ? buildRequestUrl(url, params) : url).openConnection();
			conn.setRequestMethod(method.toUpperCase());
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (!get) {
				conn.setDoOutput(true);
				// Set after the caller's headers, so it replaces any Content-Type they gave; a
				// null params map still sends an empty body.
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(buildQuery(params).getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() < 400) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					body.write(buf, 0, n);
				}
				in.close();
				// Decoded as UTF-8 whatever charset the response declares.
				request.content = body.toString("UTF-8");
			}
			conn.disconnect();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return request;
	}

	private static String buildQuery(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			try {
				for (Map.Entry<String, String> param : params.entrySet()) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=');
					// A null value still writes the name, as "key=".
					if (param.getValue() != null) {
						sb.append(URLEncoder.encode(param.getValue(), "UTF-8"));
					}
				}
			} catch (java.io.UnsupportedEncodingException ex) {
				// Every Java platform must support UTF-8, so this only wraps a checked exception.
				throw new IllegalStateException(ex);
			}
		}
		return sb.toString();
	}

	public String getContent() {
		return this.content;
	}
}
