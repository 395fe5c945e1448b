/*
 * Robolectric tests for the new-note tab, TextFragment: they fill its fields, click its buttons,
 * then read the saved row through note(), the posted notification and any alarm. Rows are read by
 * column index: 2 title, 3 content, 4 alarm time, 5 icon name and 6 the post box; 7 reads 1 after
 * a post. pickDate, pickTime and speech play the calendar screen, the time dialog and the
 * recognizer, feeding results back to the caller. installPaid registers the paid package, which
 * lifts the free version's one-note limit. The last test builds a version-1 "books" database by
 * hand and checks what opening it moves into notes.
 */
package com.ixlavan.notablenotes;

import static com.ixlavan.notablenotes.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.speech.RecognizerIntent;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/** Tab 0: a text note, its icon, alarm date and time, dictation; version-1 titles moved into notes. */
@RunWith(RobolectricTestRunner.class)
public class TextNoteTest {

	/**
	 * The fragment shown must be TextFragment (tab 0). It is returned so the test can click post
	 * next.
	 */
	static TextFragment write(MainActivity a, String title, String content) {
		TextFragment f = shown(a);
		f.title.setText(title);
		f.content.setText(content);
		return f;
	}

	@Test
	public void postSavesPostsAndCloses() {
		MainActivity a = launch(null);
		write(a, "Groceries", "Milk").post.performClick();

		Cursor c = note(1);
		assertEquals("Groceries", c.getString(2));
		assertEquals("Milk", c.getString(3));
		// An alarm of 0 means none was set, and the default icon name is "icon". The first note
		// gets count 1, which is also its notification id and its "count" extra.
		assertEquals(0, c.getLong(4));
		assertEquals("icon", c.getString(5));
		assertEquals(1, c.getInt(6));
		assertEquals(1, c.getInt(7));
		Notification n = notification(1);
		assertEquals("Groceries", title(n));
		assertEquals("Milk", text(n));
		assertEquals(DisplayNote.class.getName(), opens(n).getComponent().getClassName());
		assertEquals(1, opens(n).getIntExtra("count", 0));
		// close_on_post is on unless set otherwise, so a post finishes the activity.
		assertTrue(a.isFinishing());
	}

	@Test
	public void openEditPostsTheEditorVariantAndUntickedBoxPostsNothing() {
		app().putBoolean("open_edit", true);
		write(launch(null), "One", "").post.performClick();
		assertEquals(EditTextNote.class.getName(), opens(notification(1)).getComponent().getClassName());

		// A second note needs the paid version, since otherwise the upgrade dialog would stop the
		// post.
		installPaid();
		TextFragment f = write(launch(null), "Two", "");
		f.postNotification.setChecked(false);
		f.post.performClick();
		// With the box unticked the row is still saved, with column 6 at 0, but nothing is posted.
		assertEquals(0, note(2).getInt(6));
		assertNull(notification(2));
	}

	@Test
	public void closeOnPostOffResetsTheForm() {
		// With close_on_post off the activity stays open, and the form goes back to its start:
		// empty text, alarm off, icon "icon" and the post box ticked.
		app().putBoolean("close_on_post", false);
		MainActivity a = launch(null);
		TextFragment f = write(a, "Title", "Text");
		f.alarmCheckBox.setChecked(true);
		f.post.performClick();
		assertFalse(a.isFinishing());
		assertEquals("", f.title.getText().toString());
		assertEquals("", f.content.getText().toString());
		assertFalse(f.alarmCheckBox.isChecked());
		assertEquals("icon", f.iconName);
		assertTrue(f.postNotification.isChecked());
	}

	@Test
	public void freeVersionAllowsOneTextNote() {
		write(launch(null), "First", "").post.performClick();
		MainActivity a = launch(null);
		write(a, "Second", "").post.performClick();
		// The second post is refused: the upgrade dialog shows, the note count stays at 1 and the
		// activity stays open. The dialog's positive button opens the paid package's store page.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Upgrade Notable Notes", shadowOf(d).getTitle());
		assertEquals(1, notes());
		assertFalse(a.isFinishing());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("market://details?id=com.ixlavan.notablenotes.paid",
				shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void paidVersionAllowsMore() {
		installPaid();
		write(launch(null), "First", "").post.performClick();
		write(launch(null), "Second", "").post.performClick();
		assertEquals(2, notes());
		assertEquals("Second", title(notification(2)));
	}

	/** The paid package, signed like this one: what isPro looks for. Test code only. */
	static void installPaid() {
		Context app = RuntimeEnvironment.getApplication();
		// The same array is set on this app's own package info and on the paid package, so the two
		// signatures match.
		Signature[] sig = { new Signature("0102030405") };
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = sig;
		PackageInfo paid = new PackageInfo();
		paid.packageName = "com.ixlavan.notablenotes.paid";
		paid.signatures = sig;
		shadowOf(app.getPackageManager()).installPackage(paid);
	}

	@Test
	public void pickedIconIsShownAndSavedByName() {
		MainActivity a = launch(null);
		TextFragment f = write(a, "Idea", "");
		f.getIcon.performClick();
		// The chooser's grid holds 104 icons and returns the picked position in the int extra
		// "icon". Position 12 maps to bulb_green. The name, not the position, is saved in column
		// 5, and that drawable becomes the notification icon.
		ChooseIcon chooser = pickIcon(a, 12);
		assertEquals(104, ((GridView) shadowOf(chooser).getContentView()).getAdapter().getCount());
		assertEquals(12, shadowOf(chooser).getResultIntent().getIntExtra("icon", -1));

		assertEquals(R.drawable.bulb_green, shadowOf(f.getIcon.getDrawable()).getCreatedFromResId());
		f.post.performClick();
		assertEquals("bulb_green", note(1).getString(5));
		assertEquals(R.drawable.bulb_green, notification(1).icon);
	}

	@Test
	public void backFromTheIconPickerKeepsTheIcon() {
		MainActivity a = launch(null);
		TextFragment f = shown(a);
		f.getIcon.performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		ChooseIcon chooser = start(ChooseIcon.class, started);
		// Back returns no icon, so the form keeps its default "icon".
		chooser.onBackPressed();
		returnResult(a, started, chooser);
		assertEquals("icon", f.iconName);
	}

	@Test
	public void alarmDateAndTimeSetTheLabelsAndTheAlarm() {
		MainActivity a = launch(null);
		TextFragment f = write(a, "Dentist", "");
		f.alarmCheckBox.setChecked(true);
		// Ticking the alarm box reveals the date and time rows.
		assertTrue(f.alarmContainer.isShown());

		f.date.performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(CalendarActivity.class.getName(), started.getComponent().getClassName());
		// The calendar starts on the fragment's workingTime, and the date label already shows that
		// time formatted before any pick.
		assertEquals(f.workingTime, started.getLongExtra("date", 0));
		assertEquals(f.dateFormat.format(f.workingTime), f.date.getText().toString());
		pickDate(a, started, 2030, Calendar.MARCH, 5);
		assertEquals("Mar 5, 2030", f.date.getText().toString());

		f.time.performClick();
		pickTime(a, 14, 30);
		assertEquals("2:30 PM", f.time.getText().toString());

		// On post, column 4 holds the picked date and time combined. One RTC_WAKEUP alarm fires at
		// that same instant, and its request code and "count" extra both equal the note count, 1,
		// so each note gets its own pending intent.
		f.post.performClick();
		Calendar want = Calendar.getInstance();
		want.setTimeInMillis(note(1).getLong(4));
		assertEquals(2030, want.get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, want.get(Calendar.MONTH));
		assertEquals(5, want.get(Calendar.DAY_OF_MONTH));
		assertEquals(14, want.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, want.get(Calendar.MINUTE));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(note(1).getLong(4), alarm.triggerAtTime);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(1, shadowOf(alarm.operation).getRequestCode());
		Intent fires = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(MyAlarmReceiver.class.getName(), fires.getComponent().getClassName());
		assertEquals(1, fires.getIntExtra("count", 0));
	}

	/** Picks a day in the CalendarActivity that `caller` started and hands it back. */
	static void pickDate(Activity caller, Intent started, int year, int month, int day) {
		// CalendarActivity is started with the intent the caller actually fired, so the result is
		// matched back to that request.
		CalendarActivity calendar = start(CalendarActivity.class, started);
		((DatePicker) shadowOf(calendar).getContentView()).updateDate(year, month, day);
		// Changing the date alone must already set RESULT_OK; no confirm step is needed before the
		// result goes back.
		assertEquals(Activity.RESULT_OK, shadowOf(calendar).getResultCode());
		returnResult(caller, started, calendar);
	}

	/** Sets the time in the TimePickerDialogFragment that `a` shows. */
	static void pickTime(android.support.v4.app.FragmentActivity a, int hour, int minute) {
		// The dialog fragment a click shows is added to the fragment manager later, so idle runs
		// before the lookup by "time_picker". The second idle lets the positive button's effects
		// reach the labels.
		idle();
		DialogFragment picker = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("time_picker");
		TimePickerDialog dialog = (TimePickerDialog) picker.getDialog();
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void speech(Activity a, String said) {
		// Answers the last started recognizer request with one result holding said, the way a
		// recognizer returns its matches.
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.getAction());
		Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(said)));
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, result);
		idle();
	}

	@Test
	public void dictationFillsTitleThenContentThenStartsOver() {
		MainActivity a = launch(null);
		TextFragment f = shown(a);
		f.mic.performClick();
		// Dictation fills the title first, then the content, and capitalises the first letter, so
		// "buy milk" becomes "Buy milk". Another mic click starts over with a new title and clears
		// the content.
		speech(a, "buy milk");
		assertEquals("Buy milk", f.title.getText().toString());
		speech(a, "two litres");
		assertEquals("Two litres", f.content.getText().toString());
		f.mic.performClick();
		speech(a, "call mum");
		assertEquals("Call mum", f.title.getText().toString());
		assertEquals("", f.content.getText().toString());
		// Once a title is dictated, a recognizer request for the content starts without another
		// click.
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void noRecognizerShowsTheToast() {
		// checkActivities(true) leaves the speech intent with no handler. The toast shows and the
		// typed title is kept.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		MainActivity a = launch(null);
		TextFragment f = write(a, "Kept", "");
		f.mic.performClick();
		assertEquals("Oops! Your device doesn't support Speech to Text", ShadowToast.getTextOfLatestToast());
		assertEquals("Kept", f.title.getText().toString());
	}

	@Test
	public void versionOneTitlesMoveIntoNotes() {
		// A version-1 database held only the titles table.
		app().closeDatabase();
		RuntimeEnvironment.getApplication().deleteDatabase("books");
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath("books"), null);
		old.execSQL("create table titles (_id integer primary key autoincrement, count int not null, title text not null, "
				+ "content text not null, alarm long not null, icon int not null);");
		old.execSQL("insert into titles (count, title, content, alarm, icon) values (1, 'Old', 'note', 0, 0)");
		old.execSQL("insert into titles (count, title, content, alarm, icon) values (2, '', 'lamp post', 0, 12)");
		old.execSQL("insert into titles (count, title, content, alarm, icon) values (3, '', '', 0, 5)");
		old.setVersion(1);
		old.close();
		// The move into notes has happened by the time launch returns.
		app().openDatabase();

		launch(null);
		Cursor c = app().getAdapter().getAllNotes();
		// Of the three old rows only two become notes; the row with both title and content empty
		// is dropped. Old int icons turn into names, 0 into "acorn" and 12 into "bulb_green", the
		// same name the picker gives position 12. Moved notes have column 6 at 1, and the titles
		// table ends empty.
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("Old", c.getString(2));
		assertEquals("acorn", c.getString(5));
		c.moveToNext();
		assertEquals("lamp post", c.getString(3));
		assertEquals("bulb_green", c.getString(5));
		assertEquals(1, c.getInt(6));
		assertEquals(0, app().getAdapter().getAllTitles().getCount());
	}
}
