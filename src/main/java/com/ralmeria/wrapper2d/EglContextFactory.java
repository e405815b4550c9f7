/*
 * Creates and destroys the view's EGL context, asking for an OpenGL ES 2 context by passing client
 * version 2.
 */
package com.ralmeria.wrapper2d;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

final class EglContextFactory implements GLSurfaceView.EGLContextFactory {
    /**
     * EGL attribute for the client API version, which EGL10 does not define.
     */
    private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {

        Log.w(MagicWrapperView.TAG, "creating OpenGL ES 2.0 context");
        // Drains earlier errors so the check after the call logs only errors from creating the
        // context.
        MagicWrapperView.checkEglError("Before eglCreateContext", egl);
        int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
        EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,
                attrib_list);
        MagicWrapperView.checkEglError("After eglCreateContext", egl);
        return context;
    }

    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        egl.eglDestroyContext(display, context);
    }
}
