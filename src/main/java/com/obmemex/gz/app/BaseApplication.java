/*
 * Wraps the base context in a language-specific context before attaching it, and installs MultiDex
 * on that context. On create, it records the app's files directory path, ending in a separator, in
 * a static field. The static helpers build paths and open streams from that field, so they depend
 * on onCreate having run.
 */
package com.obmemex.gz.app;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.obmemex.HKTnowplayer.utils.Log;
import com.obmemex.nmal.util.LanguageHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class BaseApplication extends MultiDexApplication {
    private static final String TAG = BaseApplication.class.getSimpleName();

    private static String filesDir;

    @Override
    protected void attachBaseContext(Context base) {
        // The language must be initialised and set before getLanguageContext. The super call gets
        // the localised context so resources follow the chosen language.
        LanguageHelper.init(base);
        LanguageHelper.setCurrentLanguage(AppLocaleAide.getAppLocaleLanguage(base));
        Context context = LanguageHelper.getLanguageContext(base);
        super.attachBaseContext(context);
        MultiDex.install(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, BaseApplication.class.getName() + " onCreate().");
        initFilesPath();
    }

    private void initFilesPath() {
        filesDir = getFilesDir().getAbsolutePath();
        // A separator is appended only when missing. For example, a path ending in "files" becomes
        // "files/", while "files/" is left unchanged.
        if (filesDir != null && filesDir.length() > 0 && !filesDir.substring(filesDir.length() - 1).equals(File.separator)) {
            filesDir += File.separator;
        }
        Log.w(TAG, "Init files dir " + filesDir);
    }

    public static String getFilesPath() {
        // Null until onCreate has run.
        return filesDir;
    }

    public static InputStream openFilesInputStream(String filename) throws FileNotFoundException {
        // The filename is appended directly, so it is resolved inside the files directory. A
        // missing file raises FileNotFoundException.
        return new FileInputStream(getFilesPath() + filename);
    }
}
