/*
 * Stand-in for DatabaseReference of Firebase Realtime Database (not served by Maven Central): a
 * path in the tree that FirebaseDatabase reads from the JSON file named by firebase.database.file.
 * A listener gets the node's value once, on the main thread, unless it is removed first.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DatabaseReference {

    /** Pairs of path and listener; touched on the main thread only. */
    private static final Set<List<Object>> LISTENERS = new HashSet<>();

    private final List<String> path;

    DatabaseReference(List<String> path) {
        this.path = path;
    }

    public DatabaseReference getRef() {
        return this;
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(Arrays.asList(pathString.split("/")));
        return new DatabaseReference(childPath);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        List<Object> registration = Arrays.asList(path, listener);
        LISTENERS.add(registration);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!LISTENERS.contains(registration)) return;
            Object value;
            try {
                value = readValue();
            } catch (Exception exception) {
                listener.onCancelled(new DatabaseError(exception.getMessage()));
                return;
            }
            listener.onDataChange(new DataSnapshot(value));
        });
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        LISTENERS.remove(Arrays.asList(path, listener));
    }

    private Object readValue() throws Exception {
        String fileName = System.getProperty("firebase.database.file");
        if (fileName == null || !new File(fileName).exists()) return null;
        Object value = new ObjectMapper().readValue(new File(fileName), Object.class);
        for (String key : path) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        }
        return value;
    }
}
