package android.support.v4.a;

import android.os.Parcel;

/** Callbacks behind the creators b and d. */
public interface c {
    Object a(Parcel parcel, ClassLoader classloader);

    Object[] a(int size);
}
