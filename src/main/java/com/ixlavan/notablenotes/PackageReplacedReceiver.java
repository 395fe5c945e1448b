/*
 * Starts the RescheduleAlarms service on each broadcast this receiver gets, ignoring the
 * broadcast's contents.
 */
package com.ixlavan.notablenotes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PackageReplacedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {  
	    Intent i = new Intent(context,RescheduleAlarms.class);
	    context.startService(i);
	}
}
