// Stand-in for ShareSDK: a platform's account data, kept in the SharedPreferences file
// "ShareSDK_<platform name>".
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {
    private final SharedPreferences prefs;

    PlatformDb(Context context, String platform) {
        prefs = context.getSharedPreferences("ShareSDK_" + platform, Context.MODE_PRIVATE);
    }

    public String get(String key) {
        return prefs.getString(key, null);
    }

    public String getUserId() {
        return get("userID");
    }
}
