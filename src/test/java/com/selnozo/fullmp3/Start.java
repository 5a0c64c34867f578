package com.selnozo.fullmp3;

import android.app.Activity;

import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start (see README): opens the screen named by -Dscreen from its launcher entry,
 * does the -Dactions given, and prints the screen after each. Actions, separated by spaces:
 * tap:ROW, click:VIEW_ID, menu:ITEM_ID, longpress:ROW, choose:TITLE (of the context menu; _ for a
 * space), wait:MILLIS.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// Robolectric reports every broadcast on the error stream; a person sees none of that.
		System.setErr(new PrintStream(OutputStream.nullOutputStream()));
		Host host = new Host();
		// With no -Dscreen given, Audio63250 opens.
		Activity screen = host.open(System.getProperty("screen", "Audio63250"));
		System.out.println(host.screen(screen));
		// An empty -Dactions splits to one empty string, which the check below skips.
		for (String action : System.getProperty("actions", "").trim().split("\\s+")) {
			if (action.isEmpty()) {
				continue;
			}
			// Every action needs a colon; without one indexOf gives -1 and substring throws.
			String what = action.substring(0, action.indexOf(':'));
			String arg = action.substring(action.indexOf(':') + 1);
			System.out.println("> " + action);
			if (what.equals("tap")) {
				host.tap(screen, Integer.parseInt(arg));
			} else if (what.equals("click")) {
				host.click(screen, arg);
			} else if (what.equals("menu")) {
				host.menu(screen, arg);
			} else if (what.equals("longpress")) {
				System.out.println("  context menu: " + host.longPress(screen, Integer.parseInt(arg)));
			} else if (what.equals("choose")) {
				host.choose(screen, arg.replace('_', ' '));
			} else {
				// Any unknown action name falls here, so its argument must parse as a long of
				// milliseconds.
				host.settle(Long.parseLong(arg));
			}
			System.out.println(host.screen(screen));
		}
	}
}
