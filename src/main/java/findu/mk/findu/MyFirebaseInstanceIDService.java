/*
 * Reacts to Firebase Instance ID token refreshes by storing the new token in default
 * SharedPreferences and registering it with the backend together with the signed-in user id.
 * onTokenRefresh fetches the token and hands it to sendRegistrationToServer, which builds a
 * DevToken marked "android" and posts it asynchronously; the outcome is only logged.
 */
package findu.mk.findu;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import findu.mk.findu.models.DevToken;
import findu.mk.findu.models.FdResponse;
import findu.mk.findu.services.DevTokenAPI;
import findu.mk.findu.utils.ApiClient;
import findu.mk.findu.utils.Static;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "FINDU-noti";
    @Override
    public void onTokenRefresh() {
        //Get update token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * The token is written with commit, so it is saved before the request starts. The user id
     * falls back to an empty string when none is stored, and the token is sent anyway.
     */
    private void sendRegistrationToServer(String token) {
        Retrofit retrofit = ApiClient.getClient();
        DevTokenAPI api = retrofit.create(DevTokenAPI.class);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final SharedPreferences.Editor prefsEditor =
                prefs.edit();
        prefsEditor.putString(Static.DEV_TOKEN, token);
        prefsEditor.commit();
        String userid = prefs.getString(Static.MY_USERID, "");

        DevToken devToken = new DevToken();
        devToken.setDevType("android");
        devToken.setToken(token);
        devToken.setUserId(userid);

        Call<FdResponse<DevToken>> call = api.create(devToken);
        call.enqueue(new Callback<FdResponse<DevToken>>() {
            @Override
            public void onResponse(Call<FdResponse<DevToken>> call, Response<FdResponse<DevToken>> response) {
                if (response.code() == 200) {
                    Log.i(TAG, "Save dev token successful");
                } else  {
                    Log.e(TAG, "Save dev token error:"+ response.code());
                }
            }

            @Override
            public void onFailure(Call<FdResponse<DevToken>> call, Throwable t) {
                Log.e(TAG, "Save dev token failure: "+ t.getMessage());

            }
        });
    }
}
