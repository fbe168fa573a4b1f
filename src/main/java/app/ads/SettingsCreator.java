/*
 * Rebuilds an AdsSettingsParcel from a SafeParcel-encoded Parcel. The object header is validated
 * to learn where the object ends, then tagged fields are read until that position and handed to
 * the constructor. Fields absent from the parcel keep their defaults of null, 0 or false.
 */
package app.ads;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SettingsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // end is the absolute data position just past this object. The loop stops there rather
        // than at the parcel's end, so data after the object is left for the next reader.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String field2 = null;
        boolean field6 = false;
        int field3 = 0;
        int field4 = 0;
        boolean field5 = false;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Field ids 2 to 6 feed the AdsSettingsParcel constructor arguments in order; any other id goes to
            // SafeParcelReader.skipUnknownField instead.
            switch (SafeParcelReader.getFieldId(header)) {
                // If a field id appears twice, the later value overwrites the earlier one.
                case 2:
                    field2 = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    field3 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 4:
                    field4 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 5:
                    field5 = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 6:
                    field6 = SafeParcelReader.readBoolean(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Checks that reading landed exactly on end; a mismatch throws instead of returning a
        // half-read object.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new AdsSettingsParcel(field2, field3, field4, field5, field6);
    }

    @Override
    public final Object[] newArray(int size) {
        // Typed as AdsSettingsParcel[] to match the objects createFromParcel returns.
        return new AdsSettingsParcel[size];
    }
}
