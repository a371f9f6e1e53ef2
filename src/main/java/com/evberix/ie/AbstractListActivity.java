/*
 * Base for list screens: it sets the same orientation rule as AbstractActivity. It reloads stored
 * data and relaunches the main screen when no deals are in memory. Pressing back twice within two
 * seconds finishes the screen.
 */
package com.evberix.ie;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.util.Date;

public class AbstractListActivity extends ListActivity {
	
	/**
	 * Kept separate from AbstractActivity's flag; it blocks repeated reloads until deals appear.
	 */
	public static boolean loadFromStorageDone = false;
	/**
	 * Time of the previous back press. It starts at class-load time and is shared by every list
	 * screen.
	 */
	public static long backTimestamp = (new Date()).getTime();
	/**
	 * Created once with the application context and reused on every later back press.
	 */
	private static Toast backToExitToast = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set orientation to auto if screen is large
		super.onCreate(savedInstanceState);
		if (Util.isScreenLarge(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Check that data storage is present
		if ((AppContext.allDeals == null || AppContext.allDeals.size() == 0)) {
			if(!loadFromStorageDone) {
				Log.d("MDP AbstractListActivity", " **** START ON RESUME **** "+this.getClass().getSimpleName());
				AppContext.initializeCategories(this);
				
				Util.loadPreferences(this);
				Log.d("MDP AbstractListActivity", "loadPreferences done");
				Util.loadDealStorage(this);
				Log.d("MDP AbstractListActivity", "loadDealStorage done");
				Util.loadCountryPreferences(this);
				Log.d("MDP AbstractListActivity", "loadCountryPreferences done");
				loadFromStorageDone = true;
				
				//Relaunch MainActivity
				Intent mainActivity = new Intent("com.evberix.ie.MAINACTIVITY");
				// After the reload, control goes back to the main screen through its intent action
				// rather than staying on this list.
				startActivity(mainActivity);
			}
		}
		else {
			//Clear "done" flag
			loadFromStorageDone = false;
		}		
	}
	
	@Override
	public void onBackPressed() {
		if(backToExitToast == null) {
			backToExitToast = Toast.makeText(getApplicationContext(), "Click back again to exit", Toast.LENGTH_LONG);
		}
		
		//wait some secs (2) before exiting app
		long nowTimestamp = (new Date()).getTime();
		
		long timeDiff = nowTimestamp - backTimestamp;
		Log.d("AbstractListActivity", "Time Diff: " + timeDiff);
		
		// For example, presses 1500 ms apart finish the screen, while presses 3000 ms apart only
		// show the toast again. Each press resets the timestamp.
		if((nowTimestamp - backTimestamp) < 2000) {
			Log.d("AbstractListActivity", "Exiting: " + timeDiff);
			finish();
		}
		else {
			Log.d("AbstractListActivity", "Toast: " + timeDiff);
			backToExitToast.show();
		}
		backTimestamp = nowTimestamp;
	}
}
