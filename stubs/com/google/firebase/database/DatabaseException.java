// Stand-in for Firebase Realtime Database's DatabaseException (bad value types, failed conversions).
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
