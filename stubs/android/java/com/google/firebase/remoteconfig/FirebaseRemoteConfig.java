// Stand-in for Firebase Remote Config (not served here). The remote console's part is PUBLISHED,
// filled once from stubs/android/remote_config.properties (a test may publish a newer value);
// fetchAndActivate makes the published values active, and a key not published gives the in-app default.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FirebaseRemoteConfig {
    public static final Map<String, String> PUBLISHED = new HashMap<>();

    static {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream("stubs/android/remote_config.properties")) {
            properties.load(in);
            for (String key : properties.stringPropertyNames())
                PUBLISHED.put(key, properties.getProperty(key));
        } catch (IOException e) {
            // no file: nothing is published
        }
    }

    private static FirebaseRemoteConfig instance;
    private final Map<String, Object> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        if (instance == null)
            instance = new FirebaseRemoteConfig();
        return instance;
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        this.defaults.clear();
        this.defaults.putAll(defaults);
        return Task.forResult(null);
    }

    // true when the activated values differ from those active before
    public Task<Boolean> fetchAndActivate() {
        boolean changed = !active.equals(PUBLISHED);
        active.clear();
        active.putAll(PUBLISHED);
        return Task.forResult(changed);
    }

    public long getLong(String key) {
        Object value = valueOf(key);
        if (value == null)
            return 0;
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
    }

    public String getString(String key) {
        Object value = valueOf(key);
        return value == null ? "" : value.toString();
    }

    private Object valueOf(String key) {
        return active.containsKey(key) ? active.get(key) : defaults.get(key);
    }
}
