// Stand-in for Firebase Storage's StorageReference: one object path in the local file store;
// uploads, downloads and deletes are done at once and reported through the returned tasks.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private static final String MISSING = "Object does not exist at location.";

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder sb = new StringBuilder(path);
        for (String s : pathString.split("/")) {
            if (!s.isEmpty()) {
                sb.append(sb.length() == 0 ? "" : "/").append(s);
            }
        }
        return new StorageReference(storage, sb.toString());
    }

    public StorageReference getParent() {
        if (path.isEmpty()) {
            return null;
        }
        int i = path.lastIndexOf('/');
        return new StorageReference(storage, i < 0 ? "" : path.substring(0, i));
    }

    public String getPath() {
        return "/" + path;
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public FirebaseStorage getStorage() {
        return storage;
    }

    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask();
        try {
            InputStream in;
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                in = new FileInputStream(uri.getPath());
            } else {
                in = storage.context().getContentResolver().openInputStream(uri);
            }
            if (in == null) {
                throw new FileNotFoundException(uri.toString());
            }
            long bytes = copy(in, storage.fileFor(path));
            task.succeed(task.new TaskSnapshot(bytes, new StorageMetadata(path)));
        } catch (IOException e) {
            task.fail(e);
        }
        return task;
    }

    public FileDownloadTask getFile(File destinationFile) {
        FileDownloadTask task = new FileDownloadTask();
        File object = storage.fileFor(path);
        try {
            if (!object.isFile()) {
                throw new FileNotFoundException(MISSING);
            }
            long bytes = copy(new FileInputStream(object), destinationFile);
            task.succeed(task.new TaskSnapshot(bytes));
        } catch (IOException e) {
            task.fail(e);
        }
        return task;
    }

    public Task<Void> delete() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (storage.fileFor(path).delete()) {
            source.setResult(null);
        } else {
            // Failures here are FileNotFoundException or other IOException, unlike Firebase, which
            // reports a StorageException with an error code such as object not found.
            source.setException(new FileNotFoundException(MISSING));
        }
        return source.getTask();
    }

    private static long copy(InputStream in, File out) throws IOException {
        long total = 0;
        try (InputStream input = in; OutputStream output = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                output.write(buffer, 0, n);
                total += n;
            }
        }
        return total;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StorageReference && ((StorageReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "gs://local/" + path;
    }
}
