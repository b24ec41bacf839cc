package com.obmemex.HKTnowplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.WebView;

import com.obmemex.HKTnowplayer.utils.BuildConstants;
import com.obmemex.android.ad.AdBannerView;
import com.obmemex.android.ad.AdSplashDialog;
import com.obmemex.android.ad.R;
import com.obmemex.android.ad.common.AppConfigInfo;
import com.obmemex.android.ad.common.AppConstants;
import com.obmemex.gz.utils.NetUtils;
import com.obmemex.nmal.Nmal;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The ad SDK's splash dialog and banner against the ad stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private static final String IMPRESSIONS = "https://ad.example/impressions";

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void setUp() {
        Nmal.init(activity.getApplicationContext(), "device-1");
        BuildConstants.init(activity);
    }

    /** Idles the main looper until the condition holds, for at most 15 s. */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1500 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("not in time", done.call());
    }

    /** Waits for the AsyncTasks queued so far (they run one at a time), then for their results on the main looper. */
    private static void awaitTasks() throws Exception {
        FutureTask<Object> marker = new FutureTask<Object>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(15, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
    }

    /** The stand-in's count for the key. */
    private static long count(String counts, String key) throws Exception {
        return new JSONObject(NetUtils.readInputStream(NetUtils.getInputStream(counts), "UTF-8")).optLong(key);
    }

    private static void awaitOneMore(String counts, String key, long before) throws Exception {
        await(() -> count(counts, key) > before);
        assertEquals(before + 1, count(counts, key));
    }

    private static WebView splashWebView() {
        return ReflectionHelpers.getStaticField(AdSplashDialog.class, "mWebView");
    }

    @Test
    public void splashDialogShowsTheSlotsAdOpensItsDestinationAndSkipClosesIt() throws Exception {
        AppConstants.setSplashAdSlotId("SLT-none");
        AppConstants.initUrls();
        AdSplashDialog.showSplashDialog(activity, AppConfigInfo.getAdSplashURL());
        awaitTasks();
        assertNull(shadowOf(splashWebView()).getLastLoadData());
        assertFalse(AdSplashDialog.isShowingSplashDialog());

        BuildConstants.init(activity);
        long seen = count(IMPRESSIONS, "SLT-0001001");
        AtomicBoolean closed = new AtomicBoolean();
        AdSplashDialog.showSplashDialog(activity, AppConfigInfo.getAdSplashURL(), () -> closed.set(true));
        awaitTasks();
        WebView web = splashWebView();
        assertTrue(Uri.decode(shadowOf(web).getLastLoadData().data).contains("src=\"https://ad.example/ad/splash.png\""));
        // The page reports the image's size once it is in, as its script would.
        Object page = shadowOf(web).getJavascriptInterface("Ad");
        Method resize = page.getClass().getMethod("resizeWebView", int.class, int.class);
        resize.setAccessible(true);
        resize.invoke(page, 160, 90);
        ShadowLooper.idleMainLooper();
        assertTrue(AdSplashDialog.isShowingSplashDialog());
        awaitOneMore(IMPRESSIONS, "SLT-0001001", seen);

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://static.example/promo/sports"));
        assertEquals("https://static.example/promo/sports", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());

        Dialog dialog = ReflectionHelpers.getStaticField(AdSplashDialog.class, "dialog");
        dialog.findViewById(R.id.btn_popupad_close).performClick();
        assertFalse(AdSplashDialog.isShowingSplashDialog());
        assertTrue(closed.get());
    }

    @Test
    public void bannerViewShowsTheBannerAd() throws Exception {
        long seen = count(IMPRESSIONS, "SLT-0001002");
        AdBannerView banner = new AdBannerView(activity);
        banner.load(AppConfigInfo.getAdBannerURL());
        awaitTasks();
        assertTrue(shadowOf(banner).getLastLoadDataWithBaseURL().data.contains("src=\"https://ad.example/ad/banner.png\""));
        awaitOneMore(IMPRESSIONS, "SLT-0001002", seen);
    }
}
