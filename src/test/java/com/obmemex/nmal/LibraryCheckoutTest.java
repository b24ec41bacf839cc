/*
 * Drives the checkout step classes and related request calls through CheckoutFlowController and
 * B2BCheckoutFlowController, and holds the shared helpers that the other tests import. await()
 * idles the main looper until a reference is filled, http() talks to the backend directly like a
 * browser, signIn() keeps the session, and request()/callback() send WebTvApiRequest answers into
 * a reference. events() turns a listener interface into a proxy that records the first call as
 * text, so each checkout comes down to one string compared by prefix. Each test starts on an
 * active connected Wi-Fi network with no stored sign-on.
 */
package com.obmemex.nmal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obmemex.HKTnowplayer.AppRun;
import com.obmemex.nmal.appdata.AppInfo;
import com.obmemex.nmal.checkout.B2BCheckoutFlowController;
import com.obmemex.nmal.checkout.CheckoutConstants;
import com.obmemex.nmal.checkout.CheckoutFlowController;
import com.obmemex.nmal.checkout.LiveChannelCheckout;
import com.obmemex.nmal.checkout.LiveCheckout;
import com.obmemex.nmal.checkout.MTNCheckout;
import com.obmemex.nmal.checkout.OnDemandCheckout;
import com.obmemex.nmal.checkout.ParentalLockCheckout;
import com.obmemex.nmal.checkout.ProgramHighlightCheckout;
import com.obmemex.nmal.checkout.SpecialFeatureCheckout;
import com.obmemex.nmal.checkout.TrailerCheckout;
import com.obmemex.nmal.checkout.VEPPVCheckout;
import com.obmemex.nmal.checkout.VESVODCheckout;
import com.obmemex.nmal.checkout.VODCheckout;
import com.obmemex.nmal.checkout.VerifyNowIdPasswordCheckout;
import com.obmemex.nmal.model.LiveCatalog;
import com.obmemex.nmal.model.LiveChannel;
import com.obmemex.nmal.model.OnDemand;
import com.obmemex.nmal.model.ProgramHighlight;
import com.obmemex.nmal.model.StreamInfo;
import com.obmemex.nmal.model.VOD;
import com.obmemex.nmal.net.WebTvApiRequest;
import com.obmemex.nmal.nowid.sso.NowIdSSO;
import com.obmemex.nowid.NowIDLoginStatus;
import com.obmemex.nowid.activity.NowIDLandingActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Checkouts the app does not use (L12): each step class after the session update, gift code, Eye, mobile id, and B2B. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCheckoutTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void onWifiSignedOut() {
        Nmal.init(context, "device-1");
        new AppInfo(context, "https://mobile-api.example/", "p3");
        // Gives the shadow ConnectivityManager an active connected Wi-Fi network, so the checkouts
        // run with a network present.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NowIdSSO.Factory.getInstance(context).removeData();
    }

    /** Idles the main looper until the value is set (AppRun.until); the value. */
    static <T> T await(AtomicReference<T> result) throws Exception {
        // A timeout fails the test with this message instead of returning null to the caller.
        assertTrue("no answer in time", AppRun.until(() -> result.get() != null));
        return result.get();
    }

    /** GET (form null) or POST a form on the stand-in; the body, or the session cookie it sets. */
    static String http(String url, String form) throws Exception {
        // A non-null form switches the connection to POST by enabling output; a null form leaves a
        // plain GET.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                // The form goes out as given, without URL encoding, so its values must already be
                // form-safe.
                out.write(form.getBytes("UTF-8"));
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(body);
        }
        String cookie = c.getHeaderField("Set-Cookie");
        // A Set-Cookie header wins over the body and the regex keeps only the session value, e.g.
        // "NOWSESSIONID=abc; Path=/" gives "abc"; a header without NOWSESSIONID= comes back
        // unchanged.
        return cookie != null ? cookie.replaceFirst("NOWSESSIONID=([^;]*).*", "$1") : body.toString("UTF-8");
    }

    /** Signs in on the sign-in page and keeps the session as the app does; the session. */
    static String signIn(String loginId, String password) throws Exception {
        // The login id and password go into the form unencoded.
        String session = http(NowIDLandingActivity.LOGIN_URL, "loginid=" + loginId + "&password=" + password);
        // What is kept is whatever http() returned: the session id when the page set the cookie,
        // otherwise the page body.
        NowIDLoginStatus.getInstance().setSecureCookie(session);
        return session;
    }

    /** A callback that puts the answer (body, or "failure <error>") in the reference. */
    static WebTvApiRequest.Callback callback(final AtomicReference<String> answer) {
        return new WebTvApiRequest.Callback() {
            public void onResponseReceived(WebTvApiRequest.WebTvApiRequestType type, String body) {
                answer.set(body);
            }

            public void onFailure(WebTvApiRequest.WebTvApiRequestType type, String error) {
                // The prefix keeps a failure non-null, so await() returns it and the test can
                // report the error.
                answer.set("failure " + error);
            }
        };
    }

    /**
     * Returns a new request wired to callback(answer); AccountCallsTest uses one per test.
     */
    static WebTvApiRequest request(AtomicReference<String> answer) {
        WebTvApiRequest request = new WebTvApiRequest();
        request.setCallback(callback(answer));
        return request;
    }

    /** The first event of a listener interface, as "name args" (playlists as their URLs). */
    @SuppressWarnings("unchecked")
    static <T> T events(Class<T> type, final AtomicReference<String> event) {
        // The proxy implements only the given interface and returns null from every method, which
        // suits listener methods that return void.
        return (T) Proxy.newProxyInstance(LibraryCheckoutTest.class.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            StringBuilder b = new StringBuilder(method.getName());
            // A method without parameters is invoked with args null, hence the empty array.
            for (Object a : args == null ? new Object[0] : args) {
                // A List argument is taken as a list of lists of StreamInfo and shown as its first
                // stream's URL; anything else uses its string form, e.g. "onReceivedPlaylist <url>
                // FSA 0".
                b.append(' ').append(a instanceof List ? ((StreamInfo) ((List<?>) ((List<?>) a).get(0)).get(0)).getUrl() : a);
            }
            // compareAndSet keeps only the first event, so later callbacks from the same checkout
            // cannot overwrite it.
            event.compareAndSet(null, b.toString());
            return null;
        });
    }

    private interface Start {
        void start(CheckoutFlowController controller);
    }

    /**
     * Builds a controller with placeholder key and secret, attaches the step and the recorder,
     * lets start pick the entry method, and waits for the first UI event.
     */
    private String checkout(CheckoutFlowController.CheckoutStep step, Start start) throws Exception {
        AtomicReference<String> event = new AtomicReference<String>();
        CheckoutFlowController controller = new CheckoutFlowController(context, "YOUR_APP_KEY", "YOUR_APP_SECRET");
        controller.setCheckoutStepHandler(step);
        controller.setCheckoutEventHandler(events(CheckoutFlowController.CheckoutUIEvent.class, event));
        start.start(controller);
        return await(event);
    }

    private String checkout(CheckoutFlowController.CheckoutStep step) throws Exception {
        return checkout(step, c -> c.startCheckout());
    }

    private static VOD.VODData vod(String id) {
        // VODData is an inner class, so it is created on the VOD singleton.
        VOD.VODData data = VOD.getInstance().new VODData();
        data.setEpisodeId(id);
        return data;
    }

    private static LiveChannelCheckout channel(String id) {
        LiveCatalog.LiveCatalogChannelData data = new LiveCatalog.LiveCatalogChannelData();
        data.setId(id);
        // A live channel checkout with device-1, app p3 and an adaptive stream; the second
        // argument is null.
        return new LiveChannelCheckout(data, null, "device-1", "p3", StreamInfo.StreamType.ADAPTIVE);
    }

    @Test
    public void everyStepChecksOutAfterTheSessionUpdate() throws Exception {
        LiveChannel.LiveChannelData sports = new LiveChannel.LiveChannelData();
        sports.setId("202");
        // Before any sign-in the live checkout stops at onNotLoggedIn; the same channel must play
        // once signed in.
        assertEquals("onNotLoggedIn", checkout(new LiveCheckout(sports, null, "device-1", "p3")));

        signIn("viewer@example.com", "watch123");
        ProgramHighlight.EpisodeObject episode = ProgramHighlight.getInstance().new EpisodeObject();
        episode.setEpisodeId("E2001");
        String media = "onReceivedPlaylist https://media.example/";
        // Each row pairs a step with the prefix its first event must start with; service names and
        // numbers after the URL are checked only where a row lists them.
        Object[][] steps = {
            { new LiveCheckout(sports, null, "device-1", "p3"), media + "live/202/video.m3u8 FSA 0" },
            { new OnDemandCheckout(new OnDemand.OnDemandEpisode("E1001"), "device-1", "p3", StreamInfo.StreamType.ADAPTIVE), media + "vod/E1001/index.m3u8 FTA" },
            { new ProgramHighlightCheckout(episode, "device-1", "p3", StreamInfo.StreamType.ADAPTIVE), media + "vod/E2001/index.m3u8" },
            { new TrailerCheckout("TE1001", "CP1", "p3"), media + "vod/TE1001/index.m3u8" },
            { new MTNCheckout(vod("M4001"), "", "PREPAID", "device-1", "Phone", MTNCheckout.MTNCheckoutType.STREAMING, "p3"), media + "vod/M4001/index.m3u8" },
            { new MTNCheckout(vod("M4001"), "", "PREPAID", "device-1", "Phone", MTNCheckout.MTNCheckoutType.PLAY, "p3"), "onSuccess" },
            { new MTNCheckout(vod("M5001"), "", "PREPAID", "device-1", "Phone", MTNCheckout.MTNCheckoutType.DOWNLAOD, "p3"), "onCheckoutFailed NOT_PURCHASED" },
            { new VEPPVCheckout("M5001", "p3", "", 38, 380, 500, true, "Phone", "", CheckoutConstants.VEPaymentMethod.PREPAID, false), "onCheckoutFailed NOT_PURCHASED" },
            { new VESVODCheckout(vod("E3001"), "p3"), media + "vod/E3001/video.m3u8" },
            { new SpecialFeatureCheckout("F100", "device-1", "p3"), "onSuccess" },
            { new SpecialFeatureCheckout("F9", "device-1", "p3"), "onCheckoutFailed PRODUCT_NOT_FOUND" },
            { new VerifyNowIdPasswordCheckout("watch123", "p3"), "onSuccess" },
            { new ParentalLockCheckout("E1001", ""), "onSuccess" },
            { new ParentalLockCheckout("M4002", "zz0000"), "onParentalLock" },
        };
        for (Object[] s : steps) {
            // Each row gets a new controller, all under the one signed-in session.
            String event = checkout((CheckoutFlowController.CheckoutStep) s[0]);
            // The message names the step class and the event seen, so a failing row can be told
            // apart.
            assertTrue(s[0].getClass().getSimpleName() + ": " + event, event.startsWith((String) s[1]));
        }
    }

    @Test
    public void giftCodeOpensLive() throws Exception {
        AtomicReference<String> answer = new AtomicReference<String>();
        WebTvApiRequest request = request(answer);
        // The key from registering is reused by the activate, validate and resend calls and by the
        // gift-code checkout.
        request.registerGiftCode("61234567", null, "SMS", "p3");
        String key = new JSONObject(await(answer)).getString("key");
        // Rows are action, gift code and expected responseCode; resend takes no code, so its
        // column is empty.
        String[][] calls = { { "activate", "GC7-0001", "SUCCESS" }, { "validate", "GC7-0001", "SUCCESS" }, { "resend", "", "SUCCESS" } };
        for (String[] c : calls) {
            // Reset so each await waits for that action's own reply.
            answer.set(null);
            if (c[0].equals("activate")) {
                request.activateGiftCode(key, c[1], "p3");
            } else if (c[0].equals("validate")) {
                request.validateGiftCode(key, c[1], "p3");
            } else {
                request.resendGiftCode(key, "p3");
            }
            assertEquals(c[0] + " " + c[1], c[2], new JSONObject(await(answer)).getString("responseCode"));
        }
        // The same key and code then open live channel 202 through the gift-code entry point.
        assertTrue(checkout(channel("202"), c -> c.startCheckoutWithGiftCode("202", key, "GC7-0001"))
                .startsWith("onReceivedPlaylist https://media.example/live/202/index.m3u8 FSA"));
    }

    @Test
    public void eyeBoxesAndTheMobileNetworkNumberOpenSubscribersContent() throws Exception {
        // An Eye token opens channel 202; a token the backend refuses for the movie ends with
        // INVALID_TOKEN.
        assertTrue(checkout(channel("202"), c -> c.startCheckoutWithEye("202", "eye", "eye-7001")).startsWith("onReceivedPlaylist https://media.example/live/202/"));
        VODCheckout movie = new VODCheckout(vod("M4001"), "device-1", "p3", StreamInfo.StreamType.ADAPTIVE);
        assertEquals("onCheckoutFailed INVALID_TOKEN", checkout(movie, c -> c.startCheckoutWithEye("M4001", "eye", "stolen")));

        // The mobile network key and iv are read from the backend's accounts file and passed to
        // the controller in place of an app key and secret.
        JSONObject network = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data/accounts.json")), "UTF-8")).getJSONObject("mobileNetwork");
        AtomicReference<String> event = new AtomicReference<String>();
        CheckoutFlowController controller = new CheckoutFlowController(context, network.getString("key"), network.getString("iv"));
        controller.setCheckoutStepHandler(channel("202"));
        controller.setCheckoutEventHandler(events(CheckoutFlowController.CheckoutUIEvent.class, event));
        controller.startCheckoutWithMobile("202");
        assertTrue(await(event).startsWith("onReceivedPlaylist https://media.example/live/202/index.m3u8 FSA"));
        // After a successful mobile checkout the controller reports that a mobile id exists.
        assertTrue(controller.isMobileIdExists());
    }

    @Test
    public void b2bCheckoutMapsEveryRefusal() throws Exception {
        String[][] calls = { // host, channel (or "V" + product), token, app, event
            { null, "202", "eye-7001", "p3", "onReceivedPlaylist https://media.example/live/202/index.m3u8 FSA 0" },
            { null, "VM4001", "eye-7002", "p3", "onReceivedPlaylist https://media.example/vod/M4001/index.m3u8" },
            { null, "202", "eye-7002", "p3", "onNeedSubscription" },
            { null, "202", "stolen", "p3", "onInvalidToken" },
            { null, "202", "eye-7001", "zz", "onServiceForbidden" },
            { null, "999", "eye-7001", "p3", "onCheckoutFailed B2B_10010" },
            { "http://unknown.example/b2bapi", "202", "eye-7001", "p3", "onCheckoutFailed B2B_10002" } };
        for (final String[] c : calls) {
            AtomicReference<String> event = new AtomicReference<String>();
            B2BCheckoutFlowController controller = new B2BCheckoutFlowController(context);
            // Every row but the last keeps a null host; the last one points at an unknown host and
            // must end with B2B_10002.
            controller.setApiHost(c[0]);
            controller.setCheckoutEventHandler(events(B2BCheckoutFlowController.CheckoutUIEvent.class, event));
            // The step handler is given the request and calls it directly: a leading V chooses the
            // VOD call with the rest as id, e.g. VM4001 asks for M4001.
            controller.setCheckoutStepHandler(request -> {
                if (c[1].startsWith("V")) {
                    request.getVodUrl(c[1].substring(1), "device-1", c[2], c[3]);
                } else {
                    request.getLiveUrl(c[1], "device-1", c[2], null, c[3]);
                }
            });
            controller.startCheckout();
            // The message repeats the whole row so a failing case can be found.
            assertTrue(c[4] + " for " + String.join(",", c), await(event).startsWith(c[4]));
        }
    }

    @Test
    public void anUnreadableSessionAnswerFailsTheCheckout() throws Exception {
        AtomicReference<String> event = new AtomicReference<String>();
        CheckoutFlowController controller = new CheckoutFlowController(context);
        controller.setCheckoutStepHandler(channel("202"));
        controller.setCheckoutEventHandler(events(CheckoutFlowController.CheckoutUIEvent.class, event));
        // The reply is fed straight in without a checkout; the event is read at once, without
        // await, so it must be raised within this call.
        controller.onResponseReceived(WebTvApiRequest.WebTvApiRequestType.UpdateSession, "Service Unavailable");
        assertEquals("onCheckoutFailed ParseJSONFailed", event.get());
    }

    @Test
    public void theEncryptionProbeFollowsAMasterPlaylistsAbsoluteVariant() throws Exception {
        // Port 0 lets the system choose a free port, read back into base.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The master playlist names its variant by an absolute URL on the same server; the variant
        // carries an AES-128 key line.
        String[][] files = { { "/live/index.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1500000\n" + base + "/hd/video.m3u8\n" },
            { "/hd/video.m3u8", "#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"https://keys.example/k1\"\n#EXTINF:6,\nseg0.ts\n" } };
        for (String[] f : files) {
            // Each path answers with its fixed text, status 200 and the exact byte length.
            server.createContext(f[0], exchange -> {
                byte[] body = f[1].getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
        }
        server.start();
        try {
            AtomicReference<String> event = new AtomicReference<String>();
            CheckoutFlowController controller = new CheckoutFlowController(context);
            controller.setCheckoutStepHandler(channel("202"));
            // The encrypt variant of the event interface, whose playlist event has the extra
            // trailing arguments.
            controller.setCheckoutEventHandler(events(CheckoutFlowController.CheckoutUIEventEncrypt.class, event));
            // A GetLiveUrl reply fed straight in, whose asset is the master playlist on the local
            // server.
            controller.onResponseReceived(WebTvApiRequest.WebTvApiRequestType.GetLiveUrl,
                    "{\"responseCode\":\"SUCCESS\",\"asset\":[\"" + base + "/live/index.m3u8\"],\"serviceName\":\"FSA\"}");
            // The reported URL is the master and not the variant, followed by FSA, 0, true and
            // null.
            assertEquals("onReceivedPlaylist " + base + "/live/index.m3u8 FSA 0 true null", await(event));
        } finally {
            // Stopped in finally so the server is released even when the assert fails.
            server.stop(0);
        }
    }
}
