/*
 * Keeps one shared list of articles, filled by parsing a JSON document whose "article" array holds
 * both articles and banners. parseArticle empties this list and the Banner singleton's list, then
 * sends each entry tagged "banners" to Banner and every other entry here. It marks the list
 * complete only after a full parse. Callers then look articles up by id or by tag through the same
 * instance returned by getInstance.
 */
package com.obmemex.nmal.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Article {
	private static Article instance;

	private ArrayList<ArticleData> articleList = new ArrayList<ArticleData>();
	private boolean isArticleListCompleted = false;

	private static final String TAG = "Article";

	private Article(){
		isArticleListCompleted = false;
	}

	/**
	 * Creates the shared instance if it does not exist yet; getInstance does the same lazily, so
	 * calling this first is optional.
	 */
	public static void initInstance(){
		if(instance == null) {
			instance = new Article();
		}
	}

	public static Article getInstance(){
		if(instance == null){
			instance = new Article();
		}
		return instance;
	}

	public boolean isArticleListCompleted(){
		return this.isArticleListCompleted;
	}

	/**
	 * Returns the list object itself, so changes by the caller or by a later parseArticle are seen
	 * by every holder.
	 */
	public ArrayList<ArticleData> getArticleList(){
		return this.articleList;
	}
	
	public void setArticleList(ArrayList<ArticleData> articleList){
		this.articleList = articleList;
	}

	/**
	 * Compares ids ignoring case and returns the first match, or null when none matches or the
	 * list is null.
	 */
	public ArticleData getArticleDataById(String id){
		if(this.articleList != null) {
			for (int i=0; i < this.articleList.size(); i++){
				if(this.articleList.get(i).getId().equalsIgnoreCase(id)) {
					return this.articleList.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * Returns true and sets the completed flag only if the whole document parses. Both lists are
	 * cleared first, so earlier data is gone even when parsing fails.
	 */
	public boolean parseArticle(String jsonStr){
		JSONObject root;

		if(this.articleList != null) {
			this.articleList.clear();
		}else{
			this.articleList = new ArrayList<ArticleData>();
		}

		if(Banner.getInstance().getBannerList() != null) {
			Banner.getInstance().getBannerList().clear();
		}else{
			Banner.getInstance().setBannerList(new ArrayList<Banner.BannerData>());
		}

		try {
			root = new JSONObject(jsonStr);
			JSONArray jArticles = root.getJSONArray("article");

			JSONObject jObj;

			for (int i=0; i<jArticles.length(); i++) {
				jObj = jArticles.getJSONObject(i);

				Boolean isBanner = false;
				// An entry without a "tags" array throws here and ends the whole parse with false.
				JSONArray jTags = jObj.getJSONArray("tags");
				for (int i1=0; i1<jTags.length(); i1++){
					// Matching ignores case, so a tag "Banners" also routes the entry to Banner.
					if (jTags.optString(i1).equalsIgnoreCase("banners")) {
						isBanner = true;
						break;
					}
				}

				if (!isBanner) {
					ArticleData articleData = new ArticleData();
					articleData.setId(jObj.optString("id"));
					articleData.setStartTime(jObj.optLong("startTime"));
					articleData.setEndTime(jObj.optLong("endTime"));
					articleData.setTitle1(jObj.optString("title1"));
					articleData.setTitle2(jObj.optString("title2"));

					jTags = jObj.getJSONArray("tags");
					for (int i1=0; i1<jTags.length(); i1++){
						articleData.addTagList(jTags.optString(i1));
					}

					articleData.setDescription1(jObj.optString("description1"));
					articleData.setImage1(jObj.optString("image1"));
					articleData.setImage2(jObj.optString("image2"));
					// optString gives "" for a missing link1, which setLink1_clean keeps as is.
					articleData.setLink1_clean(jObj.optString("link1"));
					articleList.add(articleData);

				} else {
					Banner.BannerData bannerData = new Banner.BannerData();
					bannerData.setId(jObj.optString("id"));
					bannerData.setStartTime(jObj.optLong("startTime"));
					bannerData.setEndTime(jObj.optLong("endTime"));
					bannerData.setTitle1(jObj.optString("title1"));
					bannerData.setTitle2(jObj.optString("title2"));

					jTags = jObj.getJSONArray("tags");
					for (int i1=0; i1<jTags.length(); i1++){
						bannerData.addTagList(jTags.optString(i1));
					}

					bannerData.setDescription1(jObj.optString("description1"));
					bannerData.setImage1(jObj.optString("image1"));
					bannerData.setImage2(jObj.optString("image2"));
					bannerData.setLink1_clean(jObj.optString("link1"));
					Banner.getInstance().getBannerList().add(bannerData);
				}
			}
		} catch (JSONException e) {
			// Entries parsed before the bad one stay in both lists, and the completed flag keeps
			// its old value.
			e.printStackTrace();
			return false;
		}

		isArticleListCompleted = true;
		return true;
	}

	/**
	 * Keeps each article that carries any of the given tags, in list order and at most once.
	 * Unlike the banner check, contains compares tags case-sensitively. A null tags array or no
	 * tags at all gives an empty list.
	 */
	public ArrayList<ArticleData> getAricleListWithTag(String... tags){
		ArrayList<ArticleData> aricleListWithTag = new ArrayList<ArticleData>();
		if (tags == null) return aricleListWithTag;

		for (ArticleData articleData : this.articleList){
			if (articleData.getTagList()!= null) {
				for (String tmpTag : tags) {
					if (articleData.getTagList().contains(tmpTag)) {
						aricleListWithTag.add(articleData);
						break;
					}
				}
			}
		}

		return aricleListWithTag;
	}

	/**
	 * Holds one parsed article; parseArticle fills Banner.BannerData with the same fields for
	 * banner entries.
	 */
	public static class ArticleData{
		private String id;
		private long startTime;
		private long endTime;
		private String title1;
		private String title2;
		private ArrayList<String> tagList = new ArrayList<String>();
		private String description1;
		private String image1;
		private String image2;
		private String link1;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public long getStartTime() {
			return startTime;
		}

		public void setStartTime(long startTime) {
			this.startTime = startTime;
		}

		public long getEndTime() {
			return endTime;
		}
		
		public void setEndTime(long endTime) {
			this.endTime = endTime;
		}

		public String getTitle1() {
			return title1;
		}

		public void setTitle1(String title1) {
			this.title1 = title1;
		}

		public String getTitle2() {
			return title2;
		}

		public void setTitle2(String title2) {
			this.title2 = title2;
		}

		public String getDescription1() {
			return description1;
		}

		public void setDescription1(String description1) {
			this.description1 = description1;
		}

		public ArrayList<String> getTagList(){
			return tagList;
		}

		/**
		 * Recreates the list if setTagList stored null, so adding never fails on a null list.
		 */
		public synchronized void addTagList(String tagName){
			if(tagList == null){
				tagList = new ArrayList<>();
			}

			tagList.add(tagName);
		}

		public void setTagList(ArrayList<String> tagList){
			this.tagList = tagList;
		}

		public String getImage1() {
			return image1;
		}

		public void setImage1(String image1) {
			this.image1 = image1;
		}

		public String getImage2() {
			return image2;
		}

		public void setImage2(String image2) {
			this.image2 = image2;
		}

		public String getLink1() {
			return link1;
		}

		public void setLink1(String link1) {
			this.link1 = link1;
		}

		// Strips the link type prefix ("url"/"pid" plus separator, or "ch" plus separator)
		public void setLink1_clean(String link1) {

			// Assumes one separator character after the prefix: "url" and "pid" drop 4 characters,
			// "ch" drops 3. For example, a 7-character "pid" link keeps its last 3 characters. Any
			// value starting with "ch", such as "channel", also loses 3 characters. A bare prefix
			// such as "pid" gives "".
			if (link1.startsWith("url")
					|| link1.startsWith("pid")) {
				this.link1 = link1.substring(Math.min(4, link1.length()));
			} else if (link1.startsWith("ch")) {
				this.link1 = link1.substring(Math.min(3, link1.length()));
			} else {
				this.link1 = link1;
			}
		}
	}
}
