/*
 * On a messaging token refresh, fetches the new token and, only while the session reports a login,
 * stores it in two places: the Realtime Database under users/<mynumber>/<Constants.regId> and the
 * "regId" entry of the "ah_firebase" preferences.
 */
package com.pridalin;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.pridalin.CV.Constants;
import com.pridalin.CV.SM;

public class MyAndroidFirebaseInstanceIdService  extends FirebaseInstanceIdService
{
    private static final String TAG = "MyAndroidFCMIIDService";
    SM session;

    @Override
    public void onTokenRefresh()
    {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.e("onTokenRefresh: ", "token refreshed");

        session = new SM(this);

        if(session.isLoggedIn())
        {
            storeRegIdInPref(refreshedToken);
        }
    }

    private void storeRegIdInPref(String token)
    {
        // The child key comes from the session's "mynumber" value.
        FirebaseDatabase.getInstance().getReference("users").child(session.getBackData("mynumber")).child(Constants.regId).setValue(token);
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("regId", token);
        editor.apply();
    }

}
