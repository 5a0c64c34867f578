package com.selnozo.fullmp3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric playing Android's part for a screen: it starts and binds the app's services, lets
 * the player open any track (each plays for two seconds), and reads back what the screen shows.
 */
final class Host {

	final Application app = RuntimeEnvironment.getApplication();
	final AudioService audioService;
	final AudioCacheService cacheService;
	private ContextMenu contextMenu;
	private String lastToast;

	Host() {
		// Every source reports a duration of 2000 ms and no preparation delay, so any URI, the
		// live stream too, plays for two seconds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		// Storage starts mounted so ringtone and notification actions can write; a test removes it
		// to check the refusal.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		audioService = (AudioService) bind(AudioService.class, "com.selnozo.fullmp3.audio.action.START");
		cacheService = (AudioCacheService) bind(AudioCacheService.class, "com.selnozo.fullmp3.AudioCache.action.START");
	}

	/**
	 * Creates the service directly; binds with its START intent get this instance's binder, so the
	 * screen talks to the same object settle() sends starts to.
	 */
	private Service bind(Class<? extends Service> type, String action) {
		Service service = Robolectric.buildService(type).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), null);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action, null, app, type),
				new ComponentName(app, type), service.onBind(new Intent(action)));
		return service;
	}

	/** Opens the screen as the launcher does: the MAIN/LAUNCHER entry of that name. */
	Activity open(String screen) throws Exception {
		// setPackage keeps the query to this app's own launcher entries.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(launcher, 0)) {
			// The leading dot stops a longer class name with the same ending from matching.
			if (entry.activityInfo.name.endsWith("." + screen)) {
				Intent intent = new Intent(launcher).setClassName(app, entry.activityInfo.name);
				Activity activity = Robolectric.buildActivity(Class.forName(entry.activityInfo.name).asSubclass(Activity.class), intent)
						.setup().get();
				// A playlist kept by its manager comes in once the manager has loaded or expanded it.
				ListView list = activity.findViewById(android.R.id.list);
				// Up to 100 × 50 ms = 5 s for the list to fill; a list still empty after that is
				// returned, not failed.
				for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().isEmpty()); i++) {
					settle(50);
				}
				// A further 300 ms lets the work that follows the playlist's arrival run.
				settle(300);
				return activity;
			}
		}
		throw new IllegalArgumentException("No launcher entry for " + screen);
	}

	/** Lets time pass: the screen's looper runs, and each service started meanwhile does its work. */
	void settle(long millis) throws Exception {
		// Steps of 20 ms: 300 ms is 15 steps, 1 to 20 ms is one step, and 0 runs none.
		for (long t = 0; t < millis; t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// Started services are run by hand: the two bound ones get the command on their bound
			// instance; any other must be an IntentService and is built afresh for each start.
			for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
				String name = started.getComponent().getClassName();
				if (name.equals(AudioService.class.getName())) {
					audioService.onStartCommand(started, 0, 1);
				} else if (name.equals(AudioCacheService.class.getName())) {
					cacheService.onStartCommand(started, 0, 1);
				} else {
					Robolectric.buildService(Class.forName(name).asSubclass(IntentService.class), started).create().startCommand(0, 1);
				}
			}
			// A real sleep gives threads outside the looper time to work.
			Thread.sleep(5);
		}
	}

	/** Settles until the condition holds (work on other threads may take a while), ten seconds at most. */
	boolean waitFor(BooleanSupplier condition) throws Exception {
		// 500 × 20 ms = 10 s; a condition that never holds returns false and does not fail the
		// test.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			settle(20);
		}
		return condition.getAsBoolean();
	}

	/** A view of the screen, or else of the dialog that shows (button1 is its OK). */
	View view(Activity activity, String id) {
		View v = activity.findViewById(activity.getResources().getIdentifier(id, "id", app.getPackageName()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A view of this package on the screen wins; otherwise, while a dialog shows, the name is
		// looked up among the platform's android ids.
		return v != null || dialog == null || !dialog.isShowing() ? v
				: dialog.findViewById(activity.getResources().getIdentifier(id, "id", "android"));
	}

	/**
	 * Android prepares a screen's dialog each time it shows it, Robolectric only when it creates it:
	 * each dialog that has closed (the screens' ids are 0 to 3) goes, so that it is made anew.
	 */
	private void removeClosedDialogs(Activity activity) {
		for (int id = 0; id <= 3; id++) {
			Dialog dialog = shadowOf(activity).getDialogById(id);
			if (dialog != null && !dialog.isShowing()) {
				activity.removeDialog(id);
			}
		}
	}

	void click(Activity activity, String id) throws Exception {
		removeClosedDialogs(activity);
		view(activity, id).performClick();
		settle(300);
	}

	void tap(Activity activity, int row) throws Exception {
		removeClosedDialogs(activity);
		ListView list = activity.findViewById(android.R.id.list);
		// The row view is built fresh from the adapter, with the row index as both position and
		// id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		settle(300);
	}

	void menu(Activity activity, String id) throws Exception {
		removeClosedDialogs(activity);
		shadowOf(activity).clickMenuItem(activity.getResources().getIdentifier(id, "id", app.getPackageName()));
		settle(300);
	}

	/** The context menu of a row, as a long press opens it: its item titles. */
	String longPress(Activity activity, int row) {
		removeClosedDialogs(activity);
		ListView list = activity.findViewById(android.R.id.list);
		// Each long press builds a new menu; choose() acts on the last one built.
		contextMenu = new ContextMenuBuilder(activity);
		activity.onCreateContextMenu(contextMenu, list, new AdapterView.AdapterContextMenuInfo(list, row, row));
		StringBuilder items = new StringBuilder(((ContextMenuBuilder) contextMenu).getHeaderTitle() + ":");
		for (int i = 0; i < contextMenu.size(); i++) {
			items.append(" [").append(contextMenu.getItem(i).getTitle()).append("]");
		}
		return items.toString();
	}

	/** Chooses the item of the context menu last opened that has this title. */
	void choose(Activity activity, String title) throws Exception {
		choose(activity, title, 300);
	}

	/** Chooses the item of the context menu last opened that has this title, then lets that much time pass. */
	void choose(Activity activity, String title, long millis) throws Exception {
		removeClosedDialogs(activity);
		// Titles must match exactly; no match throws.
		for (int i = 0; i < contextMenu.size(); i++) {
			MenuItem item = contextMenu.getItem(i);
			if (item.getTitle().toString().equals(title)) {
				activity.onContextItemSelected(item);
				settle(millis);
				return;
			}
		}
		throw new IllegalArgumentException("No context menu item " + title);
	}

	private String text(Activity activity, String id) {
		View v = view(activity, id);
		return v instanceof TextView ? ((TextView) v).getText().toString() : "";
	}

	private String image(ImageView v) {
		// No drawable, or one not made from a resource, reads as "-".
		int res = v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
		return res == 0 ? "-" : app.getResources().getResourceEntryName(res);
	}

	/** What a person sees: title, rows, controls, and a toast or dialog that shows. */
	String screen(Activity activity) {
		StringBuilder out = new StringBuilder("== " + activity.getTitle() + "\n");
		ListView list = activity.findViewById(android.R.id.list);
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			out.append(String.format("  %d. %s — %s [%s]%n", i, text(row, "row_title"), text(row, "row_description"),
					image((ImageView) row.findViewById(R.id.row_indicator))));
		}
		SeekBar seek = (SeekBar) view(activity, "seekbar");
		out.append("  now: ").append(text(activity, "track_title")).append("  ").append(text(activity, "time_current"))
				.append(" / ").append(text(activity, "time_total")).append("  seek ").append(seek.getProgress()).append('/')
				.append(seek.getMax()).append(seek.isEnabled() ? "" : " (off)").append('\n');
		out.append("  buttons: ").append(view(activity, "play").getVisibility() == View.VISIBLE ? "Play" : "Pause")
				.append("  shuffle ").append(image((ImageView) view(activity, "indicator_shuffle")))
				.append("  repeat ").append(image((ImageView) view(activity, "indicator_repeat"))).append('\n');
		String toast = ShadowToast.getTextOfLatestToast();
		// A toast is listed only if it differs from the last one seen by screen(), so a repeat of
		// the same text is hidden too.
		if (toast != null && !toast.equals(lastToast)) {
			out.append("  toast: ").append(toast).append('\n');
		}
		lastToast = toast;
		// Reading the next started activity takes it from the queue, so a test asking for it
		// afterwards gets the one after.
		Intent started = shadowOf(app).getNextStartedActivity();
		if (started != null) {
			out.append("  started: ").append(started.getAction()).append(' ')
					.append(started.getStringExtra(Intent.EXTRA_TEXT)).append('\n');
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append("  dialog: ").append(dialogText(dialog.getWindow().getDecorView())).append('\n');
		}
		return out.toString();
	}

	private static String text(View row, String id) {
		TextView v = row.findViewById(row.getResources().getIdentifier(id, "id", row.getContext().getPackageName()));
		return v == null ? "" : v.getText().toString();
	}

	private static String dialogText(View v) {
		if (v instanceof TextView) {
			// Only shown TextViews with text count, each as "[text] ".
			return v.isShown() && ((TextView) v).getText().length() > 0 ? "[" + ((TextView) v).getText() + "] " : "";
		}
		StringBuilder s = new StringBuilder();
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				s.append(dialogText(((android.view.ViewGroup) v).getChildAt(i)));
			}
		}
		return s.toString();
	}
}
