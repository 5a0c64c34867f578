/*
 * Decides once per instance whether home-as-up applies: the answer is true unless the preference
 * is "none" and ActionBarHelper finds no action bar. Later calls return that first answer whatever
 * arguments they pass.
 */
package com.selnozo.fullmp3;

import android.app.Activity;

public final class UpNavigationPolicy {

    private boolean useHomeAsUp;
    private boolean initialized;

    public final boolean shouldUseHomeAsUp(Activity activity, String homeUpPref) {
        boolean homeAsUp = false;
        if (!initialized) {
            new StringBuilder().append("shouldUseHomeAsUp called from ").append(activity).toString();
            if (!"none".equals(homeUpPref) || ActionBarHelper.getActionBar(activity) != null) {
                homeAsUp = true;
            }
            useHomeAsUp = homeAsUp;
            initialized = true;
        }
        return useHomeAsUp;
    }
}
