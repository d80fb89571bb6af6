// Stand-in for Firebase Instance ID: an id and a push token made once per install and kept in
// SharedPreferences. Nothing ever pushes to the token.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREFS = "com.google.android.gms.appid";

    private final FirebaseApp app;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance());
    }

    public String getId() {
        return stored("id", UUID.randomUUID().toString().replace("-", "").substring(0, 11));
    }

    // Null until FirebaseApp.initializeApp(Context) gave a place to keep it.
    public String getToken() {
        if (app.getApplicationContext() == null) {
            return null;
        }
        return stored("token", getId() + ":APA91b" + UUID.randomUUID().toString().replace("-", ""));
    }

    private synchronized String stored(String key, String fresh) {
        Context context = app.getApplicationContext();
        if (context == null) {
            return fresh;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String value = prefs.getString(key, null);
        if (value == null) {
            value = fresh;
            prefs.edit().putString(key, value).commit();
        }
        return value;
    }
}
