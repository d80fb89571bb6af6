// Stand-in for Firebase Storage: objects are kept as files under the app's files dir
// ("firebase-storage/<url-encoded object path>", cut into folders every 255 characters).
// getReferenceFromUrl turns the app's download URLs (".../o/<encoded path>?alt=media...", any
// bucket) and "gs://bucket/path" back into paths.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    private final FirebaseApp app;

    private FirebaseStorage(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseStorage getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseStorage(app);
        }
        return instance;
    }

    public FirebaseApp getApp() {
        return app;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    public StorageReference getReference(String location) {
        return getReference().child(location);
    }

    public StorageReference getReferenceFromUrl(String fullUrl) {
        String path;
        if (fullUrl.startsWith("gs://")) {
            int slash = fullUrl.indexOf('/', 5);
            path = slash < 0 ? "" : fullUrl.substring(slash + 1);
        } else if ((fullUrl.startsWith("https://") || fullUrl.startsWith("http://")) && fullUrl.contains("/o/")) {
            path = fullUrl.substring(fullUrl.indexOf("/o/") + 3);
            if (path.indexOf('?') >= 0) {
                path = path.substring(0, path.indexOf('?'));
            }
            path = Uri.decode(path);
        } else {
            throw new IllegalArgumentException("The storage Uri could not be parsed.");
        }
        return getReference().child(path);
    }

    Context context() {
        Context context = app.getApplicationContext();
        if (context == null) {
            throw new IllegalStateException("FirebaseApp.initializeApp(Context) was not called");
        }
        return context;
    }

    File fileFor(String path) {
        File dir = new File(context().getFilesDir(), "firebase-storage");
        String name = Uri.encode(path);
        // An object name may run to 1024 bytes, a file name to 255: a longer one is cut into folders
        for (; name.length() > 255; name = name.substring(255)) {
            dir = new File(dir, name.substring(0, 255));
        }
        dir.mkdirs();
        return new File(dir, name);
    }
}
