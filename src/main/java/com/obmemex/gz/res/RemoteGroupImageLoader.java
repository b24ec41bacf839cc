package com.obmemex.gz.res;

import android.widget.AbsListView;
import android.widget.ImageView;

/**
 * Loads the images of a list's rows, each decoded no narrower than a least width. A request
 * belongs to a row position, so a recycled row never shows another row's image.
 */
public class RemoteGroupImageLoader extends RemoteSingleImageLoader {

	private int mMinWidth;

	public RemoteGroupImageLoader(TradImageCacheHelper cache, AbsListView listView) {
		super(listView.getContext(), cache);
	}

	public void setRequestMinWidth(int px) {
		mMinWidth = px;
	}

	public void setRemoteImage(ImageView imageView, String url, int position) {
		load(imageView, url, position + ":" + url, mLoadingBitmap, mMinWidth, null);
	}
}
