package com.ixlavan.notablenotes;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * A time picker opened on the "set_hour" and "set_minute" arguments. The picked time goes back to
 * the caller's Handler as "set_hour", "set_minute" and "time_in_millis" (today at that time).
 */
public class TimePickerDialogFragment extends DialogFragment {

	private Handler mHandler;

	public TimePickerDialogFragment(Handler handler) {
		mHandler = handler;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle b = getArguments();
		return new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
				cal.set(Calendar.MINUTE, minute);

				Bundle data = new Bundle();
				data.putInt("set_hour", hourOfDay);
				data.putInt("set_minute", minute);
				data.putLong("time_in_millis", cal.getTimeInMillis());
				Message m = new Message();
				m.setData(data);
				mHandler.sendMessage(m);
			}
		}, b.getInt("set_hour"), b.getInt("set_minute"), DateFormat.is24HourFormat(getActivity()));
	}
}
