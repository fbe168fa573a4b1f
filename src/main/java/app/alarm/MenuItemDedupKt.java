/*
 * Removes menu items with repeated ids, keeping for each id the item with the lowest order.
 */
package app.alarm;

import kotlin.collections.CollectionsKt;

import god.MenuItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * All menu items dedup related functions.
 */
public final class MenuItemDedupKt {
    public static final List<MenuItem> distinctById(List<MenuItem> list) {
        Intrinsics.checkNotNullParameter(list, "<this>");
        // sortedWith is stable, so among items with equal order the earlier list position wins;
        // the input list itself is not reordered.
        Iterable<MenuItem> sorted = CollectionsKt.sortedWith(list, new Comparator<MenuItem>() {
            @Override
            public final int compare(MenuItem first, MenuItem second) {
                return kotlin.comparisons.ComparisonsKt.compareValues(first.getOrder(), second.getOrder());
            }
        });
        HashSet hashSet = new HashSet();
        ArrayList arrayList = new ArrayList();
        for (MenuItem menuItem : sorted) {
            // HashSet.add returns false for an id already seen, so only the first item per id
            // survives. For example, (A, order 2) and (A, order 1) keep only the order-1 item, and
            // the result stays sorted by order.
            if (hashSet.add(menuItem.getId())) {
                arrayList.add(menuItem);
            }
        }
        return CollectionsKt.toMutableList(arrayList);
    }
}
