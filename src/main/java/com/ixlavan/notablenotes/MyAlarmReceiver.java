/*
 * Forwards the alarm broadcast's count extra, 0 when absent, to SoundAlarmService by starting it
 * with the same extra.
 */
package com.ixlavan.notablenotes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyAlarmReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
        int count = intent.getIntExtra("count", 0);
    	
    	Intent serviceIntent = new Intent(context, SoundAlarmService.class);
    	serviceIntent.putExtra("count", count);
        context.startService(serviceIntent);
		
	}
}
