/*
 * Exposes the native setup and per-frame update calls; the library loads when the class is first
 * used.
 */
package com.ralmeria.wrapper2d;

import android.content.res.AssetManager;

// Wrapper for native library

public class MagicWrapperLib {

    public static native void Setup(int width, int height, AssetManager assetManager);
    public static native void Update();

    static {
        System.loadLibrary("wrapper_android");
    }
}
