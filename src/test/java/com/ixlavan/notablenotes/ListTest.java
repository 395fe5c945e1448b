/*
 * Robolectric tests for building a list on the New List tab and working a saved list in
 * CursorDSLV. The item dialog's option 0 toggles completed, 1 edits and 2 deletes. The tests read
 * saved() for order and completion and check the note row and its notification when the screen
 * stops. savedList writes a list straight to the database, as ListFragment would.
 */
package com.ixlavan.notablenotes;

import static com.ixlavan.notablenotes.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlavan.notablenotes.dragndrop.CursorDSLV;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Making a list on tab 1 and working it in CursorDSLV. */
@RunWith(RobolectricTestRunner.class)
public class ListTest {

	static ListFragment listTab(MainActivity a) {
		// Index 1 is the New List tab, by MainActivity's tab order.
		a.getSupportActionBar().setSelectedNavigationItem(1);
		return shown(a);
	}

	static void add(ListFragment f, String item) {
		f.item.setText(item);
		f.add.performClick();
		// Idles so the added row is laid out before the next step.
		idle();
	}

	@Test
	public void postSavesTheListInOrderAndPostsIt() {
		MainActivity a = launch(null);
		ListFragment f = listTab(a);
		f.title.setText("Shopping");
		add(f, "Eggs");
		add(f, "Bread");
		add(f, "Jam");
		// Deletes row 1, "Bread", leaving Eggs and Jam.
		f.list.getChildAt(1).findViewById(R.id.delete).performClick();
		assertEquals(2, f.list.getCount());
		f.item.setText("Milk");
		// Text left in the item box when posting becomes the last item, here "Milk".
		f.post.performClick();

		Cursor n = note(1);
		assertEquals("Shopping", n.getString(2));
		assertEquals("Eggs", n.getString(3));
		assertEquals("list_icon", n.getString(5));
		// Column 7 is 2 for a list.
		assertEquals(2, n.getInt(7));
		Cursor items = app().getAdapter().getItems(1);
		String[] want = { "Eggs", "Jam", "Milk" };
		assertEquals(3, items.getCount());
		for (int i = 0; i < 3; i++, items.moveToNext()) {
			assertEquals(want[i], items.getString(1));
			// Column 3 holds each item's position, 0 to 2 in order.
			assertEquals(i, items.getInt(3));
		}
		assertEquals("Shopping", title(notification(1)));
		assertEquals(CursorDSLV.class.getName(), opens(notification(1)).getComponent().getClassName());
		assertEquals("com.ixlavan.notablenotes.filldata",
				shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1).getAction());
		assertTrue(a.isFinishing());
	}

	@Test
	public void postRefusesNoTitleNoItemsAndASecondFreeList() {
		ListFragment f = listTab(launch(null));
		add(f, "Eggs");
		f.post.performClick();
		assertEquals("Please enter a title...", ShadowToast.getTextOfLatestToast());
		f.title.setText("Empty");
		// The items are a static list on MyApplication, so clearing it empties the new list under
		// test.
		MyApplication.items.clear();
		f.post.performClick();
		assertEquals("You have not added any items to your list", ShadowToast.getTextOfLatestToast());
		assertEquals(0, notes());

		add(f, "Eggs");
		f.post.performClick();
		assertEquals(1, notes());
		f = listTab(launch(null));
		f.title.setText("Second");
		add(f, "Tea");
		f.post.performClick();
		// A second list is refused with the upgrade dialog and not saved.
		assertEquals("Upgrade Notable Notes", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(1, notes());
	}

	@Test
	public void listTabIconAndDictation() {
		MainActivity a = launch(null);
		ListFragment f = listTab(a);
		f.getIcon.performClick();
		// Grid position 99 is expected to map to "xmas_present".
		pickIcon(a, 99);
		assertEquals("xmas_present", f.iconName);

		f.mic.performClick();
		// The speech result goes to the activity, which passes it on to the fragment.
		TextNoteTest.speech(a, "apples");
		TextNoteTest.speech(a, "pears");
		assertEquals(java.util.Arrays.asList("Apples", "Pears"), MyApplication.items);
	}

	/** A saved list, as ListFragment saves it: items at positions 0, 1, 2 ... */
	static int savedList(String title, boolean posted, String... items) {
		int count = app().getCount();
		// Content is the first item or "", no alarm, "list_icon", kind 2.
		app().getAdapter().insertNote(count, title, items.length > 0 ? items[0] : "", 0, "list_icon", posted, 2);
		// The items are saved at positions 0, 1, 2 and so on, all not completed.
		for (int i = 0; i < items.length; i++) app().getAdapter().insertItem(items[i], count, i, false);
		return count;
	}

	static ActivityController<CursorDSLV> open(int count) {
		return Robolectric.buildActivity(CursorDSLV.class, new Intent().putExtra("count", count)).setup();
	}

	static String[] saved(int count) {
		Cursor c = app().getAdapter().getItems(count);
		String[] out = new String[c.getCount()];
		// Column 4 is the completed flag, shown as a "*" suffix.
		for (int i = 0; i < out.length; i++, c.moveToNext()) out[i] = c.getString(1) + (c.getInt(4) == 1 ? "*" : "");
		return out;
	}

	static DragSortListView dslv(CursorDSLV a) {
		idle();
		return (DragSortListView) a.findViewById(R.id.item_list);
	}

	static void tap(CursorDSLV a, int position, int option) {
		DragSortListView l = dslv(a);
		// An item click opens the options dialog that `option` picks from.
		l.performItemClick(l.getChildAt(position), position, l.getItemIdAtPosition(position));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(option);
		idle();
	}

	static void answer(CursorDSLV a, String text) {
		idle();
		// The edit dialog is found by its fragment tag.
		DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
		((EditText) d.getView().findViewById(R.id.txt_your_name)).setText(text);
		d.getView().findViewById(R.id.save).performClick();
		idle();
	}

	@Test
	public void itemsShowInOrderAndCompletedOnesAreStruckThrough() {
		int count = savedList("Trip", true, "Tickets", "Passport", "Camera");
		CursorDSLV a = open(count).get();
		assertEquals("Trip", a.getTitle().toString());
		tap(a, 0, 0);
		// Completing "Tickets" moves it below the open items: Passport, Camera, Tickets*.
		assertArrayEquals(new String[] { "Passport", "Camera", "Tickets*" }, saved(count));
		TextView done = (TextView) dslv(a).getChildAt(2).findViewById(R.id.item_name);
		assertEquals("Tickets", done.getText().toString());
		assertTrue((done.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals(Color.GRAY, done.getCurrentTextColor());
		TextView open = (TextView) dslv(a).getChildAt(0).findViewById(R.id.item_name);
		assertEquals(0, open.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);

		tap(a, 1, 0);
		// Camera, now row 1, is completed and goes last, after Tickets*.
		assertArrayEquals(new String[] { "Passport", "Tickets*", "Camera*" }, saved(count));
		// Completed again on a completed item reopens it above the completed ones.
		tap(a, 2, 0);
		// Row 2 is Camera*; toggling it reopens it above Tickets*.
		assertArrayEquals(new String[] { "Passport", "Camera", "Tickets*" }, saved(count));
	}

	@Test
	public void editDeleteAndAddItems() {
		int count = savedList("Trip", true, "Tickets", "Passport", "Camera");
		CursorDSLV a = open(count).get();
		tap(a, 2, 0);
		tap(a, 0, 1);
		answer(a, "Train tickets");
		tap(a, 1, 2);
		// After Camera is completed, Tickets becomes row 0 and is renamed; row 1, Passport, is
		// then deleted.
		assertArrayEquals(new String[] { "Train tickets", "Camera*" }, saved(count));

		shadowOf(a).clickMenuItem(R.id.add);
		answer(a, "Charger");
		// A new item goes in above the completed ones.
		assertArrayEquals(new String[] { "Train tickets", "Charger", "Camera*" }, saved(count));
	}

	@Test
	public void deleteEditAndAddKeepADroppedOrder() {
		int count = savedList("Food", false, "Apples", "Bread", "Cheese", "Dates");
		ActivityController<CursorDSLV> c = open(count);
		CursorDSLV a = c.get();
		// Moving 2 to 0 gives Cheese, Apples, Bread, Dates; deleting row 3 drops Dates.
		dslv(a).moveItem(2, 0);
		tap(a, 3, 2);
		assertArrayEquals(new String[] { "Cheese", "Apples", "Bread" }, saved(count));

		dslv(a).moveItem(2, 0);
		// Moving 2 to 0 gives Bread, Cheese, Apples; row 1, Cheese, is renamed.
		tap(a, 1, 1);
		answer(a, "Brie");
		assertArrayEquals(new String[] { "Bread", "Brie", "Apples" }, saved(count));

		tap(a, 2, 0);
		// Apples is completed and stays last; moving 1 to 0 gives Brie, Bread, Apples*, and row 2
		// is deleted.
		dslv(a).moveItem(1, 0);
		tap(a, 2, 2);
		assertArrayEquals(new String[] { "Brie", "Bread" }, saved(count));

		dslv(a).moveItem(1, 0);
		shadowOf(a).clickMenuItem(R.id.add);
		answer(a, "Eggs");
		// Stopping saves the order and sets the note's content to the first item, "Bread".
		c.pause().stop();
		assertArrayEquals(new String[] { "Bread", "Brie", "Eggs" }, saved(count));
		assertEquals("Bread", note(count).getString(3));
	}

	@Test
	public void dragOrderRenameAndLeavingRepostTheNote() {
		int count = savedList("Trip", true, "Tickets", "Passport", "Camera");
		ActivityController<CursorDSLV> c = open(count);
		CursorDSLV a = c.get();
		// Moving 0 to 2 gives Passport, Camera, Tickets; the stop below saves it.
		dslv(a).moveItem(0, 2);
		shadowOf(a).clickMenuItem(R.id.edit_title);
		answer(a, "Holiday");
		assertEquals("Holiday", a.getTitle().toString());
		c.pause().stop();

		assertArrayEquals(new String[] { "Passport", "Camera", "Tickets" }, saved(count));
		assertEquals("Holiday", note(count).getString(2));
		assertEquals("Passport", note(count).getString(3));
		assertEquals("Holiday", title(notification(count)));
		assertEquals("Passport", text(notification(count)));
		assertEquals("com.ixlavan.notablenotes.filldata",
				shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1).getAction());
	}

	@Test
	public void emptiedListLeavesEmptyContent() {
		int count = savedList("Trip", false, "Tickets");
		ActivityController<CursorDSLV> c = open(count);
		tap(c.get(), 0, 2);
		c.pause().stop();
		// With every item deleted, content is saved as "".
		assertEquals("", note(count).getString(3));
		assertNull(notification(count));
	}

	@Test
	public void deleteListRemovesItemsNoteAndNotification() {
		int keep = savedList("Other", true, "x");
		int count = savedList("Trip", true, "Tickets", "Passport");
		// Posted again explicitly so the delete has a notification to cancel.
		MyApplication.postNoteWithDisplay("Trip", "Tickets", "list_icon", count, 2);
		app().putBoolean("consolidate", true);
		CursorDSLV a = open(count).get();
		shadowOf(a).clickMenuItem(R.id.delete_list);
		assertEquals(0, app().getAdapter().getItems(count).getCount());
		assertEquals(0, app().getAdapter().getNoteByCount(count).getCount());
		assertNull(notification(count));
		assertEquals("(1) Notable Notes", title(notification(-10)));
		// The summary's icon is expected to be getIcon(1) for one note left.
		assertEquals(MyApplication.getIcon(1), notification(-10).icon);
		assertTrue(a.isFinishing());
		// The other list's items are left untouched.
		assertEquals(1, app().getAdapter().getItems(keep).getCount());
	}
}
