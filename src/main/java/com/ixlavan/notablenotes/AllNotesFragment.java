/*
 * Lists every row of the notes table, opens a note or a list when tapped, and deletes notes from a
 * context menu while cancelling their alarm and notification. fillData is the one refresh path: it
 * swaps in a fresh cursor and adapter and keeps the scroll position. It runs on resume, after each
 * delete or checkbox toggle, and whenever the filldata broadcast arrives. Row cursors follow the
 * getAllNotes column order, so index 1 is the count, which is also used as the alarm request code
 * and notification id, 6 is posted and 7 is type.
 */
package com.ixlavan.notablenotes;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.ixlavan.notablenotes.dragndrop.CursorDSLV;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class AllNotesFragment extends SherlockListFragment {
	ListView list;
	/**
	 * Cursor behind the current adapter; fillData closes it before replacing it, and
	 * onListItemClick reads from it by position.
	 */
	Cursor allNotes;
	DBAdapter db;
	NotificationManager notificationManager;
	/**
	 * Scroll state of the list, saved just before each refill.
	 */
	Parcelable state;
	AllNotesAdapter adapter;
	MyApplication myApp;
	FillDataReceiver receiver;

	/**
	 * Action of the broadcast that makes FillDataReceiver reload the list.
	 */
	IntentFilter filter = new IntentFilter(
			"com.ixlavan.notablenotes.filldata");

	/**
	 * The only context menu item id that onContextItemSelected handles.
	 */
	private static final int DELETE_ID = Menu.FIRST + 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.all_notes_list, container,
				false);
		receiver = new FillDataReceiver();
		// Paired with unregisterReceiver in onDestroyView, so each view creation registers once
		// and each view teardown unregisters once.
		getActivity().registerReceiver(receiver, filter);
		return contentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MyApplication) getActivity().getApplication();
		db = myApp.getAdapter();
		notificationManager = (NotificationManager) getActivity()
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@SuppressWarnings("deprecation")
	private void fillData() {
		list = getListView();

		// The list state is saved before the new adapter is set and restored after, which keeps
		// the scroll position across refreshes instead of jumping back to the top.
		state = getListView().onSaveInstanceState();

		// The cursor of the adapter being replaced is closed first.
		if (allNotes != null) {
			allNotes.close();
		}
		allNotes = db.getAllNotes();
		adapter = new AllNotesAdapter(getActivity(), allNotes);

		list.setAdapter(adapter);

		// Ties the long-press menu to the list view; registering again on each refill does no
		// harm.
		registerForContextMenu(getListView());

		if (state != null) {
			getListView().onRestoreInstanceState(state);
		}

	}

	@Override
	public void onResume() {
		// Refreshing here picks up notes that other screens added or changed while this one was
		// hidden.
		fillData();
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(receiver);
	}

	public void onListItemClick(ListView l, View v, int position, long id) {
		// Positions map straight onto cursor rows because the adapter is built on this same
		// cursor.
		allNotes.moveToPosition(position);
		Intent i;

		// Type 1 notes open in DisplayNote; any other type is treated as a list and opened in
		// CursorDSLV with its count and title.
		if (allNotes.getInt(7) == 1) {
			i = new Intent(getActivity(), DisplayNote.class);
			i.putExtra("count", allNotes.getInt(1));
			getActivity().startActivity(i);
		} else {
			i = new Intent(getActivity(), CursorDSLV.class);
			i.putExtra("count", allNotes.getInt(1));
			i.putExtra("list_name", allNotes.getString(2));
			
			getActivity().startActivity(i);
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Manage Reminder");
		menu.add(0, DELETE_ID, 0, "Delete Reminder");
	}

	public boolean onContextItemSelected(MenuItem item) {
		NotificationManager mNotificationManager = (NotificationManager) getActivity()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		AlarmManager am = (AlarmManager) getActivity().getSystemService(
				Context.ALARM_SERVICE);
		Intent receiverIntent = new Intent(getActivity(), MyAlarmReceiver.class);

		switch (item.getItemId()) {
		case DELETE_ID:
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			// The row is read before the delete because its count, column 1, is still needed below
			// to cancel the alarm and the notification.
			Cursor c = db.getNote(info.id);

			db.deleteNote(info.id);

			// Cancel intent so it isn't restored
			PendingIntent sender = PendingIntent.getBroadcast(getActivity(),
					c.getInt(1), receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// AlarmManager cancels any alarm whose PendingIntent matches this one, meaning the
			// same receiver intent and the note's count as request code.
			am.cancel(sender);

			// With consolidate on, all notes share one notification with id -10, so it is rebuilt
			// with the new count instead of being cancelled by the note's id.
			if (myApp.getBoolean("consolidate", false) == true) {
				Cursor getNotes = db.getAllNotes();

				if (getNotes.getCount() < 1) {
					mNotificationManager.cancelAll(); // No remaining notes,
														// clear consolidated
														// note
				} else {
					int icon = MyApplication.getIcon(getNotes.getCount());
					CharSequence tickerText = null;
					long when = 0;
					Notification notification = new Notification(icon, tickerText,
							when);

					notification.flags |= Notification.FLAG_NO_CLEAR
							| Notification.FLAG_ONGOING_EVENT;
					// With three notes left, for example, the title reads (3) Notable Notes and
					// number is also set to 3.
					CharSequence contentTitle = "("
							+ getNotes.getCount()
							+ ") Notable Notes";
					CharSequence contentText = "Tap here to view notes";
					Intent notificationIntent = new Intent(getActivity(),
							MainActivity.class);
					// MainActivity gets the tab extra with value 2 when the notification is
					// tapped.
					notificationIntent.putExtra("tab", "2");
					notificationIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					PendingIntent contentIntent = PendingIntent.getActivity(
							getActivity(), 0, notificationIntent, 0);

					notification.setLatestEventInfo(getActivity(),
							contentTitle, contentText, contentIntent);

					notification.number = getNotes.getCount();

					mNotificationManager.notify(-10, notification);
				}

				if (getNotes != null) {
					getNotes.close();
				}
			} else { // Notes aren't consolidated, so cancel the notification
						// with the item's alarm id number
				mNotificationManager.cancel(c.getInt(1));
			}

			// Reloads the list so the deleted row disappears and the adapter no longer holds it.
			fillData();
			c.close();
			break;
		}
		
		return super.onContextItemSelected(item);
	}

	/**
	 * Binds each note row into all_notes_row. The view fields below belong to whichever row is
	 * being bound at the moment and are overwritten on every bindView.
	 */
	public class AllNotesAdapter extends CursorAdapter {

		private final LayoutInflater mInflater;
		TextView title, content;
		SimpleDateFormat timeFormat;
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy  hh:mm a", Locale.getDefault());
		TextView alarmText;
		int imageResource;
		ImageView icon;
		CheckBox posted;
		ContentResolver cr;

		public AllNotesAdapter(Context context, Cursor c) {
			super(context, c);
			mInflater = LayoutInflater.from(context);
			cr = context.getContentResolver();
		}

		@Override
		public void bindView(View v, Context context, final Cursor c) {

			title = (TextView) v.findViewById(R.id.title);
			content = (TextView) v.findViewById(R.id.content);
			posted = (CheckBox) v.findViewById(R.id.checkBox1);
			icon = (ImageView) v.findViewById(R.id.icon);
			alarmText = (TextView) v.findViewById(R.id.alarmText);

			if (c.getString(2).equals("")) {
				title.setText(c.getString(3)); // No list name was entered,
												// instead displaying the first
												// item in the list
				content.setText("");
			} else {
				title.setText(c.getString(2));
				content.setText(c.getString(3));
			}

			// Column 5 holds a drawable resource name, turned into its id at bind time;
			// getIdentifier returns 0 when no drawable has that name.
			imageResource = context.getResources().getIdentifier(c.getString(5),
					"drawable",context.getPackageName());
			icon.setImageResource(imageResource);

			if (c.getInt(6) == 1) {
				posted.setChecked(true);
			} else {
				posted.setChecked(false);
			}
			

			// Only future alarms are shown; a past or zero alarm time hides the label.
			if (c.getLong(4) > System.currentTimeMillis()) {
				alarmText.setText(dateFormat
						.format(c.getLong(4)));
				alarmText.setVisibility(View.VISIBLE);
			} else {
				alarmText.setVisibility(View.GONE);
			}

			posted.setOnClickListener(new View.OnClickListener() {

				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {

					// Row views are recycled, so the row is looked up from the clicked checkbox on
					// each click instead of keeping the position from bind time.
					int pos = list.getPositionForView(v);

					// CursorAdapter reports the _id column as the item id, so this is the note's
					// row id.
					long id = list.getItemIdAtPosition(pos);
					Cursor post = db.getNote(id);

					// Reads the stored posted flag, not the checkbox, which has already toggled by
					// the time onClick runs.
					if (post.getInt(6) == 1) {
						// if posted is true (1), it is now being unchecked so
						// it must be deleted from the
						// notification bar

						db.setPosted(id, false);
						MyApplication.cancelNote(post.getInt(1));

					} else {

						// When notes are consolidated, only the flag is saved and no single-note
						// notification is posted.
						if (myApp.getBoolean("consolidate", false) == true) {
							db.setPosted(id, true);
							Toast.makeText(getActivity(),
									"Notes are consolidated", Toast.LENGTH_LONG).show();
						} else {
							db.setPosted(id, true);

							// The open_edit preference decides whether the posted note opens for
							// editing or for display.
							if (myApp.getBoolean("open_edit", false) == true) {
								MyApplication.postNoteWithEdit(post.getString(2),
										post.getString(3), post.getString(5),
										post.getInt(1), post.getInt(7));

							} else {

								MyApplication.postNoteWithDisplay(post.getString(2),
										post.getString(3), post.getString(5),
										post.getInt(1), post.getInt(7));

							}
						}
					}

					post.close();
					// Rebinds every row so each checkbox matches the updated posted flag.
					fillData();

				}

			});
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			// Rows are inflated without being attached to the parent, as AdapterView requires.
			final View view = mInflater.inflate(R.layout.all_notes_row, parent,
					false);

			return view;
		}

	}

	/**
	 * Reloads the list whenever the filldata broadcast arrives, so other parts of the app can
	 * trigger a refresh.
	 */
	public class FillDataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			fillData();
		}

	}

}
