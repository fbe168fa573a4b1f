/*
 * Reads and writes zodiac notification settings in the default SharedPreferences: a weekday set, a
 * sign, a selected time and an on/off flag. When a key is unset, the sign reads as "0", the time
 * as "2", the flag as false and the weekdays as empty. Setters use apply, so the in-memory value
 * changes at once while the disk write happens in the background.
 */
package app.alarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/** Zodiac prefs wrapper. */
public final class ZodiacPrefs {
  public static final Companion companion = new Companion(null);
  private final SharedPreferences prefs;

  public ZodiacPrefs(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    SharedPreferences defaultSharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context);
    this.prefs = defaultSharedPreferences;
  }

  public final Set<String> getZodiacWeekdays() {
    // A stored null falls back to SetsKt.emptySet(), the same value used when the key is unset.
    Set<String> stringSet = this.prefs.getStringSet("keyZodiacWeek", SetsKt.emptySet());
    return stringSet == null ? SetsKt.emptySet() : stringSet;
  }

  public final String getZodiacSign() {
    String string = this.prefs.getString("keyZodiacSign", "0");
    return string == null ? "" : string;
  }

  public final String getSelectTime() {
    String string = this.prefs.getString("keySelectTime", "2");
    return string == null ? "" : string;
  }

  public final boolean isNotificationEnabled() {
    return this.prefs.getBoolean("keyToggleNotification", false);
  }

  public final void setNotificationEnabled(boolean enabled) {
    // A read through prefs right after apply already sees the new value, even before it reaches
    // disk.
    this.prefs.edit().putBoolean("keyToggleNotification", enabled).apply();
  }

  public final void setZodiacWeekdays(Set<String> value) {
    Intrinsics.checkNotNullParameter(value, "value");
    // The set passed in should not be changed afterwards, since SharedPreferences may keep a
    // reference to it.
    this.prefs.edit().putStringSet("keyZodiacWeek", value).apply();
  }

  public final void setZodiacSign(String value) {
    Intrinsics.checkNotNullParameter(value, "value");
    this.prefs.edit().putString("keyZodiacSign", value).apply();
  }

  public final void setSelectTime(String value) {
    Intrinsics.checkNotNullParameter(value, "value");
    this.prefs.edit().putString("keySelectTime", value).apply();
  }

  /** Companion object. */
  public static final class Companion {
    public Companion(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }

    private Companion() {}
  }
}
