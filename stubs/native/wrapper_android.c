/* Stand-in for libwrapper_android, the native renderer behind MagicWrapperLib: it draws nothing.
   Setup keeps the surface size, Update counts frames; each call is told to android.util.Log. */
#include <jni.h>
#include <stdio.h>

static int width, height;
static long frames;

static void say(JNIEnv *env, const char *text) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "wrapper_android"), (*env)->NewStringUTF(env, text));
}

JNIEXPORT void JNICALL Java_com_ralmeria_wrapper2d_MagicWrapperLib_Setup(JNIEnv *env, jclass cls, jint w, jint h, jobject assets) {
    char text[64];
    width = w;
    height = h;
    frames = 0;
    snprintf(text, sizeof text, "Setup %dx%d", width, height);
    say(env, text);
}

JNIEXPORT void JNICALL Java_com_ralmeria_wrapper2d_MagicWrapperLib_Update(JNIEnv *env, jclass cls) {
    char text[64];
    snprintf(text, sizeof text, "Update frame %ld at %dx%d", ++frames, width, height);
    say(env, text);
}
