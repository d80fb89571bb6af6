/*
 * Gives tests blocking access to the Firebase database. Each call sends its request through the
 * normal client API, then idles the main looper so the client's callbacks have run before the call
 * returns.
 */
package com.pridalin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/** Reads and writes the backend (the Firebase stand-in) as another client of it would. */
public class Db {

    public static DataSnapshot read(String path) {
        final DataSnapshot[] result = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The listener fires during this idle; if it did not, or the read was cancelled, result[0]
        // stays null and null is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    public static Object value(String path) {
        return read(path).getValue();
    }

    public static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
