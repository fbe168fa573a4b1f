/*
 * Groups standalone helpers for the alarm screens: replacing collection contents, setting up a
 * notification channel, formatting dates and countdowns, and toggling view visibility. Others
 * guard EventBus registration, set MediaPlayer audio usage and build a three-button AlertDialog.
 * Toast requests are not shown here; they are posted as ShowToastEvent on the default EventBus for
 * some subscriber to display. The first parameter of most functions acts as a receiver, hence the
 * "<this>" label in its null check, and nothing keeps state between calls.
 */
package app.alarm;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.Html;
import android.view.View;

import god.ShowToastEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import kotlin.jvm.internal.Intrinsics;

import org.threeten.bp.ZonedDateTime;

/**
 * All Alarm related functions.
 */
public final class AlarmUtilsKt {
  /**
   * Clears collection, then refills it. If replace is the same object as collection, the result is
   * empty, because clear has already emptied the source.
   */
  public static final <E> void replaceAll(Collection<E> collection, Collection<? extends E> replace) {
    Intrinsics.checkNotNullParameter(collection, "<this>");
    Intrinsics.checkNotNullParameter(replace, "replace");
    collection.clear();
    collection.addAll(replace);
  }

  /**
   * Does nothing below API 26, where notification channels don't exist.
   */
  public static final void createNotificationChannel(
      Context context, String id, String name, String description) {
    Intrinsics.checkNotNullParameter(context, "<this>");
    Intrinsics.checkNotNullParameter(id, "id");
    Intrinsics.checkNotNullParameter(name, "name");
    Intrinsics.checkNotNullParameter(description, "description");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // IMPORTANCE_HIGH allows sound and heads-up display. Creating a channel whose id already
      // exists updates its name and description but keeps the importance the user or system
      // already set.
      NotificationChannel notificationChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
      notificationChannel.setDescription(description);
      context.getSystemService(NotificationManager.class)
          .createNotificationChannel(notificationChannel);
    }
  }

  public static final String formatDate(Date date) {
    Intrinsics.checkNotNullParameter(date, "<this>");
    // A new SimpleDateFormat per call avoids sharing that non-thread-safe class. The output is an
    // English month abbreviation, a two-digit day and a four-digit year, whatever the device
    // locale.
    String format = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).format(date);
    return format;
  }

  public static final String formatTimeRemaining(long triggerAtMillis) {
    String format;
    long timeInMillis = Calendar.getInstance().getTimeInMillis();
    // diff is the time left in ms. For a trigger in the past it is negative, every unit comes out
    // zero or below, and the last branch prints a zero or negative seconds count.
    long diff = triggerAtMillis - timeInMillis;
    long days = diff / 86400000;
    long totalHours = diff / 3600000;
    long dayHours = 24 * days;
    long hours = totalHours - dayHours;
    long sixty = 60;
    // dayHours counts the hours in whole days, so dayHours * 60 is their minutes; subtracting
    // those and the leftover hours leaves minutes within the hour. Example: diff 93,784,000 ms
    // gives days 1, totalHours 26, hours 2, minutes 1563 - 1440 - 120 = 3, seconds 93784 - 86400 -
    // 7200 - 180 = 4.
    long minutes = (diff / 60000) - (dayHours * sixty) - (hours * sixty);
    long seconds = (diff / 1000) - (dayHours * sixty * sixty) - (hours * sixty * sixty) - (sixty * minutes);
    // The largest nonzero unit picks the format. With days set, seconds are dropped; under one
    // minute, only seconds show.
    if (days > 0) {
      format =
          String.format(
              Locale.ENGLISH,
              "%d days, %d hours and %d minutes",
              days, hours, minutes);
    } else if (hours > 0) {
      format =
          String.format(
              Locale.ENGLISH,
              "%d hours and %d minutes",
              hours, minutes);
    } else if (minutes > 0) {
      format =
          String.format(
              Locale.ENGLISH,
              "%d minutes and %d seconds",
              minutes, seconds);
    } else {
      format =
          String.format(
              Locale.ENGLISH, "%d seconds", seconds);
    }
    return "Alarm set for " + format + " from now.";
  }

  public static final void hide(View view) {
    Intrinsics.checkNotNullParameter(view, "<this>");
    setVisible(view, false);
  }

  public static final void ensureRegistered(EventBus eventBus, Object subscriber) {
    Intrinsics.checkNotNullParameter(eventBus, "<this>");
    Intrinsics.checkNotNullParameter(subscriber, "subscriber");
    // EventBus.register throws if the subscriber is already registered, so this check makes
    // repeated calls harmless.
    if (!eventBus.isRegistered(subscriber)) {
      eventBus.register(subscriber);
    }
  }

  public static final void setAlarmAudioUsage(MediaPlayer mediaPlayer, boolean asMedia) {
    Intrinsics.checkNotNullParameter(mediaPlayer, "<this>");
    // With asMedia the sound follows the media volume; otherwise alarm usage routes it to the
    // alarm stream.
    AudioAttributes build = new AudioAttributes.Builder()
        .setUsage(asMedia ? AudioAttributes.USAGE_MEDIA : AudioAttributes.USAGE_ALARM)
        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
        .build();
    mediaPlayer.setAudioAttributes(build);
  }

  public static final void setVisible(View view, boolean visible) {
    Intrinsics.checkNotNullParameter(view, "<this>");
    // A hidden view is GONE, so it takes no layout space.
    view.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  public static void setVisible$default(View view, boolean z, int mask, Object marker) {
    // Kotlin default-argument bridge: bit 0 of mask set means the caller omitted visible, which
    // then defaults to true.
    if ((mask & 1) != 0) {
      z = true;
    }
    setVisible(view, z);
  }

  public static final AlertDialog showDialog(Context context, String message, String title,
      kotlin.jvm.functions.Function0<kotlin.Unit> onOk, String okText, String cancelText,
      kotlin.jvm.functions.Function0<kotlin.Unit> onCancel, kotlin.jvm.functions.Function0<kotlin.Unit> onNeutral,
      String neutralText, boolean isCancelable) {
    Intrinsics.checkNotNullParameter(context, "<this>");
    Intrinsics.checkNotNullParameter(message, "message");
    Intrinsics.checkNotNullParameter(title, "title");
    Intrinsics.checkNotNullParameter(okText, "okText");
    Intrinsics.checkNotNullParameter(cancelText, "cancelText");
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setCancelable(isCancelable);
    // message is parsed as HTML, so tags such as <b> render and a literal < must be escaped by the
    // caller.
    builder.setMessage(Html.fromHtml(message));
    builder.setTitle(title);
    builder.setPositiveButton(
        okText, (dialog, which) -> {
          if (onOk != null) {
            onOk.invoke();
          }
          dialog.dismiss();
        });
    builder.setNegativeButton(
        cancelText, (dialog, which) -> {
          if (onCancel != null) {
            onCancel.invoke();
          }
          dialog.dismiss();
        });
    // The neutral button appears only when neutralText is non-null; passing onNeutral alone adds
    // no button.
    if (neutralText != null) {
      builder.setNeutralButton(
          neutralText, (dialog, which) -> {
            if (onNeutral != null) {
              onNeutral.invoke();
            }
            dialog.dismiss();
          });
    }
    AlertDialog create = builder.create();
    // The dialog is already showing when returned, so callers can keep it to dismiss later.
    create.show();
    return create;
  }

  public static final void showLongToast(Object obj) {
    // String.valueOf turns a null argument into the text "null". Nothing appears unless some
    // subscriber handles ShowToastEvent; the true flag requests the long duration.
    EventBus.getDefault().post(new ShowToastEvent(String.valueOf(obj), true));
  }

  public static final void showShortToast(Object obj) {
    EventBus.getDefault().post(new ShowToastEvent(String.valueOf(obj), false));
  }

  public static final ZonedDateTime truncateToHour(ZonedDateTime dateTime) {
    Intrinsics.checkNotNullParameter(dateTime, "<this>");
    // Zeroes hour, minute, second and nanosecond, giving the start of the same day in the same
    // zone.
    ZonedDateTime result = dateTime.withHour(0).withMinute(0).withSecond(0).withNano(
        0);
    return result;
  }

  public static final void unregisterIfNeeded(EventBus eventBus, Object subscriber) {
    Intrinsics.checkNotNullParameter(eventBus, "<this>");
    Intrinsics.checkNotNullParameter(subscriber, "subscriber");
    // Skipping an unknown subscriber keeps repeated calls quiet.
    if (eventBus.isRegistered(subscriber)) {
      eventBus.unregister(subscriber);
    }
  }
}
