/*
 * Shows one note, looked up by the integer "count" extra, with actions to unpin, delete, edit or
 * close it. It mirrors the alarm screen but has no lock-screen flags, snooze or notification
 * swapping. onCreate and onNewIntent fill the views from one cursor, which the action handlers
 * reread and onDestroy closes. Count is also the notification id and alarm request code, and the
 * "consolidate" preference replaces per-note notifications with one summary under id -10.
 */
package com.ixlavan.notablenotes;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DisplayNote extends Activity {

	Button removeBtn;
	TextView title, content, alarmText;
	Cursor note;
	DBAdapter db;
	MyApplication myApp;
	Intent intent, mIntent;
	int count, imageResource;
	long alarmTime;
	String iconName;
	SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy  hh:mm a", Locale.getDefault());
	ImageView icon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.display_note);
		
		mIntent = getIntent();
		
		count = mIntent.getIntExtra("count", 0);
		
		myApp = (MyApplication)getApplication();
		db = myApp.getAdapter();

		title = (TextView)findViewById(R.id.titleText);
		content = (TextView)findViewById(R.id.contentText);
		icon = (ImageView)findViewById(R.id.icon);
		alarmText = (TextView)findViewById(R.id.alarmText);
		removeBtn = (Button)findViewById(R.id.remove);

		note = db.getNoteByCount(count);

		if(note.moveToFirst())
		{
			// Unlike on the alarm screen, an empty title also hides its view.
			if(note.getString(2).equals(""))
				title.setVisibility(View.GONE);
			else
			{
				title.setVisibility(View.VISIBLE);
				title.setText(note.getString(2));
			}
			if(note.getString(3).equals(""))
				content.setVisibility(View.GONE);
			else
			{
				content.setVisibility(View.VISIBLE);
				content.setText(note.getString(3));
			}

			alarmTime = note.getLong(4);
			iconName = note.getString(5);
			imageResource = getResources().getIdentifier(iconName, "drawable", getPackageName());
			icon.setImageResource(imageResource);

			// Remove is offered only for a posted note (column 6 is 1) outside consolidate mode.
			if(note.getInt(6) == 1 && !myApp.getBoolean("consolidate", false))
				removeBtn.setVisibility(View.VISIBLE);
			else
				removeBtn.setVisibility(View.GONE);

			// Only a future alarm is shown; a past one leaves the label invisible but still taking
			// its space.
			if(alarmTime > System.currentTimeMillis())
			{
				alarmText.setText(dateFormat.format(alarmTime));
				alarmText.setVisibility(View.VISIBLE);
			}
			else
				alarmText.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		setIntent(intent);
		mIntent = intent;

		count = mIntent.getIntExtra("count", 0);

		// The previous cursor is closed before the next note is loaded.
		note.close();
		note = db.getNoteByCount(count);

		// As in onCreate, an empty title or body hides that view.
		if(note.moveToFirst())
		{
			title.setText(note.getString(2));
			title.setVisibility(note.getString(2).equals("") ? View.GONE : View.VISIBLE);
			content.setText(note.getString(3));
			content.setVisibility(note.getString(3).equals("") ? View.GONE : View.VISIBLE);
			alarmTime = note.getLong(4);
			iconName = note.getString(5);
			imageResource = getResources().getIdentifier(iconName, "drawable", getPackageName());
			icon.setImageResource(imageResource);

			if(note.getInt(6) == 1 && !myApp.getBoolean("consolidate", false))
				removeBtn.setVisibility(View.VISIBLE);
			else
				removeBtn.setVisibility(View.GONE);
		}

		if(alarmTime > System.currentTimeMillis())
		{
			alarmText.setText(dateFormat.format(alarmTime));
			alarmText.setVisibility(View.VISIBLE);
		}
		else
			alarmText.setVisibility(View.INVISIBLE);
	}

	/**
	 * Clears the posted flag and the note's notification but keeps the note, then broadcasts
	 * filldata for any listener to reload.
	 */
	public void remove(View v)
	{
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancel(count);
		if(note.moveToFirst())
			db.setPosted(note.getLong(0), false);
		
		Intent intent = new Intent();
		intent.setAction("com.ixlavan.notablenotes.filldata");
		sendBroadcast(intent);

		finish();
	}


	public void delete(View v)
	{
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

		Intent intent = new Intent(this, MyAlarmReceiver.class);
		// This matches the alarm scheduled for this count by component and request code, since
		// extras take no part in PendingIntent matching.
		PendingIntent sender = PendingIntent.getBroadcast(this, count, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		am.cancel(sender);
		mNotificationManager.cancel(count);
		if(note.moveToFirst())
			db.deleteNote(note.getLong(0));

		intent = new Intent();
		intent.setAction("com.ixlavan.notablenotes.filldata");
		sendBroadcast(intent);
		
		// Rebuilds the summary notification from the notes left. With 2 remaining its title reads
		// "(2) Notable Notes"; with none, all of the app's notifications are cancelled.
		if(myApp.getBoolean("consolidate", false))
		{
			Cursor getNotes = db.getAllNotes();

			if(getNotes.getCount() == 0)
				mNotificationManager.cancelAll();
			else
			{
				int icon = MyApplication.getIcon(getNotes.getCount());
				CharSequence tickerText = null;
				long when = 0;
				Notification notification = new Notification(icon, tickerText, when);
				notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

				CharSequence contentTitle = "(" + getNotes.getCount() + ") Notable Notes";
				CharSequence contentText = "Tap here to view notes";

				Intent i = new Intent(this, MainActivity.class);
				i.putExtra("tab", "2");
				i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, 0);

				notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);
				notification.number = getNotes.getCount();
				// Reusing id -10 replaces the earlier summary.
				mNotificationManager.notify(-10, notification);
			}

			if(getNotes != null)
			{
				getNotes.close(); 
			}
		}

		finish();
	}


	/**
	 * Opens the editor for the same count and finishes, so Back does not return here.
	 */
	public void edit(View v)
	{
		Intent intent = new Intent(this, EditTextNote.class);
		intent.putExtra("count", count);
		startActivity(intent);
		
		finish();
	}

	public void close(View v)
	{
		finish();
	}

	/**
	 * Finishes on a tap routed here, while blockTouch below does nothing and leaves the screen
	 * open.
	 */
	public void backgroundClick(View v)
	{
		finish();
	}
	
	public void blockTouch(View v)
	{
		
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		note.close();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}
}
