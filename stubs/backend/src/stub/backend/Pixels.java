/*
 * Part of the stand-in for the maker's servers (see Backend): the pixel log. Any path on its host counts one hit of
 * the request's page; hits answers the counts per page.
 */
package stub.backend;

import static stub.backend.Json.str;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Pixels {

	private static final Map<String, Long> HITS = new ConcurrentHashMap<>();

	static void register() {
		Backend.route("pixel\\.example/hits", r -> r.json(HITS));
		Backend.route("pixel\\.example/.+", Pixels::hit);
	}

	static void hit(Backend.Req r) throws Exception {
		HITS.merge(str(r.param("page")), 1L, Long::sum);
		r.send(204, "text/plain", "");
	}
}
