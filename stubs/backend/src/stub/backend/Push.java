/*
 * Part of the stand-in for the maker's servers (see Backend): the push server's outbox. ReadOutboxJSON answers, as a
 * JSON array, the messages of the asked appId (those of push.json and those POSTed to PostMessage) that the asked
 * deviceToken has not been given yet, so each message reaches a device once. PostMessage takes appId and content
 * (optional messageId, sendDate); every other parameter becomes one of the message's arguments. ReadAppSettingJSON
 * answers the app's push settings from push.json, 404 for an app it does not know.
 */
package stub.backend;

import static stub.backend.Json.arr;
import static stub.backend.Json.map;
import static stub.backend.Json.num;
import static stub.backend.Json.obj;
import static stub.backend.Json.str;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class Push {

	/** Messages POSTed to the stand-in, in the shape of push.json's. */
	private static final List<Map<String, Object>> POSTED = new CopyOnWriteArrayList<>();

	/** Message ids each device token has been given. */
	private static final Map<String, Set<Long>> DELIVERED = new ConcurrentHashMap<>();

	static void register() {
		Backend.route("push\\.example/PNSC_OutBox\\.asmx/ReadOutboxJSON", Push::outbox);
		Backend.route("push\\.example/PNSC_OutBox\\.asmx/PostMessage", Push::post);
		Backend.route("push\\.example/PNSC_OutBox\\.asmx/ReadAppSettingJSON", Push::settings);
	}

	private static List<Map<String, Object>> messages() throws Exception {
		List<Map<String, Object>> all = new ArrayList<>();
		for (Object o : arr(obj(Backend.data("push.json")).get("messages"))) {
			all.add(obj(o));
		}
		all.addAll(POSTED);
		return all;
	}

	static void outbox(Backend.Req r) throws Exception {
		Set<Long> given = DELIVERED.computeIfAbsent(str(r.param("deviceToken")), k -> ConcurrentHashMap.newKeySet());
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> m : messages()) {
			if (str(m.get("appId")).equals(r.param("appId")) && given.add(num(m.get("messageId")))) {
				Map<String, Object> msg = new LinkedHashMap<>(m);
				msg.remove("appId");
				out.add(msg);
			}
		}
		r.json(out);
	}

	static synchronized void post(Backend.Req r) throws Exception {
		Map<String, String> p = new LinkedHashMap<>(r.params);
		long id = 0;
		for (Map<String, Object> m : messages()) {
			id = Math.max(id, num(m.get("messageId")));
		}
		Map<String, Object> msg = map("appId", p.remove("appId"),
				"messageId", p.containsKey("messageId") ? Long.parseLong(p.remove("messageId")) : id + 1,
				"sendDate", p.containsKey("sendDate") ? p.remove("sendDate") : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()),
				"content", str(p.remove("content")), "arguments", new LinkedHashMap<String, Object>(p));
		POSTED.add(msg);
		r.json(msg);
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
