/*
 * Compares two Bundles for deep equality: the same size, the same keys, and for each key a
 * matching value. Nested Bundles are compared recursively and arrays element by element. Two null
 * Bundles count as equal, while a null against a non-null Bundle does not.
 */
package app.ads;

import android.os.Bundle;

import com.google.android.gms.common.internal.Objects;

import java.lang.reflect.Array;

public final class BundleUtils {

    public static boolean areBundlesEqual(Bundle bundle, Bundle other) {
        if (bundle != null && other != null) {
            // A size mismatch rules out equality at once. With equal sizes, checking that every
            // key of bundle exists in other is enough to prove the key sets are the same.
            if (bundle.size() != other.size()) {
                return false;
            }
            for (String key : bundle.keySet()) {
                if (!other.containsKey(key)) {
                    return false;
                }
                Object value = bundle.get(key);
                Object otherValue = other.get(key);
                if (value != null && otherValue != null) {
                    if (value instanceof Bundle) {
                        // A nested Bundle matches only another Bundle that passes this same
                        // recursive check.
                        if (!(otherValue instanceof Bundle) || !areBundlesEqual((Bundle) value, (Bundle) otherValue)) {
                            return false;
                        }
                    } else if (value.getClass().isArray()) {
                        int length = Array.getLength(value);
                        // An array matches only another array of the same length, with elements
                        // compared pairwise by Objects.equal.
                        if (otherValue.getClass().isArray() && length == Array.getLength(otherValue)) {
                            for (int i = 0; i < length; i++) {
                                // Array.get boxes primitive elements, so int arrays compare by
                                // value. An int array against a long array fails, because Integer
                                // and Long never equal each other. Nested arrays fall back to
                                // identity, since arrays don't override equals.
                                if (!Objects.equal(Array.get(value, i), Array.get(otherValue, i))) {
                                    return false;
                                }
                            }
                            continue;
                        }
                        return false;
                    } else if (!value.equals(otherValue)) {
                        return false;
                    }
                } else if (value != null || otherValue != null) {
                    // A null value on one side only makes the Bundles differ.
                    return false;
                }
            }
            return true;
        }
        // Reached only when at least one argument is null; the result is true only if both are.
        return bundle == null && other == null;
    }
}
