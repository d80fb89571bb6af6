// Stand-in for Firebase Realtime Database's DatabaseError: a code and a message.
package com.google.firebase.database;

public class DatabaseError {
    /**
     * Only this error code is declared here, while Firebase's class also has others such as
     * DISCONNECTED and PERMISSION_DENIED.
     */
    public static final int MAX_RETRIES = -8;

    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
