/*
 * Robolectric tests that start the app from MainActivity and drive the settings screen, sign-in
 * through the account web form, mobile sign-in for subscriber content, and the parental-lock PIN
 * flows. tap() waits for a list row showing a given text and clicks it; alert() waits for a real
 * alert, reads its message and presses a button; pinDialog() finds the PIN dialog on show; post()
 * sends a body to the server and makes sure the reply has been read. The tests share the
 * login-status singleton, MainActivity's static flags, the activated number set through
 * AppRun.activated and the backend.data property, which tearDown clears after every test.
 */
package com.obmemex.HKTnowplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import com.obmemex.HKTnowplayer.parentalLock.ParentalControlSettingChangPinActivity;
import com.obmemex.HKTnowplayer.parentalLock.ParentalLockFirstTimeActivity;
import com.obmemex.HKTnowplayer.parentalLock.ParentalcontrolPasswordDialog;
import com.obmemex.HKTnowplayer.parentalLock.ParentallockSettingPinsentedActivity;
import com.obmemex.gz.utils.NetUtils;
import com.obmemex.nowid.NowIDLoginStatus;
import com.obmemex.nowid.activity.NowIDLandingActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Settings, account and mobile sign-in, parental lock (jobs A15–A19), from the app's start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSignInLockTest {

    @After
    public void tearDown() {
        // Clearing backend.data keeps a config changed by one test from reaching the next.
        System.clearProperty("backend.data");
    }

    /** Taps the row of the current screen's list that shows the text. */
    private static void tap(MainActivity main, int list, String row) throws Exception {
        ListView lv = main.findViewById(list);
        // A one-element array holds the index because the lambda cannot assign a local variable;
        // -1 means no row was found yet.
        int[] at = { -1 };
        assertTrue(row, AppRun.until(() -> {
            // The null check and the retries of AppRun.until cover a list that is not yet on
            // screen or still filling; if several rows show the text, the last one wins.
            for (int i = 0; lv != null && i < lv.getCount(); i++) {
                if (AppRun.texts(lv.getAdapter().getView(i, null, lv)).contains(row)) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        }));
        // The row is clicked with a null view and its position passed as both position and id.
        lv.performItemClick(null, at[0], at[0]);
        // Idling the main looper runs the work the click posted before the next step looks at the
        // screen.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingsLanguageVersionPushSwitchRowsAndSessionRefresh() throws Exception {
        MainActivity main = AppRun.start(new Intent()).get();
        View view = AppRun.settings(main).getView();
        // With both tabs in the standard config, their rows in settings stay hidden.
        assertEquals(View.GONE, view.findViewById(R.id.nowFamilyLayout).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.FAQLayout).getVisibility());
        ((CompoundButton) view.findViewById(R.id.pushAlertSwitch)).performClick();

        // A config without the related-apps and service-notice tabs, in a new process.
        AppRun.data("app.json", "\"RelatedApp\", \"Service Notice\", ", "");
        MainActivity.relatedApp = MainActivity.serviceNotice = true;
        // A stale signed-in state is set before the restart; the account row must show "Log in"
        // once the session is refreshed on resume.
        NowIDLoginStatus.getInstance().setLoggedIn(true);
        NowIDLoginStatus.getInstance().setNowID("stale@example.com");
        main = AppRun.start(new Intent()).get();
        view = AppRun.settings(main).getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.nowFamilyLayout).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.FAQLayout).getVisibility());
        assertFalse("kept across restarts", ((CompoundButton) view.findViewById(R.id.pushAlertSwitch)).isChecked());
        assertEquals("1.0", AppRun.text(view, R.id.versionTextView));
        // view is reassigned later, so the lambda needs this effectively final copy.
        View v0 = view;
        assertTrue("session refreshed on resume", AppRun.until(() -> AppRun.text(v0, R.id.nowIDTextView).equals("Log in")));

        Spinner spinner = view.findViewById(R.id.spinner);
        // The spinner position comes from the same integer resource the app uses for the language
        // id, so the test follows the resource rather than a fixed index.
        spinner.setSelection(main.getResources().getInteger(R.integer.language_id_zh));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("直播", "節目", "設定"), AppRun.texts(main.findViewById(R.id.tab_bar)));
        assertEquals(Arrays.asList("設定", "語言", "中文", "帳戶", "登入", "HDMI 輸出", "推送通知", "相關應用程式", "服務通知", "版本", "1.0"),
                AppRun.texts(AppRun.current(main).getView()));
        // Tab 0 is the channel list; its first row turning Chinese shows the data was fetched
        // again in the new language.
        AppRun.tab(main, 0).performClick();
        ListView channels = AppRun.current(main).getView().findViewById(R.id.channel_listview);
        assertTrue("data reloaded in Chinese", AppRun.until(() -> AppRun.texts(channels.getAdapter().getView(0, null, channels)).equals(Arrays.asList("新聞"))));

        ((Spinner) AppRun.settings(main).getView().findViewById(R.id.spinner)).setSelection(main.getResources().getInteger(R.integer.language_id_en));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Live", "Programs", "Settings"), AppRun.texts(main.findViewById(R.id.tab_bar)));

        AppRun.data("app.json", "\"RelatedApp\", ", ""); // only the related-apps row
        MainActivity.relatedApp = MainActivity.serviceNotice = true;
        view = AppRun.settings(AppRun.start(new Intent()).get()).getView();
        // The service-notice tab is still in the config here, so only the FAQ row stays hidden.
        assertEquals(View.GONE, view.findViewById(R.id.FAQLayout).getVisibility());
        assertEquals("Related Apps", AppRun.text(view, R.id.nowFamilyTextView));
    }

    @Test
    public void accountRowSignsInAtTheFormShowsTheIdAndLogsOutAfterAsking() throws Exception {
        ActivityController<MainActivity> controller = AppRun.start(new Intent());
        MainActivity main = controller.get();
        TextView account = AppRun.settings(main).getView().findViewById(R.id.nowIDTextView);
        account.performClick();
        // Tapping the account row while logged out starts NowIDLandingActivity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NowIDLandingActivity.class.getName(), intent.getComponent().getClassName());
        // MainActivity is paused while the login runs, so that resuming it later refreshes the
        // account row.
        controller.pause();
        NowIDLandingActivity login = Robolectric.buildActivity(NowIDLandingActivity.class, intent).setup().get();
        // The login WebView is the first child of the activity's content view.
        WebView web = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        // The browser's part: fetch the form, post it, keep the cookie, report the page through the activity's client.
        String form = AppRun.get(shadowOf(web).getLastLoadedUrl());
        assertTrue(form.contains("<form method=\"post\" action=\"login\">"));
        for (String password : new String[] { "wrong", "watch123" }) {
            // The wrong password is tried first, then the right one, and only the right one must
            // finish the login activity.
            HttpURLConnection post = post(NowIDLandingActivity.LOGIN_URL, "lang=en&loginid=viewer%40example.com&password=" + password);
            String page = NetUtils.readInputStream(post.getInputStream(), "UTF-8");
            // The cookie is kept only when the reply sets one, as a browser would.
            if (post.getHeaderField("Set-Cookie") != null) {
                CookieManager.getInstance().setCookie(NowIDLandingActivity.LOGIN_URL, post.getHeaderField("Set-Cookie"));
            }
            shadowOf(web).getWebViewClient().onPageFinished(web, NowIDLandingActivity.LOGIN_URL);
            // The page is handed to the JavaScript callback JSON-quoted, the shape an evaluated
            // string result takes.
            shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(page));
            // For the wrong password until() must come back false, so the activity stays open for
            // the second try.
            assertEquals(password.equals("watch123"), AppRun.until(login::isFinishing));
        }
        controller.resume();
        assertTrue(AppRun.until(() -> account.getText().toString().equals("viewer@example.com")));

        account.performClick();
        // The logout question's positive button logs out, which sets the row back to "Log in" and
        // clears the login status.
        assertEquals("Log out of this account?", alert(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Log in", account.getText().toString());
        assertFalse(NowIDLoginStatus.getInstance().isLoggedIn());
    }

    @Test
    public void subscriberContentAsksForMobileSignInThenPlaysAndWithANumberOffersASalesCall() throws Exception {
        // Opening channel 202 from the start asks for mobile sign-in through CSLLoginActivity2.
        MainActivity main = AppRun.start(new Intent().putExtra("channel_id", "202")).get();
        ShadowLooper.idleMainLooper();
        Fragment detail = AppRun.current(main);
        Intent asked = AppRun.started(CSLLoginActivity2.class);
        CSLLoginActivity2 login = Robolectric.buildActivity(CSLLoginActivity2.class, asked).setup().get();
        ((TextView) login.findViewById(R.id.csl_login_msisdn)).setText("61234567");
        for (String password : new String[] { "0000", "1234" }) {
            ((TextView) login.findViewById(R.id.csl_login_password)).setText(password);
            login.findViewById(R.id.csl_login_button).performClick();
            // The result of until() is not checked; the assertion below tells the two outcomes
            // apart by the message, empty on success.
            AppRun.until(() -> login.isFinishing() || AppRun.text(login.getWindow().getDecorView(), R.id.csl_login_message).length() > 0);
            assertEquals(password.equals("1234") ? "" : "Wrong mobile number or password.", AppRun.text(login.getWindow().getDecorView(), R.id.csl_login_message));
        }
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // A successful sign-in stores the number as activatedMsisdn.
        assertEquals("61234567", com.obmemex.nmal.util.PreferenceHelper.getPreferenceString("activatedMsisdn"));
        // MainActivity gets RESULT_OK back for the same request, after which the detail replays
        // and its player, read by reflection, must be playing.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, null);
        assertTrue("replayed and playing", AppRun.until(() -> ReflectionHelpers.<NXPPlayerWrapper>getField(detail, "player").isPlaying()));

        // With another number activated, the channel shows the no-VAS alert, and its positive
        // button dials the sales number.
        AppRun.activated("69876543");
        MainActivity again = AppRun.start(new Intent().putExtra("channel_id", "202")).get();
        assertEquals(again.getString(R.string.error_alert_no_vas_message), alert(AlertDialog.BUTTON_POSITIVE));
        Intent call = shadowOf(again).getNextStartedActivity();
        assertEquals("android.intent.action.DIAL tel:12345678", call.getAction() + " " + call.getDataString());
    }

    /** The message of the alert on show (once there is one), after pressing its button. */
    private static String alert(int button) throws Exception {
        // The array lets the lambda hand the found dialog back out.
        AlertDialog[] shown = new AlertDialog[1];
        assertTrue("an alert", AppRun.until(() -> (shown[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && shown[0].isShowing()
                && !(shown[0] instanceof ProgressDialog)));
        // The message is read before the button is pressed, while the dialog is still on show.
        String message = shadowOf(shown[0]).getMessage().toString();
        shown[0].getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return message;
    }

    @Test
    public void lockedMovieAsksForThePinSetsOneUpTheFirstTimeAndSendsAForgottenOne() throws Exception {
        AppRun.data("app.json", "\"III\"", "\"\""); // a config that hides no classification, so the locked movie is listed
        AppRun.activated("62000018");
        MainActivity main = AppRun.start(new Intent()).get();
        AppRun.tab(main, 1).performClick();
        // The three taps go from the genre list to the category, then the sub-category, then the
        // movie, each waiting for its list to show the row.
        tap(main, R.id.vod_genre_list, "Movies");
        tap(main, R.id.movie_root_cat_listview, "Action");
        tap(main, R.id.movie_sub_cat_lv, "Red Night");
        View play = AppRun.current(main).getView().findViewById(R.id.playButton);
        play.performClick();

        Intent setup = AppRun.started(ParentalLockFirstTimeActivity.class);
        ParentalLockFirstTimeActivity first = Robolectric.buildActivity(ParentalLockFirstTimeActivity.class, setup).setup().get();
        TextView pin = first.findViewById(R.id.et_parentLock_setup_createPin), confirm = first.findViewById(R.id.et_parentLock_setup_confirmPin);
        shadowOf(first).setCurrentFocus(pin); // the host's part: the field typed in has the focus
        // Each row holds the PIN, the confirmation and the alert expected, with null for the entry
        // that must succeed.
        String[][] tries = { { "", "", "Please enter the PIN and confirm it." }, { "12345", "12345", "The PIN must be 6 letters or digits." },
                { "abc123", "abc124", "The two PINs do not match." }, { "abc123", "abc123", null } };
        for (String[] t : tries) {
            pin.setText(t[0]);
            confirm.setText(t[1]);
            first.findViewById(R.id.btn_parentLock_setup_save).performClick();
            if (t[2] != null) {
                assertEquals(t[2], alert(AlertDialog.BUTTON_POSITIVE));
            }
        }
        assertTrue(AppRun.until(() -> first.findViewById(R.id.btn_parentalLock_setup_success_confirm) != null));
        assertEquals("Your parental lock PIN has been set up for mobile number 62000018.", AppRun.text(first.getWindow().getDecorView(), R.id.tv_parentalLock_setup_success_mobilenumber));
        first.findViewById(R.id.btn_parentalLock_setup_success_confirm).performClick();
        // Result code 2 with the activity's result intent goes back to MainActivity, which starts
        // the player with the episode id and the new PIN.
        assertEquals(2, shadowOf(first).getResultCode());
        shadowOf(main).receiveResult(setup, 2, shadowOf(first).getResultIntent());
        Intent player = AppRun.started(ProgramHighlightPlayerActivity.class);
        assertEquals("M4002 abc123", player.getStringExtra("episode_id") + " " + player.getStringExtra("pin"));

        // Now the number has a PIN: the checkout asks for it.
        play.performClick();
        // The field is looked up once, while pinDialog() is called again before each tap so it
        // always acts on the dialog now on show.
        TextView entered = pinDialog().findViewById(R.id.et_parentalLock_password_pin);
        pinDialog().findViewById(R.id.btn_parentalLock_password_submit).performClick();
        assertEquals("Please enter your PIN.", alert(AlertDialog.BUTTON_POSITIVE));
        entered.setText("wrong1");
        pinDialog().findViewById(R.id.btn_parentalLock_password_submit).performClick();
        assertEquals("Incorrect PIN.", alert(AlertDialog.BUTTON_POSITIVE));
        ((TextView) pinDialog().findViewById(R.id.et_parentalLock_password_pin)).setText("abc123");
        pinDialog().findViewById(R.id.btn_parentalLock_password_submit).performClick();
        assertEquals("abc123", AppRun.started(ProgramHighlightPlayerActivity.class).getStringExtra("pin"));

        // Forget PIN, and create PIN for a number that has one, send a PIN and show where it went.
        post("https://api.videoservice.example/p3/1/createParentalLockPIN", "{\"mobileId\":\"62000028\",\"pin\":\"xyz789\"}");
        int[] links = { R.id.tv_parentalLock_password_forgetPin, R.id.tv_parentalLock_password_createPin };
        for (int i = 0; i < 2; i++) {
            // For i = 0 the number is "620000" + 18 = "62000018", and the forgetPin link is used;
            // for i = 1 it is "62000028", with the createPin link.
            AppRun.activated("620000" + (18 + 10 * i));
            play.performClick();
            pinDialog().findViewById(links[i]).performClick();
            Intent sent = AppRun.started(ParentallockSettingPinsentedActivity.class);
            Activity screen = Robolectric.buildActivity(ParentallockSettingPinsentedActivity.class, sent).setup().get();
            assertEquals("Your PIN has been sent by SMS to 620000" + (18 + 10 * i) + ".", AppRun.text(screen.getWindow().getDecorView(), R.id.tv_parentalLock_setting_setpin_mobilenum));
        }
    }

    @Test
    public void settingsParentalControlSetsUpChangesAndSendsThePin() throws Exception {
        MainActivity main = AppRun.start(new Intent()).get();
        // With no activated number the parental-control row is hidden.
        assertEquals(View.GONE, AppRun.settings(main).getView().findViewById(R.id.btn_setting_parentalControl).getVisibility());
        AppRun.activated("62000019");
        main = AppRun.start(new Intent()).get();
        View row = AppRun.settings(main).getView().findViewById(R.id.btn_setting_parentalControl);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        Intent setup = AppRun.started(ParentalLockFirstTimeActivity.class);
        // The setup screen is told by from_page_type 2 that it was opened from settings.
        assertEquals(2, setup.getIntExtra("from_page_type", 0));
        post("https://api.videoservice.example/p3/1/createParentalLockPIN", "{\"mobileId\":\"62000019\",\"pin\":\"pin019\"}"); // set up as in A18

        // Now that the number has a PIN, the row opens the change-PIN screen instead of setup.
        row.performClick();
        ActivityController<ParentalControlSettingChangPinActivity> shown = Robolectric.buildActivity(ParentalControlSettingChangPinActivity.class,
                AppRun.started(ParentalControlSettingChangPinActivity.class)).setup();
        shown.get().findViewById(R.id.btn_parentalLock_setting_changpin_changepin).performClick();
        ShadowLooper.idleMainLooper();
        Activity menu = shown.recreate().get(); // the device turns
        // After recreation the change-PIN form is still shown with the "Parental Lock" title, and
        // back returns to the "Settings" menu.
        assertTrue(menu.findViewById(R.id.et_parentalLock_changePin_currentpin) != null);
        assertEquals("Parental Lock", menu.getActionBar().getTitle());
        menu.onBackPressed();
        assertEquals("Settings", menu.getActionBar().getTitle());
        menu.findViewById(R.id.btn_parentalLock_setting_changpin_changepin).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Parental Lock", menu.getActionBar().getTitle());
        // Each row holds the current PIN, the new PIN and its confirmation, then the alert
        // expected, with null for the change that must succeed.
        String[][] tries = { { "", "", "", "Please enter your current PIN." }, { "pin019", "", "", "Please enter the new PIN and confirm it." },
                { "pin019", "new1", "new1", "The PIN must be 6 letters or digits." }, { "pin019", "new019", "new018", "The two PINs do not match." },
                { "bad019", "new019", "new019", "The current PIN is incorrect." }, { "pin019", "new019", "new019", null } };
        // The fields are listed in the same order as the first three columns of each try.
        int[] fields = { R.id.et_parentalLock_changePin_currentpin, R.id.et_parentalLock_changePin_newpin, R.id.et_parentalLock_changePin_confirmpin };
        for (String[] t : tries) {
            for (int f = 0; f < 3; f++) {
                ((TextView) menu.findViewById(fields[f])).setText(t[f]);
            }
            menu.findViewById(R.id.btn_parentalLock_changePin_save).performClick();
            if (t[3] != null) {
                assertEquals(t[3], alert(AlertDialog.BUTTON_POSITIVE));
            }
        }
        assertTrue("changed", AppRun.until(() -> menu.findViewById(R.id.btn_parentalLock_setting_pinchangedprompt_ok) != null));
        menu.findViewById(R.id.btn_parentalLock_setting_pinchangedprompt_ok).performClick();
        assertTrue(menu.isFinishing());

        // The first forgetPin sends the PIN and shows where it went; a second one right after gets
        // the wait-a-minute alert.
        for (int i = 0; i < 2; i++) {
            row.performClick();
            Activity forget = Robolectric.buildActivity(ParentalControlSettingChangPinActivity.class, AppRun.started(ParentalControlSettingChangPinActivity.class)).setup().get();
            forget.findViewById(R.id.tv_parentalLock_setting_changpin_forgetpin).performClick();
            if (i == 0) {
                assertTrue("sent", AppRun.until(() -> forget.findViewById(R.id.tv_parentalLock_setting_setpin_mobilenum) != null));
                assertEquals("Your PIN has been sent by SMS to 62000019.", AppRun.text(forget.getWindow().getDecorView(), R.id.tv_parentalLock_setting_setpin_mobilenum));
            } else {
                assertEquals("A PIN was sent a moment ago. Please wait a minute before asking again.", alert(AlertDialog.BUTTON_POSITIVE));
            }
        }
    }

    /** The PIN dialog on show. */
    private static Dialog pinDialog() throws Exception {
        Dialog[] shown = new Dialog[1];
        assertTrue(AppRun.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Every shown dialog is scanned and the last one that is a showing
                // ParentalcontrolPasswordDialog is kept.
                shown[0] = d instanceof ParentalcontrolPasswordDialog && d.isShowing() ? d : shown[0];
            }
            return shown[0] != null;
        }));
        return shown[0];
    }

    /** Posts the form or JSON body; the connection, answered. */
    private static HttpURLConnection post(String url, String body) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput must come before getOutputStream or writing the body fails.
        post.setDoOutput(true);
        post.getOutputStream().write(body.getBytes("UTF-8"));
        // getResponseCode sends the request and waits for the reply, so callers can read headers
        // and the body at once; no content type is set, for form bodies or JSON.
        post.getResponseCode();
        return post;
    }
}
