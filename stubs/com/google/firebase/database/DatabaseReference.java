// Stand-in for Firebase Realtime Database's DatabaseReference: reads and writes one path of the
// in-memory tree held by FirebaseDatabase; completion callbacks run on the main thread.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random random = new Random();
    private static long lastPushTime;
    private static final int[] lastRandom = new int[12];

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, FirebaseDatabase.join(path, pathString));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public DatabaseReference getParent() {
        if (path.isEmpty()) {
            return null;
        }
        int i = path.lastIndexOf('/');
        return new DatabaseReference(db, i < 0 ? "" : path.substring(0, i));
    }

    public DatabaseReference getRoot() {
        return new DatabaseReference(db, "");
    }

    public FirebaseDatabase getDatabase() {
        return db;
    }

    // Keys of 8 time characters and 12 random ones, so later keys sort after earlier ones.
    public DatabaseReference push() {
        StringBuilder key = new StringBuilder();
        synchronized (lastRandom) {
            // This stub uses the local clock, while Firebase uses the time corrected by its
            // estimated server offset.
            long now = System.currentTimeMillis();
            if (now == lastPushTime) {
                int i = 11;
                while (i >= 0 && lastRandom[i] == 63) {
                    lastRandom[i--] = 0;
                }
                if (i >= 0) {
                    lastRandom[i]++;
                }
            } else {
                for (int i = 0; i < 12; i++) {
                    lastRandom[i] = random.nextInt(64);
                }
            }
            lastPushTime = now;
            char[] time = new char[8];
            for (int i = 7; i >= 0; i--) {
                time[i] = PUSH_CHARS.charAt((int) (now % 64));
                now /= 64;
            }
            key.append(time);
            for (int i = 0; i < 12; i++) {
                key.append(PUSH_CHARS.charAt(lastRandom[i]));
            }
        }
        return child(key.toString());
    }

    public Task<Void> setValue(Object value) {
        setValue(value, null);
        // The Task is already successful when returned, unlike Firebase, which completes it only
        // once the server has committed the write.
        return done();
    }

    public void setValue(Object value, CompletionListener listener) {
        Map<String, Object> update = new HashMap<>();
        update.put("", value);
        db.update(path, update);
        db.complete(listener, this);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void removeValue(CompletionListener listener) {
        setValue(null, listener);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        updateChildren(update, null);
        return done();
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        db.update(path, update);
        db.complete(listener, this);
    }

    public void runTransaction(Transaction.Handler handler) {
        db.transaction(this, handler);
    }

    /**
     * fireLocalEvents is ignored in this stub, while in Firebase false stops intermediate local
     * states from firing events.
     */
    public void runTransaction(Transaction.Handler handler, boolean fireLocalEvents) {
        db.transaction(this, handler);
    }

    private static Task<Void> done() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DatabaseReference && ((DatabaseReference) o).db == db
                && ((DatabaseReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        // This stub gives a fixed local host, while Firebase gives the URL of the actual database
        // location.
        return "https://local.firebaseio.com/" + path;
    }

    public interface CompletionListener {
        void onComplete(DatabaseError databaseError, DatabaseReference databaseReference);
    }
}
