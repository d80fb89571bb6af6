// Stand-in for Firebase Realtime Database's ValueEventListener (called on the main thread).
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
