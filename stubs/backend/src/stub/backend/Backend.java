/*
 * Stand-in for the maker's servers (and the outside services the app calls). One small server on 127.0.0.1 answers
 * every host of stubs/backend/hosts: HTTPS on 443 with one certificate for all of them, plain HTTP on 80. Every answer
 * is computed from the data folder (system property backend.data, default stubs/backend/data, read on each request,
 * so a run may point it at other data) and from the request; state it is given (sessions, ...) stays in memory.
 * Route families: Catalog (config, data zip), Pages (pages, images), Accounts (session, sign-in), Geo (geocoding),
 * Push (outbox, app push settings), Checkout (checkout, proxy pool), Lock (parental-lock PINs), Media (streams,
 * subtitles, player config), Ads (ads, impressions), Pixels (pixel-log hits), GiftCodes (gift codes), Billing
 * (purchases, product prices), Content (bookmarks, play lists, programme status, live chat, recommendations), Devices
 * (device slots, machine names).
 */
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

	interface Route {
		void handle(Req r) throws Exception;
	}

	private static final List<Map.Entry<Pattern, Route>> ROUTES = new ArrayList<>();

	/** Sign-in sessions: NOWSESSIONID → login id. */
	static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();

	private static boolean started;

	static {
		Catalog.register();
		Pages.register();
		Accounts.register();
		Geo.register();
		Push.register();
		Checkout.register();
		Lock.register();
		Media.register();
		Ads.register();
		Pixels.register();
		GiftCodes.register();
		Billing.register();
		Content.register();
		Devices.register();
	}

	/** Adds a route; the pattern is matched against "host/path" (no port, no query). */
	static void route(String hostAndPath, Route route) {
		ROUTES.add(new AbstractMap.SimpleEntry<>(Pattern.compile(hostAndPath), route));
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in backend up on 127.0.0.1:443 and :80, data " + dataDir().toAbsolutePath());
	}

	/** Starts both servers once per JVM; waits up to a minute for ports another run still holds. */
	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in backend");
			t.setDaemon(true);
			return t;
		});
		HttpsServer https = HttpsServer.create();
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		HttpServer http = HttpServer.create();
		for (HttpServer s : new HttpServer[] { https, http }) {
			s.createContext("/", Backend::serve);
			s.setExecutor(pool);
			bind(s, s == https ? 443 : 80);
			s.start();
		}
		started = true;
	}

	private static void bind(HttpServer s, int port) throws Exception {
		for (int tries = 0;; tries++) {
			try {
				s.bind(new InetSocketAddress("127.0.0.1", port), 50);
				return;
			} catch (BindException e) {
				if (tries == 60) {
					throw e;
				}
				System.err.println("stand-in backend: port " + port + " busy, waiting");
				Thread.sleep(1000);
			}
		}
	}

	private static SSLContext sslContext() throws Exception {
		char[] pass = System.getProperty("backend.storepass", "changeit").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/stubs/backend.p12"))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		// Sets up the JDK's TLS tables now: Robolectric later adds a security provider that cannot build them.
		ctx.createSSLEngine();
		return ctx;
	}

	private static void serve(HttpExchange x) {
		try {
			String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
			String key = host + x.getRequestURI().getPath();
			for (Map.Entry<Pattern, Route> e : ROUTES) {
				Matcher m = e.getKey().matcher(key);
				if (m.matches()) {
					e.getValue().handle(new Req(x, host, m));
					return;
				}
			}
			new Req(x, host, null).send(404, "text/plain", "no route for " + key);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				x.sendResponseHeaders(500, -1);
			} catch (IOException ignored) {
				// the answer had already started
			}
		} finally {
			x.close();
		}
	}

	static Path dataDir() {
		return Paths.get(System.getProperty("backend.data", "stubs/backend/data"));
	}

	/** A data file, parsed. */
	static Object data(String file) throws IOException {
		return Json.parse(new String(Files.readAllBytes(dataDir().resolve(file)), StandardCharsets.UTF_8));
	}

	/** One request: host, the route's groups, and its parameters from the query and a form or JSON body. */
	static final class Req {
		final HttpExchange x;
		final String host;
		final Matcher m;
		final Map<String, String> params = new HashMap<>();
		/** A JSON body as parsed (arrays stay lists). */
		final Map<String, Object> body = new HashMap<>();

		Req(HttpExchange x, String host, Matcher m) throws IOException {
			this.x = x;
			this.host = host;
			this.m = m;
			form(x.getRequestURI().getRawQuery());
			String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
			if (body.startsWith("{")) {
				this.body.putAll(Json.obj(Json.parse(body)));
				for (Map.Entry<String, Object> e : this.body.entrySet()) {
					params.put(e.getKey(), Json.str(e.getValue()));
				}
			} else {
				form(body);
			}
		}

		private void form(String s) {
			if (s == null || s.isEmpty()) {
				return;
			}
			for (String pair : s.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}

		String group(int g) {
			return m.group(g);
		}

		String param(String name) {
			return params.get(name);
		}

		String cookie(String name) {
			for (String h : x.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
				for (String c : h.split(";\\s*")) {
					if (c.startsWith(name + "=")) {
						return c.substring(name.length() + 1);
					}
				}
			}
			return null;
		}

		void header(String name, String value) {
			x.getResponseHeaders().add(name, value);
		}

		void send(int status, String type, byte[] body) throws IOException {
			x.getResponseHeaders().set("Content-Type", type);
			x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			x.getResponseBody().write(body);
		}

		void send(int status, String type, String body) throws IOException {
			send(status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
		}

		void json(Object o) throws IOException {
			send(200, "application/json", Json.write(o));
		}
	}
}
