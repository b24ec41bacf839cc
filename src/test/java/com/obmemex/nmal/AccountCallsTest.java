/*
 * Runs the account and content calls of WebTvApiRequest end to end under Robolectric. One request
 * per test routes each reply body into a shared AtomicReference, and each test then waits on the
 * main looper and checks parsed fields. The helpers build on each other: body() clears the
 * reference, runs the call and waits; call() narrows the reply to its responseCode; session()
 * signs in through the login page and then updates the session, which the account, bookmark and
 * playlist tests need first. The setup clears the stored sign-on data, so any test that needs a
 * session signs in itself.
 */
package com.obmemex.nmal;

import static com.obmemex.nmal.LibraryCheckoutTest.await;
import static com.obmemex.nmal.LibraryCheckoutTest.http;
import static com.obmemex.nmal.LibraryCheckoutTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obmemex.nmal.appdata.AppInfo;
import com.obmemex.nmal.model.PlayList;
import com.obmemex.nmal.model.ProductDetail;
import com.obmemex.nmal.model.VOD;
import com.obmemex.nmal.net.GetUrlResponseHandler;
import com.obmemex.nmal.net.UpdateSessionResponseHandler;
import com.obmemex.nmal.net.WebTvApiRequest;
import com.obmemex.nmal.nowid.sso.NowIdSSO;
import com.obmemex.nmal.util.http.AsyncHttpCallback;
import com.obmemex.nowid.NowIDLoginStatus;
import com.obmemex.nowid.activity.NowIDLandingActivity;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account and content calls of WebTvApiRequest (L13) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountCallsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Reply slot shared by every call in a test: the callback from LibraryCheckoutTest.request
     * writes each answer here, and body() resets it to null before each call so await() waits for
     * the new reply and does not return the previous one.
     */
    private final AtomicReference<String> answer = new AtomicReference<String>();
    private WebTvApiRequest request;

    @Before
    public void signedOut() {
        // Uses the same device id and app id "p3" that the tests later pass to the calls.
        Nmal.init(context, "device-1");
        new AppInfo(context, "https://mobile-api.example/", "p3");
        // Removing the stored sign-on data means each test begins with no session.
        NowIdSSO.Factory.getInstance(context).removeData();
        request = LibraryCheckoutTest.request(answer);
    }

    /** Sends the call; its answer. */
    private String body(Runnable call) throws Exception {
        // await() only waits for a non-null value, so clearing first is what separates this call's
        // reply from the last one.
        answer.set(null);
        call.run();
        return await(answer);
    }

    /** Sends the call; the answer's responseCode, or the whole answer when it has none. */
    private String call(Runnable call) throws Exception {
        String body = body(call);
        // Checks the raw text for the key before parsing, so a reply that is not JSON, such as
        // "failure ..." from the callback, comes back whole instead of throwing. For example
        // {"responseCode":"SUCCESS"} gives SUCCESS, while a reply without the key returns the full
        // body for contains() checks.
        return body.contains("\"responseCode\"") ? new JSONObject(body).getString("responseCode") : body;
    }

    /** Signs in and updates the session, as the app's settings screen does. */
    private void session(String loginId, String password) throws Exception {
        signIn(loginId, password);
        // parseResponse must report success here, otherwise the test stops before any account call
        // runs.
        assertTrue(new UpdateSessionResponseHandler().parseResponse(body(() -> request.updateSession(false))));
    }

    @Test
    public void unbindAndVerifyChangeTheAccountsBindings() throws Exception {
        session("family@example.com", "home123");
        // Each row pairs a call with its expected responseCode; the rows run in this order against
        // the same signed-in account, and the expectations assume that order.
        Object[][] calls = {
            { (Runnable) () -> request.unbind("p3"), "SUCCESS" },
            { (Runnable) () -> request.unbindNowId(), "BINDING_NOT_FOUND" },
            { (Runnable) () -> request.unbindProfile("p3", "69876543"), "SUCCESS" },
            { (Runnable) () -> request.verifyID("p3", "61234567"), "SUCCESS" } };
        for (Object[] c : calls) {
            assertEquals(c[1], call((Runnable) c[0]));
        }
        // The asserts below read the login status after this second session update: no binding is
        // left, and the number is the one passed to verifyID.
        assertTrue(new UpdateSessionResponseHandler().parseResponse(body(() -> request.updateSession(false))));
        assertFalse(NowIDLoginStatus.getInstance().isBinded());
        assertEquals("61234567", NowIDLoginStatus.getInstance().getMsisdn());
    }

    @Test
    public void autoLoginTokenSignsThePageIn() throws Exception {
        String session = signIn("viewer@example.com", "watch123");
        // This call takes its own callback instead of the request's, so the answer is set here; a
        // failure stores the exception text, which then fails the JSON parse below.
        request.getAutoLoginToken(session, new AsyncHttpCallback() {
            public void onSuccess(String body) {
                answer.set(body);
            }

            public void onFailure(Exception e) {
                answer.set(e.toString());
            }
        });
        // Opening the login page with the token must set a session cookie; http() returns that
        // cookie's value, so it is compared with the session signIn returned.
        String login = NowIDLandingActivity.LOGIN_URL + "?autoLoginToken=" + new JSONObject(await(answer)).getString("autoLoginToken");
        assertEquals(session, http(login, null));
    }

    @Test
    public void liveChatUrlFollowsModuleAndLanguage() throws Exception {
        // Module "sports" and locale "zh_tw" give a URL ending in /chat/sports/zh, with only the
        // part of the locale before the underscore.
        assertEquals("https://static.example/chat/sports/zh", new JSONObject(body(() -> request.getLiveChatUrl("sports", "zh_tw", "p3"))).getString("url"));
    }

    @Test
    public void bookmarkComesBackWithTheStream() throws Exception {
        session("viewer@example.com", "watch123");
        Runnable vodUrl = () -> request.getVodUrl("E1002", null, null, "device-1", "p3", null);
        // marks[0] is read after setting 300 and marks[1] after removing the bookmark, so the
        // expected [300, 0] means a removed bookmark reads back as 0.
        int[] marks = new int[2];
        for (int i = 0; i < 2; i++) {
            // The responseCode is ignored here; what is checked is the bookmark in the stream
            // reply that follows.
            call(i == 0 ? () -> request.setBookmark("E1002", "300") : () -> request.removeBookmark("E1002"));
            GetUrlResponseHandler stream = new GetUrlResponseHandler();
            assertTrue(stream.parseResponse(body(vodUrl)));
            marks[i] = stream.getBookmark();
        }
        assertEquals("[300, 0]", Arrays.toString(marks));
    }

    @Test
    public void playListsAreKeptAndListedAsProducts() throws Exception {
        session("newbie@example.com", "start123");
        // Adds E1001 and M4001 to the device playlist; the reply to removing E1001 lists only what
        // remains.
        call(() -> request.addPlayList("device-1", "{\"data\":[{\"pid\":\"E1001\"},{\"pid\":\"M4001\"}]}"));
        assertTrue(call(() -> request.removePlayList("device-1", "{\"data\":[{\"pid\":\"E1001\"}]}")).contains("\"response\":[{\"pid\":\"M4001\"}]"));
        assertTrue(call(() -> request.getPlayList("device-1")).contains("\"response\":[{\"pid\":\"M4001\"}]"));

        // This second playlist takes a plain JSON array of ids: put three, remove E1002, and the
        // data array must hold the other two in their first order.
        call(() -> request.putUpsPlayList("[\"E1001\",\"E1002\",\"M4001\"]"));
        call(() -> request.removeUpsPlayList("[\"E1002\"]"));
        assertEquals("[\"E1001\",\"M4001\"]", new JSONObject(body(() -> request.getUpsPlayList())).getJSONArray("data").toString());

        // The GetMyPlaylist answer goes into answer only so call() can wait for it; the asserts
        // then read the PlayList singleton.
        call(() -> request.new GetMyPlaylist(LibraryCheckoutTest.callback(answer)).getCurrentPlayList());
        // The list mixes types: the movie comes first as VODData, then the series as a category
        // node, whose episodes are looked up by series id S100.
        List<Object> mine = PlayList.getInstance().getMyPlaylist();
        assertEquals("M4001", ((VOD.VODData) mine.get(0)).getEpisodeId());
        assertEquals("Harbour Lights", ((VOD.VODCategoryNodeData) mine.get(1)).getName());
        assertEquals("E1001", PlayList.getInstance().getSeriesProductList("S100").get(0).getEpisodeId());
    }

    @Test
    public void programStatusFollowsTheGuide() throws Exception {
        // Start of tomorrow in local time as epoch millis, so the programme is always later than
        // now; the id becomes P101-<millis> and the expected status is UPCOMING.
        long tomorrow = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        String status = body(() -> request.getProgramStatus(new ArrayList<String>(Arrays.asList("P101-" + tomorrow)), "p3"));
        assertEquals("[{\"npvrId\":\"P101-" + tomorrow + "\",\"status\":\"UPCOMING\"}]", new JSONObject(status).getJSONArray("programStatus").toString());
    }

    @Test
    public void productAndSeriesDetailTellTheFreeFromTheNeverPaid() throws Exception {
        final AtomicReference<List<ProductDetail>> details = new AtomicReference<List<ProductDetail>>();
        // On failure an empty list is stored so await still returns, and the get(0) below fails at
        // once instead of timing out.
        WebTvApiRequest.GetProductDetail detail = request.new GetProductDetail(new ProductDetail.ProductDetailCallback() {
            public void didGetProductDetail(ArrayList<ProductDetail> data) {
                details.set(data);
            }

            public void onFailure(String errorMessage) {
                details.set(new ArrayList<ProductDetail>());
            }
        }, new ProductDetail());
        detail.getProductDetail(new ArrayList<String>(Arrays.asList("M5001", "E1001")));
        // Asked for M5001 then E1001, the replies come back in that order: the product never paid
        // for first, the free one second.
        ProductDetail priced = await(details).get(0), free = details.get().get(1);
        // The unpaid product is neither free, paid in HD nor playable in HD.
        assertFalse(priced.isFree() || priced.isPaidHD() || priced.isPlayableHD());
        assertTrue(free.isFree() && free.isPlayableSD());
        // First trailer variant, first stream: its URL is built on the trailer id TE1001.
        assertEquals("https://media.example/vod/TE1001/index.m3u8", free.getTrailerPlayList().get(0).get(0).getUrl());

        // Reset so await waits for the series reply and not the product reply still held.
        details.set(null);
        detail.getSeriesDetail("S100", "E1002");
        // The series reply puts the series entry first, carrying the requested start episode, then
        // its episodes in order.
        assertEquals("E1002", await(details).get(0).getInitialEpisodePid());
        assertEquals("S100 E1001 E1002 E1003", details.get().get(0).getSeriesId() + " " + details.get().get(1).getProductId() + " "
                + details.get().get(2).getProductId() + " " + details.get().get(3).getProductId());
    }
}
