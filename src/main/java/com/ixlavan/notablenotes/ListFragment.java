/*
 * Screen fragment for composing a checklist note. Items are gathered in the shared static
 * MyApplication.items list by typing or by repeated speech recognition, shown through ItemAdapter,
 * and removed by each row's delete button. Tapping the check mark validates the title and items,
 * then saves the note and its items through the application's DBAdapter under a fresh id from
 * getCount. It then posts a status-bar notification in one of three styles chosen by preferences.
 * After posting, the shared list and form are reset, a filldata broadcast is sent, and the host
 * activity may finish; icon choice and speech results come back through onActivityResult.
 */
package com.ixlavan.notablenotes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ListFragment extends Fragment {
	
	/**
	 * Database helper owned by MyApplication; this fragment only reads and writes through it and
	 * does not open or close it.
	 */
	DBAdapter db;
	EditText title, item;
    ImageView post, add, getIcon, mic;
    ArrayAdapter<String> itemAdapter; 
    ListView list;
    /**
     * Filled asynchronously by LanguageDetailsChecker and passed as the language of each speech
     * request.
     */
    String languagePref;
    ListAdapter adapter;
    Cursor listItems;
    /**
     * Scroll and selection state of the list view, saved and reapplied around each adapter swap in
     * fillData.
     */
    Parcelable state;
    MyApplication myApp;
    /**
     * Index into MyApplication.icons returned by the icon chooser.
     */
    int iconPosition;
	/**
	 * Request code for the speech recognizer; onActivityResult matches its result by it.
	 */
	final int RESULT_SPEECH = 1003;
	/**
	 * Drawable entry name saved with the note and used for its notification icon; reset to
	 * list_icon after each post.
	 */
	String iconName = "list_icon";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.list_fragment, container, false);
		
		// The application object supplies the database and preference helpers used by every
		// listener below.
		myApp = (MyApplication) getActivity().getApplication();
		db = myApp.getAdapter();
		
		title = (EditText) contentView.findViewById(R.id.title);
		item = (EditText) contentView.findViewById(R.id.itemText);
		post = (ImageView) contentView.findViewById(R.id.checkMark);
		add = (ImageView) contentView.findViewById(R.id.add);
		getIcon = (ImageView) contentView.findViewById(R.id.icon);
		mic = (ImageView) contentView.findViewById(R.id.microphone);
		list = (ListView) contentView.findViewById(R.id.listView1);
		
		// Shows any items already in the static shared list, which outlives this view.
		fillData();
		
		getIcon.setImageResource(R.drawable.list_icon);
		
		post.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
        		
        		// Any row here counts against the free limit; the cursor is closed in both
        		// branches once its count has been read.
        		Cursor check = db.checkListsPro();
				
				// Non-Pro users with at least one matching row get the upgrade dialog instead of a
				// post, and nothing is saved.
				if(!myApp.isPro() && check.getCount() > 0){
					AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
				   
					TextView input = new TextView(getActivity());
					 input.setText("Free version allows 1 active text note and 1 active list to demonstrate app features. Upgrade to Pro version for unlimted notes and lists.");
					 input.setTextSize(18);
					 input.setPadding(20, 15, 20, 20);
					 
					 alert.setView(input);
					 alert.setTitle("Upgrade Notable Notes");
					 alert.setIcon(R.drawable.ic_menu_star);
					 alert.setInverseBackgroundForced(true);
					 
					 alert.setPositiveButton("Go Pro",new DialogInterface.OnClickListener() {  
				                public void onClick(DialogInterface dialog, int whichButton) {
				                    // Opens the paid package's store page through a view intent.
				                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ixlavan.notablenotes.paid"));
									startActivity(browserIntent);	
				                }  
				     });
					 
					 alert.setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int whichButton) {
				                    // Canceled.
				                	 dialog.dismiss();
				                }
				     });
					 
					 alert.show();
					 
					 if(check != null){
						 check.close();
					 }
				}
				else{
					if(check != null){
						check.close();
					}
	        		// Validation order: a title is required first, then at least one item already
	        		// added with the add button; text still sitting in the item box does not
	        		// satisfy this check.
	        		if(title.getText().toString().equals("")){
	        			Toast.makeText(getActivity(), "Please enter a title...", Toast.LENGTH_LONG).show();
	        		}
	        		else if (MyApplication.items.size() == 0) {
	        			Toast.makeText(getActivity(), "You have not added any items to your list", Toast.LENGTH_LONG).show();
					}
	        		else{
	        			// Once validation passes, unadded text in the item box is appended as the
	        			// last item so it is not lost.
	        			if(item.getText().toString() != null && !item.getText().toString().equals("")){
	        	        	MyApplication.items.add(item.getText().toString());
	        	        	item.setText("");
	        	        }
	        			
	        			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	        			imm.hideSoftInputFromWindow(title.getWindowToken(), 0);
	        			// getCount increments and persists the stored counter, so each post gets a
	        			// new id; the same id keys the note row, its item rows and its
	        			// notification.
	        			int count = myApp.getCount();
	        			// The note row stores the first item as its text and type 2, which the
	        			// notification helpers treat as a list.
	        			db.insertNote(count, title.getText().toString(), MyApplication.items.get(0), 0, iconName, true, 2);
	        			// Items are stored unchecked with their list index as position, e.g. items
	        			// [milk, eggs] become positions 0 and 1.
	        			for(int x=0; x<MyApplication.items.size(); x++){
	        				db.insertItem(MyApplication.items.get(x), count, x, false);
	        			}
	        			
	        			// With consolidation on, one summary notification replaces per-note ones;
	        			// with no notes left it cancels all of this app's notifications instead.
	        			if(myApp.getBoolean("consolidate", false)){
	        				Cursor getNotes = db.getAllNotes();
	        				NotificationManager mNotificationManager = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
	        				if(getNotes.getCount() == 0){
	        					mNotificationManager.cancelAll();
	        				}
	        				else{
		        				// Counts 1 to 50 pick a numbered badge drawable, larger counts
		        				// fall back to the app icon.
		        				int icon = MyApplication.getIcon(getNotes.getCount());     // icon from resources
			        			CharSequence tickerText = null;              // ticker-text
			        			long when = 0;       // notification time
			        			Context context = getActivity();      // application Context
			        			CharSequence contentTitle = "(" + getNotes.getCount() + ") " + "Notable Notes";  // message title
			        			CharSequence contentText = "Tap here to view notes";      // message text

			        			// the next two lines initialize the Notification, using the configurations above
			        			Notification notification = new Notification(icon, tickerText, when);
			        			notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR; 
			        			Intent notificationIntent = new Intent(getActivity(), MainActivity.class);
			        			// The tab extra asks MainActivity to open on tab 2.
			        			notificationIntent.putExtra("tab", "2");
			        			notificationIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			        			PendingIntent contentIntent = PendingIntent.getActivity(getActivity(), 0, notificationIntent, 0);
			        			notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);       
			        			// If the notification id is already in use, it will just update the existing notification
			        			notification.number = getNotes.getCount();
			        			// The id -10 cannot clash with note ids, which getCount hands out
			        			// starting from 1.
			        			mNotificationManager.notify(-10, notification);
				        				
			        			if(getNotes != null){
			        				getNotes.close();
			        			}
	        				}
	        			}
	        			else if(myApp.getBoolean("open_edit", false)){
	        				// open_edit selects notifications that open the editor; otherwise the
	        				// display screen is targeted.
	        				MyApplication.postNoteWithEdit(title.getText().toString(), MyApplication.items.get(0), iconName, count, 2);
	        			}
	        			else{
	        				MyApplication.postNoteWithDisplay(title.getText().toString(), MyApplication.items.get(0), iconName, count, 2);
	        			}
	        			
	        			// Clearing the static list before fillData empties the visible list for
	        			// the next note.
	        			MyApplication.items.clear();
	        			fillData();
	        			title.setText("");
	        			getIcon.setImageResource(R.drawable.list_icon);
	        			iconName = "list_icon";
	        			// Broadcasts the filldata action so receivers registered for it can
	        			// reload.
	        			Intent intent = new Intent();
	        			intent.setAction("com.ixlavan.notablenotes.filldata");
	        			getActivity().sendBroadcast(intent);
	        			
	        			// close_on_post defaults to true, so the host activity finishes unless the
	        			// user turned it off.
	        			if(myApp.getBoolean("close_on_post", true)){
	        				getActivity().finish();
	        			}
	        		}
				}
        	}
        });
		
		add.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Empty input is ignored; otherwise the item is appended, the box cleared, and the
            	// list scrolled to the new last row.
            	if(!item.getText().toString().equals("")){
	        		MyApplication.items.add(item.getText().toString());
	        		
	        		item.setText("");
	        		fillData();
	        		if(!MyApplication.items.isEmpty()){
			        	list.setSelection(MyApplication.items.size()-1);
			        }
            	}
            }
        });
		
		getIcon.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
        		Intent selectIcon = new Intent(getActivity(), ChooseIcon.class);
        		// Request code 3 routes the chosen icon back to the first case of
        		// onActivityResult.
        		startActivityForResult(selectIcon, 3);
        	}
        });
		
		mic.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
        		speak();
        	}
        });
		
		return contentView;
	}
	
	/**
	 * Rebuilds the adapter over the shared items list after every change; the saved list state is
	 * reapplied so the scroll position survives the swap.
	 */
	private void fillData() {
    	state = list.onSaveInstanceState();
        itemAdapter = new ItemAdapter(getActivity(), MyApplication.items);
        list.setAdapter(itemAdapter);
        if(state != null){
        	list.onRestoreInstanceState(state);
        }
    }
	/**
	 * CursorAdapter that shows column 2 of each cursor row as the row title, using the list_row
	 * layout.
	 */
	public class ListAdapter extends CursorAdapter {
	    TextView title;
	    CheckBox posted;
	    ImageView delete;
	    SimpleDateFormat dateFormat;
	    SimpleDateFormat timeFormat;
	    ContentResolver cr;
	    int imageResource;
	    private final LayoutInflater mInflater;

	    public ListAdapter(Context context, Cursor c) {
	        super(context, c);
	        mInflater = LayoutInflater.from(context); 
	        cr = context.getContentResolver();
	    }
	    
	    @Override
	    public void bindView(View v, final Context context, final Cursor c) {
	    		// The title and delete fields are reassigned on every bind, so they hold only the
	    		// latest row's views.
	    		title = (TextView) v.findViewById(R.id.title);
	    		delete = (ImageView) v.findViewById(R.id.delete);
	    		
	    		title.setText(c.getString(2));
	    		
	    		delete.setOnClickListener(new View.OnClickListener() {
	    	    	@SuppressLint("NewApi")
					public void onClick(View v) {
	    	    		int pos = list.getPositionForView(v);
	    	    		long id = list.getItemIdAtPosition(pos);
	    	    		db.getNote(id);
	    	    		fillData();
	    	    		
	                 }
	             });
	    }
	    
	    @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = mInflater.inflate(R.layout.list_row, parent, false);
            return view;
        }
	}
	
	/**
	 * Array adapter over the shared item strings; each row gets a title and a delete button.
	 */
	public class ItemAdapter extends ArrayAdapter<String> {
		private final Context context;
		private final ArrayList<String> values;

		public ItemAdapter(Context context, ArrayList<String> values) {
			super(context, R.layout.list_row, values);
			this.context = context;
			this.values = values;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.list_row, parent, false);
			TextView title = (TextView) rowView.findViewById(R.id.title);
			ImageView delete = (ImageView) rowView.findViewById(R.id.delete);
			
			title.setText(values.get(position));
			
			delete.setOnClickListener(new View.OnClickListener() {
		    	@SuppressLint("NewApi")
				public void onClick(View v) {
		    		// Removes the item at the clicked row's current list position and rebuilds the
		    		// adapter so the remaining rows shift up.
		    		int pos = list.getPositionForView(v);
		    		MyApplication.items.remove(pos);
		    		fillData();
		            }
		        });
				

			return rowView;
		}
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
        case(3):{
			// Only a confirmed choice changes the icon; a cancelled chooser leaves the previous
			// one.
			if(resultCode == Activity.RESULT_OK){
				// The chooser returns an index into MyApplication.icons, defaulting to 0 when the
				// extra is missing.
				iconPosition = data.getIntExtra("icon", 0);
				// The index becomes a resource id and then its entry name, the form stored with
				// the note and handed to the notification helpers; the next step resolves the name
				// back to an id for the preview.
				iconName = getActivity().getResources().getResourceEntryName(MyApplication.icons.getResourceId(iconPosition, 0));
				int imageResource = getResources().getIdentifier(iconName, "drawable", getActivity().getPackageName());
				getIcon.setImageResource(imageResource);
				}
				break;}
		
        case(RESULT_SPEECH):{
        	// A cancelled or failed recognition ends the dictation loop because speak is not
        	// called again.
        	if (resultCode == Activity.RESULT_OK && null != data) {
	            ArrayList<String> text = data
	                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
	            // The top-ranked result is used with its first letter capitalised, e.g. "buy milk"
	            // becomes "Buy milk".
	            MyApplication.items.add(Character.toUpperCase(text.get(0).charAt(0)) + text.get(0).substring(1));
	            item.setText("");
	            fillData();
	            // Restarts recognition at once so items can be dictated one after another.
	            speak();
        	}
        break;}
        }
	}
	
	/**
	 * Asks the recognizer for its preferred language, then starts a free-form recognition whose
	 * prompt depends on whether the list is still empty.
	 */
	public void speak(){
		Intent detailsIntent = new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);
		BroadcastReceiver languageDetailsChecker = new LanguageDetailsChecker();
		// The ordered broadcast ends at LanguageDetailsChecker; its reply arrives later on the
		// main thread, so it only affects subsequent requests.
		getActivity().sendOrderedBroadcast(detailsIntent, null, languageDetailsChecker, null, Activity.RESULT_OK, null, null);
		
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		// languagePref is passed as the language; it is null until a language reply has arrived.
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,languagePref);

		if(MyApplication.items.size() == 0)
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak first item...");
		else
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak next item...");

		try {
			// Devices without a speech activity throw here and get a short toast instead.
			startActivityForResult(intent, RESULT_SPEECH);
		} catch (ActivityNotFoundException a) {
			Toast t = Toast.makeText(getActivity(),"Oops! Your device doesn't support Speech to Text",Toast.LENGTH_SHORT);
        	t.show();
		}
	}
	
	/**
	 * Final receiver of the language-details broadcast; it stores the preferred language for later
	 * speech requests.
	 */
	public class LanguageDetailsChecker extends BroadcastReceiver {
	    public void onReceive(Context context, Intent intent) {
	    	// getResultExtras(true) returns an empty bundle rather than null when no results were
	    	// set, so the key check is enough.
	    	Bundle results = getResultExtras(true);
	    	
	    	if(results.containsKey(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE))
	    		languagePref = results.getString(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE);
	    }
	}
}
