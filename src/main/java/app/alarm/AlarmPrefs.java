/*
 * Reads alarm settings from the app's default SharedPreferences: enabled and repeat flags, start
 * hour and minute, and which weekdays are selected. Nothing here writes. getStartTime combines
 * today's date in the system zone with the stored hour and minute.
 */
package app.alarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.threeten.bp.ZonedDateTime;

/** SharedPreferences wrapper for alarm data. */
public final class AlarmPrefs {
  public static final Companion companion = new Companion(null);
  private final SharedPreferences prefs;

  public AlarmPrefs(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    SharedPreferences defaultSharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context);
    this.prefs = defaultSharedPreferences;
  }

  private final boolean isDaySelected(int day) {
    SharedPreferences sharedPreferences = this.prefs;
    // Keys are DAYS_SELECTED_ followed by the day number, for example DAYS_SELECTED_3.
    // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
    String format =
        String.format(Locale.ENGLISH, "%s%d", "DAYS_SELECTED_", day);
    return sharedPreferences.getBoolean(format, false);
  }

  public final Set<String> getSelectedDays() {
    // Days run from 1 to 7 inclusive. The result holds the selected day numbers as strings, for
    // example {"1", "5"}, and is empty when none are set.
    Iterable days = new kotlin.ranges.IntRange(1, 7);
    Collection arrayList = new ArrayList();
    Iterator it = days.iterator();
    while (it.hasNext()) {
      int day = ((IntIterator) it).nextInt();
      String valueOf = isDaySelected(day) ? String.valueOf(day) : null;
      if (valueOf != null) {
        arrayList.add(valueOf);
      }
    }
    return CollectionsKt.toSet(arrayList);
  }

  public final ZonedDateTime getStartTime() {
    ZonedDateTime now = ZonedDateTime.now();
    // truncateToHour moves to midnight of the current day, then the stored hour and minute are
    // applied. If either is still -1 (unset), withHour or withMinute throws DateTimeException.
    ZonedDateTime startTime =
        AlarmUtilsKt.truncateToHour(now).withHour(getStartHour()).withMinute(getStartMinute());
    return startTime;
  }

  public final int getStartHour() {
    // -1 means no hour has been stored; START_MINUTE_KEY below uses the same sentinel.
    return this.prefs.getInt("START_HOUR_KEY", -1);
  }

  public final int getStartMinute() {
    return this.prefs.getInt("START_MINUTE_KEY", -1);
  }

  public final boolean isRepeating() {
    return this.prefs.getBoolean("key_repeat", false);
  }

  public final boolean isAlarmEnabled() {
    return this.prefs.getBoolean("ALARM_ENABLE", false);
  }

  /** Companion object. */
  public static final class Companion {
    public Companion(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }

    private Companion() {}
  }
}
