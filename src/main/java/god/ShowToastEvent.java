/*
 * Event asking Application to show a centered toast with this message. isLong chooses LENGTH_LONG
 * over LENGTH_SHORT. A null message is rejected at construction.
 */
package god;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

@Keep
public final class ShowToastEvent {
    private final boolean isLong;
    private final String message;

    public ShowToastEvent(String message, boolean isLong) {
        Intrinsics.checkNotNullParameter(message, "message");
        this.message = message;
        this.isLong = isLong;
    }

    public final String getMessage() {
        return this.message;
    }

    public final boolean isLong() {
        return this.isLong;
    }
}
