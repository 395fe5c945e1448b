/*
 * A note composer screen: the user enters a title and content, picks an icon, can set an alarm
 * date and time, and chooses whether to post a notification. Posting first checks a free-version
 * limit through db.checkNotesPro, then inserts the note under an id from myApp.getCount(). It may
 * schedule a wake-up broadcast to MyAlarmReceiver, and then either refreshes one summary
 * notification or posts a notification for this note. The date (from CalendarActivity), the time
 * (from TimePickerDialogFragment via mHandler) and speech results all come back asynchronously and
 * update the shared mYear/mMonth/mDay/mHour/mMinute, alarmTime and workingTime fields.
 */
package com.ixlavan.notablenotes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class TextFragment extends SherlockFragment
{
	
	EditText content;
	EditText title;
	TextView post;
	TextView cancel;
	ImageView getIcon;
	DBAdapter db;
	Intent fillData;
	MyApplication myApp;
	TextView alarmText;
	CheckBox alarmCheckBox;
	CheckBox postNotification;
	LinearLayout alarmContainer;
	Cursor check;
	/**
	 * Id for the note being posted, taken from myApp.getCount() on each post. It is used as the
	 * database key, the alarm PendingIntent request code and the id passed to the per-note
	 * notification helpers.
	 */
	int count;
	
    NotificationManager notificationManager;
	
	TextView date;
	TextView time;
	
	/**
	 * Format the date and time labels in the device's default locale.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
	SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
	
	final int TIME_DIALOG_ID = 1;
	/**
	 * Request codes 3 (icon chooser), RESULT_SPEECH and CALENDAR_RESULT must stay distinct,
	 * because onActivityResult routes results by this value alone.
	 */
	final int CALENDAR_RESULT = 1005;
	/**
	 * Pieces of the chosen alarm moment. mMonth is zero-based, as Calendar.MONTH returns it, and
	 * each is written back into a Calendar when the moment is rebuilt.
	 */
	private int mHour;
	private int mMinute;
	private int mDay;
	private int mMonth;
	private int mYear;
	/**
	 * Alarm moment in epoch milliseconds, stored with the note and handed to AlarmManager when the
	 * alarm box is checked. workingTime holds the same value and seeds CalendarActivity and
	 * onPrepareDialog.
	 */
	long alarmTime;
	long workingTime;
	
	int iconPosition = 0;
	/**
	 * Drawable entry name saved with the note. It starts as "icon" and is replaced by the chooser
	 * result.
	 */
	String iconName = "icon";
	
	final int RESULT_SPEECH = 1003;
	boolean speakTitle = true;
	ImageView mic;
	
	/**
	 * Filled asynchronously by LanguageDetailsChecker and read by speak() as the recognizer
	 * language, so it stays null until a broadcast reply arrives.
	 */
	String languagePref;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// The views and listeners are bound here, while date/time state is set in
		// onActivityCreated, which runs after this method.
		View contentView = inflater.inflate(R.layout.text_fragment, container, false);
		
		myApp = (MyApplication)getActivity().getApplication();
		db = myApp.getAdapter();
		
		title = (EditText)contentView.findViewById(R.id.title);
		content = (EditText)contentView.findViewById(R.id.content);
		post = (TextView)contentView.findViewById(R.id.post);
		cancel = (TextView)contentView.findViewById(R.id.cancel);
		getIcon = (ImageView)contentView.findViewById(R.id.imageView1);
		alarmText = (TextView)contentView.findViewById(R.id.alarmText);
		alarmCheckBox = (CheckBox)contentView.findViewById(R.id.checkBox1);
		postNotification = (CheckBox)contentView.findViewById(R.id.checkBox2);
		alarmContainer = (LinearLayout)contentView.findViewById(R.id.alarmContainer);
		date = (TextView)contentView.findViewById(R.id.date);
		time = (TextView)contentView.findViewById(R.id.time);
		mic = (ImageView)contentView.findViewById(R.id.microphone);
		
		// The preference defaults to true; when it is false the checkbox keeps whatever state the
		// layout gives it.
		if (myApp.getBoolean("post_notification", true)){postNotification.setChecked(true);}
		
		post.setOnClickListener(new OnClickListener()
		{
			@SuppressLint("NewApi")
			public void onClick(View v)
			{
				
				// A non-pro user with any row in this cursor is blocked and shown the upgrade
				// dialog instead, so nothing is saved in that case.
				Cursor check = db.checkNotesPro();
				
				
				if (!myApp.isPro() && check.getCount()>0)
				{
					
					AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
					
					TextView input = new TextView(getActivity());
					
					input.setText("Free version allows 1 active text note and 1 " +
									"active list to demonstrate app features. " +
									"Upgrade to Pro version for unlimted notes and lists.");
					
					input.setTextSize(18);
					input.setPadding(20, 15, 20, 20);
					
					alert.setView(input);
					alert.setTitle("Upgrade Notable Notes");
					alert.setIcon(R.drawable.ic_menu_star);
					
					alert.setInverseBackgroundForced(true);
					
					alert.setPositiveButton("Go Pro", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int whichButton) 
					  	{
							Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + "com.ixlavan.notablenotes.paid"));
					        startActivity(browserIntent);
					  	}
					});  
					
					alert.setNegativeButton("Not Now", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							dialog.dismiss();
						}
					});
 
					alert.show();
					
					// The cursor is closed in both branches before the handler continues.
					if (check != null){check.close();}
					
				    
				}
				
				else
				{
					if (check != null){check.close();}
					// The id is read once per post, so the insert, the alarm and the notification
					// below all share the same value.
					count = myApp.getCount();
					
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			    	// Hides the keyboard before the form is reset or the activity finishes.
			    	imm.hideSoftInputFromWindow(title.getWindowToken(), 0);
			    	
			    	boolean post = false;
			    	
			    	if (postNotification.isChecked()){post = true;}
			    	
			    	if (alarmCheckBox.isChecked())
			    	{
			    		// With the alarm on, the note stores alarmTime; without it, the else
			    		// branch stores 0.
			    		db.insertNote(count, title.getText().toString(), content.getText().toString(), alarmTime, iconName, post, 1);
			    		
			    		
			    		
			    		Intent receiverIntent = new Intent(getActivity(), MyAlarmReceiver.class);
			    		receiverIntent.putExtra("count", count);
			    	
			    		// Using count as the request code keeps each note's PendingIntent
			    		// distinct. FLAG_UPDATE_CURRENT replaces the "count" extra if a
			    		// PendingIntent with the same code already exists.
			    		PendingIntent sender = PendingIntent.getBroadcast(getActivity(), count, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				    
				      	AlarmManager am = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
			     
			      	   // RTC_WAKEUP fires at wall-clock alarmTime and wakes the device if it is
			      	   // asleep.
			      	   am.set(AlarmManager.RTC_WAKEUP, alarmTime, sender);
			    	}
			    	
			    	else
			    	{
			    		db.insertNote(count, title.getText().toString(), content.getText().toString(), 0, iconName, post, 1);
			    	}
			    	
			    	// In consolidate mode a single summary notification covering every note from
			    	// getAllNotes replaces per-note notifications. When the query returns zero
			    	// rows, all of this app's notifications are cancelled.
			    	if (myApp.getBoolean("consolidate", false)) 
			    	{
				    	Cursor getNotes = db.getAllNotes();
				    	
				    	NotificationManager mNotificationManager = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
				    	
				    	if (getNotes.getCount()==0){mNotificationManager.cancelAll();}
				    	
				    	else
				    	{
				    		int icon = MyApplication.getIcon(getNotes.getCount());
				    		CharSequence tickerText = null;
				    		long when = 0;
				    		Notification notification = new Notification(icon, tickerText, when);
				    		// NO_CLEAR plus ONGOING keeps the summary in place until the app
				    		// itself cancels or replaces it.
				    		notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
				    		
				    		CharSequence contentTitle = "("+getNotes.getCount()+") Notable Notes";
				    		CharSequence contentText = "Tap here to view notes";
				    		Intent notificationIntent = new Intent(getActivity(), MainActivity.class);
				    		notificationIntent.putExtra("tab", "2");
				    		notificationIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				    		// Request code 0 with no flags means the system reuses an existing
				    		// matching PendingIntent, keeping its original extras.
				    		PendingIntent contentIntent = PendingIntent.getActivity(getActivity(), 0, notificationIntent, 0);
				    		
				    		notification.setLatestEventInfo(getActivity(), contentTitle, contentText, contentIntent);
				    		
				    		// The summary always uses this fixed id, so each post replaces the
				    		// previous summary rather than stacking a new one.
				    		final int SUMMARY_ID = -10;
				    		mNotificationManager.notify(SUMMARY_ID, notification);
				    		
				    		if (getNotes != null) {getNotes.close();}
				    	}
					    
			    	}
			    	
			    	else
			    	{
			    		if (postNotification.isChecked())
				    	{
			    			// The "open_edit" preference, default false, decides which static
			    			// helper builds the per-note notification. Both receive the same
			    			// title, content, icon and id.
			    			if (myApp.getBoolean("open_edit", false))
			    			{
		    				   MyApplication.postNoteWithEdit(title.getText().toString(), 
		    						   			 content.getText().toString(), iconName, count, 1);
			    			}
			    		
			    			else
			    			{
			    				MyApplication.postNoteWithDisplay(title.getText().toString(), 
				   			 		 content.getText().toString(), iconName, count, 1);
			    			}
				    	}
			    	}
				    
			    	// With "close_on_post" (default true) the screen closes. Otherwise the form is
			    	// reset so another note can be written: alarm hidden and off, fields cleared,
			    	// icon back to default, date and time back to now.
			    	if (myApp.getBoolean("close_on_post", true))
			    	{
			    		getActivity().finish();
			    	}
			    	
			    	else
			    	{
			    		alarmContainer.setVisibility(View.INVISIBLE);
		    	    	// Unchecking also fires the checkbox listener, which hides the container a
		    	    	// second time.
		    	    	alarmCheckBox.setChecked(false);
		    	    	
		    	    	title.setText("");
		    	    	content.setText("");
		    	    	
		    		    getIcon.setImageResource(R.drawable.icon);
		    		    iconName = "icon";
		    		    
		    		    Calendar cal = Calendar.getInstance();
		    		    
		    		    mHour = cal.get(Calendar.HOUR_OF_DAY);
		    		    mMinute = cal.get(Calendar.MINUTE);
		    		    mYear = cal.get(Calendar.YEAR);
		    		    mMonth = cal.get(Calendar.MONTH);
		    		    mDay = cal.get(Calendar.DAY_OF_MONTH);
		    		    time.setText(timeFormat.format(System.currentTimeMillis()));
		    		    date.setText(dateFormat.format(System.currentTimeMillis()));
		    		    
		    		    alarmTime = System.currentTimeMillis();
		    		    workingTime = System.currentTimeMillis();
		    		    
		    		    // The checkbox is reset both ways here, unlike at creation, so a cleared
		    		    // box follows the preference again.
		    		    if (myApp.getBoolean("post_notification", true)){postNotification.setChecked(true);}
		    		    else {postNotification.setChecked(false);}
			    	}
				}
            }
          });
		
		cancel.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Closes the host activity without saving anything.
				getActivity().finish();		
            }
		});

		getIcon.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Intent selectIcon = new Intent(getActivity(), ChooseIcon.class);
				// The chooser's result arrives in onActivityResult under request code 3.
				startActivityForResult(selectIcon, 3);
			}
		});
		
		// Checking the box shows the date/time row, hides the keyboard and moves focus to the time
		// label. Unchecking only hides the row; alarmTime keeps its value but is ignored when
		// posting.
		alarmCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					alarmContainer.setVisibility(View.VISIBLE);
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(title.getWindowToken(), 0);
					
					time.requestFocus();
				}
				
				else
				{alarmContainer.setVisibility(View.INVISIBLE);}
				
			}
		});
		
		
		date.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(v.getContext(), CalendarActivity.class);
				// The calendar screen opens on the current working moment and returns its pick as
				// a "date" long.
				intent.putExtra("date", workingTime);
				startActivityForResult(intent, CALENDAR_RESULT);
			}
		});
		
		time.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// The picker is seeded with the current hour and minute and reports the user's
				// choice back through mHandler rather than a listener.
				Bundle b = new Bundle();
				b.putInt("set_hour", mHour);
				b.putInt("set_minute", mMinute);
				
				TimePickerDialogFragment timePicker = new TimePickerDialogFragment(mHandler);
				timePicker.setArguments(b);
				
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				// The picker is added as a tagged fragment with no container.
				ft.add(timePicker, "time_picker");
				ft.commit();


			}
		});
		
		mic.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				speak();
			}
		});

		return contentView;
	}
	
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		// Resets the alarm state to the current moment, so with no user pick alarmTime equals the
		// time the screen opened.
		notificationManager = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		
	    Calendar cal = Calendar.getInstance();
	    mHour = cal.get(Calendar.HOUR_OF_DAY);
	    mMinute = cal.get(Calendar.MINUTE);
	    mYear = cal.get(Calendar.YEAR);
	    mMonth = cal.get(Calendar.MONTH);
	    mDay = cal.get(Calendar.DAY_OF_MONTH);
	    time.setText(timeFormat.format(System.currentTimeMillis()));
	    date.setText(dateFormat.format(System.currentTimeMillis()));
	    alarmTime = System.currentTimeMillis();
	    workingTime = System.currentTimeMillis();
	    
	    getIcon.setImageResource(R.drawable.icon);
		
		// When "open_keyboard" is false (default true), the window is told to keep the soft
		// keyboard hidden.
		if (!myApp.getBoolean("open_keyboard", true))
		{
			getActivity().getWindow().setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN   
			);
		}
		
		try
		{
			// Each row returned by getAllTitles is turned into a note and then deleted. Columns 2
			// and 3 become title and content, column 4 the time, and column 5 an icon index mapped
			// through computeIcon. Notes are inserted with the notification flag true.
			Cursor now = db.getAllTitles();
			
			if (now.getCount()>0)
			{
				// Moving to -1 places the cursor before the first row, so the first moveToNext
				// lands on row 0.
				now.moveToPosition(-1);
				
				while (now.moveToNext())
				{
					// A row whose title and content are both empty is not inserted but is still
					// deleted on the next line.
					if (!now.getString(2).equals("") || !now.getString(3).equals(""))
					{
						db.insertNote(myApp.getCount(), now.getString(2),
								now.getString(3), now.getLong(4), 
										computeIcon(now.getInt(5)), true, 1);
					}
					
					db.deleteTitle(now.getLong(0));
				}
				
			}
			now.close();
		}
		
		catch (Exception e){e.printStackTrace();}
  }
	
	/**
	 * Re-derives the hour, minute and date fields from workingTime, then pushes hour and minute
	 * into the time dialog when the id is TIME_DIALOG_ID.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) 
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(workingTime);
		mHour = cal.get(Calendar.HOUR_OF_DAY);
	    mMinute = cal.get(Calendar.MINUTE);
	    mYear = cal.get(Calendar.YEAR);
	    mMonth = cal.get(Calendar.MONTH);
	    mDay = cal.get(Calendar.DAY_OF_MONTH);
	    
		switch (id) 
		{
			case TIME_DIALOG_ID:
   			((TimePickerDialog) dialog).updateTime(mHour, mMinute);
   			break;
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled results are ignored, so the fields and icon keep their previous values.
		if (resultCode == Activity.RESULT_OK)
		{
			switch(requestCode)
			{
				case 3:
				{	iconPosition = data.getIntExtra("icon", 0);
				
				// The chosen position indexes MyApplication.icons. The resource at that index is
				// turned into its entry name, and the drawable is then looked up again by that
				// name in this package.
				iconName = getActivity().getResources().getResourceEntryName(MyApplication.icons.getResourceId(iconPosition, 0));
				
				int imageResource = getResources().getIdentifier(iconName, "drawable", getActivity().getPackageName());

				getIcon.setImageResource(imageResource);
				break;}
				
				case RESULT_SPEECH:
				if (data != null)
				{
					// Only the top candidate, text.get(0), is used, with its first character
					// upper-cased: "buy milk" becomes "Buy milk".
					ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					
					// The fill order matches the prompts in speak(). Both empty: fill the title
					// and listen again for the content. Only title empty: fill the title. Only
					// content empty: fill the content. Both filled: clear both and start over with
					// the title.
					if (title.getText().length()<1 && content.getText().length()<1)
					{
						title.setText(Character.toUpperCase(text.get(0).charAt(0))+text.get(0).substring(1));
						speak();
					}
					
					else
					{
						if (title.getText().length()<1)
						{title.setText(Character.toUpperCase(text.get(0).charAt(0))+text.get(0).substring(1));}
						
						else if (content.getText().length()<1)
						{
							content.setText(Character.toUpperCase(text.get(0).charAt(0))+text.get(0).substring(1));
						}

						else
						{
							title.setText("");
							content.setText("");
							title.setText(Character.toUpperCase(text.get(0).charAt(0))+text.get(0).substring(1));
							speak();
						}
					}
				}

				break;
				
				case CALENDAR_RESULT:
				
				Calendar newCal = Calendar.getInstance();
				// Only the year, month and day are taken from the picked date.
				newCal.setTimeInMillis(data.getLongExtra("date", 0));
				date.setText(dateFormat.format(newCal.getTimeInMillis()));
				mYear = newCal.get(Calendar.YEAR);
				mMonth = newCal.get(Calendar.MONTH);
				mDay = newCal.get(Calendar.DAY_OF_MONTH);
				
				// The new date is combined with the current mHour and mMinute. For example, with
				// mHour 14 and mMinute 30 the alarm becomes the picked day at 14:30. Seconds and
				// milliseconds come from the current clock, since getInstance() starts at now.
				Calendar cal = Calendar.getInstance();
				
				cal.set(Calendar.HOUR_OF_DAY, mHour);
				cal.set(Calendar.MINUTE, mMinute);
				cal.set(Calendar.MONTH, mMonth);
				cal.set(Calendar.DAY_OF_MONTH, mDay);
				cal.set(Calendar.YEAR, mYear);
				alarmTime = cal.getTimeInMillis();
				workingTime = cal.getTimeInMillis();
				
				break;
			}
		}  
	}
	
	/**
	 * Receives the reply to the language-details broadcast and stores the recognizer's preferred
	 * language, if the reply contains one.
	 */
	protected class LanguageDetailsChecker extends BroadcastReceiver 
	{
        public void onReceive(Context context, Intent intent) 
        {
            Bundle results = getResultExtras(true);
            
            if (results.containsKey(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE))
            {languagePref = 
            		results.getString(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE);}
        }
    }
	
	/**
	 * Starts speech recognition with a prompt for whichever field onActivityResult will fill next.
	 * The ordered broadcast is delivered asynchronously, so EXTRA_LANGUAGE below carries whatever
	 * languagePref held before this call, null on the first call.
	 */
	public void speak()
	{
		Intent detailsIntent = 
				new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);
		
		getActivity().sendOrderedBroadcast(detailsIntent, 
        		null, new LanguageDetailsChecker(), null, Activity.RESULT_OK, null, null);
		
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languagePref);
		
		// The prompt asks for the title unless only the content is empty, mirroring the branches
		// in onActivityResult.
		if (title.getText().length()<1 && content.getText().length() <1)
		{intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak note title...");}
		
		else
		{
			if (title.getText().length()<1)
			{intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak note title...");}
			
			else if (content.getText().length()<1)
			{intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak note content...");}
			
			else		
			{intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak note title...");}
			
		}
    	
    	// A device with no speech recognizer throws ActivityNotFoundException here, and a short
    	// toast is shown instead.
    	try {startActivityForResult(intent, RESULT_SPEECH);}
    	catch (ActivityNotFoundException e)
    	{
    		Toast t = Toast.makeText(getActivity(), "Oops! Your device doesn't support Speech to Text",
    									Toast.LENGTH_SHORT);
    		t.show();
    	}
	}
	
	/**
	 * Receives the picked time from TimePickerDialogFragment, stores the hour and minute, and
	 * rebuilds alarmTime and workingTime from them plus the stored date. The label is formatted
	 * from the message's "time_in_millis" value, not from the rebuilt calendar.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message m)
		{	
			Bundle b = m.getData();
			
			mHour = b.getInt("set_hour");
			mMinute = b.getInt("set_minute");
			
			Calendar cal = Calendar.getInstance();
			
			cal.set(Calendar.HOUR_OF_DAY, mHour);
			cal.set(Calendar.MINUTE, mMinute);
			cal.set(Calendar.MONTH, mMonth);
			cal.set(Calendar.DAY_OF_MONTH, mDay);
			cal.set(Calendar.YEAR, mYear);
			alarmTime = cal.getTimeInMillis();
			workingTime = cal.getTimeInMillis();
			
			time.setText(timeFormat.format(b.getLong("time_in_millis")));
		}
	};
	
	/**
	 * Maps a stored icon index to a drawable entry name. For example, 5 returns "bee", and any
	 * value outside 0 to 103 falls back to "icon".
	 */
	public String computeIcon(int icon)
	{
		String newIcon;
		
		switch(icon)
		{
		
		case 0: newIcon = "acorn"; break;
		case 1: newIcon = "alien"; break;
		case 2: newIcon = "ant"; break;
		case 3: newIcon = "barbell"; break;
		case 4: newIcon = "beaver"; break;
		case 5: newIcon = "bee"; break;
		case 6: newIcon = "binoculars"; break;
		case 7: newIcon = "blowfish"; break;
		case 8: newIcon = "bomb"; break;
		case 9: newIcon = "book"; break;
		case 10: newIcon = "box"; break;
		case 11: newIcon = "brush"; break;
		case 12: newIcon = "bulb_green"; break;
		case 13: newIcon = "bulb_yellow"; break;
		case 14: newIcon = "calendar"; break;
		case 15: newIcon = "cards"; break;
		case 16: newIcon = "checkmark"; break;
		case 17: newIcon = "clipboard"; break;
		case 18: newIcon = "clock"; break;
		case 19: newIcon = "computer"; break;
		case 20: newIcon = "dice_black"; break;
		case 21: newIcon = "dice_white"; break;
		case 22: newIcon = "exorange"; break;
		case 23: newIcon = "exred"; break;
		case 24: newIcon = "exyellow"; break;
		case 25: newIcon = "face_angry"; break;
		case 26: newIcon = "face_confused"; break;
		case 27: newIcon = "face_cool"; break;
		case 28: newIcon = "face_laugh"; break;
		case 29: newIcon = "face_tongue"; break;
		case 30: newIcon = "film"; break;
		case 31: newIcon = "flag_black"; break;
		case 32: newIcon = "flag_blue"; break;
		case 33: newIcon = "flag_green"; break;
		case 34: newIcon = "flag_red"; break;
		case 35: newIcon = "flag_yellow"; break;
		case 36: newIcon = "gaming"; break;
		case 37: newIcon = "garden"; break;
		case 38: newIcon = "gear"; break;
		case 39: newIcon = "hammer"; break;
		case 40: newIcon = "hardhat"; break;
		case 41: newIcon = "hat"; break;
		case 42: newIcon = "heart"; break;
		case 43: newIcon = "house"; break;
		case 44: newIcon = "info"; break;
		case 45: newIcon = "ladybug"; break;
		case 46: newIcon = "life"; break;
		case 47: newIcon = "lightening"; break;
		case 48: newIcon = "lock"; break;
		case 49: newIcon = "mail"; break;
		case 50: newIcon = "paper_clip"; break;
		case 51: newIcon = "phone"; break;
		case 52: newIcon = "poker_club"; break;
		case 53: newIcon = "poker_diamond"; break;
		case 54: newIcon = "poker_heart"; break;
		case 55: newIcon = "poker_spade"; break;
		case 56: newIcon = "stamp"; break;
		case 57: newIcon = "star"; break;
		case 58: newIcon = "stop_sign"; break;
		case 59: newIcon = "sun"; break;
		case 60: newIcon = "television"; break;
		case 61: newIcon = "tools"; break;
		case 62: newIcon = "trash"; break;
		case 63: newIcon = "world"; break;
		case 64: newIcon = "wrench"; break;
		case 65: newIcon = "ball"; break;
		case 66: newIcon = "beer"; break;
		case 67: newIcon = "brush2"; break;
		case 68: newIcon = "hourglass"; break;
		case 69: newIcon = "lifejacket"; break;
		case 70: newIcon = "money_emblem"; break;
		case 71: newIcon = "music"; break;
		case 72: newIcon = "pipe"; break;
		case 73: newIcon = "video"; break;
		case 74: newIcon = "clipboard2"; break;
		case 75: newIcon = "birthday_cake"; break;
		case 76: newIcon = "birthday_balloons"; break;
		case 77: newIcon = "cat"; break;
		case 78: newIcon = "dog"; break;
		case 79: newIcon = "sand_bucket"; break;
		case 80: newIcon = "sand_glass"; break;
		case 81: newIcon = "beach_chair"; break;
		case 82: newIcon = "cocktail"; break;
		case 83: newIcon = "vacation"; break;
		case 84: newIcon = "suitcase"; break;
		case 85: newIcon = "school_bus"; break;
		case 86: newIcon = "airplane"; break;
		case 87: newIcon = "dinner_plate"; break;
		case 88: newIcon = "android_phone"; break;
		case 89: newIcon = "notepad"; break;
		case 90: newIcon = "mobile"; break;
		case 91: newIcon = "carrier_bag_white"; break;
		case 92: newIcon = "soccer"; break;
		case 93: newIcon = "lamp"; break;
		case 94: newIcon = "people_group"; break;
		case 95: newIcon = "female"; break;
		case 96: newIcon = "male"; break;
		case 97: newIcon = "xmas_tree"; break;
		case 98: newIcon = "xmas_bells"; break;
		case 99: newIcon = "xmas_present"; break;
		case 100: newIcon = "snowman"; break;
		case 101: newIcon = "santa_claus"; break;
		case 102: newIcon = "shopping_cart"; break;
		case 103: newIcon = "red_phone"; break;
		default: newIcon = "icon"; break;	
		}
		
		return newIcon;
	}
}
