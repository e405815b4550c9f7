// Stand-in for ShareSDK: resource lookup by name, text cutting and the object cache.
package cn.sharesdk.framework.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class R {
    /** The id of the app's string with this name, 0 when it has none. */
    public static int getStringRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static String toWordText(String text, int count) {
        return text.length() <= count ? text : text.substring(0, count);
    }

    public static String getCachePath(Context context, String name) {
        return new File(context.getCacheDir(), name).getPath();
    }

    public static void saveObjectToFile(String path, Object value) throws IOException {
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
        try {
            out.writeObject(value);
        } finally {
            out.close();
        }
    }

    public static Object readObjectFromFile(String path) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
