package com.obmemex.HKTnowplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmemex.android.storage.PreferenceHelper;
import com.obmemex.gz.app.FragmentUtils;
import com.obmemex.gz.utils.NetUtils;
import com.obmemex.nmal.appdata.AppDataHelper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The host's part of a start, for the launcher and the app's tests: Wi-Fi, the looper, the started service; and what the tests share. */
public final class AppRun {

    /** Idles the main looper until done, for at most 20 s; whether it got done. */
    public static boolean until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000; i++) {
            if (done.call()) {
                return true;
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Puts the device on Wi-Fi, runs the service the application started, launches SplashActivity
     * with the intent's extras and answers the MainActivity it opens, once its tabs are built.
     */
    static ActivityController<MainActivity> start(Intent extras) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A new process each time: the data loader is made again for this application.
        ReflectionHelpers.setStaticField(AppDataHelper.class, "instance", null);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
            Robolectric.buildService(type, service).create().startCommand(0, 1);
        }
        Robolectric.buildActivity(SplashActivity.class, new Intent(app, SplashActivity.class).putExtras(extras)).setup();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup();
        until(() -> ((ViewGroup) controller.get().findViewById(R.id.tab_bar)).getChildCount() > 0);
        return controller;
    }

    /** Idles until an activity of the type is started, passing over the others; its intent. */
    static Intent started(Class<?> type) throws Exception {
        Intent[] next = new Intent[1];
        if (!until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(type.getName()))) {
            throw new AssertionError(type.getName() + " not started");
        }
        return next[0];
    }

    /** The screen on show in the current tab. */
    static Fragment current(MainActivity main) {
        return ReflectionHelpers.<FragmentUtils.FragmentTabSwitcher>getField(main, "mSwitcher").getCurrentFragment();
    }

    /** The tab bar's button at that place. */
    static android.view.View tab(MainActivity main, int i) {
        return ((ViewGroup) main.findViewById(R.id.tab_bar)).getChildAt(i).findViewById(R.id.tab_item);
    }

    /** Opens the Settings tab once its session check is answered, so no request outlives the test. */
    static Fragment settings(MainActivity main) throws Exception {
        tab(main, Constants.SETTING_CATEGORY_INDEX).performClick();
        assertTrue(until(() -> !ShadowDialog.getLatestDialog().isShowing()));
        return current(main);
    }

    /** Keeps the number as the activated one, as the mobile sign-in does. */
    static void activated(String msisdn) {
        new PreferenceHelper(RuntimeEnvironment.getApplication(), "userPreference").putValue("activatedMsisdn", msisdn);
    }

    /** The stand-in's count for the key, at a counter URL. */
    public static long count(String url, String key) throws Exception {
        return new JSONObject(get(url)).optLong(key);
    }

    /** The stand-in's answer to a GET of the URL. */
    static String get(String url) throws Exception {
        return NetUtils.readInputStream(NetUtils.getInputStream(url), "UTF-8");
    }

    /** From now on the stand-in answers from a copy of its data with the first match of regex in the file replaced (no regex: without the file). */
    static void data(String file, String regex, String to) throws Exception {
        Path dir = Files.createTempDirectory("data");
        for (File f : new File("stubs/backend/data").listFiles()) {
            Files.copy(f.toPath(), dir.resolve(f.getName()));
        }
        if (regex == null) {
            Files.delete(dir.resolve(file));
        } else {
            Files.write(dir.resolve(file), new String(Files.readAllBytes(dir.resolve(file)), "UTF-8").replaceFirst(regex, to).getBytes("UTF-8"));
        }
        System.setProperty("backend.data", dir.toString());
    }

    /**
     * From now on the push stand-in's outbox also holds one new message for each text and pFlag given in turn; the
     * messages' contents, each text made unique.
     */
    public static String[] pushed(Object... textsAndFlags) throws Exception {
        String[] contents = new String[textsAndFlags.length / 2];
        StringBuilder messages = new StringBuilder();
        for (int i = 0; i < contents.length; i++) {
            long id = System.currentTimeMillis() * 1000 + i;
            contents[i] = textsAndFlags[2 * i] + " " + id;
            messages.append("{\"appId\": \"p3\", \"messageId\": " + id + ", \"sendDate\": \"2024-02-01T10:00:00.000\", \"content\": \""
                    + contents[i] + "\", \"arguments\": {\"mqclient-XXX-pFlag\": \"" + textsAndFlags[2 * i + 1] + "\"}}, ");
        }
        data("push.json", "\"messages\": \\[", "\"messages\": [" + messages);
        return contents;
    }

    /** The notification in the bar with that text, or null. */
    public static Notification bar(String text) {
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return n;
            }
        }
        return null;
    }

    /** The text of the TextView with that id in root. */
    static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String message(android.app.AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The texts of the view's TextViews, in layout order. */
    static List<String> texts(android.view.View view, List<String> into) {
        if (view instanceof TextView && view.getVisibility() == android.view.View.VISIBLE && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    static List<String> texts(android.view.View view) {
        return texts(view, new ArrayList<String>());
    }
}
