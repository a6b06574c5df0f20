/*
 * Stores and restores the client data, S3Credentials and signed-in user in SharedPreferences, each
 * as Gson JSON under its own key. The preferences are passed into every call, so reads must use
 * the same preferences the matching write used.
 */
package com.galvaren.printicularsdk.sharedpreference;

import android.content.SharedPreferences;

import com.galvaren.printicularsdk.model.ClientData;
import com.galvaren.printicularsdk.model.json.S3Credentials;
import com.galvaren.printicularsdk.model.jsonapi.User;
import com.google.gson.Gson;

/**
 * Keeps the SDK's state in the preferences it is given, as JSON.
 */
public class SharedPreferencesInteractor {
    /**
     * Each type has its own prefixed key, so one preferences file can hold all three without
     * overlap.
     */
    private static final String KEY_CLIENT_DATA = "printicularsdk.client_data";
    private static final String KEY_S3_CREDENTIALS = "printicularsdk.s3_credentials";
    private static final String KEY_USER = "printicularsdk.user";

    private final Gson mGson = new Gson();

    public ClientData readClientData(SharedPreferences prefs) {
        return read(prefs, KEY_CLIENT_DATA, ClientData.class);
    }

    public void writeClientData(SharedPreferences prefs, ClientData clientData) {
        write(prefs, KEY_CLIENT_DATA, clientData);
    }

    public S3Credentials readS3Credentials(SharedPreferences prefs) {
        return read(prefs, KEY_S3_CREDENTIALS, S3Credentials.class);
    }

    public void writeS3CredentialsToSharedPreferences(SharedPreferences prefs, S3Credentials s3Credentials) {
        write(prefs, KEY_S3_CREDENTIALS, s3Credentials);
    }

    public User readUser(SharedPreferences prefs) {
        return read(prefs, KEY_USER, User.class);
    }

    public void writeUser(SharedPreferences prefs, User user) {
        write(prefs, KEY_USER, user);
    }

    private <T> T read(SharedPreferences prefs, String key, Class<T> type) {
        // A missing key gives null and skips Gson; a stored string that isn't valid JSON for the
        // type makes fromJson throw.
        String json = prefs.getString(key, null);
        return json == null ? null : mGson.fromJson(json, type);
    }

    private void write(SharedPreferences prefs, String key, Object value) {
        // A null value becomes putString(key, null), which removes the key, so the next read
        // returns null; apply makes the change visible to reads at once and writes to disk in the
        // background.
        prefs.edit().putString(key, value == null ? null : mGson.toJson(value)).apply();
    }
}
