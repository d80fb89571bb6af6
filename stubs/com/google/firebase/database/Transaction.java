// Stand-in for Firebase Realtime Database's Transaction: the handler and success/abort results
// used by DatabaseReference.runTransaction.
package com.google.firebase.database;

public class Transaction {
    public static Result success(MutableData mutableData) {
        return new Result(true, mutableData.getValue());
    }

    public static Result abort() {
        return new Result(false, null);
    }

    public interface Handler {
        Result doTransaction(MutableData mutableData);

        void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot);
    }

    public static class Result {
        final boolean success;
        final Object value;

        Result(boolean success, Object value) {
            this.success = success;
            this.value = value;
        }

        public boolean isSuccess() {
            return success;
        }
    }
}
