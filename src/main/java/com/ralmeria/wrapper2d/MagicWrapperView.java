/*
 * GLSurfaceView that sets up an OpenGL ES 2 context and hands drawing to WrapperRenderer. Every
 * constructor goes through init(), which picks the surface format and config sizes; the forms
 * without flags ask for an opaque surface with no depth or stencil.
 */
package com.ralmeria.wrapper2d;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;

/*
 * A simple view that creates OpenGL ES context and setup
 * OpenGL ES renderer.
 */
public class MagicWrapperView extends GLSurfaceView {

    public MagicWrapperView(Context context, AssetManager assetManager) {
        super(context);
        init(false, 0, 0, assetManager);
    }

    public MagicWrapperView(Context context, AssetManager assetManager, AttributeSet attrs) {
        super(context, attrs);
        init(false, 0, 0, assetManager);
    }

    public MagicWrapperView(Context context, boolean translucent, int depth, int stencil, AssetManager assetManager) {
        super(context);
        init(translucent, depth, stencil, assetManager);
    }

    private void init(boolean translucent, int depth, int stencil, AssetManager assetManager) {

        if (translucent) {
            this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
        setEGLContextFactory(new EglContextFactory());
        // Translucent surfaces need alpha, so they ask for 8-bit RGBA; opaque ones ask for 5-6-5
        // color without alpha.
        setEGLConfigChooser(translucent ?
                new EglConfigChooser(8, 8, 8, 8, depth, stencil) :
                new EglConfigChooser(5, 6, 5, 0, depth, stencil));
        // GLSurfaceView requires the factory and chooser before setRenderer, which starts the
        // render thread.
        setRenderer(new WrapperRenderer(assetManager));
    }

    static void checkEglError(String prompt, EGL10 egl) {
        int error;
        // eglGetError returns and clears one error per call, so the loop logs each until
        // EGL_SUCCESS.
        while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
            Log.e(TAG, String.format("%s: EGL error: 0x%x", prompt, error));
        }
    }

    static String TAG = "GL2JNIView";
    private static final boolean DEBUG = false;
}
