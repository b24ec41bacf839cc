package com.obmemex.nmal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obmemex.HKTnowplayer.AppDataLoader;
import com.obmemex.gz.google.GoogleGeocodingAPI;
import com.obmemex.gz.google.GoogleLocation;
import com.obmemex.gz.google.GoogleLocationResult;
import com.obmemex.nmal.appdata.AppDataHelper;
import com.obmemex.nmal.appdata.AppInfo;
import com.obmemex.nmal.appdata.JsonZip;
import com.obmemex.nmal.model.LiveCatalog;
import com.obmemex.nmal.model.LiveDetail;
import com.obmemex.nmal.model.ProgramHighlight;
import com.obmemex.nmal.model.VOD;
import com.obmemex.nmal.net.UpdateSessionResponseHandler;
import com.obmemex.nmal.net.WebTvApiRequest;
import com.obmemex.nowid.NowIDLoginStatus;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The data layer against the stand-in: app config, data zip, version check, session, geocoding. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Idles the main looper until the value is set, for at most 15 s. */
    static <T> T await(AtomicReference<T> result) throws InterruptedException {
        for (int i = 0; i < 1500 && result.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull("no answer in time", result.get());
        return result.get();
    }

    private String downloadConfig() throws InterruptedException {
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

    private String loadData() throws InterruptedException {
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
        assertEquals("HK", AppInfo.getRegion());
        assertEquals("Live", AppInfo.getTabConfig()[0]);
        assertTrue(AppInfo.getJsonVersionPath().startsWith("https://"));
        assertTrue(AppInfo.getTncURL().contains("[lang]"));
        assertTrue(AppInfo.getServiceNoticeURL().startsWith("https://"));
        assertTrue(AppInfo.getRelatedAppURL().startsWith("https://"));
        assertEquals("https://static.example/img/", AppInfo.getImageDomain());
        assertEquals("III", AppInfo.getFilteredClassifications());
        assertEquals(14400000L, AppInfo.getLongPlayPromptLong());
        assertEquals("https://pixel.example/p3/pixel", AppInfo.getPixelLogURL());

        // A new process: nothing in memory, the kept config answers.
        String path = AppInfo.getJsonVersionPath();
        ReflectionHelpers.setStaticField(AppInfo.class, "config", null);
        ReflectionHelpers.setStaticField(AppInfo.class, "appId", null);
        assertEquals(path, AppInfo.getJsonVersionPath());
        assertEquals("p3", AppInfo.getAppId());
    }

    @Test
    public void dataZipFillsEveryModel() throws Exception {
        assertEquals("success", downloadConfig());
        assertEquals("loaded", loadData());

        LiveCatalog catalog = LiveCatalog.getInstance();
        assertEquals(2, catalog.getLiveChannelGenreList().size());
        assertEquals(5, catalog.getLiveChannelList(true).size());
        String channelId = catalog.getLiveChannelList(true).get(0).getId();
        LiveDetail.LiveDetailData now = LiveDetail.getInstance().getProgramByChannelAndTime(channelId, System.currentTimeMillis());
        assertNotNull("a programme on air now", now);
        assertTrue(now.getStart() <= System.currentTimeMillis() && System.currentTimeMillis() < now.getEnd());

        VOD vod = VOD.getInstance();
        VOD.VODCategoryNodeData root = vod.getVODCategoryByNodeId(vod.getVODRootNodeID());
        assertEquals(4, root.childNodes.size());
        assertEquals("E1001", vod.getVODDataByNodeId("S100").get("S100E1001").getEpisodeId());
        assertEquals(18, vod.getVODProductFromNodes(root.childNodes.get("drama")).size());

        ProgramHighlight highlight = ProgramHighlight.getInstance();
        assertNotNull(highlight.getCategoryById("free"));
        assertEquals("S100", highlight.getEpisodeByEpisodeId("E1001").getSeriesId());
    }

    @Test
    public void versionCheckAsksForAnUpdateOnlyWhenTheDataChanged() throws Exception {
        assertEquals("success", downloadConfig());
        assertEquals("loaded", loadData());
        assertFalse(new JsonZip(context, AppInfo.getJsonVersionPath(), "", "en").shouldUpdateJSONZipVersion(JsonZip.ZipType.PKG));

        Path changed = Files.createTempDirectory("backend-data");
        for (File f : new File("stubs/backend/data").listFiles()) {
            Files.copy(f.toPath(), changed.resolve(f.getName()), StandardCopyOption.REPLACE_EXISTING);
        }
        Path articles = changed.resolve("articles.json");
        Files.write(articles, (new String(Files.readAllBytes(articles), "UTF-8") + " ").getBytes("UTF-8"));
        System.setProperty("backend.data", changed.toString());
        try {
            assertEquals("success", downloadConfig());
            assertTrue(new JsonZip(context, AppInfo.getJsonVersionPath(), "", "en").shouldUpdateJSONZipVersion(JsonZip.ZipType.PKG));
        } finally {
            System.clearProperty("backend.data");
        }
    }

    @Test
    public void updateSessionSignsOutAnUnknownDevice() throws Exception {
        downloadConfig();
        NowIDLoginStatus.getInstance().setLoggedIn(true);
        final AtomicReference<String> response = new AtomicReference<String>();
        WebTvApiRequest request = new WebTvApiRequest();
        request.setCallback(new WebTvApiRequest.Callback() {
            public void onResponseReceived(WebTvApiRequest.WebTvApiRequestType type, String body) {
                response.set(body);
            }

            public void onFailure(WebTvApiRequest.WebTvApiRequestType type, String error) {
                response.set("failure " + error);
            }
        });
        request.updateSession(false);
        UpdateSessionResponseHandler handler = new UpdateSessionResponseHandler();
        assertTrue(handler.parseResponse(await(response)));
        assertFalse(NowIDLoginStatus.getInstance().isLoggedIn());
    }

    @Test
    public void geocodingGivesTheNearestPlaceInTheAskedLanguage() throws Exception {
        GoogleLocation location = GoogleGeocodingAPI.getGoogleLocation(22.30, 114.17, false, GoogleGeocodingAPI.LANGUAGE_ZH_TW);
        assertEquals("OK", location.getStatus());
        GoogleLocationResult place = location.getResults().get(0);
        assertEquals("尖沙咀", place.getSubLocalityLong());
        assertEquals("HK", place.getCountryShort());
    }
}
