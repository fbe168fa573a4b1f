/*
 * Receives a list of strings as the result of some operation.
 */
package app.alarm;

import java.util.List;

public interface StringListCallback {
    void onResult(List<String> list);
}
