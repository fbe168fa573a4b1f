/*
 * Empty marker event posted on EventBus; AlarmActivity finishes itself when one arrives.
 */
package god;

import androidx.annotation.Keep;

@Keep
public final class AlarmBellEndEvent {
}
