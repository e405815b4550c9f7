/*
 * Forwards GLSurfaceView's render-thread callbacks to the native library: Setup with the new size
 * and the assets on every surface change, Update on every frame.
 */
package com.ralmeria.wrapper2d;

import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/*
 * A simple renderer which calls native wrapper library implementation
 */
final class WrapperRenderer implements GLSurfaceView.Renderer {

    public WrapperRenderer(AssetManager assetManager) {
        this.assetManager = assetManager;
    }

    public void onDrawFrame(GL10 gl) {
        MagicWrapperLib.Update();
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        MagicWrapperLib.Setup(width, height, assetManager);
    }

    /**
     * Nothing happens here; native setup waits for onSurfaceChanged, which follows with the size.
     */
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    private AssetManager assetManager;
}
