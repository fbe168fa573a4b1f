/*
 * Holds a menu's list of MenuItem entries. The constructor rejects a null list but keeps the
 * caller's list without copying it.
 */
package god;

import androidx.annotation.Keep;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

@Keep
public final class CustomMenu {
    private final List<MenuItem> listOfMenuItems;

    public CustomMenu(List<MenuItem> listOfMenuItems) {
        Intrinsics.checkNotNullParameter(listOfMenuItems, "listOfMenuItems");
        this.listOfMenuItems = listOfMenuItems;
    }

    public final List<MenuItem> getListOfMenuItems() {
        return this.listOfMenuItems;
    }
}
