/*
 * Ranks items by package: each call resets every item's weight, adds the weights of score entries
 * whose component package matches, and then sorts the items in place by their own ordering.
 * Entries nearer the end of the score list count more, because a multiplier shrinks after each
 * match.
 */
package com.mivorio.dev130378.app295280;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ItemScoreSorter implements ListsCallback {
    private final AppListOwner owner;
    private final Map itemsByPackage;

    private ItemScoreSorter(AppListOwner owner) {
        this.owner = owner;
        this.itemsByPackage = new HashMap();
    }

    ItemScoreSorter(AppListOwner owner, byte unused) {
        this(owner);
    }

    @Override
    public final void onListsReady(List items, List scores) {
        // Reuse map and reset scores
        Map packageMap = itemsByPackage;
        // Cleared on each call so packages from an earlier item list cannot match.
        packageMap.clear();

        int itemCount = items.size();
        for (int i = 0; i < itemCount; i++) {
            ScoredItem item = (ScoredItem) items.get(i);
            item.weight = 0.0F;
            String packageName = item.resolveInfo.activityInfo.packageName;
            // When two items share a package, the later item replaces the earlier one here, so
            // only it receives score.
            packageMap.put(packageName, item);
        }

        // Apply package scores with decay
        float multiplier = 1.0F;
        // Walks scores from last to first; the multiplier shrinks only on a match, so three
        // matching weights of 2 add 2, 1.9 and 1.805.
        for (int i = scores.size() - 1; i >= 0; i--) {
            ComponentWeight weight = (ComponentWeight) scores.get(i);
            String packageName = weight.component.getPackageName();
            ScoredItem item = (ScoredItem) packageMap.get(packageName);
            if (item != null) {
                item.weight += weight.weight * multiplier;
                multiplier *= 0.95F;
            }
        }

        Collections.sort(items);
    }
}
