package com.obmemex.nmal.model;

import java.util.ArrayList;

/**
 * Singleton list of the banners that Article.parseArticle sets apart (items tagged "banners").
 */
public class Banner {
	private static Banner instance;
	private ArrayList<BannerData> bannerList = new ArrayList<BannerData>();

	private Banner() {
	}

	public static synchronized Banner getInstance() {
		if (instance == null) {
			instance = new Banner();
		}
		return instance;
	}

	public ArrayList<BannerData> getBannerList() {
		return bannerList;
	}

	public void setBannerList(ArrayList<BannerData> bannerList) {
		this.bannerList = bannerList;
	}

	/**
	 * A banner carries the same fields as an article.
	 */
	public static class BannerData extends Article.ArticleData {
	}
}
