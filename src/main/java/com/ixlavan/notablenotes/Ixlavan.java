/*
 * Helpers for asking the user to rate the app, opening its store page, sending feedback and
 * sharing the app. The rating prompt is driven by a "Uses" counter kept through MyApplication:
 * checkRating counts calls and shows rateMe on a schedule. A successful store opening or "Stop
 * Asking" sets the counter to -1, which stops all later counting and prompts.
 */
package com.ixlavan.notablenotes;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.TextView;
import android.widget.Toast;

public class Ixlavan 
{
	Context context;
	String version, packageName;
	MyApplication myApp;
	int uses;
	
	public Ixlavan(Context context)
	{
		this.context = context;
		myApp = (MyApplication)context.getApplicationContext();
		
		try
		{
			// If this lookup throws, version and packageName stay null.
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			packageName = context.getPackageName();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Increments Uses and prompts at initialValue, then every divisibleBy uses after that; with 5
	 * and 10, prompts come at 5, 15, 25 and so on. divisibleBy must not be 0 once uses pass
	 * initialValue, or the modulo throws.
	 */
	public void checkRating(int initialValue, int divisibleBy)
	{
		uses = myApp.getInt("Uses", 0);
				
		// -1 means the user rated or opted out, so nothing is counted or shown.
		if(uses >= 0)
		{	
			uses++;
			myApp.putInt("Uses", uses);

			if(uses == initialValue)
				rateMe();
			else if(uses > initialValue)
			{
				if((uses - initialValue) % divisibleBy == 0)
					rateMe();
			}
		}
	}
	
	public void rateMe() 
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		TextView input = new TextView(context);
		input.setText("If you are happy with this app, please consider rating it. Thank you so much!");
		input.setTextSize(18);
		input.setPadding(20, 15, 20, 20);
		alert.setView(input);
		alert.setTitle("Rate Me");
		alert.setIcon(R.drawable.ic_menu_star);
		alert.setInverseBackgroundForced(true);
		alert.setPositiveButton("Rate Me", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
				// Opening the store listing counts as rated, so Uses is set to -1; with no store
				// app nothing opens and the prompt comes again.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
				try {
					context.startActivity(browserIntent);
					myApp.putInt("Uses", -1);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(context, "Oops! No app store was found", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		alert.setNeutralButton("Stop Asking", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int whichButton) 
		      {
		          dialog.dismiss();
		          myApp.putInt("Uses", -1);
		      }
		});
		
		// Not Now leaves Uses unchanged, so the checkRating schedule asks again later.
		alert.setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int whichButton) 
		      {
		          dialog.dismiss();
		      }
		});

		alert.show();
	}
	
	/**
	 * Opens the store page directly and marks Uses with -1, just as the dialog's Rate Me button
	 * does.
	 */
	public void rateApp()
	{		
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
		try {
			context.startActivity(browserIntent);
			myApp.putInt("Uses", -1);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "Oops! No app store was found", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Prefills a plain-text message with the device model, product, OS release, build id and
	 * brand, and lets the user pick the app to send it with. The subject is the package name and
	 * version name.
	 */
	public void sendFeedback()
	{
		Intent feedbackIntent = new Intent(Intent.ACTION_SEND);
		
		String model = Build.MODEL;
		String build = Build.ID;

		String phoneVersion = Build.VERSION.RELEASE;
		String phoneBrand = Build.BRAND;
		String phoneProduct = Build.PRODUCT;

		String body = "Enter feedback here....";
		body +="\n";
		body +="\n";
		body +="\n";
		body +="\n";
		body +="..............................";
		body +="\n";
		body +="Model: " + model + "(" + phoneProduct + ")";
		body +="\n";
		body +="Software: " + phoneVersion;
		body +="\n";
		body +="Build: " + build;
		body +="\n";
		body +="Carrier: " + phoneBrand;
		
		feedbackIntent.setType("text/plain");
		String[] emailList = {"feedback@app-support.example"};
		feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, packageName + " " + version);
		feedbackIntent.putExtra(Intent.EXTRA_EMAIL, emailList); 
		feedbackIntent.putExtra(Intent.EXTRA_TEXT, body);
		context.startActivity(Intent.createChooser(feedbackIntent, "Send Feedback:"));
	}
	
	public void shareApp(String appName)
	{
	 // The shared text names the app and points to its store listing by package name.
	 String text = "Check out this Android app called\n" + appName + "\n\n" +
			 		"http://market.android.com/details?id=" + context.getPackageName();

	 Intent sendIntent = new Intent(Intent.ACTION_SEND);
	 sendIntent.setType("text/plain");
	 sendIntent.putExtra(Intent.EXTRA_TEXT, text);
	 context.startActivity(Intent.createChooser(sendIntent, "Share this app!:"));
	}
}
