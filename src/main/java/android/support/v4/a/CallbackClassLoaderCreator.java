/*
 * Adds the class-loader form of Parcelable creation on top of CallbackCreator and passes the
 * caller's loader straight through to the shared callbacks.
 */
package android.support.v4.a;

import android.os.Parcel;
import android.os.Parcelable;

final class CallbackClassLoaderCreator extends CallbackCreator implements Parcelable.ClassLoaderCreator {
    public CallbackClassLoaderCreator(CreatorCallbacks callbacks) {
        super(callbacks);
    }

    public final Object createFromParcel(Parcel parcel, ClassLoader classloader) {
        return callbacks.createFromParcel(parcel, classloader);
    }
}
