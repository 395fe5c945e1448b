/*
 * Keeps a foreground notification that works as a shortcut, opening MainActivity on tab "0". Each
 * start reads NoText and HideIcon again, so restarting the service applies changed settings. The
 * fixed id -5 lets a repeated startForeground replace the earlier shortcut notification.
 */
package com.ixlavan.notablenotes;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ShortcutService extends Service {

	MyApplication myApp;
	private final int SHORTCUT_ID = -5;
	NotificationManager notificationManager;
	Notification notifyDetails;
	private static Intent intent;
	private static PendingIntent pendingIntent;
	
	String tickerText = "";
	String contentTitle = "";
	String contentText = "";
	
	@Override
	public IBinder onBind(Intent intent) 
	{   
		return null; 
	}   	 

	@Override   
	public void onCreate()   
	{   
		super.onCreate(); 
	}   
	 
	@Override   
	public void onDestroy()   
	{ 
		super.onDestroy(); 
	}   

	@Override
	public int onStartCommand(Intent it, int flags, int startId) 
	{ 
		myApp = (MyApplication) getApplication();
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		
		// With NoText on, the title, text and ticker are blanked, leaving only the icon.
		if (myApp.getBoolean("NoText", false))
		{
			tickerText = "";
			contentTitle = "";
			contentText = "";
		}
		else
		{
			tickerText = "Notable Notes";
			contentTitle = "Notable Notes";
			contentText = "Tap here to add a note";
		}
		
		long when = 0;
		intent = new Intent(this,MainActivity.class);
		intent.putExtra("tab", "0");
        // Request code 1 keeps this PendingIntent apart from others built for the same activity
        // with a different code.
        pendingIntent = PendingIntent.getActivity(this,1,intent,0);
		
		// HideIcon swaps in a transparent drawable, so the notification stays but shows no visible
		// icon.
		if (myApp.getBoolean("HideIcon", false))
		{
			notifyDetails = new Notification(R.drawable.transparent,tickerText,when);
		}
		else
		{
			notifyDetails = new Notification(R.drawable.add_note,tickerText,when);
		}
		
		notifyDetails.setLatestEventInfo(this, contentTitle, contentText, pendingIntent);
		
		startForeground(SHORTCUT_ID, notifyDetails); 
		
		return super.onStartCommand(intent, flags, startId); 
	} 
}
