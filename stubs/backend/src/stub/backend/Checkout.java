/*
 * Part of the stand-in for the maker's servers (see Backend): the checkouts and the proxy pool that limits concurrent
 * streams (https://<ccDomain>/proxy/pool/acquireToken and termToken). A checkout answers from live.json / vod.json
 * (air: an item not yet on air is not found; subscribersOnly, parentalLock against the PINs of Lock, price: never
 * paid, see Billing, streamLimit) for whoever the request names: the mobile number (CSL checkouts,
 * <mobile-api>/<app>/<v>/getLiveURLForCsl and getVodURLForCsl;
 * subscribers in accounts.json), the signed-in account (getLiveURL, getVODURL, checkoutSVOD; bound accounts
 * subscribe, the PIN is its number's), a gift code (GiftCodes), an Eye box or partner app by its token (getLiveURLForEye,
 * getVodURLForEye, partner-api b2bapi/getLiveURL and getVodURL; accounts.json eyes, the PIN is the box's number).
 * Also trailers (a minute long, free), checkParentalLock and the special features of services.json. The pool counts
 * the tokens each customer holds.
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
		Backend.route("api\\.videoservice\\.example/\\w+/\\d+/(?:get(Live|VOD|Vod)URL|checkoutSVOD)", Checkout::account);
		Backend.route("api\\.videoservice\\.example/\\w+/\\d+/get(Live|Vod)URLForEye", Checkout::eye);
		Backend.route("partner-api\\.example/b2bapi/get(Live|Vod)URL", Checkout::eye);
		Backend.route("api\\.videoservice\\.example/\\w+/\\d+/getTrailerURL", Checkout::trailer);
		Backend.route("api\\.videoservice\\.example/\\w+/\\d+/checkParentalLock", Checkout::checkLock);
		Backend.route("[^/]+/\\w+/\\d+/checkoutSpecialFeature(ForCsl|ForEye)?", Checkout::feature);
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
		String mobile = str(r.param("mobileId"));
		answer(r, null, r.group(1).equals("Live"), str(r.param("contentId")), subscriber(mobile), mobile, mobile);
	}

	/** Checkouts for the signed-in account (MTN's getVodURL, which names a movie format, is a purchase), or for a gift code. */
	static void account(Backend.Req r) throws Exception {
		boolean live = "Live".equals(r.group(1));
		String id = str(r.param(live ? "channelno" : "productId"));
		if (r.param("movieFormat") != null) {
			Billing.purchase(r);
		} else if (r.param("giftCode") != null) {
			String code = GiftCodes.check(r.param("key"), r.param("giftCode"));
			answer(r, code.equals("SUCCESS") ? null : code, live, id, true, "", "");
		} else {
			Map<String, Object> account = Accounts.signedIn(r);
			answer(r, null, live, id, account == null ? null : Accounts.binded(account), account == null ? "" : str(account.get("msisdn")),
					account == null ? "" : str(account.get("loginid")));
		}
	}

	/** An Eye box's checkout or a partner app's (appId of app.json), by the box's token. */
	static void eye(Backend.Req r) throws Exception {
		boolean live = r.group(1).equals("Live");
		Map<String, Object> eye = eyeBox(r.param("eyeToken"));
		String refusal = eye == null ? "INVALID_TOKEN" : null;
		if (r.host.startsWith("partner") && !obj(Backend.data("app.json")).containsKey(str(r.param("appId")))) {
			refusal = "SERVICE_FORBIDDEN";
		}
		answer(r, refusal, live, str(r.param(live ? "channelno" : "productId")), eye != null && Boolean.TRUE.equals(eye.get("subscriber")),
				eye == null ? "" : str(eye.get("eyeDn")), "");
	}

	/** The Eye box of accounts.json with that token, or null. */
	static Map<String, Object> eyeBox(String token) throws Exception {
		for (Object e : arr(obj(Backend.data("accounts.json")).get("eyes"))) {
			if (str(obj(e).get("token")).equals(token)) {
				return obj(e);
			}
		}
		return null;
	}

	/** A product's trailer (productId "T" + the product's id). */
	static void trailer(Backend.Req r) throws Exception {
		String id = str(r.param("productId"));
		Map<String, Object> item = id.startsWith("T") ? episode(obj(Backend.data("vod.json")), id.substring(1)) : null;
		r.json(item == null ? map("responseCode", "PRODUCT_NOT_FOUND") : playlist(map(), false, id, r));
	}

	/** Whether the ParentalLockPIN opens the product for the signed-in account. */
	static void checkLock(Backend.Req r) throws Exception {
		Map<String, Object> account = Accounts.signedIn(r), item = episode(obj(Backend.data("vod.json")), str(r.param("productId")));
		r.json(map("responseCode", item == null ? "PRODUCT_NOT_FOUND" : account == null ? "NOT_LOGIN"
				: lock(item, str(account.get("msisdn")), str(r.param("ParentalLockPIN")))));
	}

	/** A special feature of services.json, for the signed-in account, a mobile number (ForCsl) or an Eye box (ForEye). */
	static void feature(Backend.Req r) throws Exception {
		Map<String, Object> feature = null;
		for (Object f : arr(obj(Backend.data("services.json")).get("features"))) {
			feature = str(obj(f).get("id")).equals(r.param("featureId")) ? obj(f) : feature;
		}
		Map<String, Object> account = Accounts.signedIn(r), eye = eyeBox(r.param("eyeToken"));
		String via = r.group(1) == null ? "" : r.group(1);
		String code = feature == null ? "PRODUCT_NOT_FOUND" : !Boolean.TRUE.equals(feature.get("subscribersOnly")) ? "SUCCESS"
				: via.equals("ForCsl") ? (subscriber(str(r.param("mobileId"))) ? "SUCCESS" : "NEED_SUB")
				: via.equals("ForEye") ? (eye == null ? "INVALID_TOKEN" : Boolean.TRUE.equals(eye.get("subscriber")) ? "SUCCESS" : "NEED_SUB")
				: account == null ? "NOT_LOGIN" : Accounts.binded(account) ? "SUCCESS" : "BINDING_NOT_FOUND";
		r.json(map("responseCode", code));
	}

	/**
	 * Answers the checkout of a channel or VOD item: the refusal when there is one, else the code of rule(), else the
	 * playlist. entitled: whether the caller subscribes (null: nobody signed in); lockNumber: whose PIN opens locked
	 * content; cust: the concurrency pool's customer.
	 */
	static void answer(Backend.Req r, String refusal, boolean live, String id, Boolean entitled, String lockNumber, String cust) throws Exception {
		Map<String, Object> item = live ? channel(id) : episode(obj(Backend.data("vod.json")), id);
		String code = refusal != null ? refusal : rule(item, entitled, lockNumber, str(r.param("PIN")));
		if (!code.equals("SUCCESS")) {
			r.json(map("responseCode", code));
			return;
		}
		Map<String, Object> out = playlist(item, live, id, r);
		if (num(item.get("streamLimit")) > 0) {
			out.putAll(map("ccCustId", cust, "ccDomain", "proxy.example", "ccPoolType", (live ? "live-" : "vod-") + id));
		}
		r.json(out);
	}

	/** SUCCESS, or why the item may not play: unknown or not on air yet, never paid (priced), for subscribers, or locked (see lock()). */
	static String rule(Map<String, Object> item, Boolean entitled, String lockNumber, String pin) {
		if (item == null || num(item.get("air")) > 0) {
			return "PRODUCT_NOT_FOUND";
		}
		if (item.containsKey("price")) {
			return "NOT_PURCHASED";
		}
		if (Boolean.TRUE.equals(item.get("subscribersOnly")) && !Boolean.TRUE.equals(entitled)) {
			return entitled == null ? "NOT_LOGIN" : "NEED_SUB";
		}
		return Boolean.TRUE.equals(item.get("parentalLock")) && lockNumber.isEmpty() ? "NEED_SUB" : lock(item, lockNumber, pin);
	}

	/** For locked content: FIRST_TIME_SETUP while the number has no PIN, NO_PIN without one, INVALID_PIN with a wrong one. */
	static String lock(Map<String, Object> item, String lockNumber, String pin) {
		if (!Boolean.TRUE.equals(item.get("parentalLock"))) {
			return "SUCCESS";
		}
		String set = Lock.PINS.get(lockNumber);
		return set == null ? "FIRST_TIME_SETUP" : pin.isEmpty() ? "NO_PIN" : set.equals(pin) ? "SUCCESS" : "INVALID_PIN";
	}

	/**
	 * A SUCCESS reply for a playable item: asset = its playlist on media.example, fix = its one variant (quality 1), the
	 * target videos that play before it, the service, the signed-in account's bookmark and a DRM token.
	 */
	static Map<String, Object> playlist(Map<String, Object> item, boolean live, String id, Backend.Req r) throws Exception {
		String base = "https://media.example/" + (live ? "live/" : "vod/") + id + "/";
		List<Object> targets = new ArrayList<>();
		for (Object t : arr(obj(Backend.data("player.json")).get("targetVideo"))) {
			Map<String, Object> v = obj(t);
			if (arr(v.get("before")).contains(id)) {
				targets.add(map("hls", map("adaptive", "https://media.example/vod/" + v.get("id") + "/index.m3u8"), "productNameEn",
						Json.loc(v.get("name"), "en"), "productNameZh", Json.loc(v.get("name"), "zh"), "skipTime", num(v.get("skip")), "url", str(v.get("url"))));
			}
		}
		return map("responseCode", "SUCCESS", "asset", List.of(base + "index.m3u8"), "fix", map("1", List.of(base + "video.m3u8")),
				"targetVideo", targets, "serviceName", Boolean.TRUE.equals(item.get("subscribersOnly")) ? "FSA" : "FTA",
				"bookmark", Content.bookmark(Accounts.signedIn(r), id), "encrypted", false,
				"drmToken", UUID.nameUUIDFromBytes((id + "|" + r.param("deviceId") + "|" + str(r.param("mobileId"))).getBytes("UTF-8")).toString());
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
