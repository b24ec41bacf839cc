/*
 * Part of the stand-in for the outside services the app calls (see Backend): reverse geocoding at
 * maps.google.com/maps/api/geocode/json?latlng=&sensor=&language=, answering the nearest place of places.json with
 * its parts in the asked language ("zh…" gives Chinese, anything else English).
 */
package stub.backend;

import static stub.backend.Json.arr;
import static stub.backend.Json.map;
import static stub.backend.Json.obj;
import static stub.backend.Json.str;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Gives only the one place in places.json nearest to latlng, unlike the Google Geocoding API,
 * which returns several results and needs a key; no key is checked here, and a latlng that is not
 * a number throws instead of giving INVALID_REQUEST.
 */
final class Geo {

	static void register() {
		Backend.route("maps\\.google\\.com/maps/api/geocode/json", Geo::geocode);
	}

	static void geocode(Backend.Req r) throws Exception {
		String[] latlng = String.valueOf(r.param("latlng")).split(",");
		if (latlng.length != 2) {
			r.json(map("status", "INVALID_REQUEST", "results", new ArrayList<>()));
			return;
		}
		double lat = Double.parseDouble(latlng[0]), lng = Double.parseDouble(latlng[1]), best = Double.MAX_VALUE;
		Map<String, Object> nearest = null;
		for (Object o : arr(obj(Backend.data("places.json")).get("places"))) {
			Map<String, Object> p = obj(o);
			double dy = ((Number) p.get("lat")).doubleValue() - lat;
			double dx = (((Number) p.get("lng")).doubleValue() - lng) * Math.cos(Math.toRadians(lat));
			if (dx * dx + dy * dy < best) {
				best = dx * dx + dy * dy;
				nearest = p;
			}
		}
		if (nearest == null) {
			r.json(map("status", "ZERO_RESULTS", "results", new ArrayList<>()));
			return;
		}
		int col = String.valueOf(r.param("language")).startsWith("zh") ? 2 : 1;
		List<Object> parts = new ArrayList<>();
		List<String> names = new ArrayList<>();
		for (Object o : arr(nearest.get("parts"))) {
			List<Object> part = arr(o);
			String name = str(part.get(col));
			names.add(name);
			parts.add(map("long_name", name, "short_name", part.size() > 3 ? part.get(3) : name, "types", List.of(part.get(0), "political")));
		}
		if (col == 2) {
			Collections.reverse(names);
		}
		r.json(map("status", "OK", "results", List.of(map("address_components", parts, "formatted_address", String.join(col == 2 ? "" : ", ", names),
				"geometry", map("location", map("lat", nearest.get("lat"), "lng", nearest.get("lng")))))));
	}
}
