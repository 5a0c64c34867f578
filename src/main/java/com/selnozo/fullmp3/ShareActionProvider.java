package com.selnozo.fullmp3;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

/**
 * The screens' share action. Its item opens a submenu of the activities that take the share
 * intent, ranked by ActivityChooserModel from the usage history kept in the history file; choosing
 * one starts it with the share intent and adds it to that history.
 */
public class ShareActionProvider extends ActionProvider {
    private final Context context;
    /** Null until set: the history is then kept in memory only. */
    private String shareHistoryFileName;
    private Intent shareIntent;

    /** Called by the menu inflater for the item's android:actionProviderClass. */
    public ShareActionProvider(Context context) {
        super(context);
        // Kept for the package manager, the model and starting the chosen target.
        this.context = context;
    }

    /** Names the file among the app's files that keeps the usage history, e.g. "share_history.xml". */
    public void setShareHistoryFileName(String shareHistoryFileName) {
        this.shareHistoryFileName = shareHistoryFileName;
        // Getting the model starts reading the history, so it is ranked by the time the menu opens.
        getModel();
    }

    /** The intent the chosen target is started with; it also selects the targets. */
    public void setShareIntent(Intent shareIntent) {
        this.shareIntent = shareIntent;
        getModel();
    }

    /** No view of its own: the item shows its icon and title and opens the submenu. */
    @Override
    public View onCreateActionView() {
        return null;
    }

    @Override
    public boolean hasSubMenu() {
        // True makes the menu call onPrepareSubMenu each time the item is opened.
        return true;
    }

    /** Fills the submenu with one item per target, the most used first. */
    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        // Cleared first because the submenu is filled again on every opening; otherwise items
        // would pile up.
        subMenu.clear();
        ActivityChooserModel model = getModel();
        PackageManager packageManager = context.getPackageManager();
        int count = model.getActivityCount();
        for (int i = 0; i < count; i++) {
            ResolveInfo target = model.getActivity(i);
            // Id and order are both the model index, so the items keep the model's ranking.
            subMenu.add(Menu.NONE, i, i, target.loadLabel(packageManager))
                    .setIcon(target.loadIcon(packageManager))
                    .setOnMenuItemClickListener(new ShareTargetClickListener(target));
        }
    }

    /**
     * The model is shared by every provider with the same history file (all the screens), so each
     * puts its own share intent back before using it; the same intent again changes nothing.
     */
    private ActivityChooserModel getModel() {
        ActivityChooserModel model = ActivityChooserModel.getInstance(context, shareHistoryFileName);
        model.setIntent(shareIntent);
        return model;
    }

    /** Whether the context is, or wraps, an activity, which can start another in its own task. */
    private boolean isActivityContext() {
        Context c = context;
        // Walks the wrapper chain until it reaches an activity or a context that wraps nothing
        // further.
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity;
    }

    /** Starts one target with the share intent, through the model, which records the choice. */
    private final class ShareTargetClickListener implements MenuItem.OnMenuItemClickListener {
        private final ResolveInfo target;

        ShareTargetClickListener(ResolveInfo target) {
            this.target = target;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            ActivityChooserModel model = getModel();
            // Not found only if the targets were queried again since the submenu was filled.
            int index = model.findActivityIndex(target);
            if (index < 0) {
                // False reports the click as unhandled.
                return false;
            }
            Intent launchIntent = model.chooseActivity(index);
            // A null intent starts nothing, but the click still counts as handled.
            if (launchIntent != null) {
                if (!isActivityContext()) {
                    // Starting an activity from a non-activity context without a new task fails.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(launchIntent);
            }
            return true;
        }
    }
}
