/*
 * An activity that edits one stored note, chosen by the "count" extra. It loads the note's title,
 * content, icon, posted flag and alarm time from a database cursor, then lets the user change the
 * text, pick an icon, date and time, or dictate text by voice. mYear through mMinute hold the
 * chosen alarm fields, and alarmTime and workingTime are rebuilt from them whenever
 * onActivityResult or mHandler changes the date or time. The post click updates the notifications
 * and writes the row back, scheduling an alarm broadcast to MyAlarmReceiver if the alarm box is
 * checked, then finishes. The remove click clears the note's notification and posted flag and
 * broadcasts a refresh action.
 */
package com.ixlavan.notablenotes;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class EditTextNote extends SherlockFragmentActivity implements EditTextDialog.EditNameDialogListener{
	TextView post;
	TextView cancel;
	TextView remove;
	private String iconName;
	ImageView getIcon;
	TextView alarmText;
	CheckBox alarmCheckBox;
	CheckBox postCheckBox;
	LinearLayout alarmContainer;
	/**
	 * Formats for the date and time labels, following the device locale; for example "Mar 5, 2024"
	 * and "2:30 PM".
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
	SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
	TextView date;
	TextView time;
	EditText titleEdit;
	EditText contentEdit;
	private int mYear;
	private int  mMonth;
	private int  mDay;
    private int  mHour;
    private int  mMinute; 
    /**
     * Dialog id compared against in onPrepareDialog.
     */
    final int TIME_DIALOG_ID = 1;
    /**
     * Request code for CalendarActivity; it differs from the speech code and from the literal 3
     * used for icon picking, so onActivityResult can tell the three results apart.
     */
    final int CALENDAR_RESULT = 1005;
    /**
     * Epoch milliseconds saved to the database and given to AlarmManager when the alarm box is
     * checked at post time.
     */
    long alarmTime;
    int imageResource;
    /**
     * Kept equal to alarmTime; sent to CalendarActivity as the starting date and read back by
     * onPrepareDialog.
     */
    long workingTime;
    private String title;
    private String content;
    /**
     * The note's key. Besides the database lookup, it is the notification id cancelled by remove
     * and the request code of the alarm PendingIntent.
     */
    private int count;
    ImageView mic;
    final int RESULT_SPEECH = 1003;
    private MyApplication myApp;
    private DBAdapter db;
    private Cursor note;
    private boolean posted = false;
    boolean speakTitle = true;
    Ixlavan ixlavan;
    /**
     * Set by the LanguageDetailsChecker receiver in speak() and read when the recognition intent
     * is built.
     */
    String languagePref;
    /**
     * Stays -1 until an icon is chosen in ChooseIcon.
     */
    int iconPosition = -1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_fragment);
		ixlavan = new Ixlavan(this);
		Intent intent = getIntent();
		// Defaults to 0 when the extra is missing.
		count = intent.getIntExtra("count", 0);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		myApp = (MyApplication)getApplication();
		db = myApp.getAdapter();
		
		titleEdit = (EditText) findViewById(R.id.title);
		contentEdit = (EditText) findViewById(R.id.content);
		post = (TextView) findViewById(R.id.post);
		cancel = (TextView) findViewById(R.id.cancel);
		remove = (TextView) findViewById(R.id.remove);
		getIcon = (ImageView) findViewById(R.id.imageView1);
		alarmText = (TextView) findViewById(R.id.alarmText);
		alarmCheckBox = (CheckBox) findViewById(R.id.checkBox1);
		postCheckBox = (CheckBox) findViewById(R.id.checkBox2);
		alarmContainer = (LinearLayout) findViewById(R.id.alarmContainer);
		date = (TextView) findViewById(R.id.date);
		time = (TextView) findViewById(R.id.time);
		mic = (ImageView) findViewById(R.id.microphone);
		
		// Outside consolidate mode the remove button is made visible; in consolidate mode it keeps
		// the layout's visibility.
		if (!myApp.getBoolean("consolidate", false))
			remove.setVisibility(View.VISIBLE);
		
		// Kept in a field because the click listeners read the row id, getLong(0), long after
		// onCreate returns; onDestroy closes it. Columns used: 2 title, 3 content, 4 alarm time,
		// 5 icon name, 6 posted flag (1 means posted).
		note = db.getNoteByCount(count);
		if (note.moveToFirst()) {
			title = note.getString(2);
			content = note.getString(3);
			iconName = note.getString(5);
			if (note.getInt(6) == 1) {
				posted = true;
				postCheckBox.setChecked(true);
			}
			else {
				posted = false;
				postCheckBox.setChecked(false);
			}
		}
		else {
			// No row for this count, e.g. a stale notification of a deleted note: nothing to edit.
			finish();
			return;
		}
		Calendar cal = Calendar.getInstance();
		// Only an alarm still in the future is restored. Otherwise the calendar stays at the
		// current time, so an alarm stored for yesterday leaves the box unchecked and shows
		// today's date and time.
		if (note.getLong(4) > System.currentTimeMillis()) {
			cal.setTimeInMillis(note.getLong(4));
			alarmCheckBox.setChecked(true);
			alarmContainer.setVisibility(View.VISIBLE);
		}
		mHour = cal.get(Calendar.HOUR_OF_DAY);
	    mMinute = cal.get(Calendar.MINUTE);
	    mYear = cal.get(Calendar.YEAR);
	    mMonth = cal.get(Calendar.MONTH);
	    mDay = cal.get(Calendar.DAY_OF_MONTH);
	    time.setText(timeFormat.format(cal.getTimeInMillis()));
	    date.setText(dateFormat.format(cal.getTimeInMillis()));
	    // Both times start from the same calendar, so they agree until a picker changes them.
	    alarmTime = cal.getTimeInMillis();
	    workingTime = cal.getTimeInMillis();
	    
	    // The icon is stored as a drawable entry name and turned back into a resource id here.
	    imageResource = getResources().getIdentifier(iconName, 
			  "drawable",getPackageName());
	    getIcon.setImageResource(imageResource);
		titleEdit.setText(title);
		contentEdit.setText(content);
		// When there is no title, the screen title shows the content and focus goes to the content
		// field, with the cursor placed at the end of any existing text.
		if (title.equals("")) {
			setTitle(content);
			contentEdit.requestFocus();
			if (contentEdit.getText().length() > 0)
				contentEdit.setSelection(contentEdit.getText().length());
		}
		else {
			setTitle(title);
			if (titleEdit.getText().length() > 0)
				titleEdit.setSelection(titleEdit.getText().length());
		}
		
		post.setOnClickListener(new View.OnClickListener() {
     	 
     		// Override onClick method
     		@Override
     		public void onClick(View v) {
     			
     			// This local shadows the post TextView field. It records whether the note ends up
     			// posted, and that value is saved by updateNote below.
     			boolean post = false;
     			InputMethodManager imm = (InputMethodManager)
    					getSystemService(Context.INPUT_METHOD_SERVICE);
    				    // Hides the keyboard before the activity finishes.
    				    imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
     			
     			// Consolidate mode cancels every notification and posts a single ongoing summary
     			// with id -10 whose count is the total number of notes. With 4 notes, the title
     			// reads "(4) Notable Notes" and the number is 4. Tapping it opens MainActivity
     			// with the extra tab "2".
     			if (myApp.getBoolean("consolidate", false)) {
     				Cursor getNotes = db.getAllNotes();
     				NotificationManager mNotificationManager =
     					      (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
     				mNotificationManager.cancelAll();
     				// The small icon is picked by MyApplication.getIcon from the total note count.
     				int icon = MyApplication.getIcon(getNotes.getCount());
     				 Notification notification = new Notification(icon, null, 0);
     				  // FLAG_NO_CLEAR together with FLAG_ONGOING_EVENT keeps the summary from
     				  // being cleared along with other notifications.
     				  notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
     				  CharSequence contentTitle = "(" + getNotes.getCount() + ") Notable Notes";
     				  CharSequence contentText = "Tap here to view notes";
     				  Intent notificationIntent = new Intent(EditTextNote.this, MainActivity.class);
     				  notificationIntent.putExtra("tab", "2");
     				  notificationIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
     				  PendingIntent contentIntent = PendingIntent.getActivity(EditTextNote.this, 0, notificationIntent, 0);
     				  notification.setLatestEventInfo(EditTextNote.this, contentTitle, contentText, contentIntent);
     				  notification.number = getNotes.getCount();
     				  mNotificationManager.notify(-10, notification);
     				 if (postCheckBox.isChecked())
     				 	post = true;	
     				 if (getNotes != null)
     					 getNotes.close();
     		  		}
     			 else if (postCheckBox.isChecked()) {
     				// Without consolidation, a checked post box posts this note on its own. The
     				// "open_edit" preference chooses between the edit and the display variant.
     				if (myApp.getBoolean("open_edit", false))
     		    		MyApplication.postNoteWithEdit(titleEdit.getText().toString(), contentEdit.getText().toString(), iconName, count, 1);
     				else
     		    		MyApplication.postNoteWithDisplay(titleEdit.getText().toString(), contentEdit.getText().toString(), iconName, count, 1);
     				post = true;
     			}
     			
     			// With the alarm checked, the row is saved with alarmTime and a RTC_WAKEUP
     			// broadcast is set. The PendingIntent uses count as its request code with
     			// FLAG_UPDATE_CURRENT, so each note has its own alarm, and posting the same note
     			// again replaces its earlier alarm. Otherwise the row is saved with alarm time 0,
     			// which onCreate never treats as a future alarm, and any earlier alarm is cancelled.
     			if (alarmCheckBox.isChecked()) {
     				db.updateNote(note.getLong(0), count, titleEdit.getText().toString(), contentEdit.getText().toString(), alarmTime, iconName, post, 1);
     				Intent receiverIntent = new Intent(EditTextNote.this, MyAlarmReceiver.class);
     				receiverIntent.putExtra("count", count);
     				PendingIntent sender = PendingIntent.getBroadcast(EditTextNote.this, count, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
     				AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
     			    am.set(AlarmManager.RTC_WAKEUP, alarmTime, sender);
     			}
     				
    			else {
     				db.updateNote(note.getLong(0), count, titleEdit.getText().toString(), contentEdit.getText().toString(), 0, iconName, post, 1);
     				// An alarm set earlier for this note is cancelled with it.
     				PendingIntent sender = PendingIntent.getBroadcast(EditTextNote.this, count, new Intent(EditTextNote.this, MyAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
     				((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(sender);
     			}
     			// Finishes only after the row is written and any alarm is set.
     			EditTextNote.this.finish();
     		}
     	});
		
		cancel.setOnClickListener(new View.OnClickListener() {
		     	 
     		// Override onClick method
     		@Override
     		public void onClick(View v) {
     			EditTextNote.this.finish();
     		}
     	});
		
		remove.setOnClickListener(new View.OnClickListener() {
       	 
     		// Override onClick method
     		@Override
     		public void onClick(View v) {
     			NotificationManager mNotificationManager =
     				      (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
     				// Cancels the notification whose id is this note's count, then marks the row
     				// as not posted.
     				mNotificationManager.cancel(count);
     				db.setPosted(note.getLong(0), false);
     				Intent intent = new Intent();
					// Sends the "com.ixlavan.notablenotes.filldata" action so that receivers can
					// reload their note lists.
					intent.setAction("com.ixlavan.notablenotes.filldata");
     				EditTextNote.this.sendBroadcast(intent);
     				EditTextNote.this.finish();
     		}
     	});
		
		// Request code 3 brings the chosen icon back through onActivityResult.
		getIcon.setOnClickListener(new View.OnClickListener() {
       	 
     		// Override onClick method
     		@Override
     		public void onClick(View v) {
     			// make intent for Activity which selects an icon
     			Intent selectIcon = new Intent(EditTextNote.this, ChooseIcon.class);
     			// make it as sub activity so that we can get value(result back)
     			startActivityForResult(selectIcon ,3);
     		}
     	});
		
		// Toggling only shows or hides the alarm controls, and INVISIBLE keeps their layout space.
		// The checkbox state is read only when post is clicked.
		alarmCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				alarmContainer.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager)
					    getSystemService(Context.INPUT_METHOD_SERVICE);
					    imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
			}
			
				
			else
				alarmContainer.setVisibility(View.INVISIBLE);
			}
		});

		date.setOnClickListener(new View.OnClickListener() {
          	 
     		// Override onClick method
     		@Override
     		public void onClick(View v) {
     			Intent intent = new Intent(v.getContext(), CalendarActivity.class);
     			// CalendarActivity opens on workingTime and returns the picked day as the "date"
     			// extra under CALENDAR_RESULT.
     			intent.putExtra("date", workingTime);
     			startActivityForResult(intent, CALENDAR_RESULT);
     		}
     	});
		
		time.setOnClickListener(new View.OnClickListener() {
          	 
     		// Override onClick method
     		@Override
     		public void onClick(View v) {
     			// The picker starts at the current hour and minute; the choice comes back as a
     			// Message to mHandler.
     			Bundle bundle = new Bundle();
     			bundle.putInt("set_hour", mHour);
     			bundle.putInt("set_minute", mMinute);
     			TimePickerDialogFragment timePicker = new TimePickerDialogFragment(mHandler);
     			timePicker.setArguments(bundle);
     			FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(timePicker, "time_picker");
                ft.commit();
     		}
     	});
		
		mic.setOnClickListener(new View.OnClickListener() {
          	 
     		// Override onClick method
     		@Override
     		public void onClick(View v) {
     			speak();
     		}
     	});
		
		// "open_keyboard" defaults to true; when it is false, the keyboard stays hidden for this
		// window.
		if (!myApp.getBoolean("open_keyboard", true))
        	getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}
	
	/**
	 * Before a managed dialog is shown, the date and time fields are resynced from workingTime,
	 * and the time dialog is set to that hour and minute.
	 */
	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
      Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis(workingTime);
      mHour = cal.get(Calendar.HOUR_OF_DAY);
      mMinute = cal.get(Calendar.MINUTE);
      
      mYear = cal.get(Calendar.YEAR);
	  mMonth = cal.get(Calendar.MONTH);
	  mDay = cal.get(Calendar.DAY_OF_MONTH);
      
      switch (id) {        
        case TIME_DIALOG_ID:       
          ((TimePickerDialog) dialog).updateTime(mHour, mMinute);       
          break;
          
        default:
          break; 
      }
    }
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	switch (requestCode) {
        case 3:
            switch (resultCode) {
            case Activity.RESULT_OK:
            	// get the position of the selected icon from the result
            	iconPosition = data.getIntExtra("icon", 0);
            	// The picked position indexes MyApplication.icons. The entry name is kept rather
            	// than the resource id, matching how onCreate resolves names into ids.
            	iconName = getResources().getResourceEntryName(MyApplication.icons.getResourceId(iconPosition, 0));
            	int imageResource = getResources().getIdentifier(iconName, 
      				  "drawable",getPackageName());
            	getIcon.setImageResource(imageResource);
              break;
            case Activity.RESULT_CANCELED:
            	
              break;
            }
          break;
          
        case CALENDAR_RESULT:
           switch (resultCode) {
              case Activity.RESULT_OK:
            	  Calendar newCal = Calendar.getInstance();
            	  // A missing "date" extra falls back to 0, the epoch.
            	  newCal.setTimeInMillis(data.getLongExtra("date", 0));
            	  date.setText(dateFormat.format(newCal.getTimeInMillis()));
            	  mYear = newCal.get(Calendar.YEAR);
            	  mMonth = newCal.get(Calendar.MONTH);
            	  mDay = newCal.get(Calendar.DAY_OF_MONTH);
            	  // Combines the new day with the hour and minute already chosen; seconds and
            	  // milliseconds come from now. Picking March 5 with mHour 14 and mMinute 30 gives
            	  // 14:30 on March 5.
            	  Calendar cal = Calendar.getInstance();
      			  cal.set(Calendar.HOUR_OF_DAY, mHour);
      			  cal.set(Calendar.MINUTE, mMinute);
      			  cal.set(Calendar.MONTH, mMonth);
      			  cal.set(Calendar.DAY_OF_MONTH, mDay);
      			  cal.set(Calendar.YEAR, mYear);
      			  alarmTime = cal.getTimeInMillis();
      			  workingTime = cal.getTimeInMillis();
            	break;
              case Activity.RESULT_CANCELED:
                break;
             }
           break;
       
       // Dictation fills the first empty field with the top result, capitalised, so "buy milk"
       // becomes "Buy milk". If both fields were empty, speak() runs again to take the content. If
       // both were full, both are cleared and the cycle restarts with the title.
       case RESULT_SPEECH:
           if (resultCode == Activity.RESULT_OK && data != null) {
        	   ArrayList<String> text = data
                       .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        		if (titleEdit.getText().length() < 1 && contentEdit.getText().length() < 1) {
        			titleEdit.setText("" 
                    			+ Character.toUpperCase(text.get(0).charAt(0)) 
                    			+ text.get(0).substring(1));
        			speak();
        		}
        		else if (titleEdit.getText().length() < 1)
        			titleEdit.setText("" 
                			+ Character.toUpperCase(text.get(0).charAt(0)) 
                			+ text.get(0).substring(1));
        		else if (contentEdit.getText().length() < 1)
        			contentEdit.setText("" 
                			+ Character.toUpperCase(text.get(0).charAt(0)) 
                			+ text.get(0).substring(1));
        		else {
        			titleEdit.setText("");
        			contentEdit.setText("");
        			titleEdit.setText("" 
                			+ Character.toUpperCase(text.get(0).charAt(0)) 
                			+ text.get(0).substring(1));
        			speak();
        		}
          }
           break;
       }

    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.activity_main, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
    	case android.R.id.home:
    		// Up navigation starts MainActivity and then closes this screen.
    		startActivity(new Intent(this,MainActivity.class));
    		finish();
    		break;
    	case R.id.menu_settings:
    		startActivity(new Intent(this,Preferences.class));
    		break;
    	case R.id.menu_rate_app:
    		ixlavan.rateApp();
    		break;
    	case R.id.menu_share_app:
    		ixlavan.shareApp("Notable Notes");
    		break;
    	case R.id.menu_contact_us:
    		ixlavan.sendFeedback();
    		break;
    	}
		// The superclass result is returned for every item, including the ones handled above.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
    protected void onResume() {
     super.onResume();
    }
	
	@Override
    protected void onStop() {
        super.onStop();
    }

	@Override
    protected void onDestroy() {
        super.onDestroy();
        note.close();
    }

	// Receives the time chosen in the time picker and updates the alarm time
	Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Takes the new hour and minute and rebuilds the alarm on the stored date. The label
            // uses the message's "time_in_millis" value rather than the rebuilt calendar.
            Bundle data = msg.getData();
            mHour    = data.getInt   ("set_hour"    );
            mMinute      = data.getInt   ("set_minute"      );

            Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, mHour);
			cal.set(Calendar.MINUTE, mMinute);
			cal.set(Calendar.MONTH, mMonth);
			cal.set(Calendar.DAY_OF_MONTH, mDay);
			cal.set(Calendar.YEAR, mYear);
 		   	alarmTime = cal.getTimeInMillis();
 		   	workingTime = cal.getTimeInMillis();
 		   	time.setText(timeFormat.format(data.getLong("time_in_millis")));
        }
    };
    
    /**
     * The text returned from EditTextDialog is ignored here.
     */
    @Override
	public void onFinishEditDialog(String inputText) {
		
	}
    
    public void speak() {
    	
    	Intent detailsIntent = new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);
	    class LanguageDetailsChecker extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
	    Bundle results = getResultExtras(true);
	    if (results.containsKey(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE)) {
	    	languagePref =
	        results.getString(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE);
	    	}
	        
	    }

	}
	
	// The ordered broadcast asks the recognizer for language details. Its result receiver runs
	// after speak() returns, so the languagePref read below holds the value from an earlier call,
	// or null on the first call.
	sendOrderedBroadcast(detailsIntent, null,
	    new LanguageDetailsChecker(), null, Activity.RESULT_OK, null, null);

	Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
	    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languagePref);
	    // The prompt names the field the result will fill: content only when just the content is
	    // empty, otherwise the title.
	    if (titleEdit.getText().length() < 1 && contentEdit.getText().length() < 1)
	    	intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak note title...");
	    else if (titleEdit.getText().length() < 1)
	    	intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak note title...");
	    else if (contentEdit.getText().length() < 1)
	    	intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak note content...");
	    else
	    	intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak note title...");

	// If no activity handles speech recognition, a short toast is shown instead.
	try {
	      startActivityForResult(intent, RESULT_SPEECH);
	      } catch (ActivityNotFoundException e) {
	      Toast t = Toast.makeText(getApplicationContext(),
	        "Oops! Your device doesn't support Speech to Text", 
	        Toast.LENGTH_SHORT);
	      t.show();
	      }
	}
}
