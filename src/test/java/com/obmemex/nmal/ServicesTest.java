package com.obmemex.nmal;

import static com.obmemex.nmal.DataLayerTest.await;
import static com.obmemex.nmal.LibraryCheckoutTest.http;
import static com.obmemex.nmal.LibraryCheckoutTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ImageView;

import com.obmemex.HKTnowplayer.service.ProxyServerControl;
import com.obmemex.nmal.appdata.AppInfo;
import com.obmemex.nmal.model.DeviceControl;
import com.obmemex.nmal.net.RecommendationApiRequest;
import com.obmemex.nmal.net.WSGApiRequest;
import com.obmemex.nmal.net.WebTvApiRequest;
import com.obmemex.nmal.service.B2BApiPixelLogService;
import com.obmemex.nmal.service.LongPlayPromptService;
import com.obmemex.nmal.service.PixelLogService;
import com.obmemex.nmal.util.DownloadFile;
import com.obmemex.nmal.util.DownloadImage;
import com.obmemex.nmal.util.SecurityUtils;
import com.obmemex.nmal.util.Utils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Library services (L14): device slots, recommendations, downloads, pixel pages, long-play prompt, proxy pool, security utils. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void initLibrary() {
        Nmal.init(context, "device-1");
        new AppInfo(context, "https://mobile-api.example/", "p3");
    }

    @Test
    public void deviceSlotsFillThenAllowOneChangeAndNameTheMachine() throws Exception {
        final AtomicReference<String> answer = new AtomicReference<String>();
        WSGApiRequest store = WSGApiRequest.getInstance();
        store.setCallback(new WSGApiRequest.Callback() {
            public void onResponseReceived(WSGApiRequest.WSGApiRequestType type, String result) {
                answer.set(type == WSGApiRequest.WSGApiRequestType.chkDevice ? result : new DeviceControl.ChgDeviceResponse(result).getRespCode());
            }

            public void onFailure(WSGApiRequest.WSGApiRequestType type, String reason) {
                answer.set(reason);
            }
        });
        String[][] changes = { { "P-1", "", "SUCCESS" }, { "T-1", "", "SUCCESS" }, { "X-1", "", "DEVICE_LIMIT" },
            { "P-2", "P-1", "SUCCESS" }, { "T-2", "T-1", "CHANGE_NOT_ALLOWED" } };
        for (String[] c : changes) {
            answer.set(null);
            store.chgDevicePost(new DeviceControl.ChgDeviceRequest("N1003", "p3", c[0], "Phone " + c[0], "ANDROID", c[1], "CHANGE", "family"));
            assertEquals(c[0], c[2], await(answer));
        }
        answer.set(null);
        store.chkDevicePost(new DeviceControl.ChkDeviceRequest("N1003", "p3"));
        DeviceControl.ChkDeviceResponse devices = new DeviceControl.ChkDeviceResponse(await(answer));
        assertEquals("N", devices.getAllowChangeInd());
        assertEquals("P-2 T-1", devices.getCurrentdeviceList().get(0).getCurrDeviceId() + " " + devices.getCurrentdeviceList().get(1).getCurrDeviceId());

        signIn("family@example.com", "home123");
        WebTvApiRequest request = LibraryCheckoutTest.request(answer);
        request.setUUID("P-2");
        answer.set(null);
        request.new GetMachineName(LibraryCheckoutTest.callback(answer)).getMachineNameByUUID();
        assertEquals("Phone P-2", new JSONObject(await(answer)).getString("machineName"));
    }

    @Test
    public void recommendationsAreTheOtherTitlesOfTheGenre() throws Exception {
        final AtomicReference<String> answer = new AtomicReference<String>();
        RecommendationApiRequest engine = new RecommendationApiRequest(context);
        engine.setCallback(new RecommendationApiRequest.RecommendationCallback() {
            public void onSuccess(String code, RecommendationApiRequest.RecommendationResponse response) {
                StringBuilder b = new StringBuilder(code);
                for (RecommendationApiRequest.Recommendation r : response.getRecommendationList() == null
                        ? new ArrayList<RecommendationApiRequest.Recommendation>() : response.getRecommendationList()) {
                    b.append(' ').append(r.getId()).append('/').append(r.getName()).append('/').append(r.getPaymentType());
                }
                answer.set(b.toString());
            }

            public void onFailure(String code, String response) {
                answer.set(code);
            }
        });
        String[][] asks = { { "E1001", "OK S110/City Beat/FREE S200/Night Market/FREE S210/After Dark/FREE" },
                { "M4001", "OK M4002/Red Night/FREE M4101/Harbour Heist/FREE M4102/Last Ferry/FREE M5001/Kite Summer/PPV" }, { "X1", "BAD_REQUEST" } };
        for (String[] a : asks) {
            answer.set(null);
            engine.getRecommendation(a[0]);
            assertEquals(a[1], await(answer));
        }
    }

    @Test
    public void downloadsGiveTheTextAndTheImage() throws Exception {
        assertTrue(new DownloadFile().execute("https://mobile-api.example/p3/page/tnc-en.txt").get().startsWith("Terms of use"));
        assertEquals("", new DownloadFile().execute("https://unknown.example/tnc.txt").get());

        ImageView view = new ImageView(context);
        view.setTag("https://static.example/img/vod/E1001.jpg");
        new DownloadImage(context).executeWithThreadPool(view);
        AtomicReference<Object> drawn = new AtomicReference<Object>();
        for (int i = 0; i < 500 && drawn.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            drawn.set(view.getDrawable());
            Thread.sleep(10);
        }
        assertNotNull(drawn.get());
        assertNotNull(new DownloadImage(context, 40, 20).execute("https://static.example/img/vod/M4001.jpg").get());
    }

    private static long hits(String page) throws Exception {
        return new JSONObject(http("https://pixel.example/hits", null)).optLong(page);
    }

    @Test
    public void everyPixelPageIsCountedOnce() throws Exception {
        String url = "https://pixel.example/lib/pixel", app = "Lib", region = AppInfo.getRegion();
        final PixelLogService pixel = new PixelLogService(url, app, "uid-1");
        final B2BApiPixelLogService b2b = new B2BApiPixelLogService(url, "B2b", "uid-2");
        Object[][] pages = {
            { app + region + "Open", (Runnable) () -> pixel.pixelLogInOpenApp("1.2") },
            { app + region + "Playlist", (Runnable) () -> pixel.pixelLogOnTabPress(PixelLogService.PIXELLOG_PLAYLIST, "1.2") },
            { app + region + "Live101On", (Runnable) () -> pixel.pixelLogAction(PixelLogService.PIXELLOG_RTRS_ON, "101", "E1") },
            { "AndroidAppRunNXP", (Runnable) () -> pixel.pixelLogAppRunNxp() },
            { app + region + "StartStream", (Runnable) () -> pixel.pixelLogAppSportStartStreaming("1.2", "N1", "https://media.example/x?sessionid=s", null, null, "E1", "Ep 1", "Title") },
            { app + region + "Promo", (Runnable) () -> pixel.pixeLogCustomAction(" Promo ", Map.of("pid", "E1")) },
            { "B2b" + region + "Open", (Runnable) () -> b2b.pixelLogInOpenApp("1.2") },
            { "B2b" + region + "Club", (Runnable) () -> b2b.pixelLogOnTabPress(B2BApiPixelLogService.PIXELLOG_CLUB, "1.2") },
            { "B2b" + region + "PlayGamesWnlCard", (Runnable) () -> b2b.pixelLogAction(B2BApiPixelLogService.PIXELLOG_GAMES_WNL_CARD, null, "E1") },
            { "AndroidAppRunNXP", (Runnable) () -> b2b.pixelLogAppRunNxp() } };
        for (Object[] p : pages) {
            long before = hits((String) p[0]);
            ((Runnable) p[1]).run();
            for (int i = 0; i < 500 && hits((String) p[0]) == before; i++) {
                Thread.sleep(10);
            }
            assertEquals((String) p[0], before + 1, hits((String) p[0]));
        }
    }

    @Test
    public void longPlayPromptsThenStopsUnlessStopped() {
        final List<String> events = new ArrayList<String>();
        LongPlayPromptService service = new LongPlayPromptService(60000, 10000);
        service.setCallback(new LongPlayPromptService.Callback() {
            public void onShowLongPlayPrompt() {
                events.add("prompt");
            }

            public void onLongPlayStopPlayback() {
                events.add("stop");
            }
        });
        service.start();
        Duration[] steps = { Duration.ofMillis(59999), Duration.ofMillis(1), Duration.ofMillis(10000) };
        String[] expected = { "[]", "[prompt]", "[prompt, stop]" };
        for (int i = 0; i < steps.length; i++) {
            ShadowLooper.idleMainLooper(steps[i].toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
            assertEquals(expected[i], events.toString());
        }
        events.clear();
        service.start();
        ShadowLooper.idleMainLooper(60000, java.util.concurrent.TimeUnit.MILLISECONDS);
        service.stop();
        ShadowLooper.idleMainLooper(10000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("[prompt]", events.toString());
    }

    @Test
    public void proxyPoolAtAnUnknownDomainTimesOut() throws Exception {
        final AtomicReference<String> event = new AtomicReference<String>();
        ProxyServerControl pool = ProxyServerControl.getInstance();
        pool.setCallback(new ProxyServerControl.Callback() {
            public void proxyServerControlError(String errorCode) {
                event.set("error " + errorCode);
            }

            public void tokenIsValid() {
                event.set("valid");
            }

            public void didProxyTermToken(boolean success, String tokenId) {
            }
        });
        pool.setCcDomain("unknown.example");
        pool.acquireToken(true);
        assertEquals("error ProxyServerRequestTimeout", await(event));
    }

    @Test
    public void ottCookieIsBlowfishOfEyeAndToken() throws Exception {
        Cipher blowfish = Cipher.getInstance("Blowfish");
        blowfish.init(Cipher.DECRYPT_MODE, new SecretKeySpec("ott-key-1".getBytes(), "Blowfish"));
        String cookie = SecurityUtils.encryptOTTCookie("ott-key-1", "EYE7001", "t0k");
        assertEquals("EYE7001::t0k::ott", new String(blowfish.doFinal(SecurityUtils.parseHexBinary(cookie))));
        assertEquals(cookie, Utils.bytesToHex(SecurityUtils.parseHexBinary(cookie.toUpperCase())));
    }
}
