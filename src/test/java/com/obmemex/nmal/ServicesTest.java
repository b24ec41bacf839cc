package com.obmemex.nmal;

import static com.obmemex.nmal.LibraryCheckoutTest.await;
import static com.obmemex.nmal.LibraryCheckoutTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ImageView;

import com.obmemex.HKTnowplayer.AppRun;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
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
    public void aDeviceInAFreeSlotIsListedAndNamed() throws Exception {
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
        store.chgDevicePost(new DeviceControl.ChgDeviceRequest("N1003", "p3", "P-1", "Phone P-1", "ANDROID", "", "CHANGE", "family"));
        assertEquals("SUCCESS", await(answer));
        answer.set(null);
        store.chkDevicePost(new DeviceControl.ChkDeviceRequest("N1003", "p3"));
        DeviceControl.ChkDeviceResponse devices = new DeviceControl.ChkDeviceResponse(await(answer));
        assertEquals("Y", devices.getAllowChangeInd());
        assertEquals(1, devices.getCurrentdeviceList().size());
        assertEquals("P-1", devices.getCurrentdeviceList().get(0).getCurrDeviceId());

        signIn("family@example.com", "home123");
        WebTvApiRequest request = LibraryCheckoutTest.request(answer);
        request.setUUID("P-1");
        answer.set(null);
        request.new GetMachineName(LibraryCheckoutTest.callback(answer)).getMachineNameByUUID();
        assertEquals("Phone P-1", new JSONObject(await(answer)).getString("machineName"));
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
        String[][] asks = { { "E1001", "OK S110/City Beat/FREE S200/Night Market/FREE S210/After Dark/FREE" }, { "X1", "BAD_REQUEST" } };
        for (String[] a : asks) {
            answer.set(null);
            engine.getRecommendation(a[0]);
            assertEquals(a[1], await(answer));
        }
    }

    @Test
    public void downloadsGiveTheTextAndTheImage() throws Exception {
        assertTrue(new DownloadFile().execute("https://mobile-api.example/p3/page/tnc-en.txt").get().startsWith("Terms of use"));
        assertNull(new DownloadFile().execute("https://unknown.example/tnc.txt").get());

        ImageView view = new ImageView(context);
        view.setTag("https://static.example/img/vod/E1001.jpg");
        new DownloadImage(context).executeWithThreadPool(view);
        assertTrue(AppRun.until(() -> view.getDrawable() != null));
        assertNotNull(new DownloadImage(context, 40, 20).execute("https://static.example/img/vod/M4001.jpg").get());
    }

    @Test
    public void everyPixelPageIsCountedOnce() throws Exception {
        String url = "https://pixel.example/lib/pixel", app = "Lib", region = AppInfo.getRegion();
        final PixelLogService pixel = new PixelLogService(url, app, "uid-1");
        final B2BApiPixelLogService b2b = new B2BApiPixelLogService(url, "B2b", "uid-2");
        Object[][] pages = {
            { app + region + "Open", (Runnable) () -> pixel.pixelLogInOpenApp("1.2") },
            { app + region + "Live101On", (Runnable) () -> pixel.pixelLogAction(PixelLogService.PIXELLOG_RTRS_ON, "101", "E1") },
            { app + region + "StartStream", (Runnable) () -> pixel.pixelLogAppSportStartStreaming("1.2", "N1", "https://media.example/x?sessionid=s", null, null, "E1", "Ep 1", "Title") },
            { app + region + "Promo", (Runnable) () -> pixel.pixeLogCustomAction(" Promo ", Map.of("pid", "E1")) },
            { "B2b" + region + "Open", (Runnable) () -> b2b.pixelLogInOpenApp("1.2") },
            { "B2b" + region + "Club", (Runnable) () -> b2b.pixelLogOnTabPress(B2BApiPixelLogService.PIXELLOG_CLUB, "1.2") },
            { "B2b" + region + "PlayGamesWnlCard", (Runnable) () -> b2b.pixelLogAction(B2BApiPixelLogService.PIXELLOG_GAMES_WNL_CARD, null, "E1") },
            { "AndroidAppRunNXP", (Runnable) () -> b2b.pixelLogAppRunNxp() } };
        for (Object[] p : pages) {
            String page = (String) p[0];
            long before = AppRun.count("https://pixel.example/hits", page);
            ((Runnable) p[1]).run();
            assertTrue(page, AppRun.until(() -> AppRun.count("https://pixel.example/hits", page) > before));
            assertEquals(page, before + 1, AppRun.count("https://pixel.example/hits", page));
        }
    }

    @Test
    public void longPlayStoppedAfterThePromptNeverStopsThePlayback() {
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

    @Test
    public void aesAndPbeCipherTextsDecryptAgain() throws Exception {
        assertEquals("EYE7001::t0k", new String(SecurityUtils.decryptAES("seed-1", SecurityUtils.encryptAES("seed-1", "EYE7001::t0k")), "UTF8"));

        byte[] sealed = SecurityUtils.encryptPBE("pass-1", "{\"nonce\":\"C1\",\"msisdn\":\"61234567\"}");
        SecretKey key = new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec("pass-1".toCharArray(), new byte[8], 1024, 256)).getEncoded(), "AES");
        assertEquals("{\"nonce\":\"C1\",\"msisdn\":\"61234567\"}",
                SecurityUtils.decryptPBE(key, Utils.bytesToHex(Arrays.copyOfRange(sealed, 16, sealed.length)), Arrays.copyOf(sealed, 16)));
    }
}
