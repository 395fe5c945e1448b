/*
 * Starts the RescheduleAlarms service whenever this receiver gets a broadcast, passing no extras.
 */
package com.ixlavan.notablenotes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, RescheduleAlarms.class));

	}

}
