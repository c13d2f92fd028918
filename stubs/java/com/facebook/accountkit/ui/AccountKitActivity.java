// Stand-in for Account Kit's sign-in screen (a sign-in service, no real verification): a phone
// number field and a button. The button finishes with RESULT_OK and an AccountKitLoginResult under
// AccountKitLoginResult.RESULT_KEY whose access token is "ak-" + the number's digits; Back leaves
// with RESULT_CANCELED and no data.
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.AccountKitLoginResult;

public class AccountKitActivity extends Activity {

    private EditText phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        phoneNumber = new EditText(this);
        phoneNumber.setHint("Phone number");
        phoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);
        layout.addView(phoneNumber);
        Button next = new Button(this);
        next.setText("Next");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String digits = phoneNumber.getText().toString().replaceAll("\\D", "");
                if (digits.isEmpty()) {
                    phoneNumber.setError("Enter your phone number");
                    return;
                }
                AccountKitLoginResult result = new AccountKitLoginResult(new AccessToken("ak-" + digits));
                setResult(RESULT_OK, new Intent().putExtra(AccountKitLoginResult.RESULT_KEY, result));
                finish();
            }
        });
        layout.addView(next);
        setContentView(layout);
    }
}
