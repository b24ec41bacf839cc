package com.obmemex.nmal;

import static com.obmemex.nmal.DataLayerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obmemex.HKTnowplayer.service.ProxyServerControl;
import com.obmemex.nmal.appdata.AppInfo;
import com.obmemex.nmal.appdata.PlayerConfig;
import com.obmemex.nmal.checkout.CheckoutFlowController;
import com.obmemex.nmal.checkout.LiveChannelCheckout;
import com.obmemex.nmal.checkout.VODCheckout;
import com.obmemex.nmal.model.LiveCatalog;
import com.obmemex.nmal.model.StreamInfo;
import com.obmemex.nmal.model.VOD;
import com.obmemex.nmal.net.ParentalControlResponseHandler;
import com.obmemex.nmal.net.WebTvApiRequest;
import com.obmemex.nmal.util.PreferenceHelper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Checkout against the stand-in: playlist events and each refusal code, the proxy pool, the player config. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /** A number no earlier run of the stand-in has seen: no PIN, no token. */
    private final String freshNumber = String.valueOf(50000000 + System.nanoTime() % 10000000);

    @Before
    public void onWifiAndSetUp() {
        Nmal.init(context, "device-1");
        new AppInfo(context, "https://mobile-api.example/", "p3");
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void signIn(String msisdn) {
        context.getSharedPreferences("userPreference", 0).edit().putString("activatedMsisdn", msisdn).putString("activatedSimOperator", "CSL").commit();
    }

    /** Runs the step as CheckoutSupportBaseFragment does; the first event, as "name args". */
    private String checkout(CheckoutFlowController.CheckoutStep step) throws InterruptedException {
        final AtomicReference<String> event = new AtomicReference<String>();
        CheckoutFlowController controller = new CheckoutFlowController(context, "YOUR_APP_KEY", "YOUR_APP_SECRET");
        controller.setCheckoutStepHandler(step);
        controller.setCheckoutEventHandler((CheckoutFlowController.CheckoutUIEvent) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { CheckoutFlowController.CheckoutUIEvent.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) {
                        StringBuilder b = new StringBuilder(method.getName());
                        for (Object a : args == null ? new Object[0] : args) {
                            b.append(' ').append(a instanceof List ? urls((List<?>) a) : a);
                        }
                        event.compareAndSet(null, b.toString());
                        return null;
                    }
                }));
        String number = PreferenceHelper.getPreferenceString("activatedMsisdn");
        if (number != null && number.length() != 0) {
            controller.startCheckoutWithMobile("p3", number, PreferenceHelper.getPreferenceString("activatedSimOperator"));
        } else {
            controller.startCheckoutWithMobile("p3", "", "");
        }
        return await(event);
    }

    private static String urls(List<?> playlists) {
        StringBuilder b = new StringBuilder();
        for (Object list : playlists) {
            for (Object s : (List<?>) list) {
                b.append(b.length() == 0 ? "" : ",").append(((StreamInfo) s).getUrl());
            }
        }
        return b.toString();
    }

    private String live(String channel) throws InterruptedException {
        LiveCatalog.LiveCatalogChannelData data = new LiveCatalog.LiveCatalogChannelData();
        data.setId(channel);
        return checkout(new LiveChannelCheckout(data, null, "device-1", "p3", StreamInfo.StreamType.ADAPTIVE));
    }

    private String vod(String episode, String pin) throws InterruptedException {
        VOD.VODData data = VOD.getInstance().new VODData();
        data.setEpisodeId(episode);
        VODCheckout step = new VODCheckout(data, "device-1", "p3", StreamInfo.StreamType.ADAPTIVE);
        step.setPin(pin);
        return checkout(step);
    }

    @Test
    public void liveCheckoutGivesTheChannelsStreamToItsSubscribers() throws Exception {
        signIn("61234567");
        assertTrue(live("101").matches("onReceivedPlaylist https://media\\.example/live/101/index\\.m3u8 FTA 0 [\\w-]+"));
        assertEquals("onReceivedPlaylistWithConcurrent https://media.example/live/102/index.m3u8 FTA 0 61234567 proxy.example live-102",
                live("102").replaceFirst(" [\\w-]+$", ""));
        assertTrue(live("202").startsWith("onReceivedPlaylist https://media.example/live/202/index.m3u8 FSA"));
        assertEquals("onCheckoutFailed PRODUCT_NOT_FOUND", live("999"));

        signIn("69876543");
        assertEquals("onNeedSubscription", live("202"));
        signIn("");
        assertEquals("onNeedSubscription", live("202"));
        assertEquals("onNeedSubscription", vod("M4002", null));
    }

    @Test
    public void vodCheckoutPutsTheTargetVideoAfterTheMainVideo() throws Exception {
        signIn("");
        assertTrue(vod("E1001", null).startsWith("onReceivedPlaylist https://media.example/vod/E1001/index.m3u8 FTA 0 "));
        assertTrue(vod("M4001", null).startsWith("onReceivedPlaylist https://media.example/vod/M4001/index.m3u8,https://media.example/vod/AD7001/index.m3u8 "));
        assertEquals("onCheckoutFailed PRODUCT_NOT_FOUND", vod("X9", null));
    }

    @Test
    public void lockedContentAsksForTheNumbersPin() throws Exception {
        signIn(freshNumber);
        assertEquals("onParentalLock FIRST_TIME_SETUP", vod("M4002", null));
        assertTrue("no live channel is locked", live("203").startsWith("onReceivedPlaylist "));

        final AtomicReference<String> created = new AtomicReference<String>();
        WebTvApiRequest request = new WebTvApiRequest();
        request.setCallback(new WebTvApiRequest.Callback() {
            public void onResponseReceived(WebTvApiRequest.WebTvApiRequestType type, String body) {
                ParentalControlResponseHandler handler = new ParentalControlResponseHandler();
                handler.parseResponse(body);
                created.set(handler.getResponseCode());
            }

            public void onFailure(WebTvApiRequest.WebTvApiRequestType type, String error) {
                created.set(error);
            }
        });
        request.createParentalLockPin(freshNumber, "ab12CD");
        assertEquals("SUCCESS", await(created));

        assertEquals("onParentalLock NO_PIN", vod("M4002", null));
        assertEquals("onParentalLock INVALID_PIN", vod("M4002", "ab12cd"));
        assertTrue(vod("M4002", "ab12CD").startsWith("onReceivedPlaylist https://media.example/vod/M4002/index.m3u8 "));
    }

    @Test
    public void proxyPoolLimitsTheCustomersTokens() throws Exception {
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
                event.set("terminated " + success);
            }
        });
        pool.setCcCustId(freshNumber);
        pool.setCcDomain("proxy.example");
        pool.setCcpoolType("live-102");
        String[] expected = { "valid", "error EXCEED_LIMIT", "terminated true", "valid" };
        for (String e : expected) {
            event.set(null);
            if (e.startsWith("terminated")) {
                pool.terminateToken();
            } else {
                pool.acquireToken(true);
            }
            assertEquals(e, await(event));
        }
        pool.terminateToken();

        event.set(null);
        pool.setCcDomain("unknown.example");
        pool.acquireToken(true);
        assertEquals("error ProxyServerRequestTimeout", await(event));
    }

    @Test
    public void playerConfigDownloadSucceedsWithTheSubtitleLanguages() throws Exception {
        final AtomicReference<Boolean> completed = new AtomicReference<Boolean>();
        new PlayerConfig().startDownloadPlayerConfig(new PlayerConfig.Callback() {
            public void updateProgress(int progress) {
            }

            public void onDownloadCompleted(boolean success) {
                completed.set(success);
            }
        });
        assertTrue(await(completed));
        assertEquals("English", PlayerConfig.getPlayerConfigList().get("eng").get(PlayerConfig.EN));
        assertEquals("1", PlayerConfig.getPlayerConfigList().get("chi").get(PlayerConfig.ORDER));
    }
}
