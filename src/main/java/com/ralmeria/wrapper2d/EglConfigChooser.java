/*
 * Picks an EGL frame-buffer configuration for OpenGL ES 2 rendering. EGL is first asked for every
 * config with at least 4 bits each of red, green and blue that can render ES 2; the list is then
 * walked for the first whose depth and stencil reach the requested minimums and whose red, green,
 * blue and alpha sizes equal the requested values exactly.
 */
package com.ralmeria.wrapper2d;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

final class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {
    private int redSize;
    private int greenSize;
    private int blueSize;
    private int alphaSize;
    private int depthSize;
    private int stencilSize;
    /**
     * One-element buffer reused for every attribute query.
     */
    private int[] attribValue = new int[1];

    // EGL_OPENGL_ES2_BIT
    private static int renderableType = 4;

    private static int[] configSpec = {
            EGL10.EGL_RED_SIZE, 4,
            EGL10.EGL_GREEN_SIZE, 4,
            EGL10.EGL_BLUE_SIZE, 4,
            EGL10.EGL_RENDERABLE_TYPE, renderableType,
            EGL10.EGL_NONE
    };

    public EglConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
        redSize = r;
        greenSize = g;
        blueSize = b;
        alphaSize = a;
        depthSize = depth;
        stencilSize = stencil;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {

            int[] num_config = new int[1];
            // A call with a null array only counts the matches, so the second call can size the
            // array exactly.
            egl.eglChooseConfig(display, configSpec, null, 0, num_config);

            int numConfigs = num_config[0];

            if (numConfigs <= 0) {
                throw new IllegalArgumentException(
                        "No configs match configSpec");
            }

            EGLConfig[] configs = new EGLConfig[numConfigs];
            egl.eglChooseConfig(display, configSpec, configs, numConfigs,
                    num_config);
            // Can be null when no config has the exact color sizes.
            EGLConfig config = chooseConfig(egl, display, configs);
            return config;
        }

    private EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
        for (EGLConfig config : configs) {
            int d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE);
            int s = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE);
            // Depth and stencil are minimums, colors exact: with 5,6,5,0 requested, an 8,8,8,8
            // config is skipped however deep it is.
            if ((d >= depthSize) && (s >= stencilSize)) {
                int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE);
                int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE);
                int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE);
                int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE);
                if ((r == redSize) && (g == greenSize) && (b == blueSize) && (a == alphaSize)) {
                    return config;
                }
            }
        }
        return null;
    }

    private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
        if (egl.eglGetConfigAttrib(display, config, attribute, attribValue)) {
            return attribValue[0];
        }
        // A failed query reads as 0, which still passes a requested depth or stencil of 0.
        return 0;
    }

}
