// Stand-in for ShareSDK: a social platform by name, with its stored account data.
package cn.sharesdk.framework;

import android.content.Context;

public class Platform {
    private final String name;
    private final PlatformDb db;

    Platform(Context context, String name) {
        this.name = name;
        this.db = new PlatformDb(context, name);
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public static class ShareParams {
        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
