/*
 * Part of the stand-in for the maker's servers (see Backend): the pixel log on pixel.example. Every GET counts one hit
 * for its page parameter and answers an empty body; <any path>/count?page= answers that page's hits so far.
 */
package stub.backend;

import static stub.backend.Json.map;
import static stub.backend.Json.str;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class Pixel {

	private static final Map<String, AtomicLong> HITS = new ConcurrentHashMap<>();

	static void register() {
		Backend.route("pixel\\.example/(?:.*/)?count", Pixel::count);
		Backend.route("pixel\\.example/.*", Pixel::hit);
	}

	static void count(Backend.Req r) throws Exception {
		r.json(map("page", str(r.param("page")), "hits", HITS.getOrDefault(str(r.param("page")), new AtomicLong()).get()));
	}

	static void hit(Backend.Req r) throws Exception {
		HITS.computeIfAbsent(str(r.param("page")), k -> new AtomicLong()).incrementAndGet();
		r.send(204, "text/plain", new byte[0]);
	}
}
