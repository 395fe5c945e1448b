/*
 * Robolectric tests that start MainActivity with Harness's launch helper and then read back what
 * it shows, starts and stores. One test checks the three action-bar tabs and which fragment each
 * index brings up. Another clicks each options-menu item and inspects the intent it starts. A
 * third counts launches to see when the rating dialog appears. The "Uses" setting in MyApplication
 * is shared by the menu and the prompt: after Rate it reads -1, and from then on no prompt shows.
 */
package com.ixlavan.notablenotes;

import static com.ixlavan.notablenotes.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The start, and rate, share and feedback from its menu. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launchShowsThreeTabsAndTheNewNoteForm() {
		MainActivity a = launch(null);
		assertEquals(3, a.getSupportActionBar().getTabCount());
		assertEquals("All Notes", a.getSupportActionBar().getTabAt(2).getText());
		// With no tab extra, index 0 is selected and its fragment is the new-note form.
		assertEquals(0, a.getSupportActionBar().getSelectedNavigationIndex());
		assertTrue(shown(a) instanceof TextFragment);
		// The README's start command prints the first screen.
		System.out.println("MainActivity, first screen:");
		dump(a.getWindow().getDecorView(), "  ");
	}

	@Test
	public void tabExtraPicksTheTab() {
		// The tab arrives as a string, the same form as the "tab" extras that notifications carry,
		// so "2" opens All Notes.
		MainActivity a = launch("2");
		assertEquals(2, a.getSupportActionBar().getSelectedNavigationIndex());
		assertTrue(shown(a) instanceof AllNotesFragment);
		// Changing the selected tab in place swaps the fragment without a relaunch, and index 1
		// holds ListFragment.
		a.getSupportActionBar().setSelectedNavigationItem(1);
		assertTrue(shown(a) instanceof ListFragment);
	}

	@Test
	public void menuItemsOpenSettingsStoreShareAndMail() {
		MainActivity a = launch(null);
		shadowOf(a).clickMenuItem(R.id.menu_settings);
		assertEquals(Preferences.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		shadowOf(a).clickMenuItem(R.id.menu_rate_app);
		assertEquals("market://details?id=com.ixlavan.notablenotes", shadowOf(a).getNextStartedActivity().getDataString());
		// A successful Rate writes -1 to "Uses", which is what keeps the prompt from showing
		// again.
		assertEquals(-1, ((MyApplication) a.getApplication()).getInt("Uses", 0));

		shadowOf(a).clickMenuItem(R.id.menu_share_app);
		// Share and contact both start a chooser, so the intent being checked is the one wrapped
		// in its EXTRA_INTENT.
		Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Notable Notes"));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.ixlavan.notablenotes"));

		shadowOf(a).clickMenuItem(R.id.menu_contact_us);
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.ixlavan.notablenotes 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Model: "));

		// With no store app, Rate says so and the prompt stays on.
		shadowOf(app()).checkActivities(true);
		app().putInt("Uses", 3);
		shadowOf(a).clickMenuItem(R.id.menu_rate_app);
		assertEquals("Oops! No app store was found", ShadowToast.getTextOfLatestToast());
		assertEquals(3, app().getInt("Uses", 0));
	}

	@Test
	public void ratingPromptShowsOnTheFifthLaunchAndEveryTenthAfter() {
		for (int n = 1; n <= 15; n++) {
			// The reset before each launch makes getLatestAlertDialog return null unless this
			// launch made a dialog, so an earlier prompt can't pass a later check.
			ShadowAlertDialog.reset();
			launch(null);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// Counting launches from 1, the prompt shows on launch 5 and launch 15, and launches
			// 1–4 and 6–14 must show nothing.
			if (n == 5 || n == 15) {
				assertNotNull("launch " + n, d);
				assertEquals("Rate Me", shadowOf(d).getTitle());
			} else {
				assertNull("launch " + n, d);
			}
		}
		// The dialog from launch 15 is still the latest. Its neutral button acts like Rate and
		// sets "Uses" to -1, so launches 16 to 25 stay silent, including 25, which the every-tenth
		// rule would otherwise reach.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// idle runs before the read, so any work the click posted has finished.
		idle();
		assertEquals(-1, app().getInt("Uses", 0));
		for (int n = 16; n <= 25; n++) {
			ShadowAlertDialog.reset();
			launch(null);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
	}

	/**
	 * Prints the visible view tree depth-first, one line per view, with each child level indented
	 * two more spaces. A hidden view is skipped together with all its children. TextViews add
	 * their text in quotes and, when one is set, their hint, so an empty EditText with a hint
	 * prints as EditText "" hint "…".
	 */
	static void dump(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\""
				+ (((TextView) v).getHint() == null ? "" : " hint \"" + ((TextView) v).getHint() + "\"") : "";
		System.out.println(indent + v.getClass().getSimpleName() + text);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
		}
	}
}
