package com.obmemex.HKTnowplayer;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app against the stand-in (the README's start command; its name keeps it out of a plain test run):
 * SplashActivity (given -Dchannel_id or -Depisode_id, it opens that channel or episode as a shared link does), then
 * MainActivity; prints the tab titles, the open screen's rows and an open dialog, and writes the screen to the PNG named
 * by -Dshot (default target/app.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent extras = new Intent();
        for (String key : new String[] { "channel_id", "episode_id" }) {
            if (System.getProperty(key) != null) {
                extras.putExtra(key, System.getProperty(key));
            }
        }
        // The host's native graphics set up their JNI classes on the first file decode; made by the image loader's
        // threads at once, that aborts the JVM, so one decode of a file is made here first (a device does it at start).
        File warmUp = File.createTempFile("warm-up", ".png");
        try (OutputStream out = new FileOutputStream(warmUp)) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BitmapFactory.decodeFile(warmUp.getPath());
        warmUp.delete();
        MainActivity main = AppRun.start(extras).get();
        ViewGroup tabs = main.findViewById(R.id.tab_bar);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            System.out.println("tab " + i + ": " + String.join(" ", AppRun.texts(tabs.getChildAt(i))));
        }
        AdapterView<?> list = find(main.findViewById(R.id.tab_content));
        AppRun.until(() -> list == null || list.getAdapter().getCount() > 0);
        Adapter rows = list == null ? null : list.getAdapter();
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            System.out.println("row " + i + ": " + String.join(" | ", AppRun.texts(rows.getView(i, null, list))));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + String.join(" | ", AppRun.texts(dialog.getWindow().getDecorView())));
        }
        for (int i = 0; i < 100; i++) { // lets the row images arrive
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        View screen = main.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        String file = System.getProperty("shot", "target/app.png");
        try (OutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }

    /** The first list in the view. */
    private static AdapterView<?> find(View view) {
        if (view instanceof AdapterView) {
            return (AdapterView<?>) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AdapterView<?> list = find(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}
