/*
 * Base for the app's single-deal screens: it locks small screens to portrait and, on resume,
 * reloads categories, preferences, deals and country from storage when no deals are in memory. A
 * reload also restores the last shown deal index into the intent for the deal screens. Subclasses
 * must call super.onResume() before reading the intent, so the restored "id" is already in place.
 */
package com.evberix.ie;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

public class AbstractActivity extends Activity {
	
	/**
	 * Stops reloading on every resume while deals are still empty; it is cleared only once a later
	 * resume finds deals in memory. This field is separate from the one in AbstractListActivity.
	 */
	public static boolean loadFromStorageDone = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set orientation to auto if screen is large
		super.onCreate(savedInstanceState);
		if(Util.isScreenLarge(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		else {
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
		
		// The splash screen is skipped and never triggers a reload.
		if(this instanceof SplashActivity) {
			return;
		}
		
		// Check that data storage is present
		if((AppContext.allDeals == null || AppContext.allDeals.size() == 0) && !loadFromStorageDone) {
			Log.d("MDP AbstractActivity", " **** START ON RESUME **** "+this.getClass().getSimpleName());
			AppContext.initializeCategories(this);
			
			Util.loadPreferences(this);
			Log.d("MDP AbstractActivity", "loadPreferences done");
			Util.loadDealStorage(this);
			Log.d("MDP AbstractActivity", "loadDealStorage done");
			Util.loadCountryPreferences(this);
			Log.d("MDP AbstractActivity", "loadCountryPreferences done");
			loadFromStorageDone = true;
			
			String dealIdStr = Util.loadDealIdStorage(this);
			Integer dealId = null;
			
			// A missing, empty or non-numeric stored value leaves dealId null, so the intent is
			// left untouched.
			if(dealIdStr != null && !dealIdStr.equals("")) {
				try {
					dealId = Integer.parseInt(dealIdStr);
				}
				catch(NumberFormatException e) {	
				}
			}
			
			Log.d("MDP AbstractActivity", "onResume dealId: " + dealId);
			Log.d("MDP AbstractActivity", "onResume isFilterOn: " + AppContext.filter.isFilterOn());
			
			// The saved value is an index into runningDeals, so runningDeals is filtered and
			// sorted first. For example, a stored "3" becomes extra "id" = "3", and DealActivity
			// then shows runningDeals.get(3).
			if(this instanceof DealActivity && dealId != null) {
					Util.applyFilterToRunningDeals();
					Util.sortRunningDeals();
					Bundle bundle = getIntent().getExtras();
					bundle.putString("id", "" + dealId);
					getIntent().putExtras(bundle);
			}
			else if(this instanceof DealWebBrowserActivity && dealId != null) {
				Util.applyFilterToRunningDeals();
				Util.sortRunningDeals();
				Bundle bundle = getIntent().getExtras();
				bundle.putString("id", "" + dealId);
				getIntent().putExtras(bundle);
			}
		}
		else if(AppContext.allDeals != null && AppContext.allDeals.size() > 0) {
			//Clear "done" flag once deals are seen
			loadFromStorageDone = false;
		}
	}
}
