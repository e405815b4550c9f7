// Stand-in for ShareSDK: the comment service's settings, over SharedPreferences. Its "serverUrl"
// is the setting that points CommentConfig at a comments server.
package cn.sharesdk.socialization.database;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Singleton built from the first caller's application context; each put commits synchronously, and
 * missing keys read as null, 0 or false.
 */
public final class SettingsStore {
    private static SettingsStore instance;
    private final SharedPreferences prefs;

    private SettingsStore(Context context) {
        prefs = context.getSharedPreferences("socialization", Context.MODE_PRIVATE);
    }

    public static synchronized SettingsStore getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsStore(context.getApplicationContext());
        }
        return instance;
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    public void putLong(String key, Long value) {
        prefs.edit().putLong(key, value).commit();
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void putInt(String key, Integer value) {
        prefs.edit().putInt(key, value).commit();
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void putBoolean(String key, Boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }
}
