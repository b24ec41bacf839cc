package com.obmemex.HKTnowplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obmemex.HKTnowplayer.nxpplayer.NXPPlayerWrapper;
import com.obmemex.android.storage.PreferenceHelper;
import com.obmemex.gz.app.FragmentUtils;
import com.obmemex.gz.utils.NetUtils;
import com.obmemex.nowid.NowIDLoginStatus;
import com.obmemex.nowid.activity.NowIDLandingActivity;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Settings, account and mobile sign-in, parental lock (jobs A15–A19), from the app's start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSignInLockTest {

    @After
    public void tearDown() {
        System.clearProperty("backend.data");
    }

    private static Fragment current(MainActivity main) {
        return ReflectionHelpers.<FragmentUtils.FragmentTabSwitcher>getField(main, "mSwitcher").getCurrentFragment();
    }

    private static View tab(MainActivity main, int i) {
        return ((ViewGroup) main.findViewById(R.id.tab_bar)).getChildAt(i).findViewById(R.id.tab_item);
    }

    /** Opens the Settings tab; its view. */
    private static View settings(MainActivity main) throws Exception {
        tab(main, Constants.SETTING_CATEGORY_INDEX).performClick();
        ShadowLooper.idleMainLooper();
        return current(main).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsLanguageVersionPushSwitchRowsAndSessionRefresh() throws Exception {
        MainActivity main = AppRun.start(new Intent()).get();
        View view = settings(main);
        assertEquals(View.GONE, view.findViewById(R.id.nowFamilyLayout).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.FAQLayout).getVisibility());
        ((CompoundButton) view.findViewById(R.id.pushAlertSwitch)).performClick();

        // A config without the related-apps and service-notice tabs, in a new process.
        Path data = Files.createTempDirectory("data");
        for (File f : new File("stubs/backend/data").listFiles()) {
            Files.copy(f.toPath(), data.resolve(f.getName()));
        }
        Files.write(data.resolve("app.json"), new String(Files.readAllBytes(data.resolve("app.json")), "UTF-8")
                .replace("\"RelatedApp\", \"Service Notice\", ", "").getBytes("UTF-8"));
        System.setProperty("backend.data", data.toString());
        MainActivity.relatedApp = MainActivity.serviceNotice = true;
        NowIDLoginStatus.getInstance().setLoggedIn(true);
        NowIDLoginStatus.getInstance().setNowID("stale@example.com");
        main = AppRun.start(new Intent()).get();
        view = settings(main);
        assertEquals(View.VISIBLE, view.findViewById(R.id.nowFamilyLayout).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.FAQLayout).getVisibility());
        assertFalse("kept across restarts", ((CompoundButton) view.findViewById(R.id.pushAlertSwitch)).isChecked());
        assertEquals("1.0", text(view, R.id.versionTextView));
        View v0 = view;
        assertTrue("session refreshed on resume", AppRun.until(() -> text(v0, R.id.nowIDTextView).equals("Log in")));

        Spinner spinner = view.findViewById(R.id.spinner);
        spinner.setSelection(main.getResources().getInteger(R.integer.language_id_zh));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("直播", "節目", "設定"), AppRun.texts(main.findViewById(R.id.tab_bar)));
        assertEquals(Arrays.asList("設定", "語言", "中文", "帳戶", "登入", "HDMI 輸出", "推送通知", "相關應用程式", "服務通知", "版本", "1.0"),
                AppRun.texts(current(main).getView()));
        tab(main, 0).performClick();
        ListView channels = current(main).getView().findViewById(R.id.channel_listview);
        assertTrue("data reloaded in Chinese", AppRun.until(() -> AppRun.texts(channels.getAdapter().getView(0, null, channels)).equals(Arrays.asList("新聞"))));

        ((Spinner) settings(main).findViewById(R.id.spinner)).setSelection(main.getResources().getInteger(R.integer.language_id_en));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Live", "Programs", "Settings"), AppRun.texts(main.findViewById(R.id.tab_bar)));
    }

    @Test
    public void accountRowSignsInAtTheFormShowsTheIdAndLogsOutAfterAsking() throws Exception {
        ActivityController<MainActivity> controller = AppRun.start(new Intent());
        MainActivity main = controller.get();
        TextView account = settings(main).findViewById(R.id.nowIDTextView);
        account.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NowIDLandingActivity.class.getName(), intent.getComponent().getClassName());
        controller.pause();
        NowIDLandingActivity login = Robolectric.buildActivity(NowIDLandingActivity.class, intent).setup().get();
        WebView web = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        // The browser's part: fetch the form, post it, keep the cookie, report the page through the activity's client.
        String form = NetUtils.readInputStream(NetUtils.getInputStream(shadowOf(web).getLastLoadedUrl()), "UTF-8");
        assertTrue(form.contains("<form method=\"post\" action=\"login\">"));
        for (String password : new String[] { "wrong", "watch123" }) {
            HttpURLConnection post = (HttpURLConnection) new URL(NowIDLandingActivity.LOGIN_URL).openConnection();
            post.setDoOutput(true);
            post.getOutputStream().write(("lang=en&loginid=viewer%40example.com&password=" + password).getBytes("UTF-8"));
            String page = NetUtils.readInputStream(post.getInputStream(), "UTF-8");
            if (post.getHeaderField("Set-Cookie") != null) {
                CookieManager.getInstance().setCookie(NowIDLandingActivity.LOGIN_URL, post.getHeaderField("Set-Cookie"));
            }
            shadowOf(web).getWebViewClient().onPageFinished(web, NowIDLandingActivity.LOGIN_URL);
            shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(page));
            assertEquals(password.equals("watch123"), AppRun.until(login::isFinishing));
        }
        controller.resume();
        assertTrue(AppRun.until(() -> account.getText().toString().equals("viewer@example.com")));

        account.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Log out of this account?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Log in", account.getText().toString());
        assertFalse(NowIDLoginStatus.getInstance().isLoggedIn());
    }

    /** The next activity the screen started for a result, skipping others, once it is of that class. */
    private static ShadowActivity.IntentForResult started(Activity from, Class<?> type) throws Exception {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        assertTrue(type + " started", AppRun.until(() -> (next[0] = shadowOf(from).getNextStartedActivityForResult()) != null
                && next[0].intent.getComponent().getClassName().equals(type.getName())));
        return next[0];
    }

    /** Keeps the number as the activated one, as the mobile sign-in does. */
    private static void activated(String msisdn) {
        new PreferenceHelper(RuntimeEnvironment.getApplication(), "userPreference").putValue("activatedMsisdn", msisdn);
    }

    @Test
    public void subscriberContentAsksForMobileSignInThenPlaysAndWithANumberOffersASalesCall() throws Exception {
        MainActivity main = AppRun.start(new Intent().putExtra("channel_id", "202")).get();
        ShadowLooper.idleMainLooper();
        Fragment detail = current(main);
        ShadowActivity.IntentForResult asked = started(main, CSLLoginActivity2.class);
        CSLLoginActivity2 login = Robolectric.buildActivity(CSLLoginActivity2.class, asked.intent).setup().get();
        ((TextView) login.findViewById(R.id.csl_login_msisdn)).setText("61234567");
        for (String password : new String[] { "0000", "1234" }) {
            ((TextView) login.findViewById(R.id.csl_login_password)).setText(password);
            login.findViewById(R.id.csl_login_button).performClick();
            AppRun.until(() -> login.isFinishing() || text(login.getWindow().getDecorView(), R.id.csl_login_message).length() > 0);
            assertEquals(password.equals("1234") ? "" : "Wrong mobile number or password.", text(login.getWindow().getDecorView(), R.id.csl_login_message));
        }
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("61234567", com.obmemex.nmal.util.PreferenceHelper.getPreferenceString("activatedMsisdn"));
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertTrue("replayed and playing", AppRun.until(() -> ReflectionHelpers.<NXPPlayerWrapper>getField(detail, "player").isPlaying()));

        activated("69876543");
        MainActivity again = AppRun.start(new Intent().putExtra("channel_id", "202")).get();
        assertTrue(AppRun.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(again.getString(R.string.error_alert_no_vas_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent call = shadowOf(again).getNextStartedActivity();
        assertEquals("android.intent.action.DIAL tel:12345678", call.getAction() + " " + call.getDataString());
    }
}
