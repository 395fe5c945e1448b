package com.ixlavan.notablenotes;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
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
		// "notification" is the value of Context.NOTIFICATION_SERVICE.
		notificationManager = (NotificationManager) getSystemService("notification");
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
		Intent viewNote = new Intent(this, DisplayNote.class);
				
		// Request code 0 and no flags mean every note shares one PendingIntent, so all actions
		// open DisplayNote with no extras.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				viewNote, 0);
		
		// The intent is dereferenced without a null check, so a restart that redelivers no intent
		// would throw here.
		Notification notifyDetails = new Notification.Builder(this)
				.setContentTitle(intent.getStringExtra("title"))
		        .setContentText(intent.getStringExtra("content"))
		        .setSmallIcon(R.drawable.ic_launcher)
		        .setContentIntent(contentIntent)
		        .addAction(R.drawable.ic_launcher, "Edit", contentIntent)
		        .addAction(R.drawable.ic_launcher, "Delete", contentIntent)
		        .addAction(R.drawable.ic_launcher, "Done", contentIntent)
		        .build();

		notifyDetails.flags |= Notification.FLAG_AUTO_CANCEL;
		// The notification id comes from the "count" extra, defaulting to 1, so each note maps to
		// its own id; calling again with the same count replaces that notification.
		startForeground(intent.getIntExtra("count",1), notifyDetails);

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null; 
	}   
}
