/*
 * Checks the data layer against the test backend: the app config download, the data zip's version
 * check and geocoding. downloadConfig() and loadData() wrap the AppInfo config download and the
 * AppDataLoader zip download, each turning its listener calls into a string and waiting on the
 * main looper for it. The version test downloads the config before the data and builds a JsonZip
 * from the config's version path. The setup clears the AppDataHelper singleton before initialising
 * the library.
 */
package com.obmemex.nmal;

import static com.obmemex.nmal.LibraryCheckoutTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obmemex.HKTnowplayer.AppDataLoader;
import com.obmemex.gz.google.GoogleGeocodingAPI;
import com.obmemex.gz.google.GoogleLocation;
import com.obmemex.gz.google.GoogleLocationResult;
import com.obmemex.nmal.appdata.AppDataHelper;
import com.obmemex.nmal.appdata.AppInfo;
import com.obmemex.nmal.appdata.JsonZip;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The data layer against the stand-in: app config, the data zip's version check, geocoding. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private String downloadConfig() throws Exception {
        // Success and failure both set a non-null marker, so await stops on either; region changes
        // are not recorded and leave the wait running.
        final AtomicReference<String> result = new AtomicReference<String>();
        AppInfo info = new AppInfo(context, "https://mobile-api.example/", "p3");
        info.setDownloadConfigCallback(new AppInfo.DownloadInfoCallback() {
            public void onDownloadInfoSuccess() {
                result.set("success");
            }

            public void onDownloadInfoFailed(String msg) {
                result.set("failed " + msg);
            }

            public void onRegionChanged(String oldRegion, String newRegion) {
            }
        });
        info.downloadInfo();
        return await(result);
    }

    private String loadData() throws Exception {
        final AtomicReference<String> result = new AtomicReference<String>();
        new AppDataLoader(context).downloadJsonZip(new AppDataLoader.AppDataListener() {
            public void onDataLoaded() {
                result.set("loaded");
            }

            public void onJsonZipFailed() {
                result.set("failed");
            }
        });
        return await(result);
    }

    @Before
    public void initLibrary() {
        // Each test has a new application; the helper singleton keeps the first one's context.
        ReflectionHelpers.setStaticField(AppDataHelper.class, "instance", null);
        Nmal.init(context, "device-1");
    }

    @Test
    public void configIsDownloadedAndKeptForTheNextStart() throws Exception {
        assertEquals("success", downloadConfig());
        // The version path is read from the config just downloaded and must be an https URL.
        String path = AppInfo.getJsonVersionPath();
        assertTrue(path.startsWith("https://"));

        // A new process: nothing in memory, the kept config answers.
        ReflectionHelpers.setStaticField(AppInfo.class, "config", null);
        ReflectionHelpers.setStaticField(AppInfo.class, "appId", null);
        // With both statics null the getters must still return the same path and the app id given
        // to AppInfo.
        assertEquals(path, AppInfo.getJsonVersionPath());
        assertEquals("p3", AppInfo.getAppId());
    }

    @Test
    public void versionCheckAsksForNoUpdateWhileTheDataIsUnchanged() throws Exception {
        assertEquals("success", downloadConfig());
        assertEquals("loaded", loadData());
        // Right after loading, with the data unchanged, the PKG version check must report no
        // update; the empty string and "en" are passed as they stand.
        assertFalse(new JsonZip(context, AppInfo.getJsonVersionPath(), "", "en").shouldUpdateJSONZipVersion(JsonZip.ZipType.PKG));
    }

    @Test
    public void geocodingGivesTheNearestPlaceInTheAskedLanguage() throws Exception {
        // Coordinates 22.30, 114.17 asked in traditional Chinese; the false is passed as it
        // stands.
        GoogleLocation location = GoogleGeocodingAPI.getGoogleLocation(22.30, 114.17, false, GoogleGeocodingAPI.LANGUAGE_ZH_TW);
        assertEquals("OK", location.getStatus());
        GoogleLocationResult place = location.getResults().get(0);
        assertEquals("尖沙咀", place.getSubLocalityLong());
        assertEquals("HK", place.getCountryShort());
        // ShadowLog captures the library's log lines, and the logged request URL must start with
        // https.
        assertTrue("asked over https", ShadowLog.getLogsForTag("GoogleGeocodingAPI").stream().anyMatch(l -> l.msg.startsWith("getURL : https://")));
    }
}
