/*
 * Gson fills both fields by reflection, not through setters; when the JSON lacks them, isStrict
 * stays false and toastMsg keeps its empty initial value.
 */
package god;

import androidx.annotation.Keep;

/**
 * Gson target of the mandatory in-app update settings: whether declining it closes the app, and
 * the message shown when it is declined (empty for the default text).
 */
@Keep
public final class InAppImmediateUpdate {
    private boolean isStrict;
    private String toastMsg = "";

    public final boolean isStrict() {
        return this.isStrict;
    }

    public final String getToastMsg() {
        return this.toastMsg;
    }
}
