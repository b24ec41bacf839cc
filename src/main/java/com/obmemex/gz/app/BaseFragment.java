package com.obmemex.gz.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.obmemex.nmal.util.LanguageHelper;

import java.util.Locale;

/**
 * Fragment that can hold its view across detach and attach (tab switches and pushes), follows
 * the app language and owns a progress dialog.
 */
public class BaseFragment extends Fragment {

	private View mHoldView;
	private boolean mRecreatedWithHoldView;
	/** App language the current view was built in; null before the first view. */
	private String mViewLanguage;
	private final AppProgressDialogAide mProgressDialogAide = new AppProgressDialogAide();

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) context).onFragmentAttached(this);
		}
	}

	@Override
	public void onDetach() {
		if (getActivity() instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) getActivity()).onFragmentDetached(this);
		}
		super.onDetach();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mViewLanguage = LanguageHelper.getCurrentLanguage();
	}

	/**
	 * Returns the view this fragment built before, taken out of its old parent, unless the app
	 * locale has changed since; otherwise inflates a new one and holds it.
	 */
	public View createOrRetrieveFragmentView(LayoutInflater inflater, ViewGroup container, int layoutResId) {
		mRecreatedWithHoldView = mHoldView != null && !isLocaleChanged();
		if (mRecreatedWithHoldView) {
			ViewParent parent = mHoldView.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(mHoldView);
			}
		} else {
			mHoldView = inflater.inflate(layoutResId, container, false);
			mViewLanguage = LanguageHelper.getCurrentLanguage();
		}
		return mHoldView;
	}

	/**
	 * True when the last createOrRetrieveFragmentView returned the held view, whose setup is done.
	 */
	public boolean isFragmentRecreatedWithHoldView() {
		return mRecreatedWithHoldView;
	}

	/**
	 * True when the app language differs from the one the current view was built in, or no view
	 * was built yet.
	 */
	public boolean isLocaleChanged() {
		return mViewLanguage == null || !mViewLanguage.equals(LanguageHelper.getCurrentLanguage());
	}

	/**
	 * Called by the host activity after the app locale changed.
	 */
	public void onLocaleChanged() {
	}

	/**
	 * Back pressed in the host; true when the fragment handled it.
	 */
	public boolean onHostActivityBackPressed() {
		return false;
	}

	public String getLocalizedString(int resId) {
		return LanguageHelper.getLocalizedString(resId);
	}

	/**
	 * Makes the locale the app language and tells the host activity, which tells its fragments.
	 */
	public void setAppLocale(Context context, Locale locale) {
		AppLocaleAide.setAppLocale(context, locale);
		if (getActivity() instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) getActivity()).onLocaleChanged();
		}
	}

	public void showProgressDialog(boolean cancelable) {
		mProgressDialogAide.showProgressDialog(getActivity(), cancelable);
	}

	public void dismissProgressDialog() {
		mProgressDialogAide.dismissProgressDialog();
	}

	public void setProgressDialogMessage(String message) {
		mProgressDialogAide.setMessage(message);
	}

	public void setProgressDialogCancelTag(Object tag) {
		mProgressDialogAide.setCancelTag(tag);
	}

	public boolean progressDialogHasCanceled(Object tag) {
		return mProgressDialogAide.hasCanceled(tag);
	}

	public void setProgressDialogDismissListener(AppProgressDialogAide.ProgressDialogDismissListener listener) {
		mProgressDialogAide.setDismissListener(listener);
	}

	/**
	 * A view of this fragment's own view.
	 */
	public View findViewById(int id) {
		View view = getView();
		return view == null ? null : view.findViewById(id);
	}

	public View findActivityViewById(int id) {
		return getActivity().findViewById(id);
	}

	/**
	 * Null once the fragment has lost its activity.
	 */
	public Context getApplicationContext() {
		Activity activity = getActivity();
		return activity == null ? null : activity.getApplicationContext();
	}

	public Intent getIntent() {
		return getActivity().getIntent();
	}

	/**
	 * Closes the host screen.
	 */
	public void finish() {
		if (getActivity() != null) {
			getActivity().finish();
		}
	}
}
