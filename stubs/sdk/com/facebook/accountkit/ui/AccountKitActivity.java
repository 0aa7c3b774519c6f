// Stand-in for Facebook Account Kit's login screen (ui.AccountKitActivity). No code is sent: the
// person types their phone number with its country code into one field and presses the button.
// A number libphonenumber reads as valid ends the login with that account; an empty or invalid
// entry ends it with an error. Either way the screen then finishes (RESULT_OK with an account,
// RESULT_CANCELED without). ACCOUNT_KIT_ACTIVITY_CONFIGURATION is the Intent extra key of the
// AccountKitConfiguration.
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.PhoneNumber;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class AccountKitActivity extends Activity implements View.OnClickListener {

    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION =
            "AccountKitActivity.configuration";

    EditText numberField;
    Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Never reads the ACCOUNT_KIT_ACTIVITY_CONFIGURATION extra, so login type, theme and texts
        // change nothing; the library's screen is set up from it.
        super.onCreate(savedInstanceState);
        numberField = new EditText(this);
        numberField.setInputType(InputType.TYPE_CLASS_PHONE);
        numberField.setHint("+1 650 555 1234");
        submitButton = new Button(this);
        submitButton.setText(android.R.string.ok);
        submitButton.setOnClickListener(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(numberField);
        layout.addView(submitButton);
        setContentView(layout);
    }

    @Override
    public void onClick(View v) {
        String entry = numberField.getText().toString().trim();
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        Account account = null;
        String problem = "Empty phone number";
        if (entry.length() > 0) {
            try {
                Phonenumber.PhoneNumber parsed =
                        util.parse(entry.startsWith("+") ? entry : "+" + entry, "ZZ");
                if (util.isValidNumber(parsed)) {
                    account = new Account(new PhoneNumber(String.valueOf(parsed.getCountryCode()),
                            util.getNationalSignificantNumber(parsed)));
                } else {
                    problem = "Invalid phone number: " + entry;
                }
            } catch (NumberParseException e) {
                problem = "Invalid phone number: " + entry + " (" + e.getMessage() + ")";
            }
        }
        AccountKit.logIn(account, account == null ? new AccountKitError(problem) : null);
        // No result Intent, while the library's screen returns an AccountKitLoginResult extra; the
        // outcome here is read through AccountKit only.
        setResult(account == null ? RESULT_CANCELED : RESULT_OK);
        finish();
    }

    public enum ResponseType {
        TOKEN
    }
}
