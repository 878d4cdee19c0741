/*
 * Stand-in for DatabaseError of Firebase Realtime Database (not served by Maven Central): why the
 * database file could not be read.
 */
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
