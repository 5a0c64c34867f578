/*
 * Checks that the share provider lists the resolved share targets in the order given by a
 * pre-written history file, and that choosing a target starts it with the share intent, moves it
 * to the front and records it in the file. Two targets are registered with Robolectric's package
 * manager, and a history naming only Chat is written before the provider exists. The menu and the
 * file are then polled until they change, so each step waits for the provider's background work.
 */
package com.selnozo.fullmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.internal.view.menu.MenuItemImpl;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The share action's targets, ranked by the usage history in the history file. */
@RunWith(RobolectricTestRunner.class)
public class ShareActionProviderTest {

	/**
	 * The same name is used to write the file into the app's files directory and to hand it to the
	 * provider, so both refer to one file.
	 */
	private static final String HISTORY = "test_share_history.xml";

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The activity name is the package plus ".ShareActivity", for example
	 * com.example.mail.ShareActivity, which is what the started component and the history records
	 * are checked against; the label becomes the menu title.
	 */
	private static ResolveInfo target(String packageName, String label) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".ShareActivity";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		info.nonLocalizedLabel = label;
		return info;
	}

	/**
	 * The same action and type are used to register the targets and as the provider's share
	 * intent, so the registered targets are the ones resolved for it.
	 */
	private static Intent shareIntent() {
		return new Intent(Intent.ACTION_SEND).setType("text/plain");
	}

	/** Fills a fresh submenu and returns its titles in order. */
	private String titles(ShareActionProvider provider, SubMenu subMenu) {
		provider.onPrepareSubMenu(subMenu);
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < subMenu.size(); i++) {
			// Puts a comma only between titles, giving for example "Chat,Mail".
			titles.append(i == 0 ? "" : ",").append(subMenu.getItem(i).getTitle());
		}
		return titles.toString();
	}

	/** Runs the main looper until the submenu shows the titles (the history is read and written on another thread). */
	private void awaitTitles(String expected, ShareActionProvider provider, SubMenu subMenu) throws Exception {
		// Makes up to 100 tries about 20 ms apart, roughly two seconds in all. Each try refills
		// the submenu and runs the main looper's pending work.
		for (int i = 0; i < 100 && !expected.equals(titles(provider, subMenu)); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Repeats the check so that a timeout fails with the last titles seen.
		assertEquals(expected, titles(provider, subMenu));
	}

	@Test
	public void ranksTargetsByHistoryAndRecordsTheChosenOne() throws Exception {
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(shareIntent(), target("com.example.mail", "Mail"));
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(shareIntent(), target("com.example.chat", "Chat"));
		// Chat was chosen once before.
		File file = new File(app.getFilesDir(), HISTORY);
		FileOutputStream out = new FileOutputStream(file);
		out.write(("<?xml version='1.0' encoding='utf-8' standalone='yes' ?><historical-records>"
				+ "<historical-record activity=\"com.example.chat/.ShareActivity\" time=\"1000\" weight=\"1.0\" />"
				+ "</historical-records>").getBytes(StandardCharsets.UTF_8));
		out.close();

		ShareActionProvider provider = new ShareActionProvider(app);
		provider.setShareHistoryFileName(HISTORY);
		Intent share = shareIntent().putExtra(Intent.EXTRA_TEXT, "Now playing");
		provider.setShareIntent(share);
		// A share intent has been set and two targets resolve for it, so the provider reports a
		// submenu.
		assertTrue(provider.hasSubMenu());
		SubMenu subMenu = new MenuBuilder(app).addSubMenu("Share");
		// Chat is listed first although it was registered second, because only Chat has a history
		// record.
		awaitTitles("Chat,Mail", provider, subMenu);

		// Choosing Mail starts it with the share intent and ranks it first.
		assertTrue(((MenuItemImpl) subMenu.getItem(1)).invoke());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals("com.example.mail", started.getComponent().getPackageName());
		assertEquals("com.example.mail.ShareActivity", started.getComponent().getClassName());
		assertEquals(Intent.ACTION_SEND, started.getAction());
		assertEquals("Now playing", started.getStringExtra(Intent.EXTRA_TEXT));
		// The new record moves Mail ahead of Chat.
		awaitTitles("Mail,Chat", provider, subMenu);

		// Both records are in the history file.
		String written = "";
		// The history is written in the background, so the file is re-read for up to about two
		// seconds until Mail's record appears.
		for (int i = 0; i < 100 && !written.contains("com.example.mail"); i++) {
			Thread.sleep(20);
			written = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		}
		// Passing the file text as the message shows what was written if the check fails.
		assertTrue(written, written.contains("com.example.mail/com.example.mail.ShareActivity"));
		assertTrue(written, written.contains("com.example.chat/com.example.chat.ShareActivity"));
	}
}
