/*
 * Keeps the library's settings as strings in one private preferences file: the server url as it
 * is, and the push options as a Java-serialized object stored as Base64 text. Every read and write
 * goes through getStringValueFromKey and commitValueToKey, so each instance sees what any other
 * instance committed.
 */
package io.emma.android.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import io.emma.android.model.EMMAPushOptions;
import io.emma.android.utils.EMMALog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The library's persistent store: the private preferences file "kEMMAFilesName".
 */
public class EMMADataController {

    private static final String PUSH_OPTIONS_KEY = "EMMA_push_options";
    private static final String SERVER_URL_KEY = "EMMA_server_url";

    private SharedPreferences preferences;

    public EMMADataController(Context context) {
        preferences = context.getSharedPreferences("kEMMAFilesName", Context.MODE_PRIVATE);
    }

    public String getStringValueFromKey(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void commitValueToKey(String key, String value) {
        // commit() writes synchronously before returning, so a stored value is on disk when the
        // call ends, and the calling thread waits for it.
        preferences.edit().putString(key, value).commit();
    }

    public String getServerUrl() {
        // Null until setServerUrl has stored a value.
        return getStringValueFromKey(SERVER_URL_KEY, null);
    }

    /**
     * The address of the marketing server; operation paths are appended to it.
     */
    public void setServerUrl(String serverUrl) {
        commitValueToKey(SERVER_URL_KEY, serverUrl);
    }

    /**
     * The options are kept serialized, so a push that starts a fresh process still finds them.
     */
    public void setPushOptions(EMMAPushOptions pushOptions) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(pushOptions);
        } catch (IOException e) {
            EMMALog.e(e);
            // When serializing fails, the value stored earlier is left in place.
            return;
        }
        // NO_WRAP keeps the Base64 text on one line, and getPushOptions decodes it with the same
        // flag.
        commitValueToKey(PUSH_OPTIONS_KEY, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
    }

    /**
     * Null when no options were stored or they can't be read back.
     */
    public EMMAPushOptions getPushOptions() {
        String stored = getStringValueFromKey(PUSH_OPTIONS_KEY, null);
        if (stored == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP)))) {
            return (EMMAPushOptions) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            EMMALog.e(e);
            return null;
        }
    }
}
