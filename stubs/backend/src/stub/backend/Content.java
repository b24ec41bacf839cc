/*
 * Part of the stand-in for the maker's servers (see Backend): the signed-in account's bookmarks and play lists, and
 * facts about the content. Kept in memory per account: bookmarks (content host ContentQPA/API/bookmark/set and
 * removeList; a checkout answers the product's bookmark), the play list (ContentQPA/API/PlayList/get, put, remove) and the
 * UPS play list (<api>/<app>/1/getUpsPlayList, putUpsPlayList, removeUpsPlayList: product ids), which
 * getMyCurrentPlayList answers with the products of vod.json (movies, and episodes under their series). Also
 * getProgramStatus (a programme of the guide before, during or after its time), getLiveChatUrl (services.json
 * liveChat) and the recommendation engine (content-gateway: the other series and movies of the item's genre).
 * ContentQPA and the recommendation engine answer {"responseHeader":{"status"},"response"}.
 */
package stub.backend;

import static stub.backend.Json.arr;
import static stub.backend.Json.loc;
import static stub.backend.Json.map;
import static stub.backend.Json.num;
import static stub.backend.Json.obj;
import static stub.backend.Json.str;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Content {

	private static final Pattern PID = Pattern.compile("\"pid\"\\s*:\\s*\"?([\\w-]+)\"?(?:\\s*,\\s*\"time\"\\s*:\\s*(\\d+))?");
	/** fsa → product → bookmark (s); login id → play list; login id → UPS play list. */
	private static final Map<String, Map<String, Long>> BOOKMARKS = new ConcurrentHashMap<>();
	private static final Map<String, List<Object>> PLAYLISTS = new ConcurrentHashMap<>(), UPS = new ConcurrentHashMap<>();

	static void register() {
		Backend.route("content\\.videoservice\\.example/ContentQPA/API/bookmark/(set|removeList)", Content::bookmarks);
		Backend.route("content\\.videoservice\\.example/ContentQPA/API/PlayList/(get|put|remove)", Content::playList);
		Backend.route("api\\.videoservice\\.example/\\w+/\\d+/(get|put|remove)UpsPlayList", Content::upsPlayList);
		Backend.route("api\\.videoservice\\.example/(\\w+)/\\d+/getMyCurrentPlayList", Content::myPlayList);
		Backend.route("api\\.videoservice\\.example/\\w+/\\d+/getProgramStatus", Content::programStatus);
		Backend.route("api\\.videoservice\\.example/\\w+/\\d+/getLiveChatUrl", Content::liveChat);
		Backend.route("content-gateway\\.example/RecommendationEngine/API/get", Content::recommend);
	}

	/** The account's bookmark of the product in seconds, 0 when none. */
	static long bookmark(Map<String, Object> account, String id) {
		return account == null ? 0 : BOOKMARKS.getOrDefault(str(account.get("fsa")), Map.of()).getOrDefault(id, 0L);
	}

	/** Every item of the VOD tree as {genre, series or collection, item}. */
	static List<Object[]> leaves(Map<String, Object> root) {
		List<Object[]> out = new ArrayList<>();
		for (Object g : arr(root.get("children"))) {
			leaves(obj(g), obj(g), out);
		}
		return out;
	}

	private static void leaves(Map<String, Object> genre, Map<String, Object> node, List<Object[]> out) {
		for (Object i : arr(node.get("items"))) {
			out.add(new Object[] { genre, node, obj(i) });
		}
		for (Object c : arr(node.get("children"))) {
			leaves(genre, obj(c), out);
		}
	}

	private static void status(Backend.Req r, String status, Object response) throws Exception {
		r.json(map("responseHeader", map("status", status), "response", response));
	}

	/** The product ids and times of a data parameter {"data":[{"pid":…,"time":…}]} (ids may come unquoted). */
	private static Map<String, Long> pids(String data) {
		Map<String, Long> out = new LinkedHashMap<>();
		for (Matcher m = PID.matcher(str(data)); m.find();) {
			out.put(m.group(1), m.group(2) == null ? 0 : Long.parseLong(m.group(2)));
		}
		return out;
	}

	static void bookmarks(Backend.Req r) throws Exception {
		Map<String, Object> account = Accounts.signedIn(r);
		if (account == null || !str(account.get("fsa")).equals(r.param("fsa")) || str(r.param("fsa")).isEmpty()) {
			status(r, "NOT_LOGIN", List.of());
			return;
		}
		Map<String, Long> marks = BOOKMARKS.computeIfAbsent(r.param("fsa"), k -> new ConcurrentHashMap<>());
		if (r.group(1).equals("set")) {
			marks.putAll(pids(r.param("data")));
		} else {
			marks.keySet().removeAll(pids(r.param("data")).keySet());
		}
		status(r, "OK", List.of());
	}

	static void playList(Backend.Req r) throws Exception {
		Map<String, Object> account = Accounts.signedIn(r);
		if (account == null) {
			status(r, "NOT_LOGIN", List.of());
			return;
		}
		List<Object> list = PLAYLISTS.computeIfAbsent(str(account.get("loginid")), k -> new ArrayList<>());
		synchronized (list) {
			for (String pid : pids(r.param("data")).keySet()) {
				list.remove(pid);
				if (r.group(1).equals("put")) {
					list.add(pid);
				}
			}
			List<Object> out = new ArrayList<>();
			for (Object pid : list) {
				out.add(map("pid", pid));
			}
			status(r, "OK", out);
		}
	}

	static void upsPlayList(Backend.Req r) throws Exception {
		Map<String, Object> account = Accounts.signedIn(r);
		if (account == null) {
			r.json(map("responseCode", "NOT_LOGIN"));
			return;
		}
		List<Object> list = UPS.computeIfAbsent(str(account.get("loginid")), k -> new ArrayList<>());
		synchronized (list) {
			list.removeAll(arr(r.body.get("data")));
			if (r.group(1).equals("put")) {
				list.addAll(arr(r.body.get("data")));
			}
			r.json(map("responseCode", "SUCCESS", "data", list));
		}
	}

	/** The UPS play list as products: movies in productList, episodes under their series in seriesList. */
	static void myPlayList(Backend.Req r) throws Exception {
		Map<String, Object> account = Accounts.signedIn(r);
		if (account == null) {
			r.json(map("responseCode", "NOT_LOGIN"));
			return;
		}
		String lang = str(r.param("language")).startsWith("zh") ? "zh" : "en", img = str(obj(obj(Backend.data("app.json")).get(r.group(1))).get("imageDomain"));
		List<Object> products = new ArrayList<>(), list = UPS.getOrDefault(str(account.get("loginid")), List.of());
		Map<String, Map<String, Object>> series = new LinkedHashMap<>();
		for (Object[] leaf : leaves(obj(Backend.data("vod.json")))) {
			Map<String, Object> node = obj(leaf[1]), item = obj(leaf[2]);
			if (!list.contains(item.get("id"))) {
				continue;
			}
			Map<String, Object> v = Catalog.product(node, item, img, lang);
			Map<String, Object> p = map("id", node.get("id"), "productId", item.get("id"), "title", v.get("episodeName"), "actors", v.get("webActors"),
					"duration", v.get("duration"), "language", v.get("languages"), "classification", v.get("classification"),
					"serviceType", Boolean.TRUE.equals(item.get("subscribersOnly")) ? "SVOD" : item.containsKey("price") ? "PPV" : "FREE",
					"isLock", Boolean.TRUE.equals(item.get("parentalLock")), "isRestricted", false, "machineName", "", "isAdult", "III".equals(item.get("class")),
					"isPlayable", !item.containsKey("price") && (!Boolean.TRUE.equals(item.get("subscribersOnly")) || Accounts.binded(account)), "expireTime", 0, "isOnair", v.get("hlsAssetStatus"), "webImgPath", v.get("webImg1Path"),
					"isAppRestricted", false, "displayWhenAssetReady", "N", "webAssetStatus", yn(v.get("webAssetStatus")), "hlsAssetStatus", yn(v.get("hlsAssetStatus")));
			if ("series".equals(node.get("type"))) {
				arr(series.computeIfAbsent(str(node.get("id")), k -> map("seriesId", k, "seriesTitle", loc(node.get("name"), lang), "seriesActors",
						str(node.get("actors")), "seriesLanguage", str(node.get("languages")), "productList", new ArrayList<>())).get("productList")).add(p);
			} else {
				products.add(p);
			}
		}
		r.json(map("responseCode", "SUCCESS", "productList", products, "seriesList", new ArrayList<>(series.values())));
	}

	private static String yn(Object b) {
		return Boolean.TRUE.equals(b) ? "Y" : "N";
	}

	/** Each programme id (vimProgramId of the guide) as UPCOMING, ON_AIR, ENDED, or NOT_FOUND. */
	static void programStatus(Backend.Req r) throws Exception {
		Map<String, Object> sched = obj(Backend.data("schedule.json"));
		List<Object> out = new ArrayList<>();
		long now = System.currentTimeMillis();
		for (Object id : arr(r.body.get("npvrIdList"))) {
			String status = "NOT_FOUND", channel = str(id).replaceFirst("^P(\\w+)-\\d+$", "$1");
			for (Object p : Catalog.programs(channel, arr(sched.get(channel)), "en")) {
				if (obj(p).get("vimProgramId").equals(id)) {
					status = num(obj(p).get("start")) > now ? "UPCOMING" : num(obj(p).get("end")) <= now ? "ENDED" : "ON_AIR";
				}
			}
			out.add(map("npvrId", id, "status", status));
		}
		r.json(map("responseCode", "SUCCESS", "programStatus", out));
	}

	static void liveChat(Backend.Req r) throws Exception {
		String url = str(obj(obj(Backend.data("services.json")).get("liveChat")).get(str(r.param("moduleName"))));
		r.json(url.isEmpty() ? map("responseCode", "MODULE_NOT_FOUND")
				: map("responseCode", "SUCCESS", "url", url.replace("[lang]", str(r.param("language")).startsWith("zh") ? "zh" : "en")));
	}

	/** The other series and movies of the genre that holds id (an item or a series). */
	static void recommend(Backend.Req r) throws Exception {
		String id = str(r.param("id")), app = str(r.param("nowtvapi_key")).replaceFirst("_.*", "");
		if (!"1.00".equals(r.param("nowtvapi_v"))) {
			status(r, "VERSION_NOT_AVAILABLE", List.of());
			return;
		}
		Map<String, Object> apps = obj(Backend.data("app.json")), genre = null, own = null;
		List<Object[]> leaves = leaves(obj(Backend.data("vod.json")));
		for (Object[] leaf : leaves) {
			if (id.equals(obj(leaf[2]).get("id")) || id.equals(obj(leaf[1]).get("id"))) {
				genre = obj(leaf[0]);
				own = "series".equals(obj(leaf[1]).get("type")) ? obj(leaf[1]) : obj(leaf[2]);
			}
		}
		if (genre == null || !apps.containsKey(app)) {
			status(r, "BAD_REQUEST", List.of());
			return;
		}
		String img = str(obj(apps.get(app)).get("imageDomain"));
		List<Object> out = new ArrayList<>();
		for (Object[] leaf : leaves) {
			boolean series = "series".equals(obj(leaf[1]).get("type"));
			Map<String, Object> n = series ? obj(leaf[1]) : obj(leaf[2]), item = obj(leaf[2]);
			if (leaf[0] != genre || n == own || series && item != arr(n.get("items")).get(0)) {
				continue;
			}
			Map<String, Object> rec = map("id", n.get("id"), "payment_type", item.containsKey("price") ? "PPV" : Boolean.TRUE.equals(item.get("subscribersOnly")) ? "SVOD" : "FREE",
					"library_id", "L" + obj(leaf[1]).get("id"), "meta_SECCLASS_type_id", str(item.get("class")), "meta_CLASS_type_id", series ? "series" : "movie",
					"season_number", series ? "1" : "");
			for (String[] l : new String[][] { { "en", "en_us" }, { "zh", "zh_tw" } }) {
				rec.putAll(map("name_" + l[1], loc(n.get("name"), l[0]), "web_image_file1_" + l[1], img + "vod/" + n.get("id") + ".jpg",
						"web_image_file2_" + l[1], img + "vod/" + n.get("id") + "-2.jpg"));
			}
			out.add(rec);
		}
		status(r, "OK", out);
	}
}
