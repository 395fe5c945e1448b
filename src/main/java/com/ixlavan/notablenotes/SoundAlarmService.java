/*
 * Runs when a note's alarm fires. It finds the note by the count extra and sounds the alarm with
 * the note's title, content, type and the stored ringtone. If the show_popup setting is on, it
 * also opens DisplayAlarm, and then it stops itself.
 */
package com.ixlavan.notablenotes;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

public class SoundAlarmService extends Service {

	MyApplication myApp;
	DBAdapter db;
	String title;
	String content;
	String iconName;
	int type;

	@Override
	public void onCreate() {
		super.onCreate();

		myApp = (MyApplication) getApplication();
		db = myApp.getAdapter();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A missing extra yields 0, which is then looked up like any other count.
		int count = intent.getIntExtra("count", 0);

		// The note for this alarm should normally exist
		Cursor getNote = db.getNoteByCount(count);
		// If no row matches, no sound plays, but the popup below still opens when it is enabled.
		if (getNote.moveToFirst()) {
			title = getNote.getString(2);
			content = getNote.getString(3);
			type = getNote.getInt(7);

			MyApplication.soundAlarm(title, content, "redalert", count,
					myApp.getRingtone(), type);
		}
		getNote.close();

		if (myApp.getBoolean("show_popup", true)) {
			Intent popup = new Intent(getBaseContext(), DisplayAlarm.class);
			// This starts an activity from a non-activity context, which requires
			// FLAG_ACTIVITY_NEW_TASK.
			popup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			popup.putExtra("count", count);
			getApplication().startActivity(popup);
		}
		
		stopSelf();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
