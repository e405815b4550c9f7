// Stand-in for ShareSDK: keeps the context, starts and stops services, and knows a small table of
// platforms. The social platforms themselves (sign-in services) are not reached.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

/**
 * initSDK stores the application context that registerService attaches to each new service before
 * onCreate; getPlatform returns a Platform only for names listed in PLATFORMS.
 */
public final class ShareSDK {
    private static final String[] PLATFORMS = {null, "SinaWeibo", "TencentWeibo", "QZone", "Wechat"};
    private static final HashMap<Class<?>, Service> services = new HashMap<Class<?>, Service>();
    private static Context context;

    public static void initSDK(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void registerService(Class<? extends Service> type) {
        try {
            Service service = type.newInstance();
            service.attach(context);
            services.put(type, service);
            service.onCreate();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void unregisterService(Class<? extends Service> type) {
        Service service = services.remove(type);
        if (service != null) {
            service.onDestroy();
        }
    }

    public static void stopSDK() {
        for (Service service : services.values()) {
            service.onDestroy();
        }
        services.clear();
    }

    public static String platformIdToName(int id) {
        return id > 0 && id < PLATFORMS.length ? PLATFORMS[id] : null;
    }

    public static Platform getPlatform(String name) {
        for (String known : PLATFORMS) {
            if (known != null && known.equals(name)) {
                return new Platform(context, name);
            }
        }
        return null;
    }
}
