/*
 * Scores activities by past use, then sorts them. Each call resets every weight to 0, indexes
 * records by package name and adds the weights of matching history entries, newest first, scaled
 * by a shrinking factor. Finally it sorts the list with ActivityRecord's compareTo. The scores map
 * is reused and cleared on each call.
 */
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

    /**
     * The byte argument is ignored.
     */
    UsageRanker(ActivityChooserModel resolver, byte b) {
        this(resolver);
    }

    @Override
    public void updateLists(List activities, List historicalRecords) {
        Map activityScores = this.scores;
        activityScores.clear();
        int resolveInfoCount = activities.size();
        for (int i = 0; i < resolveInfoCount; i++) {
            ActivityRecord activityRecord = (ActivityRecord) activities.get(i);
            activityRecord.weight = 0.0f;
            // Records sharing a package name overwrite each other here, so only the last one in
            // the list can gain weight.
            activityScores.put(activityRecord.resolveInfo.activityInfo.packageName, activityRecord);
        }
        int lastUsageIndex = historicalRecords.size() - 1;
        float decay = 1.0f;
        // Newest records first; each older matching record counts a bit less
        for (int i2 = lastUsageIndex; i2 >= 0; i2--) {
            ActivityUsageRecord activityUsageRecord = (ActivityUsageRecord) historicalRecords.get(i2);
            ActivityRecord matchingRecord = (ActivityRecord) activityScores.get(activityUsageRecord.component.getPackageName());
            if (matchingRecord != null) {
                // Example: history A(1), B(1), A(1), oldest first. The newest A adds 1.0, B adds
                // 0.95, the oldest A adds 0.9025, so A ends at 1.9025 and B at 0.95. Unmatched
                // entries do not shrink the factor; empty history leaves all weights at 0.
                matchingRecord.weight += activityUsageRecord.weight * decay;
                decay *= 0.95f;
            }
        }
        // Reorders activities in place.
        Collections.sort(activities);
    }
}
