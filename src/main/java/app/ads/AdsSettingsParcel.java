/*
 * Holds five immutable settings values and flattens them into a Parcel as one safe-parcel object
 * made of a header, the name, two ints and two booleans.
 */
package app.ads;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Parcel of the ads settings, written as a safe parcel with fields 2 to 6 and read back by
 * SettingsCreator.
 */
public final class AdsSettingsParcel extends AbstractSafeParcelable {
    public static final SettingsCreator CREATOR = new SettingsCreator();

    public final String name;
    public final int value1;
    public final int value2;
    public final boolean flag1;
    public final boolean flag2;

    public AdsSettingsParcel(String name, int value1, int value2, boolean flag1, boolean flag2) {
        this.name = name;
        this.value1 = value1;
        this.value2 = value2;
        this.flag1 = flag1;
        this.flag2 = flag2;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // beginObjectHeader returns the header's position so that finishObjectHeader can write the
        // object's total length there; every field must be written between the two calls.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // With the false flag, a null name is left out instead of being written as an explicit
        // null entry.
        SafeParcelWriter.writeString(parcel, 2, name, false);
        SafeParcelWriter.writeInt(parcel, 3, value1);
        SafeParcelWriter.writeInt(parcel, 4, value2);
        SafeParcelWriter.writeBoolean(parcel, 5, flag1);
        SafeParcelWriter.writeBoolean(parcel, 6, flag2);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
