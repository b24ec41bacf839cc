/*
 * Builds pixel-log tracking requests for app events and sends each one as an asynchronous HTTP
 * GET. Every public method fills a fresh HttpRequestItem with the configured URL, a page name, a
 * UID and a User-Agent header, then hands it to executeAsyncGet. Most page names start with the
 * app name plus the region from B2BApiAppInfo. Switches map tab and action codes to page suffixes.
 * Open-app requests use the fsa and nowid given to the constructor, while tab and action requests
 * read them from NowIDLoginStatus at call time. An instance holds only configuration and keeps no
 * per-request state.
 */
package com.obmemex.nmal.service;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.obmemex.nmal.Nmal;
import com.obmemex.nmal.appdata.B2BApiAppInfo;
import com.obmemex.nmal.util.PreferenceHelper;
import com.obmemex.nmal.util.http.AsyncHttpGet;
import com.obmemex.nmal.util.http.HttpRequestItem;
import com.obmemex.nowid.NowIDLoginStatus;

public class B2BApiPixelLogService {

    /**
     * Event codes: 0-3, 9 and 13 are tab codes matched by pixelLogOnTabPress, and 4-8, 10-12 and
     * 14 are matched by pixelLogAction; a code passed to the other method falls through its
     * switch.
     */
    public static final int PIXELLOG_LIVE = 0;
    public static final int PIXELLOG_PROG = 1;
    public static final int PIXELLOG_MOVIE = 2;
    public static final int PIXELLOG_VE = 3;
    public static final int PIXELLOG_BOOKMARK_LASTVIEWEDSCENE = 4;
    public static final int PIXELLOG_BOOKMARK_BEGINNING = 5;
    public static final int PIXELLOG_TIMELINE_ON = 6;
    public static final int PIXELLOG_RTRS_ON = 7;
    public static final int PIXELLOG_RTRS_REFRESH = 8;
    public static final int PIXELLOG_INTERACTIVE = 9;
    public static final int PIXELLOG_INTERACTIVE_PATRICK_CARD = 10;
    public static final int PIXELLOG_INTERACTIVE_KNOWLEDGECARD = 11;
    public static final int PIXELLOG_PLAYTIMECONTROL_ON = 12;
    public static final int PIXELLOG_CLUB = 13;
    public static final int PIXELLOG_GAMES_WNL_CARD = 14;

    /**
     * Query keys are sent exactly as written, including the upper-case UID.
     */
    private static final String PARAM_PAGE = "page";
    private static final String PARAM_VER = "ver";
    private static final String PARAM_PID = "pid";
    private static final String PARAM_UID = "UID";
    private static final String PARAM_FSA = "fsa";
    private static final String PARAM_NOWID = "nowid";
    private static final String PARAM_OSVERSION = "osversion";

    /**
     * When null, open-app, tab and action requests substitute PreferenceHelper.getGenerateUID() on
     * each call.
     */
    private String pixelLogUID;

    private String pixelLogUrl;
    private String pixelLogAppName;

    /**
     * Set only by the five-argument constructor and read only by pixelLogInOpenApp.
     */
    private String nowId;
    private String fsa;

    /**
     * Leaves nowId and fsa null, so pixelLogInOpenApp passes null for both to addContent.
     */
    public B2BApiPixelLogService(String xPixelLogURL, String xPixelLogAppName, String xPixelLogUID) {
        pixelLogUrl = xPixelLogURL;
        pixelLogAppName = xPixelLogAppName;
        pixelLogUID = xPixelLogUID;
    }

    public B2BApiPixelLogService(String xPixelLogURL, String xPixelLogAppName, String xPixelLogUID, String xNowID, String xFSA) {
        pixelLogUrl = xPixelLogURL;
        pixelLogAppName = xPixelLogAppName;
        pixelLogUID = xPixelLogUID;
        nowId = xNowID;
        fsa = xFSA;
    }

    /**
     * The region is read on every call, so a region change after construction shows up in later
     * page names; app name "Foo" with region "TH" gives "FooTH".
     */
    private String getPagePrefix() {
        return pixelLogAppName + B2BApiAppInfo.getRegion();
    }

    public void pixelLogInOpenApp(String xVersion) {
        HttpRequestItem vItem = new HttpRequestItem();
        vItem.setUrl(pixelLogUrl);
        vItem.addContent(PARAM_PAGE, getPagePrefix() + "Open");
        // Dots become underscores, so "2.3.1" is sent as "2_3_1"; a null version throws
        // NullPointerException before anything is sent.
        vItem.addContent(PARAM_VER, xVersion.replace(".", "_"));
        vItem.addContent(PARAM_UID, (pixelLogUID == null ? PreferenceHelper.getGenerateUID() : pixelLogUID));
        vItem.addContent(PARAM_FSA, fsa);
        vItem.addContent(PARAM_NOWID, nowId);
        vItem.addContent(PARAM_OSVERSION, Integer.toString(Build.VERSION.SDK_INT));

        vItem.addHttpHeader("User-Agent", Nmal.getWebViewUserAgent());

        Log.d("pixelLog","android version = " + Build.VERSION.SDK_INT);

        executeAsyncGet(vItem);
    }

    public void pixelLogOnTabPress(int tabIndex, String xVersion) {
        HttpRequestItem vItem = new HttpRequestItem();
        vItem.setUrl(pixelLogUrl);
        // An unmatched tab index leaves this empty, so the page is just the prefix.
        String xPage = "";

        switch (tabIndex) {
            case B2BApiPixelLogService.PIXELLOG_LIVE:
                xPage = "Live";
                break;
            case B2BApiPixelLogService.PIXELLOG_PROG:
                xPage = "Program";
                break;
            case B2BApiPixelLogService.PIXELLOG_MOVIE:
                xPage = "Movie";
                break;
            case B2BApiPixelLogService.PIXELLOG_VE:
                xPage = "VE";
                break;
            case B2BApiPixelLogService.PIXELLOG_INTERACTIVE:
                xPage = "Interactive";
                break;
            case B2BApiPixelLogService.PIXELLOG_CLUB:
                xPage = "Club";
                break;
        }

        vItem.addContent(PARAM_PAGE, getPagePrefix() + xPage);
        vItem.addContent(PARAM_VER, xVersion.replace(".", "_"));
        vItem.addContent(PARAM_UID, (pixelLogUID == null ? PreferenceHelper.getGenerateUID() : pixelLogUID));
        // Login values come from the singleton at call time rather than from the constructor
        // fields.
        vItem.addContent(PARAM_FSA, NowIDLoginStatus.getInstance().getFsa());
        vItem.addContent(PARAM_NOWID, NowIDLoginStatus.getInstance().getNowID());
        vItem.addHttpHeader("User-Agent", Nmal.getWebViewUserAgent());
        executeAsyncGet(vItem);
    }

    public void pixelLogAction(int action, String channelNo, String pid) {
        HttpRequestItem vItem = new HttpRequestItem();
        vItem.setUrl(pixelLogUrl);
        // An unmatched action leaves this empty, and unlike the tab method no prefix is added
        // afterwards, so the page value is "".
        String xPage = "";

        switch (action) {
            case PIXELLOG_BOOKMARK_LASTVIEWEDSCENE:
                xPage = getPagePrefix() + "VODPlayResume";
                break;
            case PIXELLOG_BOOKMARK_BEGINNING:
                xPage = getPagePrefix() + "VODPlayBegin";
                break;
            case PIXELLOG_TIMELINE_ON:
                xPage = getPagePrefix() + "VODPlayTimelineOn";
                break;
            case PIXELLOG_RTRS_ON:
                // channelNo is concatenated as given, so "5" yields prefix + "Live5On" and null
                // yields prefix + "LivenullOn".
                xPage = getPagePrefix() + "Live" + channelNo + "On";
                break;
            case PIXELLOG_RTRS_REFRESH:
                xPage = getPagePrefix() + "Live" + channelNo + "Refresh";
                break;
            case PIXELLOG_PLAYTIMECONTROL_ON:
                xPage = getPagePrefix() + "PlayControlOn";
                break;
            case PIXELLOG_INTERACTIVE_PATRICK_CARD:
                xPage = getPagePrefix() + "PlayGamesPatrickCard";
                break;
            case PIXELLOG_INTERACTIVE_KNOWLEDGECARD:
                xPage = getPagePrefix() + "PlayGamesKnowledgeCard";
                break;
            case PIXELLOG_GAMES_WNL_CARD:
                xPage = getPagePrefix() + "PlayGamesWnlCard";
                break;

        }

        vItem.addContent(PARAM_PAGE, xPage);
        vItem.addContent(PARAM_UID, (pixelLogUID == null ? PreferenceHelper.getGenerateUID() : pixelLogUID));
        vItem.addContent(PARAM_FSA, NowIDLoginStatus.getInstance().getFsa());
        vItem.addContent(PARAM_NOWID, NowIDLoginStatus.getInstance().getNowID());
        // pid is added for every action, whether or not that action concerns a programme.
        vItem.addContent(PARAM_PID, pid);
        vItem.addHttpHeader("User-Agent", Nmal.getWebViewUserAgent());
        executeAsyncGet(vItem);
    }

    /**
     * Uses a fixed page name with no app or region prefix, and passes the stored UID with no
     * generated fallback.
     */
    public void pixelLogAppRunNxp() {
        HttpRequestItem vItem = new HttpRequestItem();
        vItem.setUrl(pixelLogUrl);
        vItem.addContent(PARAM_PAGE, "AndroidAppRunNXP");
        vItem.addContent(PARAM_UID, pixelLogUID);
        vItem.addHttpHeader("User-Agent", Nmal.getWebViewUserAgent());
        executeAsyncGet(vItem);
    }

    /**
     * executeOnExecutor does not exist before Honeycomb, so plain execute is used there. From
     * Honeycomb on, execute runs tasks one at a time on a serial executor, so the thread pool lets
     * log requests run in parallel instead of queueing behind other AsyncTasks.
     */
    private void executeAsyncGet(HttpRequestItem xItem) {
        AsyncHttpGet vHttpGet = new AsyncHttpGet();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            vHttpGet.execute(xItem);
        } else {
            vHttpGet.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, xItem);
        }
    }

}
