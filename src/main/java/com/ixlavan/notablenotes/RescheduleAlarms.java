package com.ixlavan.notablenotes;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

/*
 * This service makes sure that the appropriate scheduled alarms exist and are
 * pending. It also creates unscheduled notifications. It can also create the
 * shortcut service.
 */

public class RescheduleAlarms extends Service {

	MyApplication myApp;
	DBAdapter db;
	long currentTime;
	Cursor getNotes;

	@Override
	public void onCreate() {
		super.onCreate();

		myApp = (MyApplication) getApplication();
		db = myApp.getAdapter();
		// The time is taken once at creation, so later commands to the same instance compare
		// against this older value.
		currentTime = System.currentTimeMillis();

		// if using the shortcut, start it, too.
		if (myApp.getBoolean("Shortcut", false)) {
			startService(new Intent(this, ShortcutService.class));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// get all the items in the notes table
		getNotes = db.getAllNotes();

		// Position -1 makes the first moveToNext land on row 0 and also rewinds a reused cursor.
		getNotes.moveToPosition(-1);

		// move through the cursor using moveToNext
		while (getNotes.moveToNext()) {
			// check each entry to see if "immediate" is true now. If it is
			// and notifications are not consolidated, create the actual
			// notification
			if (getNotes.getInt(6) == 1 && !myApp.getBoolean("consolidate", false)) {
				if (myApp.getBoolean("open_edit", false)) {
					MyApplication.postNoteWithEdit(getNotes.getString(2),
							getNotes.getString(3), getNotes.getString(5),
							getNotes.getInt(1), getNotes.getInt(7));
				} else {
					MyApplication.postNoteWithDisplay(getNotes.getString(2),
							getNotes.getString(3), getNotes.getString(5),
							getNotes.getInt(1), getNotes.getInt(7));
				}
			}

			// check each entry to see if the scheduled time is in the future
			// Only future times get an alarm; past ones are skipped rather than fired late.
			if (getNotes.getLong(4) > currentTime) {
				Intent intentUsed = new Intent(this, MyAlarmReceiver.class);
				intentUsed.putExtra("count", getNotes.getInt(1));
				// The note count column is the request code, so each note has its own
				// PendingIntent and FLAG_UPDATE_CURRENT replaces its extras without duplicating
				// the alarm.
				PendingIntent sender = PendingIntent.getBroadcast(this,
						getNotes.getInt(1), intentUsed,
						PendingIntent.FLAG_UPDATE_CURRENT);

				// Get the AlarmManager Service
				AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

				// RTC_WAKEUP uses wall-clock milliseconds and wakes the device when due.
				am.set(AlarmManager.RTC_WAKEUP, getNotes.getLong(4), sender);
				//Create the alarm associated with this pending intent
			}
		}

		if (myApp.getBoolean("consolidate", false)) {
			// The icon is chosen from the number of notes, as in Preferences.
			int icon = MyApplication.getIcon(getNotes.getCount());

			CharSequence tickerText = null;
			long when = 0;

			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// cancelAll runs before the count check, so with zero notes the summary is removed and
			// nothing is posted.
			mNotificationManager.cancelAll();

			if (getNotes.getCount() > 0) {
				Notification notification = new Notification(icon, tickerText,
						when);
				notification.flags |= Notification.FLAG_ONGOING_EVENT;
				notification.flags |= Notification.FLAG_NO_CLEAR;

				Context context = getApplicationContext();
				CharSequence contentTitle = "("+getNotes.getCount()+") Notable Notes";
				CharSequence contentText = "Tap here to view notes";
				Intent notificationIntent = new Intent(this, MainActivity.class);
				notificationIntent.putExtra("tab", "2");
				notificationIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				PendingIntent contentIntent = PendingIntent.getActivity(this,
						0, notificationIntent, 0);

				notification.setLatestEventInfo(context, contentTitle,
						contentText, contentIntent);

				mNotificationManager.notify(-10, notification);
			}
		}

		getNotes.close();

		// The service stops after one pass; alarms and notifications outlive it.
		stopSelf();

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
