package android.support.v4.a;

import android.os.Parcel;
import android.os.Parcelable;

final class d implements Parcelable.ClassLoaderCreator {
    private final c a;

    public d(c callback) {
        a = callback;
    }

    public final Object createFromParcel(Parcel parcel) {
        return a.a(parcel, null);
    }

    public final Object createFromParcel(Parcel parcel, ClassLoader classloader) {
        return a.a(parcel, classloader);
    }

    public final Object[] newArray(int size) {
        return a.a(size);
    }
}
