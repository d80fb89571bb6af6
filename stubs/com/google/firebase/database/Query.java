// Stand-in for Firebase Realtime Database's Query: value listeners on one path of the in-memory tree.
package com.google.firebase.database;

public class Query {
    final FirebaseDatabase db;
    final String path;

    Query(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(getRef(), listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(getRef(), listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(path, listener);
    }

    public void keepSynced(boolean keepSynced) {
        // Everything is local already.
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }
}
