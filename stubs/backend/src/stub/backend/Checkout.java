/*
 * Part of the stand-in for the maker's servers (see Backend): the CSL checkout (<mobile-api>/<app>/<v>/getLiveURLForCsl
 * and getVodURLForCsl) and the proxy pool that limits concurrent streams (https://<ccDomain>/proxy/pool/acquireToken
 * and termToken). The checkout answers from live.json / vod.json (subscribersOnly, parentalLock against the PINs of
 * Lock, streamLimit) and accounts.json (which numbers subscribe); the pool counts the tokens each customer holds.
 */
package stub.backend;

import static stub.backend.Json.arr;
import static stub.backend.Json.map;
import static stub.backend.Json.num;
import static stub.backend.Json.obj;
import static stub.backend.Json.str;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class Checkout {

	/** Pool tokens: tokenId → customer and pool type. */
	private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

	static void register() {
		Backend.route("[^/]+/\\w+/\\d+/get(Live|Vod)URLForCsl", Checkout::checkout);
		Backend.route("[^/]+/proxy/pool/acquireToken\\.action", Checkout::acquire);
		Backend.route("[^/]+/proxy/pool/termToken\\.action", Checkout::terminate);
	}

	/** The live channel of live.json with that id, or null. */
	static Map<String, Object> channel(String id) throws Exception {
		for (Object g : arr(obj(Backend.data("live.json")).get("genres"))) {
			for (Object c : arr(obj(g).get("channels"))) {
				if (str(obj(c).get("id")).equals(id)) {
					return obj(c);
				}
			}
		}
		return null;
	}

	/** The episode or movie of vod.json with that id, or null. */
	static Map<String, Object> episode(Map<String, Object> node, String id) {
		for (Object i : arr(node.get("items"))) {
			if (str(obj(i).get("id")).equals(id)) {
				return obj(i);
			}
		}
		for (Object c : arr(node.get("children"))) {
			Map<String, Object> found = episode(obj(c), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static void checkout(Backend.Req r) throws Exception {
		boolean live = r.group(1).equals("Live");
		String id = str(r.param("contentId")), mobile = str(r.param("mobileId")), sent = str(r.param("PIN"));
		Map<String, Object> item = live ? channel(id) : episode(obj(Backend.data("vod.json")), id);
		String code = "SUCCESS";
		if (item == null) {
			code = "PRODUCT_NOT_FOUND";
		} else if (Boolean.TRUE.equals(item.get("subscribersOnly")) && !subscriber(mobile)
				|| Boolean.TRUE.equals(item.get("parentalLock")) && mobile.isEmpty()) {
			code = "NEED_SUB";
		} else if (Boolean.TRUE.equals(item.get("parentalLock"))) {
			String pin = Lock.PINS.get(mobile);
			code = pin == null ? "FIRST_TIME_SETUP" : sent.isEmpty() ? "NO_PIN" : pin.equals(sent) ? code : "INVALID_PIN";
		}
		if (!code.equals("SUCCESS")) {
			r.json(map("responseCode", code));
			return;
		}
		List<Object> targets = new ArrayList<>();
		for (Object t : arr(obj(Backend.data("player.json")).get("targetVideo"))) {
			Map<String, Object> v = obj(t);
			if (arr(v.get("before")).contains(id)) {
				targets.add(map("hls", map("adaptive", "https://media.example/vod/" + v.get("id") + "/index.m3u8"), "productNameEn",
						Json.loc(v.get("name"), "en"), "productNameZh", Json.loc(v.get("name"), "zh"), "skipTime", num(v.get("skip")), "url", str(v.get("url"))));
			}
		}
		Map<String, Object> out = map("responseCode", code, "asset", List.of("https://media.example/" + (live ? "live/" : "vod/") + id + "/index.m3u8"),
				"targetVideo", targets, "serviceName", Boolean.TRUE.equals(item.get("subscribersOnly")) ? "FSA" : "FTA", "bookmark", 0,
				"encrypted", false, "drmToken", UUID.nameUUIDFromBytes((id + "|" + r.param("deviceId") + "|" + mobile).getBytes("UTF-8")).toString());
		if (num(item.get("streamLimit")) > 0) {
			out.putAll(map("ccCustId", mobile, "ccDomain", "proxy.example", "ccPoolType", (live ? "live-" : "vod-") + id));
		}
		r.json(out);
	}

	/** Whether accounts.json lists that mobile number as a subscriber. */
	static boolean subscriber(String msisdn) throws Exception {
		for (Object m : arr(obj(Backend.data("accounts.json")).get("mobiles"))) {
			if (str(obj(m).get("msisdn")).equals(msisdn) && Boolean.TRUE.equals(obj(m).get("subscriber"))) {
				return true;
			}
		}
		return false;
	}

	/** A token when the customer holds fewer than the pool's content allows (streamLimit), else EXCEED_LIMIT. */
	static void acquire(Backend.Req r) throws Exception {
		String pool = str(r.param("poolType")), holder = str(r.param("custId")) + "|" + pool;
		Map<String, Object> item = pool.startsWith("live-") ? channel(pool.substring(5))
				: pool.startsWith("vod-") ? episode(obj(Backend.data("vod.json")), pool.substring(4)) : null;
		if (item == null || num(item.get("streamLimit")) <= 0) {
			r.json(map("result", "INVALID_POOL_TYPE"));
			return;
		}
		synchronized (TOKENS) {
			if (TOKENS.values().stream().filter(holder::equals).count() >= num(item.get("streamLimit"))) {
				r.json(map("result", "EXCEED_LIMIT"));
				return;
			}
			String token = UUID.randomUUID().toString();
			TOKENS.put(token, holder);
			r.json(map("result", "SUCCESS", "tokenId", token));
		}
	}

	static void terminate(Backend.Req r) throws Exception {
		r.json(map("result", TOKENS.remove(str(r.param("tokenId"))) != null ? "SUCCESS" : "INVALID_TOKEN"));
	}
}
