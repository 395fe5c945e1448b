/*
 * Hosts three action bar tabs, each showing one fragment in the content area, and uses the "tab"
 * string extra to pick the one selected at start. Each tab has its own TabListener, which creates
 * its fragment on first selection and afterwards only attaches or detaches it, so a fragment keeps
 * its state while another tab is shown. The options menu either opens Preferences or hands rating,
 * sharing and feedback to the Ixlavan helper built in onCreate.
 */
package com.ixlavan.notablenotes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The start: three action bar tabs, a new text note, a new list and all notes. The "tab" extra
 * ("0", "1" or "2") picks the tab shown; notifications send "2" and the shortcut "0".
 */
public class MainActivity extends SherlockFragmentActivity {

	/**
	 * Built in onCreate, before the menu callbacks that use it can run.
	 */
	Ixlavan ixlavan;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ixlavan = new Ixlavan(this);

		String tab = getIntent().getStringExtra("tab");
		// A missing extra means tab 0. A string that is not an integer throws
		// NumberFormatException.
		int selected = tab == null ? 0 : Integer.parseInt(tab);

		ActionBar bar = getSupportActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// The order of these calls fixes each tab's navigation index: 0 New Note, 1 New List, 2
		// All Notes. For "1", only the second call passes true.
		addTab(bar, "New Note", TextFragment.class, selected == 0);
		addTab(bar, "New List", ListFragment.class, selected == 1);
		addTab(bar, "All Notes", AllNotesFragment.class, selected == 2);

		// First prompt on the 5th use, then every 10th.
		ixlavan.checkRating(5, 10);
	}

	private void addTab(ActionBar bar, String label, Class<? extends Fragment> fragment,
			boolean selected) {
		// Passes the class name rather than an instance, so the fragment is built only when its
		// tab is first selected.
		bar.addTab(bar.newTab().setText(label)
				.setTabListener(new TabListener(fragment.getName())), selected);
	}

	/**
	 * Creates its fragment the first time its tab is selected, then attaches and detaches it.
	 */
	private class TabListener implements ActionBar.TabListener {
		private final String className;
		/**
		 * Null until the tab's first selection.
		 */
		private Fragment fragment;

		TabListener(String className) {
			this.className = className;
		}

		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (fragment == null) {
				// Tagged with its class name, so the fragment manager can find it by that tag.
				fragment = Fragment.instantiate(MainActivity.this, className);
				ft.add(android.R.id.content, fragment, className);
			} else {
				// Re-attaches the same instance rather than building a new fragment.
				ft.attach(fragment);
			}
		}

		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (fragment != null) {
				// Guards against an unselect that arrives before this tab was ever selected.
				ft.detach(fragment);
			}
		}

		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.activity_main, menu);
		// The menu is inflated before super runs, so super sees the full menu.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_settings:
			startActivity(new Intent(this, Preferences.class));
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
		// Every item, including ids not listed above, also goes on to super.
		return super.onOptionsItemSelected(item);
	}
}
