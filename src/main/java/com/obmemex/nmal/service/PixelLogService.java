/*
 * Builds pixel-log tracking requests for app, tab, action, sports-stream and free-form events, and
 * sends each one as an asynchronous HTTP GET. Every public method creates its own HttpRequestItem,
 * sets the configured URL, a page name and a UID, adds a User-Agent header and passes it to
 * executeAsyncGet. Most page names are the app name plus the region from AppInfo, followed by a
 * suffix chosen by a switch or passed in. The fsa and nowid values come from the constructor for
 * open-app and sport requests, and from NowIDLoginStatus at call time for tab and action requests.
 * Apart from its constructor configuration, an instance keeps no state.
 */
package com.obmemex.nmal.service;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.obmemex.nmal.Nmal;
import com.obmemex.nmal.appdata.AppInfo;
import com.obmemex.nmal.util.PreferenceHelper;
import com.obmemex.nmal.util.Utils;
import com.obmemex.nmal.util.http.AsyncHttpGet;
import com.obmemex.nmal.util.http.HttpRequestItem;
import com.obmemex.nowid.NowIDLoginStatus;

import java.net.URLEncoder;
import java.util.Map;

public class PixelLogService {

    /**
     * Tab codes are 0-3, 9, 13, 16-18 and 22-25 (matched by pixelLogOnTabPress). Action codes are
     * 4-8, 10-12, 14, 15 and 19-21 (matched by pixelLogAction). A code sent to the wrong method
     * matches nothing there.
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
    public static final int PIXELLOG_OLIVE_SING_SONG = 15;
    public static final int PIXELLOG_SETTING = 16;
    public static final int PIXELLOG_RELATED_APPS = 17;
    public static final int PIXELLOG_SERVICE_NOTICE = 18;
    public static final int PIXELLOG_UPSELL_TV_PROMPT = 19;
    public static final int PIXELLOG_VE_BANNER_CLICK = 20;
    public static final int PIXELLOG_PUSH_MESSAGE = 21;
    public static final int PIXELLOG_PLAYLIST = 22;
    public static final int PIXELLOG_SOCCER_COPA_AMERICA = 23;
    public static final int PIXELLOG_PROG2 = 24;
    public static final int PIXELLOG_STORE = 25;

    private static final String PARAM_PAGE = "page";
    private static final String PARAM_VER = "ver";
    private static final String PARAM_PID = "pid";
    private static final String PARAM_UID = "UID";
    private static final String PARAM_FSA = "fsa";
    private static final String PARAM_NOWID = "nowid";
    private static final String PARAM_OSVERSION = "osversion";
    /**
     * npid and sessionid are sent only by the sports-stream method. EyeDN and phoneNum are not
     * used by any method in this class.
     */
    private static final String PARAM_NPID = "npid";
    private static final String PARAM_SESSIONID = "sessionid";
    private static final String PARAM_EYE_DN = "EyeDN";
    private static final String PARAM_PHONE_NUM = "phoneNum";

    /**
     * Null is replaced by PreferenceHelper.getGenerateUID() only in open-app, tab and action
     * requests. The sport, custom and NXP requests send this value as stored.
     */
    private String pixelLogUID;

    private String pixelLogUrl;
    private String pixelLogAppName;

    /**
     * Set only by the five-argument constructor. Open-app and sport requests read these fields, so
     * with the three-argument constructor those requests pass null for them.
     */
    private String nowId = null;
    private String fsa = null;

    public PixelLogService(String xPixelLogURL, String xPixelLogAppName, String xPixelLogUID) {
        pixelLogUrl = xPixelLogURL;
        pixelLogAppName = xPixelLogAppName;
        pixelLogUID = xPixelLogUID;
    }

    public PixelLogService(String xPixelLogURL, String xPixelLogAppName, String xPixelLogUID, String xNowID, String xFSA) {
        pixelLogUrl = xPixelLogURL;
        pixelLogAppName = xPixelLogAppName;
        pixelLogUID = xPixelLogUID;
        nowId = xNowID;
        fsa = xFSA;
    }

    /**
     * The region is read on every call. App name "Foo" with region "TH" gives "FooTH", so the
     * open-app page becomes "FooTHOpen".
     */
    private String getPagePrefix() {
        return pixelLogAppName + AppInfo.getRegion();
    }

    public void pixelLogInOpenApp(String xVersion) {
        HttpRequestItem vItem = new HttpRequestItem();
        vItem.setUrl(pixelLogUrl);
        vItem.addContent(PARAM_PAGE, getPagePrefix() + "Open");
        // "2.3.1" is sent as "2_3_1"; a null version throws NullPointerException before the
        // request is sent.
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
        // An unmatched tab index leaves this empty, so the page sent is just the prefix.
        String xPage = "";

        switch (tabIndex) {
            case PixelLogService.PIXELLOG_LIVE:
                xPage = "Live";
                break;
            case PixelLogService.PIXELLOG_PROG:
                xPage = "Program";
                break;
            case PixelLogService.PIXELLOG_MOVIE:
                xPage = "Movie";
                break;
            case PixelLogService.PIXELLOG_VE:
                xPage = "VE";
                break;
            case PixelLogService.PIXELLOG_INTERACTIVE:
                xPage = "Interactive";
                break;
            case PixelLogService.PIXELLOG_CLUB:
                xPage = "Club";
                break;
            case PixelLogService.PIXELLOG_SETTING:
                xPage = "Setting";
                break;
            case PixelLogService.PIXELLOG_RELATED_APPS:
                xPage = "RelatedApps";
                break;
            case PixelLogService.PIXELLOG_SERVICE_NOTICE:
                xPage = "ServiceNotice";
                break;
            case PixelLogService.PIXELLOG_PLAYLIST:
                xPage = "Playlist";
                break;
            case PixelLogService.PIXELLOG_SOCCER_COPA_AMERICA:
                // Suffixes need not match constant names: PIXELLOG_SOCCER_COPA_AMERICA logs
                // "CAOpen" and PIXELLOG_PROG2 logs "Prog2".
                xPage = "CAOpen";
                break;
            case PixelLogService.PIXELLOG_PROG2:
                xPage = "Prog2";
                break;
            case PixelLogService.PIXELLOG_STORE:
                xPage = "Store";
                break;
        }

        vItem.addContent(PARAM_PAGE, getPagePrefix() + xPage);
        vItem.addContent(PARAM_VER, xVersion.replace(".", "_"));
        vItem.addContent(PARAM_UID, (pixelLogUID == null ? PreferenceHelper.getGenerateUID() : pixelLogUID));
        // Login values are read from the singleton at call time, so a login after construction is
        // reflected here, unlike in pixelLogInOpenApp.
        vItem.addContent(PARAM_FSA, NowIDLoginStatus.getInstance().getFsa());
        vItem.addContent(PARAM_NOWID, NowIDLoginStatus.getInstance().getNowID());
        vItem.addHttpHeader("User-Agent", Nmal.getWebViewUserAgent());
        executeAsyncGet(vItem);
    }

    public void pixelLogAction(int action, String channelNo, String pid) {
        HttpRequestItem vItem = new HttpRequestItem();
        vItem.setUrl(pixelLogUrl);
        // An unmatched action leaves this empty, and the page value is then "" with no prefix.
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
                // channelNo is concatenated as given: "5" yields prefix + "Live5On", and null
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
            // PIXELLOG_OLIVE_SING_SONG logs the suffix "PlayGamesOliveCard".
            case PIXELLOG_OLIVE_SING_SONG:
                xPage = getPagePrefix() + "PlayGamesOliveCard";
                break;
            case PIXELLOG_GAMES_WNL_CARD:
                xPage = getPagePrefix() + "PlayGamesWnlCard";
                break;
            case PIXELLOG_UPSELL_TV_PROMPT:
                xPage = getPagePrefix() + "Upsell";
                break;
            case PIXELLOG_VE_BANNER_CLICK:
                xPage = getPagePrefix() + "VEBanner";
                break;
            case PIXELLOG_PUSH_MESSAGE:
                xPage = getPagePrefix() + "PushLinkage";
                break;
        }

        vItem.addContent(PARAM_PAGE, xPage);
        vItem.addContent(PARAM_UID, (pixelLogUID == null ? PreferenceHelper.getGenerateUID() : pixelLogUID));
        vItem.addContent(PARAM_FSA, NowIDLoginStatus.getInstance().getFsa());
        vItem.addContent(PARAM_NOWID, NowIDLoginStatus.getInstance().getNowID());
        // pid is added for every action, whatever the action code is.
        vItem.addContent(PARAM_PID, pid);
        vItem.addHttpHeader("User-Agent", Nmal.getWebViewUserAgent());
        executeAsyncGet(vItem);
    }

    /**
     * The fixed page name has no prefix, and the UID has no generated fallback.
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
     * Logs the start of a stream. A non-null team1 selects the match form, which adds team1 and
     * team2. Otherwise the episode form adds pid plus the episode name and title. Unlike open-app,
     * this request carries no fsa, and the session id is derived from the streaming URL by
     * Utils.extractSessionFromStreamingUrl.
     */
    public void pixelLogAppSportStartStreaming(String xVersion, String xNpid, String xUrl, String team1, String team2, String pid, String episodeName, String episodeTitle) {
        HttpRequestItem vItem = new HttpRequestItem();
        vItem.setUrl(pixelLogUrl);

        vItem.addContent(PARAM_PAGE, getPagePrefix() + "StartStream");
        vItem.addContent(PARAM_OSVERSION, Integer.toString(Build.VERSION.SDK_INT));
        vItem.addContent(PARAM_VER, xVersion.replace(".", "_"));
        // The stored UID is sent as is, so a null pixelLogUID is not replaced here.
        vItem.addContent(PARAM_UID, pixelLogUID);
        vItem.addContent(PARAM_NOWID, nowId);
        vItem.addContent(PARAM_NPID, xNpid);
        vItem.addContent(PARAM_SESSIONID, Utils.extractSessionFromStreamingUrl(xUrl));

        // With team1 "A" and team2 "B", the request gets team1=A and team2=B and no pid. team2 is
        // added even when it is null.
        if (team1 != null) {
            vItem.addContent("team1", team1);
            vItem.addContent("team2", team2);
        }else{
            vItem.addContent(PARAM_PID, pid);
            // URL-encode the episode name and title; fall back to the raw values if encoding fails
            try{
                // Encoding uses form encoding, so "Part 1" becomes "Part+1". A null name or title
                // makes encode throw NullPointerException, which the catch handles.
                vItem.addContent("episodeName", URLEncoder.encode(episodeName,"UTF-8"));
                vItem.addContent("episodeTitle", URLEncoder.encode(episodeTitle,"UTF-8"));
            }catch (Exception ex) {
                vItem.addContent("episodeName", episodeName);
                vItem.addContent("episodeTitle", episodeTitle);
            }
        }

        // Logs the request contents before the User-Agent header is added.
        Log.d("pixelLogAction", vItem.toString());
        vItem.addHttpHeader("User-Agent", Nmal.getWebViewUserAgent());
        executeAsyncGet(vItem);
    }

    /**
     * Logs a custom page with optional extra parameters.
     * Returns true if a request was sent.
     */
    public boolean pixeLogCustomAction(final String pageName, final Map<String, String> paramsMap) {
        // A null or blank page name returns false and sends nothing. A true result means only that
        // the request was handed to the executor, not that it succeeded.
        boolean isLogRequested = false;
        if(pageName != null && !pageName.trim().isEmpty()) {
            HttpRequestItem vItem = new HttpRequestItem();
            vItem.setUrl(pixelLogUrl);
            // Surrounding spaces are trimmed, so "  Promo " becomes prefix + "Promo".
            vItem.addContent(PARAM_PAGE, getPagePrefix() + pageName.trim());
            vItem.addContent(PARAM_UID, pixelLogUID);
            if (paramsMap != null && !paramsMap.isEmpty()) {
                for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                    // Entries with a null key or value are skipped. Others are trimmed, so a key
                    // of " a " with value " 1 " is added as a=1. A null or empty map leaves only
                    // page and UID.
                    if (entry.getKey() != null && entry.getValue() != null) {
                        vItem.addContent(entry.getKey().trim(), entry.getValue().trim());
                    }
                }
            }
            vItem.addHttpHeader("User-Agent", Nmal.getWebViewUserAgent());
            Log.d("PixelLogService", "pixeLogCustomAction: " + vItem.toString());
            executeAsyncGet(vItem);

            isLogRequested = true;
        }

        return isLogRequested;
    }

    /**
     * executeOnExecutor does not exist before Honeycomb, so plain execute is used there. From
     * Honeycomb on, execute is serial, and the thread pool lets log requests run in parallel
     * rather than wait behind other AsyncTasks.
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
