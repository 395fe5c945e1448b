package com.ixlavan.notablenotes;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

/* 
 * This service is used to show or refresh the foreground 
 * service that shows notes.
 */

public class PostNoteService extends Service {

	NotificationManager notificationManager;

	@Override   
	public void onCreate()   
	{
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		super.onCreate(); }

	@Override   
	public void onDestroy()   
	{ 
		super.onDestroy(); 
	}

	/* 
	 * Recreates the notification and calls startForeground again.
	 */

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A sticky restart after the process died brings no intent, so there is no note to show.
		if (intent == null)
		{
			stopSelf();
			return START_NOT_STICKY;
		}

		int count = intent.getIntExtra("count", 1);

		// The Delete and Done actions come back here: Delete removes the note and its alarm, Done
		// takes it off the status bar; either way the notification goes with the service.
		if (intent.getAction() != null)
		{
			DBAdapter db = ((MyApplication) getApplication()).getAdapter();
			if (intent.getAction().equals("Delete"))
			{
				((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(this, count,
						new Intent(this, MyAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
				db.deleteNoteByCount(count);
			}
			else
			{
				Cursor note = db.getNoteByCount(count);
				if (note.moveToFirst())
					db.setPosted(note.getLong(0), false);
				note.close();
			}
			sendBroadcast(new Intent("com.ixlavan.notablenotes.filldata"));
			stopForeground(true);
			stopSelf();
			return START_NOT_STICKY;
		}

		Intent viewNote = new Intent(this, DisplayNote.class);
		viewNote.putExtra("count", count);
		Intent editNote = new Intent(this, EditTextNote.class);
		editNote.putExtra("count", count);

		// Request code count gives each note its own PendingIntents, each carrying its count.
		PendingIntent contentIntent = PendingIntent.getActivity(this, count,
				viewNote, 0);
		PendingIntent editIntent = PendingIntent.getActivity(this, count, editNote, 0);
		PendingIntent deleteIntent = PendingIntent.getService(this, count,
				new Intent(this, PostNoteService.class).setAction("Delete").putExtra("count", count), 0);
		PendingIntent doneIntent = PendingIntent.getService(this, count,
				new Intent(this, PostNoteService.class).setAction("Done").putExtra("count", count), 0);
		
		Notification notifyDetails = new Notification.Builder(this)
				.setContentTitle(intent.getStringExtra("title"))
		        .setContentText(intent.getStringExtra("content"))
		        .setSmallIcon(R.drawable.ic_launcher)
		        .setContentIntent(contentIntent)
		        .addAction(R.drawable.ic_launcher, "Edit", editIntent)
		        .addAction(R.drawable.ic_launcher, "Delete", deleteIntent)
		        .addAction(R.drawable.ic_launcher, "Done", doneIntent)
		        .build();

		notifyDetails.flags |= Notification.FLAG_AUTO_CANCEL;
		// The notification id comes from the "count" extra, defaulting to 1, so each note maps to
		// its own id; calling again with the same count replaces that notification.
		startForeground(count, notifyDetails);

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null; 
	}   
}
