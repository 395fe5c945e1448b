/*
 * Robolectric tests for what follows a saved note's alarm broadcast: the SoundAlarmService
 * notification and the DisplayAlarm popup. They also cover the popup's snooze, touch, close,
 * remove, delete and edit actions, and the RescheduleAlarms run after boot or a package replace.
 * Notes are saved through BrowseTest helpers. Services the app starts are only recorded by the
 * runner, so runStarted builds and runs each one by hand.
 */
package com.ixlavan.notablenotes;

import static com.ixlavan.notablenotes.BrowseTest.*;
import static com.ixlavan.notablenotes.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** An alarm fires and DisplayAlarm answers it; a reboot or update sets notes and alarms again. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	/** Runs the service that the app last started, from the intent it started it with. */
	static <T extends Service> T runStarted(Class<T> type) {
		// Idles first so that queued broadcasts reach the receivers that start the service.
		idle();
		// getNextStartedService takes the recorded intent off the queue. With none recorded it
		// returns null and the next line fails.
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(type.getName(), started.getComponent().getClassName());
		// Built from the recorded intent so its extras reach onStartCommand, with flags 0 and
		// start id 1.
		return Robolectric.buildService(type, started).create().startCommand(0, 1).get();
	}

	static void fire(int count) throws Exception {
		// Sends the same PendingIntent that savedNote set on AlarmManager, as if the alarm had
		// just gone off.
		alarmIntent(count).send();
		runStarted(SoundAlarmService.class);
	}

	@Test
	public void alarmPostsTheAlarmNotificationAndOpensDisplayAlarm() throws Exception {
		// The stored ringtone string is expected back as the notification's sound URI.
		app().putString("Ringtone", "content://media/internal/audio/media/7");
		int count = savedNote("Dentist", "Tuesday", FUTURE, "clock", true);
		fire(count);
		Notification n = notification(count);
		assertEquals("Dentist", title(n));
		assertEquals("Tuesday", text(n));
		assertEquals(R.drawable.redalert, n.icon);
		assertEquals(Uri.parse("content://media/internal/audio/media/7"), n.sound);
		// The lights and vibrate defaults are expected, while the sound comes from the preference
		// rather than from the defaults.
		assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE, n.defaults);
		assertEquals("Dentist", n.tickerText.toString());
		Intent popup = shadowOf(app()).getNextStartedActivity();
		assertEquals(DisplayAlarm.class.getName(), popup.getComponent().getClassName());
		assertEquals(count, popup.getIntExtra("count", 0));
	}

	@Test
	public void noPopupWhenOffAndNothingForAGoneNote() throws Exception {
		// With show_popup false, the notification still posts but no DisplayAlarm starts.
		app().putBoolean("show_popup", false);
		int count = savedNote("Dentist", "", FUTURE, "clock", false);
		fire(count);
		assertNotNull(notification(count));
		assertNull(shadowOf(app()).getNextStartedActivity());
		// Count 99 was never saved, so firing it posts nothing.
		fire(99);
		assertNull(notification(99));
	}

	@Test
	public void snoozeSetsTheAlarmAgainAndSavesIt() {
		int count = savedNote("Dentist", "Tuesday", FUTURE, "clock", true);
		// Puts the sounding alarm notification up before opening the popup, as the service would.
		MyApplication.soundAlarm("Dentist", "Tuesday", "redalert", count, app().getRingtone(), 1);
		DisplayAlarm d = open(DisplayAlarm.class, count).get();
		assertEquals("Dentist", shows(root(d), R.id.titleText));
		labelled(root(d), "Snooze").performClick();
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		// Nine snooze choices, with position 4 labelled "2 hours".
		assertEquals(9, options.getListView().getAdapter().getCount());
		assertEquals("2 hours", options.getListView().getAdapter().getItem(4).toString());
		long before = System.currentTimeMillis();
		// Position 1 is expected to be 30 minutes from now; the 5-second tolerance covers the time
		// the test itself takes.
		shadowOf(options).clickOnItem(1);
		idle();
		long at = note(count).getLong(4);
		assertTrue(Math.abs(at - (before + 30 * 60000L)) < 5000);
		List<ShadowAlarmManager.ScheduledAlarm> set = shadowOf(alarms()).getScheduledAlarms();
		// The newest scheduled alarm must match the time saved in column 4.
		assertEquals(at, set.get(set.size() - 1).triggerAtTime);
		// The note's normal notification is back.
		assertNull(notification(count).sound);
		assertTrue(d.isFinishing());

		// A note that is not pinned to the status bar is snoozed as well.
		int loose = savedNote("Gym", "", FUTURE, "clock", false);
		labelled(root(open(DisplayAlarm.class, loose).get()), "Snooze").performClick();
		before = System.currentTimeMillis();
		// Position 0 is expected to be 10 minutes.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		assertTrue(Math.abs(note(loose).getLong(4) - (before + 10 * 60000L)) < 5000);
		assertEquals(note(loose).getLong(4), shadowOf(alarms()).peekNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void firstTouchSwapsInAnOngoingNotificationThatReopensTheAlarm() {
		int count = savedNote("Dentist", "Tuesday", FUTURE, "clock", false);
		MyApplication.soundAlarm("Dentist", "Tuesday", "redalert", count, app().getRingtone(), 1);
		DisplayAlarm d = open(DisplayAlarm.class, count).get();
		// Remove is hidden because this note was saved unposted.
		assertEquals(View.GONE, d.findViewById(R.id.remove).getVisibility());
		long now = SystemClock.uptimeMillis();
		// Any ACTION_DOWN counts as the first touch; (5, 5) is an arbitrary point.
		d.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Notification n = notification(count);
		assertNull(n.sound);
		// FLAG_ONGOING_EVENT keeps the swapped-in notification from being swiped away.
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(DisplayAlarm.class.getName(), opens(n).getComponent().getClassName());
		assertEquals(count, opens(n).getIntExtra("count", 0));

		// The note is unposted, so Close cancels the notification the touch put up.
		labelled(root(d), "Close").performClick();
		assertNull(notification(count));
		assertTrue(d.isFinishing());

		// A count whose note is gone: touching and Delete change nothing and close the screen.
		d = open(DisplayAlarm.class, 99).get();
		// Touching on a stale count must not post anything under id 99.
		d.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertNull(notification(99));
		labelled(root(d), "Delete").performClick();
		assertTrue(d.isFinishing());
		// Only the Dentist note remains, so Delete on count 99 removed nothing.
		assertEquals(1, notes());
	}

	@Test
	public void alarmScreenRemoveDeleteAndEdit() {
		int count = savedNote("Dentist", "Tuesday", FUTURE, "clock", true);
		DisplayAlarm d = open(DisplayAlarm.class, count).get();
		labelled(root(d), "Edit").performClick();
		// Edit first reposts the note's normal notification, which opens DisplayNote, then starts
		// EditTextNote.
		assertEquals(DisplayNote.class.getName(), opens(notification(count)).getComponent().getClassName());
		assertEquals(EditTextNote.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

		d = open(DisplayAlarm.class, count).get();
		labelled(root(d), "Remove").performClick();
		assertNull(notification(count));
		// Column 6 holds the posted flag.
		assertEquals(0, note(count).getInt(6));

		d = open(DisplayAlarm.class, count).get();
		labelled(root(d), "Delete").performClick();
		assertEquals(0, notes());
		// Delete also cancels the note's pending alarm.
		assertNull(shadowOf(alarms()).getNextScheduledAlarm());
	}

	@Test
	public void bootRepostsNotesAndResetsFutureAlarms() {
		// open_edit makes a reposted notification open EditTextNote; Shortcut makes boot start
		// ShortcutService.
		app().putBoolean("open_edit", true);
		app().putBoolean("Shortcut", true);
		int future = savedNote("Future", "", FUTURE, "clock", true);
		int past = savedNote("Past", "", System.currentTimeMillis() - 60000, "clock", false);
		// Clears every notification and alarm so that only what the boot receiver sets again is
		// checked.
		notifications().cancelAll();
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms()).getScheduledAlarms()) alarms().cancel(a.operation);

		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		runStarted(RescheduleAlarms.class);
		assertEquals(EditTextNote.class.getName(), opens(notification(future)).getComponent().getClassName());
		// The past note was never posted and its time is gone, so it gets neither a notification
		// nor an alarm.
		assertNull(notification(past));
		List<ShadowAlarmManager.ScheduledAlarm> set = shadowOf(alarms()).getScheduledAlarms();
		// Only the future alarm is set again: one entry, at FUTURE.
		assertEquals(1, set.size());
		assertEquals(FUTURE, set.get(0).triggerAtTime);
		assertEquals(ShortcutService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void updateRebuildsTheSummaryWhenConsolidated() {
		// With consolidate on, a rebuild posts one summary under id -10 instead of a notification
		// per note.
		app().putBoolean("consolidate", true);
		int one = savedNote("One", "", 0, "icon", true);
		savedNote("Two", "", 0, "icon", false);
		notifications().cancelAll();
		// Robolectric registers manifest receivers by action alone, so the broadcast goes without
		// the manifest's package: data.
		app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED));
		runStarted(RescheduleAlarms.class);
		// The summary counts both notes, posted or not: "(2)".
		assertEquals("(2) Notable Notes", title(notification(-10)));
		assertEquals(MyApplication.getIcon(2), notification(-10).icon);
		assertNull(notification(one));
		// Shortcut is off here, so no service follows the reschedule.
		assertNull(shadowOf(app()).getNextStartedService());
	}
}
