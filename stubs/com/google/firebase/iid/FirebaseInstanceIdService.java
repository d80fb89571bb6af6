// Stand-in for Firebase's FirebaseInstanceIdService: a Service whose onTokenRefresh the app
// overrides. The token never changes here, so nothing calls it.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
