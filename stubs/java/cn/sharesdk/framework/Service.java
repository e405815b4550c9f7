// Stand-in for ShareSDK: the base of a service that ShareSDK starts, with the app and device keys
// that its server calls carry, and the event that such a call sends.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public abstract class Service {
    private Context context;

    final void attach(Context ctx) {
        context = ctx;
    }

    protected void onCreate() {
    }

    protected void onDestroy() {
    }

    public Context getContext() {
        return context;
    }

    /**
     * This stub returns the package name, whereas ShareSDK's service gives the app key the app is
     * registered with.
     */
    public String getAppKey() {
        return context.getPackageName();
    }

    /** A random key made on first use and kept on this device. */
    public String getDeviceKey() {
        SharedPreferences prefs = context.getSharedPreferences("ShareSDK", Context.MODE_PRIVATE);
        String key = prefs.getString("deviceKey", null);
        if (key == null) {
            key = UUID.randomUUID().toString();
            prefs.edit().putString("deviceKey", key).commit();
        }
        return key;
    }

    public static class ServiceEvent {
        private final Service service;

        public ServiceEvent(Service service) {
            this.service = service;
        }

        protected HashMap<String, Object> toMap() {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("appkey", service.getAppKey());
            map.put("device", service.getDeviceKey());
            return map;
        }

        protected HashMap<String, Object> filterShareContent(int platformId, Platform.ShareParams sp, HashMap result) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("shareID", result == null ? null : result.get("id"));
            map.put("shareContent", sp.getText());
            return map;
        }

        @Override
        public String toString() {
            return new JSONObject(toMap()).toString();
        }
    }
}
