/*
 * Checks that all three MagicWrapperView constructors install EglContextFactory and
 * EglConfigChooser, read by reflection from GLSurfaceView's private fields. It then checks that
 * the view's renderer logs a setup line and numbered frames under the tag wrapper_android.
 * EglConfigChooser is tested against OfferingEgl, an EGL10 that ignores the requested spec, offers
 * fixed configs and answers attribute queries from a table. None of this needs a real GL surface:
 * the renderer is called by hand with a null GL.
 */
package com.ralmeria.wrapper2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MagicWrapperViewTest {
    @Test
    public void everyConstructorSetsUpTheRendererThatDrivesTheLibrary() {
        // A fully set-up Robolectric activity supplies the context and assets that the
        // constructors need.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MagicWrapperView[] views = {new MagicWrapperView(activity, activity.getAssets()),
                new MagicWrapperView(activity, activity.getAssets(), null),
                new MagicWrapperView(activity, true, 16, 8, activity.getAssets())};
        for (MagicWrapperView view : views) {
            assertTrue(ReflectionHelpers.getField(view, "mEGLContextFactory") instanceof EglContextFactory);
            assertTrue(ReflectionHelpers.getField(view, "mEGLConfigChooser") instanceof EglConfigChooser);
        }
        // The renderer is driven directly: one surface change and then two frames. The log lines
        // show the size and a frame counter that starts at 1.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(views[2], "mRenderer");
        renderer.onSurfaceChanged(null, 320, 480);
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        List<String> said = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("wrapper_android")) {
            said.add(item.msg);
        }
        assertEquals("[Setup 320x480, Update frame 1 at 320x480, Update frame 2 at 320x480]", said.toString());
    }

    /**
     * An EGL that offers the given configs, each {red, green, blue, alpha, depth, stencil}. It is a
     * class of its own, not a proxy, so that EGL10's constants, which need the platform's natives,
     * are not made.
     */
    private static final class OfferingEgl implements EGL10 {
        /**
         * The order matches the columns of each offered array, so indexOf(attribute) picks the
         * column. For example, asking EGL_DEPTH_SIZE of configs[3] in the chooser test reads
         * offered[3][4] = 24. An attribute not listed gives -1 and an out-of-bounds exception.
         */
        private static final List<Integer> ATTRIBUTES = Arrays.asList(EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE, EGL_ALPHA_SIZE, EGL_DEPTH_SIZE, EGL_STENCIL_SIZE);
        /**
         * One distinct anonymous config per offered row; their identity is what eglGetConfigAttrib
         * looks up.
         */
        final EGLConfig[] configs;
        private final int[][] offered;

        OfferingEgl(int[]... offered) {
            this.offered = offered;
            configs = new EGLConfig[offered.length];
            for (int i = 0; i < configs.length; i++) {
                configs[i] = new EGLConfig() {
                };
            }
        }

        /**
         * The spec is ignored and every config is offered. A null out array only gets the count,
         * as in EGL's query for how many configs match. Otherwise the first size configs are
         * copied, so a size larger than the number offered throws.
         */
        public boolean eglChooseConfig(EGLDisplay display, int[] spec, EGLConfig[] out, int size, int[] count) {
            if (out != null) {
                System.arraycopy(configs, 0, out, 0, size);
            }
            count[0] = configs.length;
            return true;
        }

        public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
            // The config is found by index in configs, using identity equality for these anonymous
            // objects. A config not made here gives -1 and throws.
            value[0] = offered[Arrays.asList(configs).indexOf(config)][ATTRIBUTES.indexOf(attribute)];
            return true;
        }

        /**
         * The remaining calls do nothing and answer false, null or 0.
         */
        public boolean eglCopyBuffers(EGLDisplay a0, EGLSurface a1, Object a2) { return false; }
        public EGLContext eglCreateContext(EGLDisplay a0, EGLConfig a1, EGLContext a2, int[] a3) { return null; }
        public EGLSurface eglCreatePbufferSurface(EGLDisplay a0, EGLConfig a1, int[] a2) { return null; }
        public EGLSurface eglCreatePixmapSurface(EGLDisplay a0, EGLConfig a1, Object a2, int[] a3) { return null; }
        public EGLSurface eglCreateWindowSurface(EGLDisplay a0, EGLConfig a1, Object a2, int[] a3) { return null; }
        public boolean eglDestroyContext(EGLDisplay a0, EGLContext a1) { return false; }
        public boolean eglDestroySurface(EGLDisplay a0, EGLSurface a1) { return false; }
        public boolean eglGetConfigs(EGLDisplay a0, EGLConfig[] a1, int a2, int[] a3) { return false; }
        public EGLContext eglGetCurrentContext() { return null; }
        public EGLDisplay eglGetCurrentDisplay() { return null; }
        public EGLSurface eglGetCurrentSurface(int a0) { return null; }
        public EGLDisplay eglGetDisplay(Object a0) { return null; }
        public int eglGetError() { return 0; }
        public boolean eglInitialize(EGLDisplay a0, int[] a1) { return false; }
        public boolean eglMakeCurrent(EGLDisplay a0, EGLSurface a1, EGLSurface a2, EGLContext a3) { return false; }
        public boolean eglQueryContext(EGLDisplay a0, EGLContext a1, int a2, int[] a3) { return false; }
        public String eglQueryString(EGLDisplay a0, int a1) { return null; }
        public boolean eglQuerySurface(EGLDisplay a0, EGLSurface a1, int a2, int[] a3) { return false; }
        public boolean eglReleaseThread() { return false; }
        public boolean eglSwapBuffers(EGLDisplay a0, EGLSurface a1) { return false; }
        public boolean eglTerminate(EGLDisplay a0) { return false; }
        public boolean eglWaitGL() { return false; }
        public boolean eglWaitNative(int a0, Object a1) { return false; }
    }

    @Test
    public void chooserTakesExactColourSizesWithEnoughDepthAndStencil() {
        // Arguments follow the same order as the offered arrays. Against 5,6,5,0 with depth 16 and
        // stencil 8: configs[0] has other colour sizes, configs[1] has depth 8 < 16, and
        // configs[2] has stencil 0 < 8. So configs[3] is taken: its colours are exact, and depth
        // 24 and stencil 8 are enough.
        OfferingEgl egl = new OfferingEgl(new int[] {8, 8, 8, 8, 24, 8}, new int[] {5, 6, 5, 0, 8, 8},
                new int[] {5, 6, 5, 0, 16, 0}, new int[] {5, 6, 5, 0, 24, 8});
        assertSame(egl.configs[3], new EglConfigChooser(5, 6, 5, 0, 16, 8).chooseConfig(egl, null));
        // Colour sizes of 4 match no offered config, so nothing is chosen.
        assertNull(new EglConfigChooser(4, 4, 4, 4, 0, 0).chooseConfig(egl, null));
    }

    @Test(expected = IllegalArgumentException.class)
    public void chooserThrowsWhenEglOffersNoConfig() {
        // With no config offered at all, the chooser throws instead of returning null.
        new EglConfigChooser(5, 6, 5, 0, 0, 0).chooseConfig(new OfferingEgl(), null);
    }
}
