package com.selnozo.fullmp3;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ranking strategy that uses historical activity choices.
 */
final class UsageRanker implements ListsCallback {
    final ActivityChooserModel resolver;
    private final Map scores;

    private UsageRanker(ActivityChooserModel resolver) {
        this.resolver = resolver;
        scores = new HashMap();
    }

    UsageRanker(ActivityChooserModel resolver, byte b) {
        this(resolver);
    }

    @Override
    public void updateLists(List lst1, List lst2) {
        // Scores start at 0 and are keyed by package, so when two activities share a package, only
        // the later one keeps the key.
        Map activityScores = this.scores;
        activityScores.clear();
        int resolveInfoCount = lst1.size();
        for (int i = 0; i < resolveInfoCount; i++) {
            ActivityRecord activityRecord = (ActivityRecord) lst1.get(i);
            activityRecord.weight = 0.0f;
            activityScores.put(activityRecord.resolveInfo.activityInfo.packageName, activityRecord);
        }
        // Walks the records from the newest at the end to the oldest at the start.
        int usageRecordCount = lst2.size() - 1;
        float f = 1.0f;
        // Newest records first; each older matching record counts a bit less
        for (int i2 = usageRecordCount; i2 >= 0; i2--) {
            ActivityUsageRecord activityUsageRecord = (ActivityUsageRecord) lst2.get(i2);
            ActivityRecord activityRecord2 = (ActivityRecord) activityScores.get(activityUsageRecord.component.getPackageName());
            if (activityRecord2 != null) {
                activityRecord2.weight += activityUsageRecord.weight * f;
                // Decay only happens on a match. For example, three matches give weights times 1,
                // 0.95 and 0.9025.
                f *= 0.95f;
            }
        }
        // The sort order comes from ActivityRecord's compareTo.
        Collections.sort(lst1);
    }
}
