/*
 * Wraps a resolved activity with a mutable float weight, orders records so heavier ones come
 * first, and bases equality and hashing on the weight alone.
 */
package com.selnozo.fullmp3;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class ActivityRecord implements Comparable {
    public final ResolveInfo resolveInfo;
    public float weight;
    final ActivityChooserModel model;

    public ActivityRecord(ActivityChooserModel model, ResolveInfo resolveInfo) {
        this.model = model;
        this.resolveInfo = resolveInfo;
    }

    public final int compareTo(Object obj) {
        // Subtracting raw float bits sorts by descending weight for non-negative weights, since
        // their bit patterns grow with value: this at 1.0f (0x3F800000) against 2.0f (0x40000000)
        // gives a positive result, so this sorts after.
        return Float.floatToIntBits(((ActivityRecord) obj).weight) - Float.floatToIntBits(this.weight);
    }

    public final boolean equals(Object obj) {
        boolean equal = false;
        if (this == obj) {
            equal = true;
        } else if (obj != null) {
            if (getClass() != obj.getClass()) {
            } else if (Float.floatToIntBits(this.weight) == Float.floatToIntBits(((ActivityRecord) obj).weight)) {
                equal = true;
            }
        }
        return equal;
    }

    public final int hashCode() {
        return Float.floatToIntBits(this.weight) + 31;
    }

    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        stringBuilder.append("resolveInfo:").append(this.resolveInfo.toString());
        // BigDecimal prints the float's exact binary value, so 0.1f appears as
        // 0.100000001490116119384765625.
        stringBuilder.append("; weight:").append(new BigDecimal(this.weight));
        stringBuilder.append("]");
        return stringBuilder.toString();
    }
}
