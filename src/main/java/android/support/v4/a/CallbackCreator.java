/*
 * Adapts a CreatorCallbacks object to Parcelable.Creator: the one-argument createFromParcel
 * forwards with a null class loader, and newArray forwards the size unchanged.
 */
package android.support.v4.a;

import android.os.Parcel;
import android.os.Parcelable;

class CallbackCreator implements Parcelable.Creator {
    final CreatorCallbacks callbacks;

    public CallbackCreator(CreatorCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public final Object createFromParcel(Parcel parcel) {
        return callbacks.createFromParcel(parcel, null);
    }

    public final Object[] newArray(int size) {
        return callbacks.newArray(size);
    }
}
