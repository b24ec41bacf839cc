package com.obmemex.nmal.util.http;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * A request to send: its URL, its parameters (form body or query) and its headers, both kept in
 * the order they were added.
 */
public class HttpRequestItem {
	private String url;
	private final List<NameValuePair> contents = new ArrayList<NameValuePair>();
	private final List<NameValuePair> headers = new ArrayList<NameValuePair>();

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void addContent(String name, String value) {
		contents.add(new BasicNameValuePair(name, value));
	}

	public List<NameValuePair> getContents() {
		return contents;
	}

	public void addHttpHeader(String name, String value) {
		headers.add(new BasicNameValuePair(name, value));
	}

	public List<NameValuePair> getHttpHeaderList() {
		return headers;
	}

	@Override
	public String toString() {
		return url + " " + contents + " " + headers;
	}
}
