/*
 * Two operations that both creator classes delegate to, so one implementation serves either
 * creator.
 */
package android.support.v4.a;

import android.os.Parcel;

/** Callbacks behind the creators CallbackCreator and CallbackClassLoaderCreator. */
public interface CreatorCallbacks {
    Object createFromParcel(Parcel parcel, ClassLoader classloader);

    Object[] newArray(int size);
}
