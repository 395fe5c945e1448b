/*
 * Robolectric tests for the All Notes tab rows, for DisplayNote and for EditTextNote, plus static
 * helpers that AlarmTest and ListTest import. savedNote writes a note straight to the database,
 * with an alarm and a notification where asked. The tests then open screens on its count and check
 * the database, AlarmManager and NotificationManager through Harness.
 */
package com.ixlavan.notablenotes;

import static com.ixlavan.notablenotes.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlavan.notablenotes.dragndrop.CursorDSLV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Browsing all notes on tab 2, reading a note in DisplayNote and editing it in EditTextNote. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	/**
	 * One day ahead of the moment the class loads, so alarms at this time are always in the future
	 * during a run.
	 */
	static final long FUTURE = System.currentTimeMillis() + 86400000L;

	/** A text note as TextFragment saves it, with its alarm set and its notification posted. */
	static int savedNote(String title, String content, long alarm, String icon, boolean posted) {
		// The app's current count becomes the key under which note(), notification() and
		// alarmIntent() later find this note.
		int count = app().getCount();
		// The final 1 marks a text note; savedList passes 2 for lists.
		app().getAdapter().insertNote(count, title, content, alarm, icon, posted, 1);
		// An alarm of 0 means no alarm, so none is set.
		if (alarm > 0) alarms().set(AlarmManager.RTC_WAKEUP, alarm, alarmIntent(count));
		if (posted) MyApplication.postNoteWithDisplay(title, content, icon, count, 1);
		return count;
	}

	static AlarmManager alarms() {
		return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
	}

	static PendingIntent alarmIntent(int count) {
		// The request code is the note's count and FLAG_UPDATE_CURRENT is used. Together they make
		// the intent built here in fire() match the one set in savedNote, so firing, checking and
		// cancelling all address the same alarm.
		return PendingIntent.getBroadcast(app(), count, new Intent(app(), MyAlarmReceiver.class).putExtra("count", count),
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	static ListView rows(MainActivity a) {
		idle();
		// Idles first so the fragment's list has loaded its rows.
		return ((AllNotesFragment) shown(a)).getListView();
	}

	static String shows(View row, int id) {
		TextView t = (TextView) row.findViewById(id);
		// Returns null for a hidden view, so tests can assert that an empty part is hidden with
		// assertNull.
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
	}

	/** The view in `root` that shows `text`, as a user finds a button. */
	static View labelled(View root, String text) {
		// Matches the whole text exactly, searching depth-first and returning the first hit in
		// child order.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = labelled(((ViewGroup) root).getChildAt(i), text);
				if (v != null) return v;
			}
		}
		return null;
	}

	@Test
	public void rowsShowEachNoteAndOpenIt() {
		int text = savedNote("Dentist", "Tuesday", FUTURE, "clock", true);
		int list = ListTest.savedList("Shopping", true, "Eggs");
		savedNote("", "No title here", 0, "icon", false);
		MainActivity a = launch("2");
		ListView l = rows(a);
		// One row per saved note in save order: the text note, the list, then the untitled note.
		assertEquals(3, l.getChildCount());
		View r0 = l.getChildAt(0);
		assertEquals("Dentist", shows(r0, R.id.title));
		assertEquals("Tuesday", shows(r0, R.id.content));
		assertNotNull(shows(r0, R.id.alarmText));
		assertEquals(R.drawable.clock, shadowOf(((ImageView) r0.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
		assertTrue(((CheckBox) r0.findViewById(R.id.checkBox1)).isChecked());
		// A note with no title shows its content in the title view and has no alarm line.
		assertEquals("No title here", shows(l.getChildAt(2), R.id.title));
		assertNull(shows(l.getChildAt(2), R.id.alarmText));
		assertFalse(((CheckBox) l.getChildAt(2).findViewById(R.id.checkBox1)).isChecked());

		// A text note row opens DisplayNote and a list row opens CursorDSLV, each with the note's
		// count.
		shadowOf(l).performItemClick(0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(DisplayNote.class.getName(), i.getComponent().getClassName());
		assertEquals(text, i.getIntExtra("count", 0));
		shadowOf(l).performItemClick(1);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(CursorDSLV.class.getName(), i.getComponent().getClassName());
		assertEquals(list, i.getIntExtra("count", 0));
	}

	@Test
	public void postedBoxPostsAndCancels() {
		int count = savedNote("Call", "Bob", 0, "phone", false);
		MainActivity a = launch("2");
		// Rows are fetched again before each click because a click can reload the list.
		rows(a).getChildAt(0).findViewById(R.id.checkBox1).performClick();
		assertEquals(1, note(count).getInt(6));
		assertEquals("Call", title(notification(count)));
		rows(a).getChildAt(0).findViewById(R.id.checkBox1).performClick();
		assertEquals(0, note(count).getInt(6));
		assertNull(notification(count));

		app().putBoolean("consolidate", true);
		rows(a).getChildAt(0).findViewById(R.id.checkBox1).performClick();
		assertEquals(1, note(count).getInt(6));
		// With consolidate on, the box sets the flag but posts no single notification; it shows a
		// toast instead.
		assertNull(notification(count));
		assertEquals("Notes are consolidated", ShadowToast.getTextOfLatestToast());
	}

	static void deleteReminder(MainActivity a, int row) {
		ListView l = rows(a);
		// A long click opens a menu whose first entry is "Delete Reminder".
		assertTrue(l.getChildAt(row).performLongClick());
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete Reminder", menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
		idle();
	}

	@Test
	public void deleteReminderDeletesNoteAlarmAndNotification() {
		savedNote("Keep", "", 0, "icon", true);
		int count = savedNote("Dentist", "Tuesday", FUTURE, "clock", true);
		MainActivity a = launch("2");
		// Row 1 is Dentist, the second note saved.
		deleteReminder(a, 1);
		assertEquals(0, app().getAdapter().getNoteByCount(count).getCount());
		assertNull(notification(count));
		// The remaining note "Keep" has no alarm, so none is left.
		assertNull(shadowOf(alarms()).getNextScheduledAlarm());
		assertEquals(1, rows(a).getChildCount());
	}

	@Test
	public void deleteReminderRebuildsOrClearsTheSummaryWhenConsolidated() {
		app().putBoolean("consolidate", true);
		savedNote("One", "", 0, "icon", false);
		savedNote("Two", "", 0, "icon", false);
		MainActivity a = launch("2");
		deleteReminder(a, 0);
		assertEquals("(1) Notable Notes", title(notification(-10)));
		// The summary opens MainActivity on tab "2", All Notes.
		assertEquals("2", opens(notification(-10)).getStringExtra("tab"));
		deleteReminder(a, 0);
		// Deleting the last note removes the summary rather than posting a "(0)" one.
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void filldataBroadcastReloadsTheList() {
		MainActivity a = launch("2");
		assertEquals(0, rows(a).getCount());
		savedNote("New", "", 0, "icon", false);
		// This action string tells the open list to reload from the database.
		a.sendBroadcast(new Intent("com.ixlavan.notablenotes.filldata"));
		assertEquals(1, rows(a).getCount());
	}

	static <T extends android.app.Activity> ActivityController<T> open(Class<T> type, int count) {
		// setup() takes the activity through create, start and resume, so its views are ready.
		return Robolectric.buildActivity(type, new Intent().putExtra("count", count)).setup();
	}

	static View root(android.app.Activity a) {
		// The decor view lets labelled() search the whole window.
		return a.getWindow().getDecorView();
	}

	@Test
	public void displayNoteShowsTheNoteAndRemovesIt() {
		int count = savedNote("Dentist", "Tuesday", FUTURE, "clock", true);
		DisplayNote d = open(DisplayNote.class, count).get();
		assertEquals("Dentist", shows(root(d), R.id.titleText));
		assertEquals("Tuesday", shows(root(d), R.id.contentText));
		assertNotNull(shows(root(d), R.id.alarmText));
		// Remove shows because the note is posted.
		assertEquals(View.VISIBLE, d.findViewById(R.id.remove).getVisibility());
		labelled(root(d), "Remove").performClick();
		assertNull(notification(count));
		assertEquals(0, note(count).getInt(6));
		assertTrue(d.isFinishing());
		// After Remove, the last broadcast sent is the reload action.
		assertEquals("com.ixlavan.notablenotes.filldata",
				shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1).getAction());

		d = open(DisplayNote.class, count).get();
		// Once unposted, the reopened note hides Remove.
		assertEquals(View.GONE, d.findViewById(R.id.remove).getVisibility());
		labelled(root(d), "Edit").performClick();
		Intent edit = shadowOf(d).getNextStartedActivity();
		assertEquals(EditTextNote.class.getName(), edit.getComponent().getClassName());
		assertEquals(count, edit.getIntExtra("count", 0));

		d = open(DisplayNote.class, count).get();
		labelled(root(d), "Close").performClick();
		assertTrue(d.isFinishing());
	}

	@Test
	public void displayNoteHidesEmptyPartsAndDeletes() {
		int count = savedNote("", "Just text", FUTURE, "icon", true);
		// Consolidate is switched on after the first note posts, so "Other" gets no notification
		// of its own.
		app().putBoolean("consolidate", true);
		savedNote("Other", "", 0, "icon", false);
		DisplayNote d = open(DisplayNote.class, count).get();
		assertNull(shows(root(d), R.id.titleText));
		// With consolidate on, Remove stays hidden even though the note is posted.
		assertEquals(View.GONE, d.findViewById(R.id.remove).getVisibility());
		labelled(root(d), "Delete").performClick();
		assertEquals(0, app().getAdapter().getNoteByCount(count).getCount());
		assertNull(shadowOf(alarms()).getNextScheduledAlarm());
		assertNull(notification(count));
		// After the delete, the summary is rebuilt for the one note left.
		assertEquals("(1) Notable Notes", title(notification(-10)));
		assertTrue(d.isFinishing());

		// Reopened on the deleted count; a click on the layout three levels above the title view
		// closes the screen.
		d = open(DisplayNote.class, count).get();
		((View) d.findViewById(R.id.titleText).getParent().getParent().getParent()).performClick();
		assertTrue(d.isFinishing());
	}

	@Test
	public void editTextNoteLoadsAndPostsChanges() {
		int count = savedNote("Dentist", "Tuesday", FUTURE, "clock", true);
		EditTextNote e = open(EditTextNote.class, count).get();
		assertEquals("Dentist", e.titleEdit.getText().toString());
		assertEquals("Tuesday", e.contentEdit.getText().toString());
		assertTrue(e.postCheckBox.isChecked());
		assertTrue(e.alarmCheckBox.isChecked());
		assertEquals(View.VISIBLE, e.remove.getVisibility());
		assertEquals("Dentist", e.getTitle().toString());

		e.getIcon.performClick();
		// Grid position 12 is expected to save as "bulb_green".
		pickIcon(e, 12);

		e.contentEdit.setText("Wednesday");
		e.post.performClick();
		assertEquals("Wednesday", note(count).getString(3));
		assertEquals("bulb_green", note(count).getString(5));
		// Post saves the editor's alarmTime field and schedules that same time.
		assertEquals(e.alarmTime, note(count).getLong(4));
		assertEquals("Wednesday", text(notification(count)));
		assertEquals(e.alarmTime, shadowOf(alarms()).peekNextScheduledAlarm().triggerAtTime);
		assertTrue(e.isFinishing());

		e = open(EditTextNote.class, count).get();
		e.alarmCheckBox.setChecked(false);
		e.postCheckBox.setChecked(false);
		e.post.performClick();
		// With both boxes unchecked, the saved alarm and posted flag drop to 0 and the pending
		// alarm is cancelled.
		assertEquals(0, note(count).getLong(4));
		assertEquals(0, note(count).getInt(6));
		assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
	}

	@Test
	public void editTextNotePicksDateTimeAndDictates() {
		int count = savedNote("", "", 0, "icon", false);
		EditTextNote e = open(EditTextNote.class, count).get();
		e.alarmCheckBox.setChecked(true);
		e.date.performClick();
		// Calendar months are 0-based; JULY is the named constant.
		TextNoteTest.pickDate(e, shadowOf(e).getNextStartedActivity(), 2031, java.util.Calendar.JULY, 9);
		assertEquals("Jul 9, 2031", e.date.getText().toString());
		e.time.performClick();
		TextNoteTest.pickTime(e, 8, 5);
		assertEquals("8:05 AM", e.time.getText().toString());

		e.mic.performClick();
		TextNoteTest.speech(e, "pay rent");
		TextNoteTest.speech(e, "before noon");
		// The first phrase fills the empty title and the second fills the content, each with its
		// first letter capitalised.
		assertEquals("Pay rent", e.titleEdit.getText().toString());
		assertEquals("Before noon", e.contentEdit.getText().toString());
		e.post.performClick();
		assertEquals("Pay rent", note(count).getString(2));
		// Formatted with a fixed US pattern to check the date and the time together in one saved
		// value.
		assertEquals("Jul 9, 2031 8:05 AM", new java.text.SimpleDateFormat("MMM d, yyyy h:mm a", java.util.Locale.US).format(note(count).getLong(4)));
		assertEquals(note(count).getLong(4), shadowOf(alarms()).getNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void editTextNoteRemoveCancelAndMenu() {
		int count = savedNote("Dentist", "Tuesday", 0, "clock", true);
		EditTextNote e = open(EditTextNote.class, count).get();
		// An alarm of 0 loads with the alarm box unchecked.
		assertFalse(e.alarmCheckBox.isChecked());
		e.remove.performClick();
		assertNull(notification(count));
		assertEquals(0, note(count).getInt(6));
		assertTrue(e.isFinishing());

		e = open(EditTextNote.class, count).get();
		e.titleEdit.setText("Changed");
		e.cancel.performClick();
		assertTrue(e.isFinishing());
		// Cancel leaves the stored title unchanged.
		assertEquals("Dentist", note(count).getString(2));

		e = open(EditTextNote.class, count).get();
		shadowOf(e).clickMenuItem(R.id.menu_settings);
		assertEquals(Preferences.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
		// Home starts MainActivity and finishes the editor.
		shadowOf(e).clickMenuItem(android.R.id.home);
		assertEquals(MainActivity.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
		assertTrue(e.isFinishing());

		// A stale count, its note deleted: the editor closes at once.
		assertTrue(open(EditTextNote.class, 99).get().isFinishing());
	}
}
