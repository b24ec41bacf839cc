/*
 * Part of the stand-in for the maker's servers (see Backend): the ad service. ad answers the one ad of the asked slot
 * from ads.json (image on this host, destination, action, and the URL to report its impression to), 404 when the
 * slot has none; impression counts one impression of the slot; impressions answers the counts per slot.
 */
package stub.backend;

import static stub.backend.Json.arr;
import static stub.backend.Json.map;
import static stub.backend.Json.obj;
import static stub.backend.Json.str;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Ads {

	private static final Map<String, Long> IMPRESSIONS = new ConcurrentHashMap<>();

	static void register() {
		Backend.route("ad\\.example/ad", Ads::ad);
		Backend.route("ad\\.example/impression", Ads::impression);
		Backend.route("ad\\.example/impressions", r -> r.json(IMPRESSIONS));
	}

	static void ad(Backend.Req r) throws Exception {
		String slot = str(r.param("slot"));
		for (Object o : arr(obj(Backend.data("ads.json")).get("ads"))) {
			Map<String, Object> ad = obj(o);
			if (slot.equals(str(ad.get("slot")))) {
				r.json(map("image", "https://ad.example/" + str(ad.get("image")), "destination", ad.get("destination"), "action", ad.get("action"),
						"impression", "https://ad.example/impression?slot=" + URLEncoder.encode(slot, StandardCharsets.UTF_8)));
				return;
			}
		}
		r.send(404, "text/plain", "no ad for slot " + slot);
	}

	static void impression(Backend.Req r) throws Exception {
		IMPRESSIONS.merge(str(r.param("slot")), 1L, Long::sum);
		r.send(204, "text/plain", "");
	}
}
