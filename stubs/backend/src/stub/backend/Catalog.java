/*
 * Part of the stand-in for the maker's servers (see Backend): the app config (<base><appId>/appInfo.json) and the data
 * zip (<jsonVersionPath>[/<lang>]/PKG.zip), built from the data files for today's date and the asked language. The
 * version in jsonVersionPath is today's date plus a checksum of the data files; an older version is gone (404).
 * jsonVersionPath is on static.example whichever config host was asked, so it stays the same across hosts.
 */
package stub.backend;

import static stub.backend.Json.arr;
import static stub.backend.Json.loc;
import static stub.backend.Json.map;
import static stub.backend.Json.num;
import static stub.backend.Json.obj;
import static stub.backend.Json.str;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Catalog {

	private static final DateTimeFormatter HHMM = DateTimeFormatter.ofPattern("HH:mm");
	private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

	static void register() {
		Backend.route("[^/]+/(\\w+)/appInfo\\.json", Catalog::appInfo);
		Backend.route("[^/]+/(\\w+)/json/([^/]+?)(?:/(\\w+))?/PKG\\.zip", Catalog::zip);
	}

	/** The config of app.json for the app id, plus the data version and the page URLs on the asked host. */
	static void appInfo(Backend.Req r) throws Exception {
		Map<String, Object> apps = obj(Backend.data("app.json")), app = new LinkedHashMap<>(obj(apps.get(r.group(1))));
		if (!apps.containsKey(r.group(1))) {
			r.send(404, "text/plain", "unknown app " + r.group(1));
			return;
		}
		String base = "https://" + r.host + "/" + r.group(1) + "/";
		app.put("jsonVersionPath", "https://static.example/" + r.group(1) + "/json/" + version());
		app.put("tncURL", base + "page/tnc[lang].txt");
		app.put("serviceNoticeURL", base + "page/notice[lang].html");
		app.put("relatedAppURL", base + "page/apps-[lang].html");
		r.json(app);
	}

	/** Today's date and a checksum over the data files' names and bytes. */
	static String version() throws IOException {
		CRC32 crc = new CRC32();
		List<Path> files;
		try (Stream<Path> s = Files.list(Backend.dataDir())) {
			files = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		}
		for (Path p : files) {
			crc.update(p.getFileName().toString().getBytes(StandardCharsets.UTF_8));
			crc.update(Files.readAllBytes(p));
		}
		return LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "-" + Long.toHexString(crc.getValue());
	}

	static void zip(Backend.Req r) throws Exception {
		if (!r.group(2).equals(version()) || !obj(Backend.data("app.json")).containsKey(r.group(1))) {
			r.send(404, "text/plain", "no data version " + r.group(2));
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Map.Entry<String, Object> f : files(r.group(1), r.group(3) == null ? "en" : r.group(3)).entrySet()) {
				zip.putNextEntry(new ZipEntry(f.getKey()));
				zip.write(Json.write(f.getValue()).getBytes(StandardCharsets.UTF_8));
			}
		}
		r.send(200, "application/zip", bytes.toByteArray());
	}

	/** The files of the zip, by name, in the shapes the app's parsers read. */
	static Map<String, Object> files(String appId, String lang) throws IOException {
		String img = str(obj(obj(Backend.data("app.json")).get(appId)).get("imageDomain"));
		Map<String, Object> sched = obj(Backend.data("schedule.json"));
		List<Object> genres = new ArrayList<>(), epg = new ArrayList<>();
		Map<String, String> channelNames = new LinkedHashMap<>();
		for (Object g : arr(obj(Backend.data("live.json")).get("genres"))) {
			List<Object> channels = new ArrayList<>();
			for (Object c : arr(obj(g).get("channels"))) {
				Map<String, Object> ch = obj(c);
				String id = str(ch.get("id"));
				List<Object> audio = new ArrayList<>();
				for (Object a : arr(ch.get("audio"))) {
					audio.add(map("audioCode", arr(a).get(0), "displayName", loc(arr(a).get(1), lang)));
				}
				channelNames.put(id, loc(ch.get("name"), lang));
				channels.add(map("nodeId", "C" + id, "type", "channel", "data", map("id", id, "name", channelNames.get(id),
						"channelLogoLink", img + "channel/" + id + ".png", "tabletPromoPosterLink", img + "channel/" + id + "-tablet.jpg",
						"phonePromoPosterLink", img + "channel/" + id + "-phone.jpg", "isLive", "1", "audio", audio)));
				epg.add(map("channelNo", id, "nodeId", "C" + id, "programs", programs(id, arr(sched.get(id)), lang)));
			}
			String gid = str(obj(g).get("id"));
			genres.add(map("nodeId", "G" + gid, "type", "genre", "data", map("id", gid, "name", loc(obj(g).get("name"), lang)), "childNodes", channels));
		}

		Map<String, Object> vod = obj(Backend.data("vod.json"));
		Map<String, Map<String, Object>> nodes = new LinkedHashMap<>();
		List<Object> details = new ArrayList<>();
		Object root = vodNode(vod, 0, img, lang, nodes, details);

		Map<String, Object> hl = obj(Backend.data("highlight.json"));
		Map<String, Object> genre = obj(hl.get("genre"));
		List<Object> programs = new ArrayList<>();
		for (Object p : arr(hl.get("programs"))) {
			Map<String, Object> series = nodes.get(str(obj(p).get("series")));
			programs.add(highlight(series, obj(p), str(genre.get("id")), loc(genre.get("name"), lang), channelNames, programs.size(), lang));
		}

		List<Object> articles = new ArrayList<>();
		for (Object o : arr(obj(Backend.data("articles.json")).get("article"))) {
			Map<String, Object> a = obj(o);
			String id = str(a.get("id"));
			articles.add(map("id", id, "startTime", dayStart(num(a.get("from"))), "endTime", dayStart(num(a.get("to"))),
					"title1", loc(a.get("title1"), lang), "title2", loc(a.get("title2"), lang), "tags", a.get("tags"),
					"description1", loc(a.get("description1"), lang), "image1", img + "article/" + id + "-1.jpg",
					"image2", img + "article/" + id + "-2.jpg", "link1", a.get("link1")));
		}

		return map("liveCatalog.json", map("liveCatalog", genres), "liveDetail.json", map("liveDetail", epg),
				"vodCatalog.json", map("vodCatalog", List.of(root)), "vodDetail.json", map("vodDetail", details),
				"article.json", map("article", articles),
				"programHighlightGenre.json", map("data", map("data", map("genre", List.of(map("id", genre.get("id"), "name", loc(genre.get("name"), lang)))))),
				"programHighlight.json", map("data", map("data", map("programs", programs))));
	}

	/** Today's and tomorrow's guide from a daily schedule (each programme runs until the next one starts). */
	static List<Object> programs(String channel, List<Object> day, String lang) {
		List<Object> out = new ArrayList<>();
		LocalDate today = LocalDate.now();
		for (int d = 0; d < 2; d++) {
			for (int i = 0; i < day.size(); i++) {
				LocalDateTime start = today.plusDays(d).atTime(LocalTime.parse(str(arr(day.get(i)).get(0))));
				LocalDateTime end = i + 1 < day.size() ? today.plusDays(d).atTime(LocalTime.parse(str(arr(day.get(i + 1)).get(0))))
						: today.plusDays(d + 1).atTime(LocalTime.parse(str(arr(day.get(0)).get(0))));
				long s = ms(start), e = ms(end);
				out.add(map("key", channel + "-" + s, "date", start.toLocalDate().toString(), "name", loc(arr(day.get(i)).get(1), lang),
						"startTime", start.format(HHMM), "endTime", end.format(HHMM), "start", s, "end", e, "duration", (e - s) / 60000,
						"cc", "", "recordable", false, "vimProgramId", "P" + channel + "-" + s, "restartTv", false, "npvrProg", false));
			}
		}
		return out;
	}

	/** One VOD tree node (root, genre, category, then series / collection); its items become its products. */
	private static Object vodNode(Map<String, Object> n, int depth, String img, String lang, Map<String, Map<String, Object>> nodes, List<Object> details) {
		String id = str(n.get("id"));
		nodes.put(id, n);
		List<Object> tags = new ArrayList<>(), children = new ArrayList<>(), products = new ArrayList<>();
		for (Object t : arr(n.get("tags"))) {
			tags.add(loc(t, lang));
		}
		for (Object c : arr(n.get("children"))) {
			children.add(vodNode(obj(c), depth + 1, img, lang, nodes, details));
		}
		for (Object i : arr(n.get("items"))) {
			products.add(product(n, obj(i), img, lang));
		}
		if (!products.isEmpty()) {
			details.add(map("nodeId", id, "products", products));
		}
		String type = n.containsKey("type") ? str(n.get("type")) : new String[] { "root", "genre", "category" }[Math.min(depth, 2)];
		return map("nodeId", id, "type", type, "data", map("name", loc(n.get("name"), lang), "tags", tags, "hdImg1Path", img + "vod/" + id + "-hd.jpg",
				"categoryImagePath", img + "vod/" + id + "-logo.png", "synopsis", loc(n.get("synopsis"), lang)), "childNodes", children);
	}

	/** A product: an episode of a series, or a movie of a collection; on air once its day has come. */
	static Map<String, Object> product(Map<String, Object> node, Map<String, Object> item, String img, String lang) {
		String id = str(item.get("id"));
		boolean onAir = num(item.get("air")) <= 0;
		boolean series = "series".equals(node.get("type"));
		return map("episodeId", id, "episodeTitle", loc(series ? node.get("name") : item.get("name"), lang), "episodeName", loc(item.get("name"), lang),
				"classification", str(item.get("class")), "webImg1Path", img + "vod/" + id + ".jpg", "categoryImagePath", img + "vod/" + node.get("id") + "-logo.png",
				"webActors", str(item.getOrDefault("actors", node.get("actors"))), "languages", str(item.getOrDefault("languages", node.get("languages"))),
				"webSynopsis", loc(item.getOrDefault("synopsis", node.get("synopsis")), lang), "duration", num(item.get("min")), "cpId", "CP1",
				"trailerId", "T" + id, "libId", "L" + node.get("id"), "scheduleId", "SCH" + id, "onAirDate", LocalDate.now().plusDays(num(item.get("air"))).format(DMY),
				"displayWhenAssetReady", false, "webAssetStatus", onAir, "hlsAssetStatus", onAir);
	}

	/** A highlight programme: a VOD series (seriesId = its node id) with its episodes, flags as "0"/"1". */
	private static Map<String, Object> highlight(Map<String, Object> series, Map<String, Object> p, String genreId, String genreName,
			Map<String, String> channels, int order, String lang) {
		String id = str(series.get("id"));
		List<Object> episodes = new ArrayList<>();
		for (Object i : arr(series.get("items"))) {
			Map<String, Object> v = product(series, obj(i), "", lang);
			String e = str(v.get("episodeId")), ready = (Boolean) v.get("hlsAssetStatus") ? "1" : "0";
			Map<String, Object> ep = map("onAirDate", v.get("onAirDate"), "subscriptionCheck", "0", "classification", v.get("classification"),
					"cpId", v.get("cpId"), "disclaimer", "", "displayWhenAssetReady", "0", "duration", v.get("duration"), "enableNextEpisode", "1",
					"episodeId", e, "episodeName", v.get("episodeName"), "episodeTitle", v.get("episodeName"), "flvAssetId", "F" + e,
					"flvAssetStatus", ready, "hasChapter", "0", "hlsAssetId", "H" + e, "hlsAssetStatus", ready, "isRestrictedToApp", "0",
					"languages", v.get("languages"), "libId", v.get("libId"), "npvrId", "", "offAirDate", "", "paymentType", "FREE",
					"scheduleId", v.get("scheduleId"), "webActors", v.get("webActors"), "webAssetId", "W" + e, "webAssetStatus", ready,
					"webDirectors", "", "webImg1Path", v.get("webImg1Path"), "webImg1PathWidth", 160, "webImg1PathHeight", 90,
					"webImg2Path", "vod/" + e + "-2.jpg", "webImg2PathWidth", 160, "webImg2PathHeight", 90, "webSynopsis", v.get("webSynopsis"));
			episodes.add(flags(ep, obj(i)));
		}
		Map<String, Object> first = obj(arr(series.get("items")).isEmpty() ? null : arr(series.get("items")).get(0));
		String channel = str(p.get("channel"));
		Map<String, Object> prog = map("actors", str(series.get("actors")), "assetStatus", "1", "channelId", Long.parseLong(channel),
				"channelName", str(channels.get(channel)), "classification", str(first.get("class")), "description", loc(series.get("synopsis"), lang),
				"directors", "", "disclaimer", "", "duration", num(first.get("min")), "enableNextEpisode", 1, "genreId", genreId, "genreName", genreName,
				"languages", str(series.get("languages")), "libId", "L" + id, "offAirDate", "", "orderSeq", String.valueOf(order + 1),
				"paymentType", "FREE", "scheduleId", "SCH" + id, "seriesId", id, "seriesTitle", loc(series.get("name"), lang),
				"subscriptionCheck", "0", "synopsis", loc(series.get("synopsis"), lang), "webImg1Path", "vod/" + id + "-1.jpg",
				"webImg2Path", "vod/" + id + "-2.jpg", "episodes", episodes);
		return flags(prog, first);
	}

	private static Map<String, Object> flags(Map<String, Object> m, Map<String, Object> item) {
		String adult = "III".equalsIgnoreCase(str(item.get("class"))) ? "1" : "0", lock = Boolean.TRUE.equals(item.get("parentalLock")) ? "1" : "0";
		m.putAll(map("isAdultContent", adult, "isDummy", "0", "isEpisode", "1", "isHD", "1", "isLock", lock, "isRestricted", adult, "isSD", "1", "isSuperHD", "0"));
		return m;
	}

	static long ms(LocalDateTime t) {
		return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/** The start of the day that many days from today. */
	static long dayStart(long days) {
		return ms(LocalDate.now().plusDays(days).atStartOfDay());
	}
}
