/*
 * Part of the stand-in for the maker's servers (see Backend): the push server's outbox. ReadOutboxJSON answers, as a
 * JSON array, the messages of push.json for the asked appId that the asked deviceToken has not been given yet, so each
 * message reaches a device once. ReadAppSettingJSON answers the app's push settings from push.json, 404 for an app it
 * does not know.
 */
package stub.backend;

import static stub.backend.Json.arr;
import static stub.backend.Json.num;
import static stub.backend.Json.obj;
import static stub.backend.Json.str;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class Push {

	/** Message ids each device token has been given. */
	private static final Map<String, Set<Long>> DELIVERED = new ConcurrentHashMap<>();

	static void register() {
		Backend.route("push\\.example/PNSC_OutBox\\.asmx/ReadOutboxJSON", Push::outbox);
		Backend.route("push\\.example/PNSC_OutBox\\.asmx/ReadAppSettingJSON", Push::settings);
	}

	static void outbox(Backend.Req r) throws Exception {
		Set<Long> given = DELIVERED.computeIfAbsent(str(r.param("deviceToken")), k -> ConcurrentHashMap.newKeySet());
		List<Object> out = new ArrayList<>();
		for (Object o : arr(obj(Backend.data("push.json")).get("messages"))) {
			Map<String, Object> m = obj(o);
			if (str(m.get("appId")).equals(r.param("appId")) && given.add(num(m.get("messageId")))) {
				Map<String, Object> msg = new LinkedHashMap<>(m);
				msg.remove("appId");
				out.add(msg);
			}
		}
		r.json(out);
	}

	static void settings(Backend.Req r) throws Exception {
		Object app = obj(obj(Backend.data("push.json")).get("apps")).get(str(r.param("appId")));
		if (app == null) {
			r.send(404, "text/plain", "no push settings for app " + r.param("appId"));
			return;
		}
		r.json(app);
	}
}
