/*
 * Preference that stores a time of day as an "hour:minute" string, with "00:00" as the starting
 * value. The Companion parses the hour and minute back out of that string. getSummary shows the
 * time in the device's own time format, and setTime writes a new value, persists it, and notifies
 * dependent preferences and the UI.
 */
package god.extras;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

public final class TimePreference extends DialogPreference {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    private String time;

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        // Splits "hour:minute", dropping trailing empty parts, and returns the hour.
        public static int getHour(String time) {
            Intrinsics.checkNotNullParameter(time, "time");
            // With a limit of 0 the split is unlimited, so "7:30" gives ["7", "30"].
            List parts = new Regex(":").split(time, 0);
            List trimmed;
            if (!parts.isEmpty()) {
                // Walks back from the end to the last non-empty part and keeps everything up to
                // it. For example "7:" becomes ["7"] and returns hour 7.
                ListIterator listIterator = parts.listIterator(parts.size());
                while (listIterator.hasPrevious()) {
                    if (((String) listIterator.previous()).length() != 0) {
                        trimmed = CollectionsKt.take(parts, listIterator.nextIndex() + 1);
                        String[] fields = (String[]) ((Collection) trimmed).toArray(new String[0]);
                        return Integer.parseInt(fields[0]);
                    }
                }
            }
            // Reached when every part is empty, as for "" or ":". Indexing the empty array then
            // throws ArrayIndexOutOfBoundsException.
            trimmed = CollectionsKt.emptyList();
            String[] emptyFields = (String[]) ((Collection) trimmed).toArray(new String[0]);
            return Integer.parseInt(emptyFields[0]);
        }

        // Splits "hour:minute", dropping trailing empty parts, and returns the minute.
        public static int getMinute(String time) {
            Intrinsics.checkNotNullParameter(time, "time");
            // Same splitting as getHour, e.g. "7:30" gives ["7", "30"].
            List parts = new Regex(":").split(time, 0);
            List trimmed;
            if (!parts.isEmpty()) {
                ListIterator listIterator = parts.listIterator(parts.size());
                while (listIterator.hasPrevious()) {
                    if (((String) listIterator.previous()).length() != 0) {
                        trimmed = CollectionsKt.take(parts, listIterator.nextIndex() + 1);
                        String[] fields = (String[]) ((Collection) trimmed).toArray(new String[0]);
                        // A string with no minute, such as "7" or "7:", leaves one field, so index
                        // 1 throws ArrayIndexOutOfBoundsException. A non-numeric field throws
                        // NumberFormatException.
                        return Integer.parseInt(fields[1]);
                    }
                }
            }
            trimmed = CollectionsKt.emptyList();
            String[] emptyFields = (String[]) ((Collection) trimmed).toArray(new String[0]);
            return Integer.parseInt(emptyFields[1]);
        }
    }

    @Override
    public CharSequence getSummary() {
        Calendar instance = Calendar.getInstance();
        // Only the hour and minute matter; the date fields are fixed values that the time-only
        // format below ignores.
        instance.set(1, 2, 5, Companion.getHour(this.time), Companion.getMinute(this.time));
        // getTimeFormat follows the user's 12- or 24-hour setting, so the string "14:5" shows as
        // 14:05 or 2:05 PM.
        String format = DateFormat.getTimeFormat(getContext()).format(new Date(instance.getTimeInMillis()));
        Intrinsics.checkNotNullExpressionValue(format, "format(...)");
        return format;
    }

    public final String getTime() {
        return this.time;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray typedArray, int index) {
        Intrinsics.checkNotNullParameter(typedArray, "a");
        // Returns the XML default value as a string, or null if none is declared.
        return typedArray.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        String value;
        if (restoreValue) {
            // When restoring, returns the stored string if there is one. Otherwise it falls back
            // to the XML default, or "00:00" if there is no default.
            value = getPersistedString((defaultValue == null ? "00:00" : defaultValue).toString());
            Intrinsics.checkNotNull(value);
        } else {
            // When not restoring, a default value is required; if it is null, checkNotNull throws
            // NullPointerException.
            Intrinsics.checkNotNull(defaultValue);
            value = defaultValue.toString();
        }
        this.time = value;
    }

    public final void setTime(int hour, int minute) {
        // Captured before the change so dependents are told only when their disabled state
        // actually flips.
        boolean disabledBefore = shouldDisableDependents();
        // No zero padding: setTime(9, 5) stores "9:5", which the Companion parsers still read back
        // as 9 and 5.
        String value = hour + ":" + minute;
        this.time = value;
        setSummary(getSummary());
        // The field and the summary are already updated at this point; only the stored value
        // depends on the listener accepting the change.
        if (callChangeListener(value)) {
            persistString(value);
        }
        boolean disabledAfter = shouldDisableDependents();
        if (disabledAfter != disabledBefore) {
            notifyDependencyChange(disabledAfter);
        }
        // Asks the preference screen to redraw this row with the new summary.
        notifyChanged();
    }

    public TimePreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        // Starting value until onSetInitialValue replaces it.
        this.time = "00:00";
    }
}
