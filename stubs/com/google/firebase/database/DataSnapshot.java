/*
 * Stand-in for DataSnapshot of Firebase Realtime Database (not served by Maven Central): the value
 * of one node as Jackson read it from the database file (Map, List, String, Number or Boolean), or
 * null when the node is absent.
 */
package com.google.firebase.database;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public Object getValue() {
        return value;
    }
}
