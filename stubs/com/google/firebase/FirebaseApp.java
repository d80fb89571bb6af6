// Stand-in for Firebase's FirebaseApp: remembers the application Context that the Database,
// Storage and Instance ID stand-ins use. A new application context starts a fresh app (a new
// process), so the in-memory database begins empty again.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null) {
            instance = new FirebaseApp(app);
        } else if (instance.context == null) {
            instance.context = app;
        } else if (instance.context != app) {
            instance = new FirebaseApp(app);
        }
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            instance = new FirebaseApp(null);
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
