// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (firebase-config is not served
// here). Values come from the defaults the app sets and, once fetched, from a local JSON file: the
// path is the system property "firebase.remoteconfig.file", and the file holds one JSON object of
// key -> value (a string, number or boolean, or nested JSON, which getString gives back as JSON text).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {
    public static final String FILE_PROPERTY = "firebase.remoteconfig.file";

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    // The values Firebase reads as true; every other value is false.
    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        // Needs no FirebaseApp here; the public getInstance throws IllegalStateException when the
        // default app is not initialized.
        return INSTANCE;
    }

    /** Replaces the defaults, which answer for keys the fetched file lacks. */
    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        this.defaults.clear();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            this.defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Tasks.forResult(null);
    }

    /**
     * Reads the file named by {@link #FILE_PROPERTY} and makes its values the active ones. The
     * task fails, and the values stay as they were, when the property is unset or the file can't
     * be read as a JSON object.
     */
    public Task<Boolean> fetchAndActivate() {
        String path = System.getProperty(FILE_PROPERTY);
        if (path == null) {
            return Tasks.forException(new IOException("No remote config file: set " + FILE_PROPERTY));
        }
        Map<String, String> fetched = new HashMap<>();
        try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                fetched.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        } catch (IOException | RuntimeException e) {
            return Tasks.forException(e);
        }
        active.clear();
        active.putAll(fetched);
        // Always true here; Firebase gives false when the fetched values were already active.
        return Tasks.forResult(true);
    }

    /** The active value, else the default, else "". */
    public String getString(String key) {
        String value = active.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        return TRUE.matcher(getString(key)).matches();
    }
}
