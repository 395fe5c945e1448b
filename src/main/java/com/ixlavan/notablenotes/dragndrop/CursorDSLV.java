/*
 * Shows one note's checklist items in a drag-sortable list and keeps the database in step with
 * what the user does to them. onCreate reads the note row chosen by the "count" extra for its
 * title, icon name and posted flag, then displayItemList builds a fresh cursor and adapter and
 * wires the item dialogs. A drag reorder lives only in the adapter until persistChanges writes
 * each row's new position back, so that call runs before steps that rebuild the list. The dialog
 * callbacks change rows and refill the list, and onStop saves the first item as the note's
 * content, reposts its notification when posted, and sends a broadcast.
 */
package com.ixlavan.notablenotes.dragndrop;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.ixlavan.notablenotes.AddNoteDialog;
import com.ixlavan.notablenotes.DBAdapter;
import com.ixlavan.notablenotes.EditListTitleDialog;
import com.ixlavan.notablenotes.EditTextDialog;
import com.ixlavan.notablenotes.MainActivity;
import com.ixlavan.notablenotes.MyApplication;
import com.ixlavan.notablenotes.R;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.SimpleDragSortCursorAdapter;

/**
 * Implements the listener interfaces of the three dialog fragments it opens; their results arrive
 * through the onFinish methods near the end of the class.
 */
public class CursorDSLV extends SherlockFragmentActivity implements
		EditTextDialog.EditNameDialogListener,
		AddNoteDialog.AddNoteDialogListener,
		EditListTitleDialog.EditListTitleDialogListener {

	private DragSortListView mDslv;

	private ItemCursorAdapter mAdapter;

	/**
	 * Identifies the note whose items are shown; read once from the launching intent (0 if absent)
	 * and passed to every item, note and notification call.
	 */
	private int count;

	private String title = "List Items";
	private String iconName;
	/**
	 * True only when column 6 of the note row is 1; onStop reposts the note's notification only in
	 * that case.
	 */
	private boolean posted = false;

	private MyApplication myApp;
	private DBAdapter mDbHelper;
	private Cursor cursor;
	/**
	 * Scroll state saved on each item click and reapplied the next time displayItemList rebuilds
	 * the adapter, so the list keeps its place after an edit.
	 */
	private Parcelable state;
	/**
	 * Row id of the last clicked item; onFinishEditDialog needs it because the edit dialog returns
	 * only the new text.
	 */
	private long selectedId;

	/***** On Create *****/
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cursor_main);

		Intent intent = getIntent();
		count = intent.getIntExtra("count", 0);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		myApp = (MyApplication) getApplication();
		mDbHelper = myApp.getAdapter();

		// Columns 2, 5 and 6 of the note row give the title, icon name and posted flag; when no
		// row matches, the field defaults stay in place.
		Cursor note = mDbHelper.getNoteByCount(count);
		if (note.moveToFirst()) {
			title = note.getString(2);
			iconName = note.getString(5);

			if (note.getInt(6) == 1) {
				posted = true;
			} else {
				posted = false;
			}
		}
		if (note != null) {
			note.close();
		}

		setTitle(title);

		displayItemList();
	}

	/**
	 * Builds a new adapter over a fresh items query on every call, so any order held only by the
	 * old adapter is lost; callers that care persist it first. The old adapter's cursor is closed.
	 */
	private void displayItemList() {
		// Field from cursor
		String[] from = new String[] { "item" };

		// Field in XML layout
		int[] to = new int[] { R.id.item_name };

		if (cursor != null) {
			cursor.close();
		}
		cursor = mDbHelper.getItems(count); // calls cursor directly from
											// database
		mAdapter = new ItemCursorAdapter(this, R.layout.list_items, null, from, to, 0);
		// Setup DragSortListView
		mDslv = (DragSortListView) findViewById(R.id.item_list);
		// Sets how fast the list scrolls while an item is dragged near its top or bottom edge.
		mDslv.setDragScrollProfile(scrollProfile);

		mDslv.setAdapter(mAdapter);
		// state is null until the first item click, so the first build keeps the default scroll
		// position.
		if (state != null) {
			mDslv.onRestoreInstanceState(state);
		}
		mAdapter.changeCursor(cursor);

		registerForContextMenu(mDslv);

		// Click opens dialog with completed, edit and delete options
		mDslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// The clicked row's id comes from the adapter's cursor, then the row is fetched again
			// by id to read its completed flag (column 4) and text (column 1).
			public void onItemClick(AdapterView<?> listView, View v,
					int position, long id) {
				// save the list state so it can be restored after refilling
				state = mDslv.onSaveInstanceState();

				// Get cursor that contains current item
				Cursor curItem = (Cursor) listView.getItemAtPosition(position);

				// Get the id of the item
				final long rowId = curItem.getLong(curItem.getColumnIndex("_id"));
				selectedId = rowId;

				// Whether or not the item is completed
				Cursor getItem = mDbHelper.getItem(rowId);
				int checkItem = getItem.getInt(4);
				final String itemTitle = getItem.getString(1);
				getItem.close();

				// determines what to display
				if (checkItem == 1) {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							CursorDSLV.this);
					builder.setTitle("Options");

					// Options with completed, edit and delete
					String[] options = { "Completed", "Edit", "Delete" };

					// Both branches offer the same three options; for a completed item the first
					// option shows as checked (index 0) and undoes completion, while for an open
					// item nothing is preselected (-1) and it marks the item completed.
					builder.setSingleChoiceItems(options, 0,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int item) {
									// dismisses the dialog once an option is
									// chosen
									dialog.dismiss();
									switch (item) {

									// When unchecked, moves to the position
									// of the first completed item
									case 0:
										// Saves any drag order first, because displayItemList
										// below replaces the adapter and that order would
										// otherwise be dropped.
										mAdapter.persistChanges();
										int pos=9999;
										// takes the position of the first
										// completed item

										Cursor getPos = mDbHelper.getCompletedItems(count);
										// pos stays 9999 when no completed item exists; otherwise
										// it takes the first completed row's position, e.g. 7, and
										// the reopened item is given that same position.
										if (getPos.moveToFirst()) {
											if (getPos.getInt(3) != position) {
												pos = getPos.getInt(3);
											} else {
												pos = getPos.getInt(3);
											}
										}
										getPos.close();
										mDbHelper.updateItemPosition(rowId,
												pos);

										// sets as not completed
										mDbHelper.markItemCompleted(rowId, false);

										// updates list
										displayItemList();
										// On the new adapter no drag has happened yet, so each
										// row's list position equals its cursor index and the
										// stored positions are rewritten as 0, 1, 2 and so on.
										mAdapter.persistChanges();

										break;
									// opens edit dialog and sets value field to
									// item title
									case 1:
										// The item's current text prefills the dialog; the saved
										// text comes back through onFinishEditDialog, which writes
										// it to selectedId.
										showEditItemDialog("Edit Item", "Save",
												"Cancel", itemTitle);
										break;
									// Deletes the item
									case 2:
										mAdapter.persistChanges();
										mDbHelper.deleteItem(rowId);
										displayItemList();
										break;
									}

								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				} else {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							CursorDSLV.this);
					builder.setTitle("Options");

					// Options with completed, edit and delete
					String[] options = { "Completed", "Edit", "Delete" };

					builder.setSingleChoiceItems(options, -1,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int item) {
									// dismisses the dialog once an option is
									// chosen
									dialog.dismiss();
									switch (item) {

									// When completed, moves to the bottom
									case 0:
										mAdapter.persistChanges();
										// sets as completed then moves position
										// to bottom of list
										mDbHelper.markItemCompleted(rowId, true);
										// Per the comment above, the large position puts the item
										// after the others; the persistChanges after the rebuild
										// then renumbers it with the rest.
										mDbHelper.updateItemPosition(rowId,
												1234567);
										displayItemList();
										mAdapter.persistChanges();
										break;
									// opens edit dialog and sets value field to
									// item title
									case 1:
										showEditItemDialog("Edit Item", "Save",
												"Cancel", itemTitle);
										break;
									// Deletes the item
									case 2:
										mAdapter.persistChanges();
										mDbHelper.deleteItem(rowId);
										displayItemList();
										break;
									}

								}
							});
					AlertDialog alert = builder.create();
					alert.show();

				}
			}
		});

		// Consumes long clicks
		mDslv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			// Returning true marks the long press handled, so the context menu registered above is
			// not opened for it.
			@Override
			public boolean onItemLongClick(AdapterView<?> listView, View view,
					int position, long id) {
				return true;
			}
		});
	}

	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.activity_cursor, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Starts MainActivity afresh and finishes this one instead of relying on the back stack.
		case android.R.id.home:
			// app icon in action bar clicked; go home
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.add:
			showAddItemDialog("Add New Item", "Add", "Cancel", "");
			break;
		case R.id.edit_title:
			showEditListTitleDialog("Rename List", "Save", "Cancel", title);
			break;
		case R.id.delete_list:
			// deletes any existing notification
			MyApplication.cancelNote(count);

			// Deletes all items
			Cursor deleteItems = mDbHelper.getItems(count);
			// Each row's id from column 0 goes to deleteItem; the loop is bounded by getCount, so
			// an empty list deletes nothing even though moveToFirst fails.
			deleteItems.moveToFirst(); // Moves cursor to first in existing
										// list.

			// Loops through ALL items to delete
			for (int x = 0; x < deleteItems.getCount(); x++) {
				mDbHelper.deleteItem(deleteItems.getLong(0));
				deleteItems.moveToNext();
			}
			deleteItems.close();

			// Delete List
			mDbHelper.deleteNoteByCount(count);
			mDbHelper.getItems(count).close(); // Get Deleted List

			// With the consolidate setting a single summary notification covers all notes, so it
			// is rebuilt from the count of remaining notes, or every notification is cancelled
			// when none remain.
			if (myApp.getBoolean("consolidate", false)) {
				// Consolidated notification
				// If statement checks if there are any other postings, if not, deletes notification
				Cursor getNotes = mDbHelper.getAllNotes();

				int icon = MyApplication.getIcon(getNotes.getCount());

				CharSequence tickerText = null;
				long when = 0;
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

				if (getNotes.getCount() == 0) {
					mNotificationManager.cancelAll();
				} else {
					Notification notification = new Notification(icon,
							tickerText, when);

					// These two flags keep the summary from being swiped away or removed by a
					// clear-all.
					notification.flags |= Notification.FLAG_NO_CLEAR
							| Notification.FLAG_ONGOING_EVENT;
					// With three notes left the title starts with "(3)" and the notification
					// number is also 3.
					CharSequence contentTitle = "(" + getNotes.getCount()
							+ ") Notable Notes";
					CharSequence contentText = "Tap here to view notes";

					Intent notificationIntent = new Intent(this,
							MainActivity.class);
					notificationIntent.putExtra("tab", "2");

					notificationIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					PendingIntent contentIntent = PendingIntent.getActivity(
							this, 0, notificationIntent, 0);

					notification.setLatestEventInfo(this, contentTitle,
							contentText, contentIntent);

					notification.number = getNotes.getCount();

					// Posting under the same id replaces the earlier summary instead of adding
					// another.
					mNotificationManager.notify(-10, notification);
				}

				if (getNotes != null) {
					getNotes.close();
				}
			}
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	// Opens the edit text dialog
	private void showEditItemDialog(String title, String posB, String negB,
			String setText) {
		// All three dialog helpers pass the title, button labels and starting text under the same
		// four keys and show the fragment under the same tag.
		FragmentManager fm = getSupportFragmentManager();
		EditTextDialog editNameDialog = new EditTextDialog();

		Bundle args = new Bundle();
		args.putString("setTitle", title);
		args.putString("setPosButton", posB);
		args.putString("setNegButton", negB);
		args.putString("setText", setText);
		editNameDialog.setArguments(args);

		editNameDialog.show(fm, "fragment_edit_name");
	}

	// Opens the add item dialog
	private void showAddItemDialog(String title, String posB, String negB,
			String setText) {
		FragmentManager fm = getSupportFragmentManager();
		AddNoteDialog addNoteDialog = new AddNoteDialog();

		Bundle args = new Bundle();
		args.putString("setTitle", title);
		args.putString("setPosButton", posB);
		args.putString("setNegButton", negB);
		args.putString("setText", setText);
		addNoteDialog.setArguments(args);

		addNoteDialog.show(fm, "fragment_edit_name");
	}

	private void showEditListTitleDialog(String title, String posB,
			String negB, String setText) {
		FragmentManager fm = getSupportFragmentManager();
		EditListTitleDialog editNameDialog = new EditListTitleDialog();

		Bundle args = new Bundle();
		args.putString("setTitle", title);
		args.putString("setPosButton", posB);
		args.putString("setNegButton", negB);
		args.putString("setText", setText);
		editNameDialog.setArguments(args);

		editNameDialog.show(fm, "fragment_edit_name");
	}

	/**
	 * Above 0.8 the speed is the item count divided by 0.001, e.g. 20 items give 20000, so the
	 * list races to the end; below that it grows linearly, 0.5 giving 5.
	 */
	private DragSortListView.DragScrollProfile scrollProfile = new DragSortListView.DragScrollProfile() {
		@Override
		public float getSpeed(float w, long t) {
			if (w > 0.8f) {
				// Traverse all views in a millisecond
				return mAdapter.getCount() / 0.001f;
			} else {
				return 10.0f * w;
			}
		}
	};

	/**
	 * Re-queries the items so changes made while another activity was in front appear;
	 * changeCursor also closes the cursor it replaces, and the field follows the new one.
	 */
	protected void onResume() {
		super.onResume();

		// refill the list when returning from another intent
		cursor = mDbHelper.getItems(count);
		mAdapter.changeCursor(cursor);
	}

	protected void onDestroy() {
		super.onDestroy();
		cursor.close();
	}

	/**
	 * Persists the drag order first so the first item read below is the one now at the top.
	 */
	protected void onStop() {
		super.onStop();

		mAdapter.persistChanges();

		Cursor saveCursor = mDbHelper.getItems(count);
		Cursor updateCursor = mDbHelper.getNoteByCount(count);

		// The note's content becomes the text in column 1 of the first item row, and a posted,
		// unconsolidated note is reposted with that text, in an edit or display style chosen by
		// the open_edit setting.
		if (updateCursor.moveToFirst() && saveCursor.moveToFirst()) {
			mDbHelper.updateContent(updateCursor.getLong(0),
					saveCursor.getString(1));
		}

		if (saveCursor.moveToFirst() && posted == true) {

			if (!myApp.getBoolean("consolidate", false)) {
				if (myApp.getBoolean("open_edit", false)) {
					MyApplication.postNoteWithEdit(title,
							saveCursor.getString(1), iconName, count,
							2);
				} else {
					MyApplication.postNoteWithDisplay(title,
							saveCursor.getString(1), iconName, count,
							2);
				}
			}
		}

		// Counterpart of the two blocks above, which are skipped when no items exist: the content
		// becomes an empty string and a posted note is reposted with empty text.
		if (saveCursor.getCount() == 0) {
			if (updateCursor.moveToFirst()) {
				mDbHelper.updateContent(updateCursor.getLong(0), "");

				if (posted == true) {

					if (!myApp.getBoolean("consolidate", false)) {
						if (myApp.getBoolean("open_edit", false)) {
							MyApplication.postNoteWithEdit(title,
									"", iconName, count,
									2);
						} else {
							MyApplication.postNoteWithDisplay(title,
									"", iconName, count,
									2);
						}
					}
				}
			}

		}

		if (saveCursor != null) {
			saveCursor.close();
		}
		if (updateCursor != null) {
			updateCursor.close();
		}

		// Sent on every stop, whether or not anything changed.
		Intent intent = new Intent();
		intent.setAction("com.ixlavan.notablenotes.filldata");
		sendBroadcast(intent);

	}

	// Checks if user pressed positive in edit dialog and then updates item
	// title; and refills
	public void onFinishEditDialog(String inputText) {
		mAdapter.persistChanges();
		mDbHelper.updateItemTitle(selectedId, inputText);
		displayItemList();
	}

	/**
	 * Scans items in cursor order for the first completed one (column 4 equal to 1) and takes its
	 * position minus one, so a first completed row at position 6 gives the new item 5; with no
	 * completed item posNum stays 9999.
	 */
	public void onFinishAddNoteDialog(String inputText) {
		mAdapter.persistChanges();
		int posNum = 9999;
		// Get list
		Cursor pos = mDbHelper.getItems(count);
		if(pos.moveToFirst()){
			for(int x=0; x<pos.getCount();x++){
				if (pos.getInt(4) == 1){
					posNum = pos.getInt(3)-1;
					break;
				}
				pos.moveToNext();
			}
		}
		pos.close();
		// Insert just above the first completed item
		mDbHelper.insertItem(inputText, count, posNum, false);
		displayItemList();
		// Renumbers the rebuilt list so the inserted item's position becomes consecutive with the
		// others.
		mAdapter.persistChanges();

		mDslv.setSelection(cursor.getCount());
	}

	public void onFinishEditListTitleDialog(String inputText) {
		// Updates the stored title, the screen title, and the field onStop uses when reposting the
		// notification.
		mDbHelper.updateListTitle(count, inputText);
		setTitle(inputText);
		title = inputText;
	}

	/***** Start Adapter *****/
	private class ItemCursorAdapter extends SimpleDragSortCursorAdapter {

		public ItemCursorAdapter(Context context, int layout, Cursor c, String[] from,
				int[] to, int flags) {
			super(context, layout, c, from, to, flags);
			mContext = context;
		}

		/**
		 * super.getView moves the adapter's cursor to the row being drawn, so getCursor() here
		 * reads that row's completed flag.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);

			TextView textView = (TextView) view.findViewById(R.id.item_name);
			// target is the value of whether the item is completed or not
			if (getCursor().getInt(4) == 1) {
				// Both branches set colour and strike-through explicitly because a recycled row
				// view keeps the styling of the row it showed before.
				textView.setTextColor(Color.GRAY);
				textView.setPaintFlags(textView.getPaintFlags()
						| Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				textView.setTextColor(Color.BLACK);
				textView.setPaintFlags(textView.getPaintFlags()
						& ~Paint.STRIKE_THRU_TEXT_FLAG);
			}

			return view;
		}

		/**
		 * Visits every cursor row and asks the drag-sort mapping where it now sits: -1 means the
		 * row was removed from the list, so it is deleted; otherwise its list index is stored as
		 * its position, e.g. a row at cursor index 0 dragged below two others gets 2.
		 */
		public void persistChanges() {

			Cursor c = this.getCursor();
			// Starting before the first row lets the while loop's moveToNext visit row 0 as well.
			c.moveToPosition(-1);
			while (c.moveToNext()) {
				int currentPos = c.getPosition();
				int newPos = this.getListPosition(currentPos);
				if (newPos == -1) {
					mDbHelper.deleteItem(c.getInt(c
							.getColumnIndex("_id")));
				} else {
					// Sends the new position of the items to sqlite database
					mDbHelper.updateItemPosition(c.getInt(c
							.getColumnIndex("_id")), newPos);
				}
			}
		}

	}
}
