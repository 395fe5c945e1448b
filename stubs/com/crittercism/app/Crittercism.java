/*
 * Stand-in for the Crittercism crash-reporting agent, which is an outside service and is not
 * rebuilt here: it only remembers that the app asked to be watched, and reports nothing.
 */
package com.crittercism.app;

import android.content.Context;

public class Crittercism {

	private static String appId;

	public static void init(Context context, String id) {
		appId = id;
	}
}
