/*
 * Reacts to settings changes while the preference screen is visible. The listener is registered in
 * onResume and removed in onPause, so changes are handled only between those two calls. Each key
 * leads to a side effect. The shortcut keys start, stop or restart ShortcutService. The
 * consolidate and open_edit keys clear the app's notifications and then either post one summary
 * notification or start RescheduleAlarms to post one notification per note again.
 */
package com.ixlavan.notablenotes;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * This activity displays the preferences of the app.
 */

public class Preferences extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Set in onCreate and read by the change listener, which relies on them being assigned before
	 * any change arrives.
	 */
	MyApplication myApp;
	DBAdapter db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference);

		myApp = (MyApplication) getApplication();
		db = myApp.getAdapter();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the unregister call in onPause, so no change is handled after the screen has
		// paused.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// The stored value decides the action: true starts the shortcut notification service and
		// false stops it.
		if (key.equals("Shortcut")) {
			if (myApp.getBoolean("Shortcut", false)) {
				startService(new Intent(this, ShortcutService.class));
			} else {
				stopService(new Intent(this, ShortcutService.class));
			}
		} else if (key.equals("NoText")) {
			// Stopping and then starting makes ShortcutService build its notification again, so it
			// reads the new NoText setting.
			stopService(new Intent(this, ShortcutService.class));
			startService(new Intent(this, ShortcutService.class));
		} else if (key.equals("HideIcon")) {
			// The same restart makes ShortcutService read HideIcon again and choose between the
			// transparent icon and the visible one.
			stopService(new Intent(this, ShortcutService.class));
			startService(new Intent(this, ShortcutService.class));
		} else if (key.equals("consolidate")) {
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (myApp.getBoolean("consolidate", true)) {
				Cursor getNotes = db.getAllNotes();
				// Clears any per-note notifications first so only the summary remains; with zero
				// notes nothing is posted again.
				mNotificationManager.cancelAll();

				if (getNotes.getCount() > 0) {
					//Notification consolidation overrides per-note notifications
					int icon = MyApplication.getIcon(getNotes.getCount());

					CharSequence tickerText = null;
					long when = 0;
					Notification notification = new Notification(icon,
							tickerText, when);
					notification.flags |= Notification.FLAG_ONGOING_EVENT;
					notification.flags |= Notification.FLAG_NO_CLEAR;

					Context context = getApplicationContext();
					// The count goes into the title; with 3 notes it reads "(3) Notable Notes".
					CharSequence contentTitle = "("+getNotes.getCount()+") Notable Notes";
					CharSequence contentText = "Tap here to view notes";
					Intent notificationIntent = new Intent(this,
							MainActivity.class);
					notificationIntent.putExtra("tab", "2");
					notificationIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					PendingIntent contentIntent = PendingIntent.getActivity(
							this, 0, notificationIntent, 0);

					notification.setLatestEventInfo(context, contentTitle,
							contentText, contentIntent);

					// The fixed id -10 means a later summary replaces this one instead of adding a
					// second.
					mNotificationManager.notify(-10, notification);
				}
				getNotes.close();
			} else {
				mNotificationManager.cancelAll();
				// With consolidation off, RescheduleAlarms posts each note on its own again and
				// re-arms its alarms.
				startService(new Intent(this, RescheduleAlarms.class));
			}
		} else if (key.equals("open_edit")) {
			// Only per-note notifications depend on open_edit, so they are reposted only when
			// notes are not consolidated.
			if (!myApp.getBoolean("consolidate", false)) {
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.cancelAll();
				startService(new Intent(this, RescheduleAlarms.class));
			}
		}
	}
}
