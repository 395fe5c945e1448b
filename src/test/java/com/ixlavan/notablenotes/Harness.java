package com.ixlavan.notablenotes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** What the tests share: the app, its database and notifications, and starting screens. */
final class Harness {

	static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static MainActivity launch(String tab) {
		Intent i = new Intent(Intent.ACTION_MAIN);
		if (tab != null) i.putExtra("tab", tab);
		return Robolectric.buildActivity(MainActivity.class, i).setup().get();
	}

	@SuppressWarnings("unchecked")
	static <T extends Fragment> T shown(MainActivity a) {
		a.getSupportFragmentManager().executePendingTransactions();
		return (T) a.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	/** Starts an activity from the intent the app started, as Android would. */
	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands the result of the activity that `callee` ran back to the caller. */
	static void returnResult(Activity caller, Intent started, Activity callee) {
		ShadowActivity s = shadowOf(callee);
		shadowOf(caller).receiveResult(started, s.getResultCode(), s.getResultIntent());
		idle();
	}

	/** Runs the ChooseIcon that `caller` started, taps `position` and hands the result back. */
	static ChooseIcon pickIcon(Activity caller, int position) {
		Intent started = shadowOf(caller).getNextStartedActivity();
		ChooseIcon chooser = start(ChooseIcon.class, started);
		shadowOf((GridView) shadowOf(chooser).getContentView()).performItemClick(position);
		returnResult(caller, started, chooser);
		return chooser;
	}

	static NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	static Notification notification(int id) {
		return shadowOf(notifications()).getNotification(id);
	}

	static String title(Notification n) {
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	static String text(Notification n) {
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/** The activity intent a notification opens. */
	static Intent opens(Notification n) {
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	static Cursor note(int count) {
		Cursor c = app().getAdapter().getNoteByCount(count);
		c.moveToFirst();
		return c;
	}

	static int notes() {
		return app().getAdapter().getAllNotes().getCount();
	}
}
