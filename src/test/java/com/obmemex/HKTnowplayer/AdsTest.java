package com.obmemex.HKTnowplayer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.webkit.WebView;

import com.obmemex.HKTnowplayer.utils.BuildConstants;
import com.obmemex.android.ad.AdSplashDialog;
import com.obmemex.android.ad.common.AppConfigInfo;
import com.obmemex.android.ad.common.AppConstants;
import com.obmemex.nmal.Nmal;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The splash ad dialog for a slot the ad stand-in has no ad for (the shown ad is AppStartTest's). */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void aSlotWithoutAnAdShowsNoSplashDialog() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Nmal.init(activity.getApplicationContext(), "device-1");
        BuildConstants.init(activity);
        AppConstants.setSplashAdSlotId("SLT-none");
        AppConstants.initUrls();
        AdSplashDialog.showSplashDialog(activity, AppConfigInfo.getAdSplashURL());
        // Waits for the AsyncTasks queued so far (they run one at a time), then for their results.
        FutureTask<Object> marker = new FutureTask<Object>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(15, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(ReflectionHelpers.<WebView>getStaticField(AdSplashDialog.class, "mWebView")).getLastLoadData());
        assertFalse(AdSplashDialog.isShowingSplashDialog());

        // The ad page's location request is refused, not granted on nobody's word.
        boolean[] granted = { false };
        shadowOf(ReflectionHelpers.<WebView>getStaticField(AdSplashDialog.class, "mWebView")).getWebChromeClient()
                .onGeolocationPermissionsShowPrompt("https://ad.example", (origin, allow, retain) -> granted[0] = allow || retain);
        assertFalse(granted[0]);
    }
}
