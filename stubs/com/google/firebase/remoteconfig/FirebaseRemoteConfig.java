/*
 * Stand-in for Firebase Remote Config (the Firebase SDK and its server are not served): it holds
 * the defaults that the app ships (an XML resource in Firebase's defaults format). A fetch asks the
 * address in the string resource remote_config_url (the stand-in server) for the current values, a
 * JSON object of key to value, and activates them over the defaults. Called members only.
 */
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> values = new HashMap<>();
    private volatile Map<String, String> activated = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setDefaultsAsync(int xmlResourceId) {
        try (XmlResourceParser parser = FirebaseApp.getInstance().getApplicationContext()
                .getResources().getXml(xmlResourceId)) {
            String tag = null, key = null, value = null;
            // Parses on the calling thread and returns a completed task, unlike Firebase's
            // background write.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        values.put(key, value == null ? "" : value);
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
            return Task.forResult(null);
        } catch (Exception e) {
            return Task.forException(e);
        }
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Task.forResult(null);
    }

    /** Answers true when the fetched values differ from the active ones; fails off the network. */
    public Task<Boolean> fetchAndActivate() {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        String url = context.getString(context.getResources()
                .getIdentifier("remote_config_url", "string", context.getPackageName()));
        Task<Boolean> task = new Task<>();
        // Each call fetches anew; Firebase caches fetches for the minimum fetch interval, twelve
        // hours by default.
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                Map<String, String> fetched = new HashMap<>();
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    fetched.put(key, json.optString(key));
                }
                boolean changed = !fetched.equals(activated);
                activated = fetched;
                task.setResult(changed);
            } catch (Exception e) {
                task.setException(e);
            }
        }).start();
        return task;
    }

    public FirebaseRemoteConfigValue getValue(String key) {
        String value = activated.containsKey(key) ? activated.get(key) : values.get(key);
        return new FirebaseRemoteConfigValue(value == null ? "" : value);
    }

    public String getString(String key) {
        return getValue(key).asString();
    }

    public long getLong(String key) {
        return getValue(key).asLong();
    }

    public double getDouble(String key) {
        String value = getValue(key).asString().trim();
        return value.isEmpty() ? 0 : Double.parseDouble(value);
    }

    public boolean getBoolean(String key) {
        return getValue(key).asBoolean();
    }
}
