package android.support.v4.a;

import android.os.Parcel;
import android.os.Parcelable;

final class CallbackClassLoaderCreator implements Parcelable.ClassLoaderCreator {
    private final CreatorCallbacks callbacks;

    public CallbackClassLoaderCreator(CreatorCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public final Object createFromParcel(Parcel parcel) {
        return callbacks.createFromParcel(parcel, null);
    }

    public final Object createFromParcel(Parcel parcel, ClassLoader classloader) {
        return callbacks.createFromParcel(parcel, classloader);
    }

    public final Object[] newArray(int size) {
        return callbacks.newArray(size);
    }
}
