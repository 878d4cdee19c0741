package com.renmerix.android.cakeday.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One key-value setting of the app, such as "LastBackupTimeLocal"; the value is kept as text.
 */
@Entity
public class App {
    @PrimaryKey
    @NonNull
    private String key = "";
    private String value;

    public App() {}

    public App(@NonNull String key, String value) {
        this.key = key;
        this.value = value;
    }

    @NonNull
    public String getKey() { return key; }

    public void setKey(@NonNull String key) { this.key = key; }

    public String getValue() { return value; }

    public void setValue(String value) { this.value = value; }
}
