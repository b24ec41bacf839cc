/*
 * Collects a mobile number and password, sends them with the app id through WebTvApiRequest, and
 * takes the reply in this activity as the request's callback. The click handler clears the message
 * before each attempt. onResponseReceived decides success from the JSON responseCode, and
 * onFailure covers a request that got no usable reply.
 */
package com.obmemex.HKTnowplayer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obmemex.HKTnowplayer.service.SettingPreference;
import com.obmemex.android.storage.PreferenceHelper;
import com.obmemex.nmal.appdata.AppInfo;
import com.obmemex.nmal.net.WebTvApiRequest;
import com.obmemex.nmal.util.LanguageHelper;

import org.json.JSONObject;

/**
 * Mobile sign-in: the number and its password are checked with checkCSLLogin. On SUCCESS the
 * number and its operator are kept as the activated number (read by checkout and the parental
 * lock) and the screen returns RESULT_OK; otherwise it says so and stays.
 */
public class CSLLoginActivity2 extends Activity implements WebTvApiRequest.Callback {

    /**
     * Shared by the click handler, which clears it, and by both callbacks, which write a failure
     * text into it.
     */
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csl_login_activity);
        setTitle(LanguageHelper.getLocalizedString(R.string.csl_login_title));
        message = (TextView) findViewById(R.id.csl_login_message);
        final EditText msisdn = (EditText) findViewById(R.id.csl_login_msisdn);
        final EditText password = (EditText) findViewById(R.id.csl_login_password);
        msisdn.setHint(LanguageHelper.getLocalizedString(R.string.csl_login_msisdn_hint));
        password.setHint(LanguageHelper.getLocalizedString(R.string.csl_login_password_hint));
        TextView login = (TextView) findViewById(R.id.csl_login_button);
        login.setText(LanguageHelper.getLocalizedString(R.string.csl_login_button));
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared first so a failure text from an earlier attempt does not stay on screen
                // during a new one.
                message.setText("");
                WebTvApiRequest request = new WebTvApiRequest();
                // The activity is the callback, so the reply arrives in onResponseReceived or
                // onFailure below.
                request.setCallback(CSLLoginActivity2.this);
                // Only the number is trimmed; the password is sent exactly as typed, so leading or
                // trailing spaces count.
                request.checkCSLLogin(msisdn.getText().toString().trim(), password.getText().toString(), AppInfo.getAppId());
            }
        });
    }

    @Override
    public void onResponseReceived(WebTvApiRequest.WebTvApiRequestType requestType, String response) {
        try {
            JSONObject json = new JSONObject(response);
            // optString gives a non-null value for a missing code, so a reply without responseCode
            // never equals SUCCESS and falls through to the failure text.
            if ("SUCCESS".equals(json.optString("responseCode"))) {
                PreferenceHelper preference = new PreferenceHelper(this, "userPreference");
                // getString throws when msisdn is absent, so nothing is stored and the catch leads
                // to the failure text; the operator is optional.
                preference.putValue(SettingPreference.ACTIVATED_MSISDN, json.getString("msisdn"));
                preference.putValue(SettingPreference.ACTIVATED_OPERATOR, json.optString("operator"));
                // The return skips the failure text below once the screen is closing.
                setResult(RESULT_OK);
                finish();
                return;
            }
        } catch (Exception e) {
        }
        // Reached for any reply other than SUCCESS, including one that is not JSON or lacks
        // msisdn.
        message.setText(LanguageHelper.getLocalizedString(R.string.csl_login_failed));
    }

    @Override
    public void onFailure(WebTvApiRequest.WebTvApiRequestType requestType, String error) {
        // A request failure gets the general error text rather than the sign-in failure text.
        message.setText(LanguageHelper.getLocalizedString(R.string.error_alert_general_error_message));
    }
}
