package app.alarm;

import c5.o_2;

import god.MenuItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import o5.Intrinsics;

/**
 * All menu items dedup related functions.
 */
public final class MenuItemDedupKt {
    /**
     * Sorts by order first, then keeps the first item seen for each id, so the lowest-order item
     * wins among duplicates.
     */
    public static final List<MenuItem> distinctById(List<MenuItem> list) {
        Intrinsics.e(list, "<this>");
        Iterable<MenuItem> sorted = o_2.M(list, new Comparator<MenuItem>() {
            @Override
            public final int compare(MenuItem first, MenuItem second) {
                return e5.a_2.a(first.getOrder(), second.getOrder());
            }
        });
        HashSet hashSet = new HashSet();
        ArrayList arrayList = new ArrayList();
        for (MenuItem menuItem : sorted) {
            if (hashSet.add(menuItem.getId())) {
                arrayList.add(menuItem);
            }
        }
        return o_2.T(arrayList);
    }
}
