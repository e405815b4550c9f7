package android.support.v4.a;

import android.os.Parcel;
import android.os.Parcelable;

final class b implements Parcelable.Creator {
    final c a;

    public b(c callback) {
        a = callback;
    }

    public final Object createFromParcel(Parcel parcel) {
        return a.a(parcel, null);
    }

    public final Object[] newArray(int size) {
        return a.a(size);
    }
}
