package app.alarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import c5.IntIterator;
import c5.o_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import o5.DefaultConstructorMarker;
import o5.Intrinsics;
import o5.StringCompanionObject;

/** SharedPreferences wrapper for alarm data. */
public final class AlarmPrefs {
  public static final Companion companion = new Companion(null);
  private final SharedPreferences prefs;

  public AlarmPrefs(Context context) {
    Intrinsics.e(context, "context");
    SharedPreferences defaultSharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context);
    Intrinsics.d(defaultSharedPreferences, "getDefaultSharedPreferences(...)");
    this.prefs = defaultSharedPreferences;
  }

  /**
   * Each weekday is stored under its own key, e.g. day 3 reads DAYS_SELECTED_3. A missing key
   * counts as unselected. Locale.ENGLISH keeps the digits ASCII.
   */
  private final boolean isDaySelected(int day) {
    SharedPreferences sharedPreferences = this.prefs;
    StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
    String format =
        String.format(Locale.ENGLISH, "%s%d", Arrays.copyOf(new Object[] {"DAYS_SELECTED_", Integer.valueOf(day)}, 2));
    Intrinsics.d(format, "format(...)");
    return sharedPreferences.getBoolean(format, false);
  }

  /**
   * Checks days 1 through 7 inclusive and returns only the selected ones as strings, e.g. "1" and
   * "5".
   */
  public final Set<String> getSelectedDays() {
    Iterable days = new s5.IntRange(1, 7);
    Collection arrayList = new ArrayList();
    Iterator it = days.iterator();
    while (it.hasNext()) {
      int day = ((IntIterator) it).a();
      String valueOf = isDaySelected(day) ? String.valueOf(day) : null;
      if (valueOf != null) {
        arrayList.add(valueOf);
      }
    }
    return o_2.V((Iterable) arrayList);
  }

  /**
   * Builds the result from the current time using the stored hour and minute, which are -1 when
   * never saved and are passed on unchanged.
   */
  public final b6.u_2 getStartTime() {
    b6.u_2 now = b6.u_2.Y();
    Intrinsics.d(now, "now(...)");
    b6.u_2 startTime =
        AlarmUtilsKt.truncateToHour(now).p0(getStartHour()).q0(getStartMinute());
    Intrinsics.d(startTime, "withMinute(...)");
    return startTime;
  }

  /**
   * -1 means no start hour has been saved; getStartMinute uses the same default.
   */
  public final int getStartHour() {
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
