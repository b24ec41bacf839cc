/*
 * Part of the stand-in for the maker's servers (see Backend): billing. The purchase calls (checkoutMovie, MTN's getVodURL
 * with a movie format, getDownloadURL, authToPlay) take no payment: an item with a price in vod.json stays unpaid
 * (NOT_PURCHASED), whatever format or payment method is asked; a free one plays by the checkout rules (Checkout) for the
 * signed-in account. getProductDetail answers an item's or a series' prices (cash points: ten per dollar), never paid,
 * whether it plays for the signed-in account, and its trailer.
 */
package stub.backend;

import static stub.backend.Json.arr;
import static stub.backend.Json.map;
import static stub.backend.Json.obj;
import static stub.backend.Json.str;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Billing {

	static void register() {
		Backend.route("api\\.videoservice\\.example/\\w+/\\d+/(checkoutMovie|getDownloadURL|authToPlay)", Billing::purchase);
		Backend.route("api\\.videoservice\\.example/\\w+/\\d+/getProductDetail", Billing::detail);
	}

	static void purchase(Backend.Req r) throws Exception {
		Map<String, Object> account = Accounts.signedIn(r), item = Checkout.episode(obj(Backend.data("vod.json")), str(r.param("productId")));
		String code = account == null ? "NOT_LOGIN" : Checkout.rule(item, Accounts.binded(account), str(account.get("msisdn")), str(r.param("PIN")));
		if (code.equals("SUCCESS") && !r.x.getRequestURI().getPath().endsWith("authToPlay")) {
			r.json(Checkout.playlist(item, false, str(r.param("productId")), r));
		} else {
			r.json(map("responseCode", code));
		}
	}

	/** The details of productIdList, or of seriesId (the series, then its episodes). */
	static void detail(Backend.Req r) throws Exception {
		Map<String, Object> account = Accounts.signedIn(r), vod = obj(Backend.data("vod.json")), series = null;
		List<Object> ids = arr(r.body.get("productIdList")), products = new ArrayList<>();
		for (Object[] leaf : Content.leaves(vod)) {
			Map<String, Object> node = obj(leaf[1]);
			if (str(node.get("id")).equals(r.param("seriesId"))) {
				series = node;
				ids.add(obj(leaf[2]).get("id"));
			}
		}
		for (Object id : ids) {
			Map<String, Object> item = Checkout.episode(vod, str(id));
			if (item == null) {
				r.json(map("responseCode", "PRODUCT_NOT_FOUND"));
				return;
			}
			products.add(prices(map("productId", id), item, account));
		}
		Map<String, Object> out = map("responseCode", products.isEmpty() ? "PRODUCT_NOT_FOUND" : "SUCCESS", "ProductDetail", products);
		if (series != null) {
			String first = str(obj(arr(series.get("items")).get(0)).get("id"));
			out.put("seriesDetail", prices(map("seriesId", series.get("id"), "initialEpisodePid", r.param("initialEpisodePid") == null
					? first : r.param("initialEpisodePid")), series, account));
		}
		r.json(out);
	}

	/** The price fields of an item (of a series: those of its first item), never paid; playable when free and open to the account. */
	private static Map<String, Object> prices(Map<String, Object> out, Map<String, Object> item, Map<String, Object> account) {
		Map<String, Object> first = item.containsKey("items") ? obj(arr(item.get("items")).get(0)) : item, price = obj(first.get("price"));
		boolean playable = price.isEmpty() && (!Boolean.TRUE.equals(first.get("subscribersOnly")) || Accounts.binded(account));
		for (String q : new String[] { "HD", "SD" }) {
			Object p = price.get(q.toLowerCase());
			if (p != null) {
				out.putAll(map("price" + q, p, "cashPointPrice" + q, ((Number) p).longValue() * 10));
			}
			out.putAll(map("isPaid" + q, false, "isPlayable" + q, playable, "machineName" + q, ""));
		}
		out.putAll(map("isFree", price.isEmpty(), "trailerUrl", map("hls", map("adaptive", List.of("https://media.example/vod/T" + first.get("id") + "/index.m3u8")))));
		return out;
	}
}
