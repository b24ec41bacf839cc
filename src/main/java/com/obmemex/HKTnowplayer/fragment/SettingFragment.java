/*
 * Builds and drives a settings screen. When the activity is created it binds the layout's views
 * and fills in the language spinner, the optional rows, the login row, the parental-control button
 * and the version text, then wires the push-alert switch. Each resume sends a session-update
 * request with this fragment as callback; the progress dialog shown for it is dismissed by
 * onResponseReceived or onFailure, and the response also refreshes the login label. Choosing the
 * other language switches the app locale, saves the choice in several stores, rebuilds the labels,
 * reloads data on a pool thread and re-attaches the fragment so it is redrawn.
 */
package com.obmemex.HKTnowplayer.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obmemex.HKTnowplayer.AppDataLoader;
import com.obmemex.HKTnowplayer.MainActivity;
import com.obmemex.HKTnowplayer.R;
import com.obmemex.HKTnowplayer.notification.UserSetting;
import com.obmemex.HKTnowplayer.parentalLock.ParentalControlController;
import com.obmemex.HKTnowplayer.service.SettingPreference;
import com.obmemex.HKTnowplayer.utils.Log;
import com.obmemex.android.ad.common.UserSettings;
import com.obmemex.gz.app.AppLocaleAide;
import com.obmemex.gz.utils.DialogUtils;
import com.obmemex.gz.utils.ThreadPoolUtils;
import com.obmemex.nmal.Nmal;
import com.obmemex.nmal.net.UpdateSessionResponseHandler;
import com.obmemex.nmal.net.WebTvApiRequest;
import com.obmemex.nmal.nowid.sso.ExternalStorageSSOImpl;
import com.obmemex.nmal.util.LanguageHelper;
import com.obmemex.nmal.util.NewRelicUtils;
import com.obmemex.nmal.util.PreferenceHelper;
import com.obmemex.nowid.NowIDLoginStatus;
import com.obmemex.nowid.activity.NowIDLandingActivity;

/**
 * Acts as the callback for its own session-update requests. The parental-control button instead
 * sends its request to a separate controller, which is given this fragment as its own callback.
 */
public class SettingFragment extends CheckoutSupportBaseFragment implements
		WebTvApiRequest.Callback {
	public static final String TAG = "SettingFragment";

	TextView titleTV;
	TextView spinnerTitle;
	TextView nowFamily;
	TextView parentalcontrolBtn;
	TextView nowID;
	TextView versionTitle;
	TextView versionText;
	ImageView sperator;
	TextView pushAlertTitle;
	TextView allow3GdataTitle;
	TextView hdmiAllowTitle;
	TextView nowIDTitle;
	ProgressDialog progressDialog;
	Spinner spinner;
	/**
	 * Read once when the class loads; createOptionLayout only sets up the switches when this is
	 * above 13, so API level 14 and later.
	 */
	static int api = Build.VERSION.SDK_INT;

	private SettingPreference settingSP;
	private UserSetting userSetting;

	/**
	 * Assumes the host activity is MainActivity; the cast fails for any other host.
	 */
	private View.OnClickListener nowFamilyOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NowFamilyAppFragment nowFamilyAppFragment = new NowFamilyAppFragment();
			((MainActivity) getActivity())
					.pushFragment(nowFamilyAppFragment);
		}
	};

	private View.OnClickListener FAQOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			FAQFragment faqFragment = new FAQFragment();
			((MainActivity) getActivity()).pushFragment(faqFragment);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		return inflater.inflate(R.layout.setting, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created here because UserSetting needs the activity, which is attached by now;
		// userSetting must exist before createOptionLayout reads the push-alert state.
		settingSP = new SettingPreference();
		userSetting = new UserSetting(this.getActivity());
		createBaseLayout();
		createOptionLayout();
	}

	/**
	 * Wraps a view intent for a fixed custom-scheme URI, plus one extra, in a system chooser and
	 * starts it from the host activity.
	 */
	public void sendShareBroadcast() {
		Log.d(TAG, "sendShareBroadcast");
		Uri data = Uri.parse("nowfreetv://?type=live&pid=1111");
		Intent intent = new Intent(Intent.ACTION_VIEW, data);
		intent.putExtra("episode_id", "201307310016766");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Intent chooser = Intent.createChooser(intent, "Sharae this link");
		this.getActivity().startActivity(chooser);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");

		// A fresh request object is made on every resume, while the parental-control click uses
		// the shared getInstance request.
		WebTvApiRequest webRequest = new WebTvApiRequest();
		showProgressDialog(false);
		webRequest.setCallback(this);
		webRequest.updateSession(false);

	}

	private void createBaseLayout() {
		sperator = (ImageView) getView().findViewById(R.id.sepratorImageView);
		titleTV = (TextView) getView().findViewById(R.id.titleTextView);
		spinnerTitle = (TextView) getView().findViewById(R.id.spinnerTextView);
		spinner = (Spinner) getView().findViewById(R.id.spinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				getActivity(), R.array.language,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		// The listener only acts when the chosen position differs from the current locale, so the
		// selection callback that follows this initial setSelection changes nothing.
		if (AppLocaleAide.isAppLocaleZh(getActivity()))
			spinner.setSelection(getResources().getInteger(R.integer.language_id_zh));
		else
			spinner.setSelection(getResources().getInteger(R.integer.language_id_en));

		spinner.setOnItemSelectedListener(new MyLangItemSelectedListener());

		LinearLayout mLinearLayout = (LinearLayout) getView().findViewById(
				R.id.nowFamilyLayout);
		// These static flags on MainActivity decide whether the optional rows are shown; a hidden
		// row gets no click listener.
		if (MainActivity.relatedApp) {

			mLinearLayout.setVisibility(View.VISIBLE);
			nowFamily = (TextView) getView().findViewById(
					R.id.nowFamilyTextView);
			nowFamily.setOnClickListener(nowFamilyOnClickListener);
		} else {
			mLinearLayout.setVisibility(View.GONE);
		}

		LinearLayout FAQLayout = (LinearLayout) getView().findViewById(
				R.id.FAQLayout);
		if (MainActivity.serviceNotice) {

			FAQLayout.setVisibility(View.VISIBLE);
			// Reuses the nowFamily field for the FAQ row, so when both rows are shown the field
			// ends up holding this view.
			nowFamily = (TextView) getView().findViewById(
					R.id.FAQTextView);
			nowFamily.setText(getLocalizedString(R.string.tabbar_item_userguide_title));
			nowFamily.setOnClickListener(FAQOnClickListener);
		} else {
			FAQLayout.setVisibility(View.GONE);
		}

		versionTitle = (TextView) getView().findViewById(
				R.id.versionTitleTextView);
		versionText = (TextView) getView().findViewById(R.id.versionTextView);
		nowIDTitle = (TextView) getView().findViewById(R.id.nowIDTitleTextView);
		nowID = (TextView) getView().findViewById(R.id.nowIDTextView);
		nowIDTitle.setText(getLocalizedString(R.string.setting_nowid_label));

		if (NowIDLoginStatus.getInstance().isLoggedIn()) {
			nowID.setText(NowIDLoginStatus.getInstance().getNowID());
		} else {
			nowID.setText(getLocalizedString(R.string.setting_nowid_loggedout_label));
		}

		nowID.setOnClickListener (new View.OnClickListener()
		{
			@Override
			public void onClick (View v)
			{
				// Launch nowID login
				if (!NowIDLoginStatus.getInstance ().isLoggedIn ()) {
					Intent intent = new Intent (getActivity(), NowIDLandingActivity.class);
					intent.putExtra ("lang", LanguageHelper.getCurrentLanguage ());
					intent.putExtra ("userAgent", Nmal.getWebViewUserAgent ());
					// Request code 1001. When the user comes back, onResume sends a new session
					// update, and its response resets this label from the login singleton.
					startActivityForResult(intent, 1001);
				} else { //--- Popup logout confirm dialog ---
					DialogUtils.createMessageAlertDialog (getActivity (),
														   null,
														   null,
														   getLocalizedString (R.string.setting_confirm_logout),
														   getLocalizedString (R.string.alert_button_ok),
														   null,
														   getLocalizedString (R.string.alert_button_cancel),
														   new DialogInterface.OnClickListener ()
														   {
														   	   @Override
															   public void onClick (DialogInterface dialog, int id)
															   {
																   // Cancel leaves everything as it is. OK clears the
																   // login values, removes the stored SSO data and only
																   // then shows the logged-out label.
																   if (id == DialogInterface.BUTTON_NEGATIVE) {
																	   // -- cancel ---
																	   // do nothing

																   } else if (id == DialogInterface.BUTTON_POSITIVE) {
																	   // -- ok ---
																	   // clear login status
																	   NowIDLoginStatus.getInstance ().clearAllValues ();

																	   // clear stored SSO data
																	   ExternalStorageSSOImpl ssoImpl = new ExternalStorageSSOImpl (getActivity ());
																	   ssoImpl.removeData ();

																	   // update UI
																	   nowID.setText (getLocalizedString (R.string.setting_nowid_loggedout_label));
																   }
															  }
													   }, false).show();
				}
			}
		});

		// Looked up through the activity rather than through getView(), unlike the other views in
		// this method.
		parentalcontrolBtn = (TextView) findActivityViewById(R.id.btn_setting_parentalControl);
		parentalcontrolBtn
				.setText(getLocalizedString(R.string.setting_parentalcontrol));
		final String msisdn = PreferenceHelper
				.getPreferenceString(SettingPreference.ACTIVATED_MSISDN);
		// The button is shown only when a non-empty activated number is stored; otherwise its
		// visibility stays as the layout sets it and it gets no listener.
		if (null != msisdn && !"".equals(msisdn)) {
			parentalcontrolBtn.setVisibility(View.VISIBLE);
			parentalcontrolBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressDialog(true);
					ParentalControlController controller = new ParentalControlController(
							getActivity());
					controller.setControllerCallBack(SettingFragment.this);
					// The shared request's callback is pointed at the controller, so the parental
					// lock status response goes there and not to this fragment's
					// onResponseReceived.
					WebTvApiRequest webRequest = WebTvApiRequest.getInstance();
					webRequest.setCallback(controller);
					webRequest.getParentalLockStatus(PreferenceHelper
							.getPreferenceString(SettingPreference.ACTIVATED_MSISDN));
				}
			});
		}

		// Runs last so that every view it writes to has already been found.
		fillData();
	}

	public void onPause() {
		super.onPause();
	}

	private void createOptionLayout() {
		if (api > 13) {
			CompoundButton hdmiAllowSwith = (CompoundButton) getView()
					.findViewById(R.id.hdmiSwitch);
			hdmiAllowSwith
					.setText(getLocalizedString(R.string.setting_hdmioutput_lable));

			CompoundButton pushAlertSwitch = (CompoundButton) getView()
					.findViewById(R.id.pushAlertSwitch);
			pushAlertSwitch
					.setText(getLocalizedString(R.string.setting_pushalert_lable));

			// Set before the listener is attached, so restoring the saved state does not trigger a
			// save.
			pushAlertSwitch.setChecked(userSetting.isPushAlertOn());

			if (hdmiAllowSwith != null) {
				hdmiAllowSwith
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
							}
						});
			}

			if (pushAlertSwitch != null) {
				pushAlertSwitch
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								// Each toggle is written to storage at once.
								userSetting.setPushAlertOn(isChecked);
								userSetting.save();
							}
						});
			}

		}
	}

	/**
	 * Handles language changes made in the spinner. The spinner's positions are matched against
	 * integer resources, not fixed numbers.
	 */
	class MyLangItemSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// For example, with the app in Chinese, picking the English position switches to
			// English; picking it again while already in English does nothing. A position that
			// matches neither resource is ignored.
			if (pos == getActivity().getResources().getInteger(R.integer.language_id_en))//en
			{
				if (AppLocaleAide.isAppLocaleZh(getActivity())) {

					// The locale is changed before the views are rebuilt so that the rebuilt
					// labels use the new language.
					setAppLocale(getActivity(), AppLocaleAide.ENGLISH_US);
					// The language is kept in three places with different codes ("EN" here, "en"
					// in userSetting and in LanguageHelper); all three must be changed together.
					UserSettings.setLanguage("EN");
					// recreate the view
					createBaseLayout();
					createOptionLayout();
					userSetting.setLanguage("en");
					userSetting.save();

					//Modify header bar's tabs' title
					((MainActivity) getActivity()).refreshTabView();

					LanguageHelper.setCurrentLanguage("en");

					// refreshUI runs fillData, createOptionLayout and refreshTabView again, then
					// reloads data and re-attaches the fragment.
					refreshUI();
				}

			} else if (pos == getActivity().getResources().getInteger(R.integer.language_id_zh)) //zh
			{
				if (AppLocaleAide.isAppLocaleEn(getActivity())) {

					// change the app language
					setAppLocale(getActivity(), AppLocaleAide.TRADITIONAL_CHINESE_HK);
					// The Chinese branch mirrors the English one and uses "TC" here and "zh" in
					// the other two stores.
					UserSettings.setLanguage("TC");
					// recreate the view
					createBaseLayout();
					createOptionLayout();
					userSetting.setLanguage("zh");
					userSetting.save();

					//Modify header bar's tabs' title
					((MainActivity) getActivity()).refreshTabView();

					LanguageHelper.setCurrentLanguage("zh");
					refreshUI();
				}

			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Shows a plain debug-style message when the spinner reports no selection.
			showToast("Spinner: unselected");
		}
	}

	public void showToast(CharSequence msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows the progress dialog before starting the download on a pool thread. Both the success
	 * and the failure callback dismiss it.
	 */
	private void reloadLiveEPGData() {
		setProgressDialogMessage(getLocalizedString(R.string.progress_dialog_message));
		showProgressDialog(false);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				new AppDataLoader(getActivity()).downloadJsonZip(new AppDataLoader.AppDataListener() {
					@Override
					public void onDataLoaded() {
						Log.w(TAG, "reloadLiveEPGData Finished!!");
						dismissLoadingInUiThread();
					}
					@Override
					public void onJsonZipFailed() {
						Log.w(TAG, "reloadLiveEPGData Failed!!");
						dismissLoadingInUiThread();
					}
				});
			}
		};
		ThreadPoolUtils.execute(runnable);
	}

	/**
	 * The loader's callbacks can run off the main thread, so the dialog is dismissed through
	 * runOnUiThread.
	 */
	private void dismissLoadingInUiThread() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgressDialog();
			}
		});
	}
	@Override
	public void onResponseReceived(WebTvApiRequest.WebTvApiRequestType type, String response) {
		// The response is parsed before the label is refreshed from the login singleton, and the
		// dialog opened in onResume is dismissed in between.
		UpdateSessionResponseHandler updateSessionResponse = new UpdateSessionResponseHandler();
		updateSessionResponse.parseResponse(response);

		this.dismissProgressDialog();

		if (NowIDLoginStatus.getInstance().isLoggedIn()) {
			nowID.setText(NowIDLoginStatus.getInstance().getNowID());
		} else {
			nowID.setText(getLocalizedString(R.string.setting_nowid_loggedout_label));
		}
	}

	@Override
	public void onFailure(WebTvApiRequest.WebTvApiRequestType type, String responseMessage) {
		// Records the failure message as an event and dismisses the dialog; the login label is
		// left unchanged.
		NewRelicUtils.recordEvent(responseMessage);
		this.dismissProgressDialog();
	}

	private void fillData() {
		// Sets every label from localized strings so it can be called again after a language
		// change.
		titleTV.setText(getLocalizedString(R.string.setting_label));
		spinnerTitle
				.setText(getLocalizedString(R.string.setting_language_label));
		// Only set when the now family or FAQ row is shown. When both are shown the field holds the
		// FAQ row.
		if (nowFamily != null) {
			nowFamily.setText(getLocalizedString(nowFamily.getId() == R.id.FAQTextView
					? R.string.tabbar_item_userguide_title : R.string.tabbar_item_related_app_title));
		}
		parentalcontrolBtn
				.setText(getLocalizedString(R.string.setting_parentalcontrol));
		nowIDTitle.setText(getLocalizedString(R.string.setting_nowid_label));

		if (NowIDLoginStatus.getInstance().isLoggedIn()) {
			nowID.setText(NowIDLoginStatus.getInstance().getNowID());
		} else {
			nowID.setText(getLocalizedString(R.string.setting_nowid_loggedout_label));
		}

		versionTitle.setText(getLocalizedString(R.string.setting_version));
		// Reads the version name of this app's own package; if the lookup fails, the stack trace
		// is printed and the version text keeps its layout default.
		try {
			versionText.setText(getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private void refreshUI() {
		// Only labels and the switches are refreshed here; the listeners set up in
		// createBaseLayout stay in place.
		fillData();
		createOptionLayout();
		reloadLiveEPGData();
		
		//Modify header bar's tabs' title
		((MainActivity) getActivity()).refreshTabView();

		// Re-attach to rebuild the view in the new language
        getActivity().getSupportFragmentManager()
        .beginTransaction()
        .detach(this)
        .attach(this)
        .commit();
	}
}
