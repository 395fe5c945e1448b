/*
 * Shows a note whose alarm has fired and lets the user remove its pinned notification, delete,
 * edit, close or snooze it. The note is looked up by the integer "count" extra, which also serves
 * as the notification id and the alarm PendingIntent request code, so every action cancels or
 * reposts notification count and reuses that code. The cursor opened in onCreate is replaced in
 * onNewIntent and closed in onDestroy, and the button handlers read it, so they rely on it staying
 * open. The "consolidate" preference swaps per-note notifications for one summary notification
 * under id -10.
 */
package com.ixlavan.notablenotes;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DisplayAlarm extends Activity {

	Button removeBtn;
	TextView title, content, alarmText;
	Cursor note;
	DBAdapter db;
	MyApplication myApp;
	Intent intent, mIntent;
	int count, imageResource;
	long alarmTime;
	String iconName;
	/**
	 * Renders a month abbreviation, day, year and 12-hour time with AM/PM, in the device locale.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy  hh:mm a", Locale.getDefault());
	/**
	 * replace makes onUserInteraction swap the notification only once per shown note; posted
	 * mirrors column 6 of the note row.
	 */
	boolean replace = true, posted;
	ImageView icon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These flags wake the screen and show the activity above the keyguard, so the alarm is
		// visible on a locked device.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		setContentView(R.layout.display_alarm);
		
		mIntent = getIntent();
		
		// A missing extra yields 0, which is then looked up like any other count.
		count = mIntent.getIntExtra("count", 0);
		
		myApp = (MyApplication)getApplication();
		db = myApp.getAdapter();

		title = (TextView)findViewById(R.id.titleText);
		content = (TextView)findViewById(R.id.contentText);
		icon = (ImageView)findViewById(R.id.icon);
		alarmText = (TextView)findViewById(R.id.alarmText);

		removeBtn = (Button)findViewById(R.id.remove);

		note = db.getNoteByCount(count);

		// An empty cursor, meaning no row exists for this count, leaves every view with its layout
		// defaults.
		if(note.moveToFirst())
		{
			title.setText(note.getString(2));

			if(note.getString(3).equals(""))
			{
				content.setVisibility(View.GONE);
			}
			else
			{
				content.setVisibility(View.VISIBLE);
				content.setText(note.getString(3));
			}

			alarmTime = note.getLong(4);
			iconName = note.getString(5);
			// getIdentifier returns 0 when no drawable has this name.
			imageResource = getResources().getIdentifier(iconName, "drawable", getPackageName());
			icon.setImageResource(imageResource);

			// A value of 1 in column 6 marks the note as posted, and only then is the Remove
			// button offered.
			if(note.getInt(6)==1)
			{
				posted = true;
				removeBtn.setVisibility(View.VISIBLE);
			}
			else
			{
				posted = false;
				removeBtn.setVisibility(View.GONE);
			}

			// In consolidate mode per-note notifications are not used, so Remove is hidden
			// whatever column 6 holds.
			if(myApp.getBoolean("consolidate", false))
			{
				removeBtn.setVisibility(View.GONE);
			}

			// A past alarm time hides the label but keeps its space, since INVISIBLE rather than
			// GONE is used.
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

		// Re-arms the one-time notification swap for the note now shown.
		replace = true;
		count = mIntent.getIntExtra("count", 0);

		// The old cursor is closed before it is replaced, so only one is held at a time.
		note.close();
		note = db.getNoteByCount(count);
		Log.d("DisplayAlarm", "new intent  " + note.getCount());
		if(note.moveToFirst())
		{
			title.setText(note.getString(2));
			content.setText(note.getString(3));
			content.setVisibility(note.getString(3).equals("") ? View.GONE : View.VISIBLE);
			alarmTime = note.getLong(4);
			iconName = note.getString(5);
			imageResource = getResources().getIdentifier(iconName, "drawable", getPackageName());
			icon.setImageResource(imageResource);
			
			if(note.getInt(6)==1)
			{
				posted = true;
				removeBtn.setVisibility(View.VISIBLE);
			}
			else
			{
				posted = false;
				removeBtn.setVisibility(View.GONE);
			}

			if(myApp.getBoolean("consolidate", false))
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
	 * Unpins the note by cancelling its notification and clearing the posted flag in the database.
	 * The note and its alarm are kept, and the filldata action is broadcast for any listener to
	 * reload.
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

		// This matches the alarm set in snoozeAlarm because the component and request code are the
		// same. PendingIntent matching ignores extras, so the missing count extra does not matter.
		Intent intent = new Intent(this, MyAlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(this, count, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		am.cancel(sender);
		mNotificationManager.cancel(count);
		if(note.moveToFirst())
			db.deleteNote(note.getLong(0));

		intent = new Intent();
		intent.setAction("com.ixlavan.notablenotes.filldata");
		sendBroadcast(intent);
		
		// With consolidate on, the summary is rebuilt from the remaining notes. For example, 3
		// left gives the title "(3) Notable Notes" and number 3, while 0 left cancels every
		// notification of the app.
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
				// Ongoing and no-clear keep the summary from being swiped away.
				notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

				CharSequence contentTitle = "(" + getNotes.getCount() + ") Notable Notes";
				CharSequence contentText = "Tap here to view notes";

				Intent i = new Intent(this, MainActivity.class);
				i.putExtra("tab", "2");
				i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				// Tapping the summary opens MainActivity with the tab extra "2".
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, 0);

				notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);
				notification.number = getNotes.getCount();
				// -10 is the fixed summary id, so notifying again replaces the earlier summary.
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
	 * Cancels the alarm notification, then reposts it as a pinned note when the note is posted and
	 * consolidate is off. The repost's tap opens the editor or the viewer, depending on the
	 * open_edit preference. Finally it opens EditTextNote for this count.
	 */
	public void edit(View v)
	{
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancel(count);
		
		if(posted && !myApp.getBoolean("consolidate", false))
		{
			if(myApp.getBoolean("open_edit", false))
				MyApplication.postNoteWithEdit(note.getString(2), note.getString(3), iconName, count, 1);
			else
				MyApplication.postNoteWithDisplay(note.getString(2), note.getString(3), iconName, count, 1);
		}
		else
			mNotificationManager.cancel(count);
		
		Intent intent = new Intent(this, EditTextNote.class);
		intent.putExtra("count", count);
		startActivity(intent);
		
		finish();
	}


	/**
	 * Makes the same repost-or-cancel choice as edit, then simply finishes.
	 */
	public void close(View v)
	{
		if(posted && !myApp.getBoolean("consolidate", false))
		{

			if(myApp.getBoolean("open_edit", false))
				MyApplication.postNoteWithEdit(note.getString(2), note.getString(3), iconName, count, 1);
			else
				MyApplication.postNoteWithDisplay(note.getString(2), note.getString(3), iconName, count, 1);
		}
		else
		{
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			mNotificationManager.cancel(count);
		}

		finish();
	}

	/**
	 * Restores the notification as close does, then offers snooze lengths; picking one schedules a
	 * new alarm and finishes the activity.
	 */
	public void snooze(View v)
	{
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		if(posted && !myApp.getBoolean("consolidate", false))
		{

			if(myApp.getBoolean("open_edit", false))
				MyApplication.postNoteWithEdit(note.getString(2), note.getString(3), iconName, count, 1);
			else
				MyApplication.postNoteWithDisplay(note.getString(2), note.getString(3), iconName, count, 1);
		}
		else
		{
			mNotificationManager.cancel(count);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Options");
		builder.setIcon(R.drawable.icon);

		final CharSequence[] items =  {"10 minutes","30 minutes","60 minutes","90 minutes","2 hours","4 hours","8 hours","12 hours","24 hours"};

		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();

				// The index maps to minutes in the items order; for example, item 4, "2 hours",
				// gives 120.
				switch(item)
				{
				case 0:
					snoozeAlarm(10);
					break;
				case 1:
					snoozeAlarm(30);
					break;
				case 2:
					snoozeAlarm(60);
					break;
				case 3:
					snoozeAlarm(90);
					break;
				case 4:
					snoozeAlarm(120);
					break;
				case 5:
					snoozeAlarm(240);
					break;
				case 6:
					snoozeAlarm(480);
					break;
				case 7:
					snoozeAlarm(720);
					break;
				case 8:
					snoozeAlarm(1440);
					break;
				}
			}
		});

		AlertDialog alert = builder.create();

		alert.show();
	}
	
	/**
	 * Does nothing, so a tap routed here leaves the alarm on screen.
	 */
	public void backgroundClick(View v)
	{
	}
	
	public void blockTouch(View v)
	{
		
	}

	/**
	 * Schedules the note's alarm time minutes from now; for example, 30 at 9:00 fires at 9:30.
	 */
	private void snoozeAlarm(int time)
	{
		// Any note that still exists is snoozed, pinned to the status bar or not.
		if(note.moveToFirst())
		{
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.MINUTE, time);

			Intent intent = new Intent(this, MyAlarmReceiver.class);
			intent.putExtra("count", count);
			// Request code count with FLAG_UPDATE_CURRENT replaces any pending alarm for this note
			// instead of adding a second one.
			PendingIntent sender = PendingIntent.getBroadcast(this, count, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			// RTC_WAKEUP fires at wall-clock time and wakes the device; the same time is then
			// saved to the note row.
			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);

			db.updateAlarm(note.getLong(0), cal.getTimeInMillis());
		}

		finish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Closes the cursor held since onCreate or the last onNewIntent.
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
	
	/**
	 * On the first touch or key press after a note is shown, this replaces the alarm notification.
	 * The new notification is ongoing and can't be cleared, and tapping it reopens this activity
	 * for the same count.
	 */
	@Override
	public void onUserInteraction() 
	{
		super.onUserInteraction();
		
		// A count whose note is gone has no alarm notification to swap.
		if(replace && note.moveToFirst())
		{
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(count);
	
			Intent showIntent = new Intent(this, DisplayAlarm.class);
			showIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			showIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			showIntent.putExtra("count", count);
	
			PendingIntent showContent = PendingIntent.getActivity(this, count, showIntent, 0);
	
			Notification notifyDetails = new Notification(R.drawable.redalert, null, 0);
	
			notifyDetails.setLatestEventInfo(this, note.getString(2), note.getString(3), showContent);
			notifyDetails.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
	
			mNotificationManager.notify(count, notifyDetails);
		}

		// This is cleared even when no row exists, so later interactions do nothing until
		// onNewIntent sets it again.
		replace = false;
	}
}
