/*
 * Lets the user pick a day, starting on the time in the "date" extra or on now when that extra is
 * absent. The first change in the picker finishes the screen at once, with no confirm step, and
 * sends the chosen day's millis back in the same extra.
 */
package com.ixlavan.notablenotes;

import android.app.Activity;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Opens on the "date" extra (millis) and returns the picked day as the "date" extra.
 */
public class CalendarActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Choose Date");

		Calendar cal = Calendar.getInstance();
		// Reads the millis the caller sent, falling back to the current time so the picker opens
		// on today.
		cal.setTimeInMillis(getIntent().getLongExtra("date", System.currentTimeMillis()));

		DatePicker picker = new DatePicker(this);
		picker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {
					public void onDateChanged(DatePicker view, int year, int month, int day) {
						Calendar picked = Calendar.getInstance();
						// `picked` starts as now and set(year, month, day) leaves its hour, minute
						// and second alone. The result is therefore the chosen day at the present
						// time of day. Month is 0-based as DatePicker gives it, so July arrives as
						// 6.
						picked.set(year, month, day);
						// Sends back the launching intent with "date" overwritten, so every other
						// extra the caller put in comes back with it.
						setResult(RESULT_OK, getIntent().putExtra("date", picked.getTimeInMillis()));
						finish();
					}
				});
		setContentView(picker);
	}
}
