/*
 * Shares one VOD through initInstance and getInstance. Each parse builds fresh maps and swaps them
 * in only when the whole file parsed, so readers see either the old data or the new. nodes indexes
 * every node of the tree at any depth, products maps a nodeId to its products, and
 * getVODProductFromNodes walks childNodes to gather a whole subtree's products. Nodes are inner
 * objects, so getProductList reads products from the VOD that created the node.
 */
package com.obmemex.nmal.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that holds the VOD catalogue. vodCatalog.json gives the tree of category nodes (one
 * root, then genres, sub-categories and series), vodDetail.json the products of each node, kept
 * under nodeId+episodeId. The files mirror liveCatalog.json and liveDetail.json.
 */
public class VOD {
	private static final String TAG = "VOD";
	/**
	 * Created lazily by the synchronized initInstance, so racing first calls still make only one.
	 */
	private static VOD instance;

	private String rootNodeId;
	/**
	 * Flat index of every node, filled as parseNodes recurses; empty until a catalogue parses.
	 */
	private Map<String, VODCategoryNodeData> nodes = new HashMap<String, VODCategoryNodeData>();
	/**
	 * Holds one map per nodeId listed in vodDetail.json, present even when that entry has no
	 * products array.
	 */
	private Map<String, LinkedHashMap<String, VODData>> products = new HashMap<String, LinkedHashMap<String, VODData>>();
	/**
	 * Set by the last catalogue parse; a failed parse clears it even though the earlier tree
	 * stays.
	 */
	private boolean isCatalogParsed = false;
	private boolean isDetailParsed = false;

	/**
	 * Public because PlayList builds its nodes and products through a VOD of its own.
	 */
	public VOD() {
	}

	public static synchronized void initInstance() {
		if (instance == null) {
			instance = new VOD();
		}
	}

	public static VOD getInstance() {
		initInstance();
		return instance;
	}

	/**
	 * Parses {"vodCatalog":[{nodeId,type,data:{name,tags,hdImg1Path,categoryImagePath,synopsis},childNodes:[…]}]};
	 * the first top-level node is the root. On an error the former tree stays.
	 */
	public boolean parseVODCatergories(String json) {
		try {
			Map<String, VODCategoryNodeData> allNodes = new HashMap<String, VODCategoryNodeData>();
			LinkedHashMap<String, VODCategoryNodeData> top = parseNodes(new JSONObject(json).getJSONArray("vodCatalog"), allNodes);
			// The first top-level node in file order, or null when vodCatalog is an empty array.
			rootNodeId = top.isEmpty() ? null : top.keySet().iterator().next();
			nodes = allNodes;
			isCatalogParsed = true;
			return true;
		} catch (JSONException e) {
			// Reached for a missing vodCatalog array, a non-object entry or an entry without data;
			// nodes and rootNodeId keep their former values.
			Log.e(TAG, "vodCatalog: " + e);
			isCatalogParsed = false;
			return false;
		}
	}

	private LinkedHashMap<String, VODCategoryNodeData> parseNodes(JSONArray array, Map<String, VODCategoryNodeData> allNodes) throws JSONException {
		LinkedHashMap<String, VODCategoryNodeData> list = new LinkedHashMap<String, VODCategoryNodeData>();
		// A null array, from a node without childNodes, ends the recursion with an empty map.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			JSONObject data = obj.getJSONObject("data");
			VODCategoryNodeData node = new VODCategoryNodeData();
			// Every field except data is optional and becomes "" when missing.
			node.nodeId = obj.optString("nodeId");
			node.type = obj.optString("type");
			node.name = data.optString("name");
			node.hdImg1Path = data.optString("hdImg1Path");
			node.categoryImagePath = data.optString("categoryImagePath");
			node.synopsis = data.optString("synopsis");
			JSONArray tags = data.optJSONArray("tags");
			for (int t = 0; tags != null && t < tags.length(); t++) {
				node.tags.add(tags.optString(t));
			}
			// Children are parsed and indexed before their parent, so if ids repeat, whichever
			// node is put into allNodes last wins the index.
			node.childNodes = parseNodes(obj.optJSONArray("childNodes"), allNodes);
			// A repeated sibling id replaces the earlier node but keeps its position in the map.
			list.put(node.nodeId, node);
			allNodes.put(node.nodeId, node);
		}
		return list;
	}

	/**
	 * Parses {"vodDetail":[{nodeId,products:[{episodeId,…}]}]}. On an error the former products stay.
	 */
	public boolean parseVODDetails(String json) {
		try {
			Map<String, LinkedHashMap<String, VODData>> allProducts = new HashMap<String, LinkedHashMap<String, VODData>>();
			JSONArray details = new JSONObject(json).getJSONArray("vodDetail");
			for (int i = 0; i < details.length(); i++) {
				JSONObject detail = details.getJSONObject(i);
				String nodeId = detail.optString("nodeId");
				// Entries with the same nodeId merge their products into one map.
				if (!allProducts.containsKey(nodeId)) {
					allProducts.put(nodeId, new LinkedHashMap<String, VODData>());
				}
				JSONArray array = detail.optJSONArray("products");
				for (int j = 0; array != null && j < array.length(); j++) {
					JSONObject p = array.getJSONObject(j);
					VODData d = new VODData();
					d.nodeId = nodeId;
					d.episodeId = p.optString("episodeId");
					d.episodeTitle = p.optString("episodeTitle");
					d.episodeName = p.optString("episodeName");
					d.classification = p.optString("classification");
					d.webImg1Path = p.optString("webImg1Path");
					d.categoryImagePath = p.optString("categoryImagePath");
					d.webActors = p.optString("webActors");
					d.languages = p.optString("languages");
					d.webSynopsis = p.optString("webSynopsis");
					// 0 when missing or not a number.
					d.duration = p.optInt("duration");
					d.cpId = p.optString("cpId");
					d.trailerId = p.optString("trailerId");
					d.libId = p.optString("libId");
					d.scheduleId = p.optString("scheduleId");
					d.displayWhenAssetReady = flag(p, "displayWhenAssetReady");
					d.webAssetStatus = flag(p, "webAssetStatus");
					d.hlsAssetStatus = flag(p, "hlsAssetStatus");
					// Within one node the keys share its nodeId, so a repeated episodeId replaces
					// the earlier product in place: node "g1" listing episode "e7" twice keeps one
					// "g1e7".
					allProducts.get(nodeId).put(nodeId + d.episodeId, d);
				}
			}
			products = allProducts;
			isDetailParsed = true;
			return true;
		} catch (JSONException e) {
			Log.e(TAG, "vodDetail: " + e);
			isDetailParsed = false;
			return false;
		}
	}

	/**
	 * A flag is set by true, "1" or "Y".
	 */
	private static boolean flag(JSONObject obj, String key) {
		String value = obj.optString(key);
		// optString returns booleans and numbers as text, so true gives "true" and the number 1
		// gives "1"; "y" counts, but "yes", 0 and a missing key do not.
		return "true".equalsIgnoreCase(value) || "1".equals(value) || "Y".equalsIgnoreCase(value);
	}

	/**
	 * True once both files have been parsed.
	 */
	public boolean isVODDataListCompleted() {
		// Each parse sets its own flag, so the two files may be parsed in either order; a later
		// failed parse makes this false again.
		return isCatalogParsed && isDetailParsed;
	}

	public String getVODRootNodeID() {
		return rootNodeId;
	}

	/**
	 * Any node of the tree by its id, or null.
	 */
	public VODCategoryNodeData getVODCategoryByNodeId(String nodeId) {
		// Null before a catalogue is parsed or for an unknown id.
		return nodes.get(nodeId);
	}

	/**
	 * The node's products keyed by nodeId+episodeId, in file order; empty for an unknown node.
	 */
	public Map<String, VODData> getVODDataByNodeId(String nodeId) {
		Map<String, VODData> list = products.get(nodeId);
		// A known node's map is the one held in products, not a copy; an unknown node gets a new
		// empty map on each call.
		return list != null ? list : new LinkedHashMap<String, VODData>();
	}

	/**
	 * The products of the node and of every node below it; empty for a null node.
	 */
	public List<VODData> getVODProductFromNodes(VODCategoryNodeData node) {
		// Depth-first, with each node before its children: root r with [p1] and children g1 [p2]
		// and g2 [p3] gives [p1, p2, p3].
		List<VODData> list = new ArrayList<VODData>();
		if (node != null) {
			list.addAll(getVODDataByNodeId(node.getNodeId()).values());
			for (VODCategoryNodeData child : node.childNodes.values()) {
				list.addAll(getVODProductFromNodes(child));
			}
		}
		return list;
	}

	/**
	 * An inner class, so each node looks up products in the VOD that parsed it.
	 */
	public class VODCategoryNodeData {
		private String nodeId, type, name, hdImg1Path, categoryImagePath, synopsis, actors, languages;
		private List<String> tags = new ArrayList<String>();

		/**
		 * Child nodes in file order.
		 */
		public LinkedHashMap<String, VODCategoryNodeData> childNodes = new LinkedHashMap<String, VODCategoryNodeData>();

		public String getNodeId() {
			return nodeId;
		}

		/**
		 * Only the field changes: nodes keeps the node under its old id, while getProductList
		 * looks up the new one.
		 */
		public void setId(String id) {
			this.nodeId = id;
		}

		public String getType() {
			return type;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getHdImg1Path() {
			return hdImg1Path;
		}

		public String getCategoryImagePath() {
			return categoryImagePath;
		}

		public String getSynopsis() {
			return synopsis;
		}

		public List<String> getTags() {
			return tags;
		}

		public void setActors(String actors) {
			this.actors = actors;
		}

		public void setLanguages(String languages) {
			this.languages = languages;
		}

		/**
		 * This node's own products.
		 */
		public List<VODData> getProductList() {
			// A new list on each call, so changing it does not touch the stored products.
			return new ArrayList<VODData>(getVODDataByNodeId(nodeId).values());
		}

		/**
		 * The child nodes, then this node's own products.
		 */
		public List<Object> getChildNodesAndProductList() {
			// Children first in childNodes order, then products: a node with child g1 and product
			// p1 gives [g1, p1].
			List<Object> list = new ArrayList<Object>(childNodes.values());
			list.addAll(getProductList());
			return list;
		}
	}

	/**
	 * parseVODDetails fills the fields read from vodDetail.json; serviceType, machineName,
	 * expireTime and the flags from lock onward are set only through setters.
	 */
	public class VODData {
		private String nodeId, episodeId, episodeTitle, episodeName, classification, webImg1Path, categoryImagePath;
		private String webActors, languages, webSynopsis, cpId, trailerId, libId, scheduleId, serviceType, machineName;
		private int duration;
		private long expireTime;
		private boolean displayWhenAssetReady, webAssetStatus, hlsAssetStatus;
		private boolean lock, restricted, adultContent, playable, onair, restrictedToApp;

		public String getNodeId() {
			return nodeId;
		}

		public void setNodeId(String nodeId) {
			this.nodeId = nodeId;
		}

		public String getEpisodeId() {
			return episodeId;
		}

		public void setEpisodeId(String episodeId) {
			this.episodeId = episodeId;
		}

		public String getEpisodeTitle() {
			return episodeTitle;
		}

		public void setEpisodeTitle(String episodeTitle) {
			this.episodeTitle = episodeTitle;
		}

		public String getEpisodeName() {
			return episodeName;
		}

		public String getClassification() {
			return classification;
		}

		public void setClassification(String classification) {
			this.classification = classification;
		}

		public String getWebImg1Path() {
			return webImg1Path;
		}

		public void setWebImg1Path(String webImg1Path) {
			this.webImg1Path = webImg1Path;
		}

		public String getCategoryImagePath() {
			return categoryImagePath;
		}

		public String getWebActors() {
			return webActors;
		}

		/**
		 * Writes webActors, the field that getWebActors returns.
		 */
		public void setActor(String actors) {
			this.webActors = actors;
		}

		public String getLanguages() {
			return languages;
		}

		public void setLanguages(String languages) {
			this.languages = languages;
		}

		public String getWebSynopsis() {
			return webSynopsis;
		}

		public int getDuration() {
			return duration;
		}

		public void setDuration(int duration) {
			this.duration = duration;
		}

		public String getCpId() {
			return cpId;
		}

		public String getTrailerId() {
			return trailerId;
		}

		public String getLibId() {
			return libId;
		}

		public String getScheduleId() {
			return scheduleId;
		}

		public void setSerivceType(String serviceType) {
			this.serviceType = serviceType;
		}

		public void setMachineName(String machineName) {
			this.machineName = machineName;
		}

		public void setExpireTime(long expireTime) {
			this.expireTime = expireTime;
		}

		public boolean isDisplayWhenAssetReady() {
			return displayWhenAssetReady;
		}

		public void setDisplayWhenAssetReady(boolean value) {
			this.displayWhenAssetReady = value;
		}

		public boolean isWebAssetStatus() {
			return webAssetStatus;
		}

		public void setWebAssetStatus(boolean value) {
			this.webAssetStatus = value;
		}

		public boolean isHlsAssetStatus() {
			return hlsAssetStatus;
		}

		public void setHlsAssetStatus(boolean value) {
			this.hlsAssetStatus = value;
		}

		/**
		 * Like the other setters below it, this fills a field that parseVODDetails never sets.
		 */
		public void setLock(boolean lock) {
			this.lock = lock;
		}

		public void setRestricted(boolean restricted) {
			this.restricted = restricted;
		}

		public void setAdultContent(boolean adultContent) {
			this.adultContent = adultContent;
		}

		public void setPlayable(boolean playable) {
			this.playable = playable;
		}

		public void setOnair(boolean onair) {
			this.onair = onair;
		}

		public void setRestrictedToApp(boolean restrictedToApp) {
			this.restrictedToApp = restrictedToApp;
		}
	}
}
