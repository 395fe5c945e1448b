/*
 * Application-wide state and helpers. onCreate opens the shared DBAdapter, loads default
 * preferences, the icons array and four reusable launch intents, and stores the application
 * context statically. The static notification helpers and the static items list rely on onCreate
 * having run, so they must not be used before the application starts. Preference setters share one
 * editor that commits on each write, and getCount hands out increasing note ids that double as
 * notification ids and PendingIntent request codes. Pro status is derived from comparing the
 * signatures of the free and paid packages.
 */
package com.ixlavan.notablenotes;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.crittercism.app.Crittercism;
import com.ixlavan.notablenotes.dragndrop.CursorDSLV;

import java.util.ArrayList;

public class MyApplication extends Application {

	private DBAdapter dbAdapter;
	private static SharedPreferences _sharedPreferences;
	private static SharedPreferences.Editor prefEditor;
	/**
	 * Static so the static notification helpers can reach resources and services without an
	 * instance.
	 */
	public static Context context;
	MyApplication myApp;
	private int signatureMatch;
	private static final String FREE = "com.ixlavan.notablenotes";
	private static final String PRO = "com.ixlavan.notablenotes.paid";
	
	private static NotificationManager notificationManager;
	/**
	 * Launch intents built once in onCreate; each post overwrites their count extra before
	 * wrapping them in a PendingIntent.
	 */
	private static Intent listNote, textNote, editNote, consolidate;
	/**
	 * Written by each posting helper just before the notification is built.
	 */
	private static PendingIntent showIntent;
	private static int imageResource;
	/**
	 * Items of the list note being composed; ListFragment fills, edits and clears it.
	 */
	public static ArrayList<String> items;
	/**
	 * Icon resources, looked up by the index the icon chooser returns.
	 */
	public static TypedArray icons;
	
	@Override
    public void onCreate() 
    {
		super.onCreate();
		Crittercism.init(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");
    	context = getApplicationContext();
    	_sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    	prefEditor = _sharedPreferences.edit();
    	dbAdapter = new DBAdapter(this);
    	// The database is opened once here and stays open unless closeDatabase is called.
    	dbAdapter.open();
    	icons = getResources().obtainTypedArray(R.array.icons);
    	
    	notificationManager = ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE));
    	
        // NEW_TASK is required because these intents are launched from notifications rather than
        // from an activity; CLEAR_TOP brings an already running target forward by closing
        // activities above it.
        editNote = new Intent(this, EditTextNote.class);
        editNote.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	editNote.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        textNote = new Intent(this, DisplayNote.class);
        textNote.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	textNote.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        listNote = new Intent(this, CursorDSLV.class);
        listNote.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	listNote.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        consolidate = new Intent(this, MainActivity.class);
		consolidate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	consolidate.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	
    	items = new ArrayList<String>();
    	
    	myApp = this;
    }
	
	public boolean isPro(){
		
		// checkSignatures returns 0 for matching signatures and negative codes for a mismatch or a
		// missing package, so Pro needs the paid package installed alongside the free one.
		signatureMatch = getPackageManager().checkSignatures(FREE, PRO);
        return (signatureMatch >= PackageManager.SIGNATURE_MATCH);
	}
	
	public DBAdapter getAdapter(){
		return dbAdapter;
	}
	
	public void openDatabase(){
		if(dbAdapter != null){
			dbAdapter.open();
		}
	}
	
	public void closeDatabase(){
		if(dbAdapter != null){
			dbAdapter.close();
		}
	}
	
	/**
	 * Each setter commits synchronously on the shared editor, so the value is on disk when the
	 * call returns.
	 */
	public void putString(String key, String newValue){
    	prefEditor.putString(key, newValue);
    	prefEditor.commit();
    }
    public void putBoolean(String key, boolean newValue){
    	prefEditor.putBoolean(key, newValue);
    	prefEditor.commit();
    }
    public void putInt(String key, int newValue){
    	prefEditor.putInt(key, newValue);
    	prefEditor.commit();
    }
    public void putLong(String key, long newValue){
    	prefEditor.putLong(key, newValue);
    	prefEditor.commit();
    }
    public String getString(String key, String defValue){
    	return _sharedPreferences.getString(key, defValue);
    }
    public boolean getBoolean(String key, boolean defValue){
    	return _sharedPreferences.getBoolean(key, defValue);
    }
    public int getInt(String key, int defValue){
    	return _sharedPreferences.getInt(key, defValue);
    }
    public long getLong(String key, long defValue){
    	return _sharedPreferences.getLong(key, defValue);
    }
    
    /**
     * Returns the next note id and stores it: a stored 41 yields 42 and a missing value yields 1.
     * Once the value passes Integer.MAX_VALUE - 500 it restarts at 1, so the counter never
     * overflows.
     */
    public int getCount(){
        int response = _sharedPreferences.getInt("count", 0);
        if(response > Integer.MAX_VALUE - 500){
			response = 0;
		}
    	response++;
		prefEditor.putInt("count", response);
		prefEditor.commit();
		return response;
    }
    
    public static void upgrade(){
    }
    
    /**
     * Posts an ongoing, non-clearable notification for note id: type 1 opens the text editor and
     * type 2 the list screen, each with the id as count extra. Reusing id as request code and
     * notification id keeps notes apart, and posting the same id again replaces its notification.
     */
    public static void postNoteWithEdit(String title, String text, String icon, int id, int type) {
		
		// The icon name is resolved to a drawable id at post time; an unknown name yields 0.
		imageResource = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
		
		if(type == 1){
			editNote.putExtra("count", id);
			showIntent = PendingIntent.getActivity(context, id, editNote, 0);
		}
		else if(type == 2){
			listNote.putExtra("count", id);
			showIntent = PendingIntent.getActivity(context, id, listNote, 0);
		}
		
        Notification notifyDetails = new Notification(imageResource, null,
                0);
        notifyDetails.setLatestEventInfo(context, title, text, showIntent);
        notifyDetails.flags |= Notification.FLAG_ONGOING_EVENT
                | Notification.FLAG_NO_CLEAR;
        notificationManager.notify(id, notifyDetails);
    }
    
    /**
     * Same as postNoteWithEdit except that type 1 opens DisplayNote instead of the editor.
     */
    public static void postNoteWithDisplay(String title, String text, String icon, int id, int type) {
		
		imageResource = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
		
		if(type == 1){
			textNote.putExtra("count", id);
			showIntent = PendingIntent.getActivity(context, id, textNote, 0);
		}
		else if(type == 2){
			listNote.putExtra("count", id);
			showIntent = PendingIntent.getActivity(context, id, listNote, 0);
		}
		
        Notification notifyDetails = new Notification(imageResource, null,
                0);
        notifyDetails.setLatestEventInfo(context, title, text, showIntent);
        notifyDetails.flags |= Notification.FLAG_ONGOING_EVENT
                | Notification.FLAG_NO_CLEAR;
        notificationManager.notify(id, notifyDetails);
    }
    
    /**
     * Alarm form of the display notification: it carries the title as ticker text and the current
     * time, and adds default lights and vibration plus the given sound URI.
     */
    public static void soundAlarm(String title, String text, String icon, int id, String sound, int type) {
		
		imageResource = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
		
		if(type == 1){
			textNote.putExtra("count", id);
			showIntent = PendingIntent.getActivity(context, id, textNote, 0);
		}
		else if(type == 2){
			listNote.putExtra("count", id);
			showIntent = PendingIntent.getActivity(context, id, listNote, 0);
		}
        
        Notification notifyDetails = new Notification(imageResource, title,
                System.currentTimeMillis());
        notifyDetails.setLatestEventInfo(context, title, text, showIntent);
        notifyDetails.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
        notifyDetails.sound = Uri.parse(sound);
        notifyDetails.flags |= Notification.FLAG_ONGOING_EVENT
                | Notification.FLAG_NO_CLEAR;
        // Opaque green LED, flashing 300 ms on and 300 ms off.
        notifyDetails.ledARGB = 0xff00ff00;
        notifyDetails.ledOnMS = 300;
        notifyDetails.ledOffMS = 300;
        notificationManager.notify(id, notifyDetails);
    }
    
    /**
     * Posts one ongoing notification that opens MainActivity on tab 2, using id for both the
     * request code and the notification id.
     */
    public static void consolidateNotes(String title, String text, String icon, int id, int type) {
		
		imageResource = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
		
        consolidate.putExtra("tab", "2");
        showIntent = PendingIntent.getActivity(context, id, consolidate, 0);
		
        Notification notifyDetails = new Notification(imageResource, null,
                0);
        notifyDetails.setLatestEventInfo(context, title, text, showIntent);
        notifyDetails.flags |= Notification.FLAG_ONGOING_EVENT
                | Notification.FLAG_NO_CLEAR;
        notificationManager.notify(id, notifyDetails);
    }
    
    /**
     * Removes the notification posted under id, such as a note id from getCount.
     */
    public static void cancelNote(int id){
    	notificationManager.cancel(id);
    }
    
    public String getRingtone(){
    	// The stored Ringtone string is used as a sound URI; without one it falls back to the
    	// system ringtone setting.
    	return _sharedPreferences.getString("Ringtone", "content://settings/system/ringtone");
    }
    
    /**
     * Maps a note count to a numbered badge drawable: 1 gives n1 and 50 gives n50, while 0,
     * negatives and anything above 50 give the app icon.
     */
    public static int getIcon(int number){
    	int icon = 0;
    	switch(number){
    		case 1:
    			icon = R.drawable.n1; break;   // icon from resources
    		case 2:
    			icon = R.drawable.n2; break;   // icon from resources
    		case 3:
    			icon = R.drawable.n3; break;   // icon from resources
    		case 4:
    			icon = R.drawable.n4; break;   // icon from resources
    		case 5:
    			icon = R.drawable.n5; break;   // icon from resources
    		case 6:
    			icon = R.drawable.n6; break;   // icon from resources
    		case 7:
    			icon = R.drawable.n7; break;   // icon from resources
    		case 8:
    			icon = R.drawable.n8; break;   // icon from resources
    		case 9:
    			icon = R.drawable.n9; break;   // icon from resources
    		case 10:
    			icon = R.drawable.n10; break;   // icon from resource
    		case 11:
    			icon = R.drawable.n11; break;   // icon from resources
    		case 12:
    			icon = R.drawable.n12; break;   // icon from resources
    		case 13:
    			icon = R.drawable.n13; break;   // icon from resources
    		case 14:
    			icon = R.drawable.n14; break;   // icon from resources
    		case 15:
    			icon = R.drawable.n15; break;   // icon from resources
    		case 16:
    			icon = R.drawable.n16; break;   // icon from resources
    		case 17:
    			icon = R.drawable.n17; break;   // icon from resources
    		case 18:
    			icon = R.drawable.n18; break;   // icon from resources
    		case 19:
    			icon = R.drawable.n19; break;   // icon from resources
    		case 20:
    			icon = R.drawable.n20; break;   // icon from resources
    		case 21:
    			icon = R.drawable.n21; break;   // icon from resources
    		case 22:
    			icon = R.drawable.n22; break;   // icon from resources
    		case 23:
    			icon = R.drawable.n23; break;   // icon from resources
    		case 24:
    			icon = R.drawable.n24; break;   // icon from resources
    		case 25:
    			icon = R.drawable.n25; break;   // icon from resources
    		case 26:
    			icon = R.drawable.n26; break;   // icon from resources
    		case 27:
    			icon = R.drawable.n27; break;   // icon from resources
    		case 28:
    			icon = R.drawable.n28; break;   // icon from resources
    		case 29:
    			icon = R.drawable.n29; break;   // icon from resources
    		case 30:
    			icon = R.drawable.n30; break;   // icon from resources
    		case 31:
    			icon = R.drawable.n31; break;   // icon from resources
    		case 32:
    			icon = R.drawable.n32; break;   // icon from resource
    		case 33:
    			icon = R.drawable.n33; break;   // icon from resources
    		case 34:
    			icon = R.drawable.n34; break;   // icon from resources
    		case 35:
    			icon = R.drawable.n35; break;   // icon from resources
    		case 36:
    			icon = R.drawable.n36; break;   // icon from resources
    		case 37:
    			icon = R.drawable.n37; break;   // icon from resources
    		case 38:
    			icon = R.drawable.n38; break;   // icon from resources
    		case 39:
    			icon = R.drawable.n39; break;   // icon from resources
    		case 40:
    			icon = R.drawable.n40; break;   // icon from resources
    		case 41:
    			icon = R.drawable.n41; break;   // icon from resources
    		case 42:
    			icon = R.drawable.n42; break;   // icon from resources
    		case 43:
    			icon = R.drawable.n43; break;   // icon from resources
    		case 44:
    			icon = R.drawable.n44; break;   // icon from resources
    		case 45:
    			icon = R.drawable.n45; break;   // icon from resources
    		case 46:
    			icon = R.drawable.n46; break;   // icon from resources
    		case 47:
    			icon = R.drawable.n47; break;   // icon from resources
    		case 48:
    			icon = R.drawable.n48; break;   // icon from resources
    		case 49:
    			icon = R.drawable.n49; break;   // icon from resources
    		case 50:
    			icon = R.drawable.n50; break;   // icon from resources
    		default:
    			icon = R.drawable.icon;
    	}
    	
    	return icon;
    }
}
