/*
 * Signs in through a chain of calls. The sign-in button starts AccountKitActivity for a result.
 * onActivityResult takes the Account Kit token and passes it to getByToken, which posts it to
 * UserAPI.getByToken. On an OK reply, the user id, access token, full name and Account Kit token
 * go into the default preferences, where MainActivity looks for ACCESS_TOKEN. MainActivity then
 * starts in a fresh task.
 */
package findu.mk.findu;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;

import findu.mk.findu.models.FdResponse;
import findu.mk.findu.models.LoginResponse;
import findu.mk.findu.services.UserAPI;
import findu.mk.findu.utils.ApiClient;
import findu.mk.findu.utils.Static;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Signs in with Account Kit, exchanges its token for the app's access token and user, stores them
 * and opens MainActivity.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Must match the check in onActivityResult, or the Account Kit result is ignored.
     */
    private static final int ACCOUNT_KIT_REQUEST_CODE = 1;

    Button mBtnSignIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mBtnSignIn = findViewById(R.id.login_button_signin);
        mBtnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(LoginActivity.this, AccountKitActivity.class), ACCOUNT_KIT_REQUEST_CODE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled flow and a missing Intent all leave the screen as it
        // is.
        if (requestCode != ACCOUNT_KIT_REQUEST_CODE || resultCode != RESULT_OK || data == null) return;
        AccountKitLoginResult loginResult = data.getParcelableExtra(AccountKitLoginResult.RESULT_KEY);
        // With no access token there is nothing to exchange, so nothing happens.
        if (loginResult == null || loginResult.getAccessToken() == null) return;
        getByToken(loginResult.getAccessToken().getToken());
    }

    private void getByToken(final String accKitToken) {
        ApiClient.getClient().create(UserAPI.class).getByToken(accKitToken).enqueue(new Callback<FdResponse<LoginResponse>>() {
            @Override
            public void onResponse(Call<FdResponse<LoginResponse>> call, Response<FdResponse<LoginResponse>> response) {
                if (response.code() == 200) {
                    FdResponse<LoginResponse> body = response.body();
                    if (body.getStatus().equals("OK")) {
                        LoginResponse login = body.getContent();
                        // commit writes the values before startActivity runs, so
                        // MainActivity.onCreate reads a non-empty ACCESS_TOKEN instead of sending
                        // the user back here.
                        PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit()
                                .putString(Static.MY_USERID, login.getUser().getId())
                                .putString(Static.ACCESS_TOKEN, login.getToken())
                                .putString(Static.MY_FULLNAME, login.getUser().getFullname())
                                .putString(Static.ACCKIT_TOKEN, accKitToken)
                                .commit();
                        // Clears the task so a MainActivity left from before sign-out goes too.
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        // The server's status and message are shown; the user stays signed out and
                        // can tap again.
                        Snackbar.make(mBtnSignIn, body.getStatus() + " - " + body.getMessage(), Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    // Non-200 replies show only the HTTP code.
                    Snackbar.make(mBtnSignIn, "HttpCode:" + response.code(), Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<FdResponse<LoginResponse>> call, Throwable t) {
                // A network failure keeps this screen; tapping again restarts the whole Account
                // Kit flow.
                Snackbar.make(mBtnSignIn, getString(R.string.error_connect_server), Snackbar.LENGTH_LONG).show();
            }
        });
    }
}
