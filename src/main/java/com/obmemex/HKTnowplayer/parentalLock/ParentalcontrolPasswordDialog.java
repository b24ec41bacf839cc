package com.obmemex.HKTnowplayer.parentalLock;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obmemex.HKTnowplayer.R;
import com.obmemex.gz.app.SingletonAlertDialog;
import com.obmemex.nmal.util.LanguageHelper;

/**
 * Pin entry dialog with submit, forget-pin and create-pin actions. All three report to one
 * OnSubmitListener.
 */
public class ParentalcontrolPasswordDialog extends Dialog implements View.OnClickListener {

    Context context;
    /**
     * pin edittext
     */
    EditText pinEt;
    /**
     * submit button
     */
    Button submitBtn;
    /**
     * if parental control first time show create pin text
     */
    TextView setupPinTv;

    /**
     * forget pin text
     */
    TextView forgetPinTv;

    /**
     * Without a listener, every click in the dialog is ignored.
     */
    private OnSubmitListener listener;
    private SingletonAlertDialog mdialog;


    public void setOnSubmitListener(OnSubmitListener listener) {
        this.listener = listener;
    }

    /**
     * The three constructors mirror Dialog's and keep the context for the alert helper built in
     * onCreate.
     */
    public ParentalcontrolPasswordDialog(Context context, boolean cancelable,
                                         DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    /**
     * Creates a dialog window that uses the default dialog theme.
     *
     * @param context         The Context the Dialog is to run it.
     */
    public ParentalcontrolPasswordDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Creates a dialog window that uses a custom dialog style.
     *
     * @param context  The Context the Dialog is to run it.
     * @param themeResId A style resource describing the theme to use for the
     *                   window. See R.style for a list of default themes available in
     *                   Android.
     */
    public ParentalcontrolPasswordDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.parentalcontrol_password_activity);
        pinEt = (EditText) findViewById(R.id.et_parentalLock_password_pin);
        submitBtn = (Button) findViewById(R.id.btn_parentalLock_password_submit);
        submitBtn.setOnClickListener(this);
        forgetPinTv = (TextView) findViewById(R.id.tv_parentalLock_password_forgetPin);
        forgetPinTv.setOnClickListener(this);
        setupPinTv = (TextView) findViewById(R.id.tv_parentalLock_password_createPin);
        setupPinTv.setOnClickListener(this);


        // The alert helper uses the context given at construction.
        if (mdialog == null) {
            mdialog = new SingletonAlertDialog(context, null);
        }
    }


    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Stays null for forget-pin and create-pin clicks, so the listener gets a null pin for
            // those views.
            String pin = null;
            if (v.getId() == R.id.btn_parentalLock_password_submit) {
                pin = pinEt.getText().toString();

                // A blank submit shows an alert and returns without calling the listener.
                if (pin == null || pin.equals("")) {
                    mdialog.showDialog(0, -1,
                            null, LanguageHelper.getLocalizedString(R.string.parentalLock_leaveBlankWhenSubmit),
                            LanguageHelper.getLocalizedString(R.string.alert_button_ok), null, false);

                    return;
                }

            }

            listener.onClick(v, pin);
        }
    }

    /**
     * Callers tell actions apart by view id. The pin is non-null and non-empty only for submit.
     */
    public interface OnSubmitListener {
        void onClick(View view, String pin);
    }


}
