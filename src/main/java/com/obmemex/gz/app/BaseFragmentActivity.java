package com.obmemex.gz.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.obmemex.nmal.util.LanguageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Host of BaseFragments. It sets no content itself, so a subclass may still request window
 * features after super.onCreate. Its resources follow the app language, not the system one.
 */
public class BaseFragmentActivity extends FragmentActivity {

	/**
	 * The BaseFragments attached to this activity, also those detached from the screen by a tab
	 * switch or a push, in the order they were attached.
	 */
	private final List<BaseFragment> mAttachedFragments = new ArrayList<BaseFragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LanguageHelper.init(getApplicationContext());
		AppLocaleAide.updateResources(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The new configuration carries the system locale.
		AppLocaleAide.updateResources(this);
	}

	/**
	 * Called after the app locale changed; passes the change to every attached BaseFragment.
	 */
	public void onLocaleChanged() {
		for (BaseFragment fragment : new ArrayList<BaseFragment>(mAttachedFragments)) {
			fragment.onLocaleChanged();
		}
	}

	/**
	 * The string in the app language, already the new one right after a locale change.
	 */
	public String getLocalizedString(int resId) {
		return LanguageHelper.getLocalizedString(resId);
	}

	void onFragmentAttached(BaseFragment fragment) {
		mAttachedFragments.add(fragment);
	}

	void onFragmentDetached(BaseFragment fragment) {
		mAttachedFragments.remove(fragment);
	}
}
