/*
 * Robolectric tests for the Preferences screen and the notifications its settings control.
 * settings() reaches the screen the way a user does, through MainActivity's menu. tick flips a
 * checkbox and then idles, so the effects of the change have run before a test reads which
 * services were started or stopped. Notes come from BrowseTest.savedNote, and queued services are
 * run with AlarmTest.runStarted, so these tests share those helpers' setup. ShortcutService and
 * PostNoteService are also driven directly to check their foreground notifications, ids and
 * actions.
 */
package com.ixlavan.notablenotes;

import static com.ixlavan.notablenotes.AlarmTest.runStarted;
import static com.ixlavan.notablenotes.BrowseTest.savedNote;
import static com.ixlavan.notablenotes.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Settings, the shortcut notification and the foreground note. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Preferences is started with the exact intent MainActivity fired rather than a new one, so
	 * whatever that intent carries reaches the screen.
	 */
	static Preferences settings() {
		MainActivity a = launch(null);
		shadowOf(a).clickMenuItem(R.id.menu_settings);
		return start(Preferences.class, shadowOf(a).getNextStartedActivity());
	}

	/**
	 * Flattens the tree depth-first into out. Groups such as categories are walked into, and only
	 * leaves add their key, so group keys never appear in the list.
	 */
	static void keys(PreferenceGroup g, List<String> out) {
		for (int i = 0; i < g.getPreferenceCount(); i++) {
			if (g.getPreference(i) instanceof PreferenceGroup) keys((PreferenceGroup) g.getPreference(i), out);
			else out.add(g.getPreference(i).getKey());
		}
	}

	/**
	 * The cast assumes key names a CheckBoxPreference. setChecked stores the value, and idle then
	 * runs whatever that change queued.
	 */
	static void tick(Preferences p, String key, boolean on) {
		((CheckBoxPreference) p.findPreference(key)).setChecked(on);
		idle();
	}

	@Test
	public void screenListsEveryKeyWithTheCodesDefaults() {
		PreferenceScreen screen = settings().getPreferenceScreen();
		List<String> keys = new ArrayList<>();
		keys(screen, keys);
		// Only presence is checked, not order or total count, so extra keys still pass.
		for (String k : Arrays.asList("consolidate", "open_edit", "Shortcut", "NoText", "HideIcon", "open_keyboard",
				"post_notification", "close_on_post", "show_popup", "Ringtone")) {
			assertTrue(k, keys.contains(k));
		}
		// The defaults read here come from the screen as loaded: show_popup is on and consolidate
		// is off.
		assertTrue(((CheckBoxPreference) screen.findPreference("show_popup")).isChecked());
		assertFalse(((CheckBoxPreference) screen.findPreference("consolidate")).isChecked());
	}

	@Test
	public void shortcutStartsStopsAndRestarts() {
		Preferences p = settings();
		// While the shortcut runs, each later change to NoText or HideIcon appears as a stop
		// followed by a start. Turning Shortcut off gives a stop with no new start.
		tick(p, "Shortcut", true);
		assertEquals(ShortcutService.class.getName(), shadowOf(p).getNextStartedService().getComponent().getClassName());
		tick(p, "NoText", true);
		assertEquals(ShortcutService.class.getName(), shadowOf(p).getNextStoppedService().getComponent().getClassName());
		assertEquals(ShortcutService.class.getName(), shadowOf(p).getNextStartedService().getComponent().getClassName());
		tick(p, "HideIcon", true);
		assertNotNull(shadowOf(p).getNextStoppedService());
		assertNotNull(shadowOf(p).getNextStartedService());
		tick(p, "Shortcut", false);
		assertEquals(ShortcutService.class.getName(), shadowOf(p).getNextStoppedService().getComponent().getClassName());
		assertNull(shadowOf(p).getNextStartedService());
	}

	@Test
	public void consolidateSwapsPerNoteNotificationsForOneSummaryAndBack() {
		// Both notes are saved with the last flag true, so each has its own notification before
		// consolidating.
		int one = savedNote("One", "", 0, "icon", true);
		int two = savedNote("Two", "", 0, "icon", true);
		Preferences p = settings();
		tick(p, "consolidate", true);
		// Consolidating cancels every per-note notification and posts one summary under id -10. It
		// is titled with the count, so two notes give "(2) Notable Notes" with icon n2, and
		// tapping it opens tab "2", All Notes.
		assertNull(notification(one));
		assertNull(notification(two));
		Notification summary = notification(-10);
		assertEquals("(2) Notable Notes", title(summary));
		assertEquals(R.drawable.n2, summary.icon);
		assertEquals(MainActivity.class.getName(), opens(summary).getComponent().getClassName());
		assertEquals("2", opens(summary).getStringExtra("tab"));

		// Turning consolidate off removes the summary at once. The per-note notifications return
		// only after the RescheduleAlarms service that the change starts has run.
		tick(p, "consolidate", false);
		assertNull(notification(-10));
		runStarted(RescheduleAlarms.class);
		assertEquals("One", title(notification(one)));
		assertEquals("Two", title(notification(two)));
	}

	@Test
	public void openEditRepostsInTheOtherVariant() {
		int one = savedNote("One", "", 0, "icon", true);
		// By default a note's notification opens DisplayNote. With open_edit it opens
		// EditTextNote, but only once RescheduleAlarms has reposted it.
		assertEquals(DisplayNote.class.getName(), opens(notification(one)).getComponent().getClassName());
		Preferences p = settings();
		tick(p, "open_edit", true);
		runStarted(RescheduleAlarms.class);
		assertEquals(EditTextNote.class.getName(), opens(notification(one)).getComponent().getClassName());
	}

	static ShortcutService shortcut() {
		// Builds and creates the service, then delivers one start command with flags 0 and start
		// id 1 and no intent.
		return Robolectric.buildService(ShortcutService.class).create().startCommand(0, 1).get();
	}

	@Test
	public void shortcutNotificationOpensTheNewNoteTab() {
		ShortcutService s = shortcut();
		// The shortcut uses the fixed foreground id -5, apart from the summary's -10 and from note
		// counts, which start at 1.
		assertEquals(-5, shadowOf(s).getLastForegroundNotificationId());
		Notification n = shadowOf(s).getLastForegroundNotification();
		assertEquals("Notable Notes", title(n));
		assertEquals("Tap here to add a note", text(n));
		assertEquals(R.drawable.add_note, n.icon);
		assertEquals(MainActivity.class.getName(), opens(n).getComponent().getClassName());
		assertEquals("0", opens(n).getStringExtra("tab"));

		// These are set before a new service is built, because the notification is made when the
		// service starts. NoText blanks the title and text, and HideIcon swaps in the transparent
		// icon.
		app().putBoolean("NoText", true);
		app().putBoolean("HideIcon", true);
		n = shadowOf(shortcut()).getLastForegroundNotification();
		assertEquals("", title(n));
		assertEquals("", text(n));
		assertEquals(R.drawable.transparent, n.icon);
	}

	@Test
	public void foregroundNoteHasEditDeleteDone() throws Exception {
		int count = savedNote("Pinned", "Body", 0, "icon", true);
		// The count is the note's id and is reused as the foreground notification id and as the
		// "count" extra of the content and Edit intents.
		Intent i = new Intent(app(), PostNoteService.class).putExtra("title", "Pinned").putExtra("content", "Body").putExtra("count", count);
		app().startService(i);
		PostNoteService s = runStarted(PostNoteService.class);
		assertEquals(count, shadowOf(s).getLastForegroundNotificationId());
		Notification n = shadowOf(s).getLastForegroundNotification();
		assertEquals("Pinned", title(n));
		assertEquals("Body", text(n));
		assertEquals(3, n.actions.length);
		assertEquals("Edit", n.actions[0].title.toString());
		assertEquals("Delete", n.actions[1].title.toString());
		assertEquals("Done", n.actions[2].title.toString());
		assertEquals(DisplayNote.class.getName(), opens(n).getComponent().getClassName());
		assertEquals(count, opens(n).getIntExtra("count", 0));
		Intent edit = shadowOf(n.actions[0].actionIntent).getSavedIntent();
		assertEquals(EditTextNote.class.getName(), edit.getComponent().getClassName());
		assertEquals(count, edit.getIntExtra("count", 0));

		// Done takes the note off the status bar; Delete deletes it.
		n.actions[2].actionIntent.send();
		assertTrue(shadowOf(runStarted(PostNoteService.class)).isForegroundStopped());
		assertEquals(0, note(count).getInt(6));
		n.actions[1].actionIntent.send();
		runStarted(PostNoteService.class);
		assertEquals(0, notes());

		// A sticky restart after process death brings no intent.
		assertEquals(Service.START_NOT_STICKY, s.onStartCommand(null, 0, 2));
		assertTrue(shadowOf(s).isStoppedBySelf());
	}
}
