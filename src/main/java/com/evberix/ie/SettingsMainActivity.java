/*
 * Acts as the settings hub screen. It links to the country, near-me, sort, about, disclaimer and
 * privacy screens, and starts feedback and share messages. It also shows the current value of
 * three settings, which it reads from static fields in AppContext. The sub-screens write those
 * same fields, so the labels are refilled in onResume, and changes show when the user comes back.
 */
package com.evberix.ie;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SettingsMainActivity extends AbstractActivity {
	
	/**
	 * Each row is a tappable layout, not a Button, and gets its own click listener in onCreate.
	 */
	private LinearLayout settingsMainCountry;
	private LinearLayout settingsMainNearMe;
	private LinearLayout settingsMainSort;
	private LinearLayout settingsMainFeedback;
	private LinearLayout settingsMainShare;
	private LinearLayout settingsMainAbout;
	private LinearLayout settingsMainDisclaimer;
	private LinearLayout settingsMainPrivacy;
	
	/**
	 * The three On labels show the current country, near-me range and sort order. They are
	 * refilled on every resume.
	 */
	private TextView settingsMainCountryOn;
	private TextView settingsMainNearMeOn;
	private TextView settingsMainSortOn;
	private TextView settingsVersion;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Set the content of this activity
		setContentView(R.layout.settings_main);
		
		// Now fetch and save the UI elements
		settingsMainCountry = (LinearLayout) findViewById(R.id.settings_main_country);
		settingsMainNearMe = (LinearLayout) findViewById(R.id.settings_main_nearme);
		settingsMainSort = (LinearLayout) findViewById(R.id.settings_main_sort);
		settingsMainFeedback = (LinearLayout) findViewById(R.id.settings_main_feedback);
		settingsMainShare = (LinearLayout) findViewById(R.id.settings_main_share);
		settingsMainAbout = (LinearLayout) findViewById(R.id.settings_main_about);
		settingsMainDisclaimer = (LinearLayout) findViewById(R.id.settings_main_disclaimer);
		settingsMainPrivacy = (LinearLayout) findViewById(R.id.settings_main_privacy);
		
		settingsMainCountryOn = (TextView) findViewById(R.id.settings_main_country_on);
		settingsMainNearMeOn = (TextView) findViewById(R.id.settings_main_nearme_on);
		settingsMainSortOn = (TextView) findViewById(R.id.settings_main_sort_on);
		settingsVersion = (TextView) findViewById(R.id.settings_main_version_label);
		// The version label is set once here, unlike the setting labels, which onResume refreshes.
		settingsVersion.setText("Version " + AppContext.VERSION);
		
		// Set up our buttons
		Button backButton = (Button) findViewById(R.id.settings_main_back_button);
		
		// Attach a listener to the button
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
        });
		
		// Set the listeners for the other actions
		settingsMainCountry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This intent names its target only by an action string. So the manifest must
				// declare a matching intent filter, or startActivity throws
				// ActivityNotFoundException. The same holds for every row below that opens a
				// settings screen.
				Intent activity = new Intent("com.evberix.ie.SETTINGSCOUNTRYACTIVITY");
				startActivity(activity);
			}
        });
		
		settingsMainNearMe.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent activity = new Intent("com.evberix.ie.SETTINGSNEARMEACTIVITY");
				startActivity(activity);
			}
        });
		
		settingsMainSort.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent activity = new Intent("com.evberix.ie.SETTINGSSORTACTIVITY");
				startActivity(activity);
			}
        });
		
		settingsMainFeedback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("plain/text");
				String aEmailList[] = {"app@offernest.example"};
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback on android app " + AppContext.VERSION);
				// Device and OS details go after two blank lines and a dashed divider, so the user
				// writes above them. For example, the body reads "\n\n--------\nDevice: <maker> /
				// <model>\nOS version: <release>\n\n".
				String device = Build.MANUFACTURER + " / " + Build.MODEL;
				String os = Build.VERSION.RELEASE;
				String feedbackString = "\n\n--------\nDevice: " + device
					+ "\nOS version: " + os + "\n\n";
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, feedbackString);
				// The chooser lets the user pick which app sends the feedback, instead of a
				// default handler being used.
				startActivity(Intent.createChooser(emailIntent, "Send email..."));
			}
        });
		
		settingsMainShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					// Setup the Share Intent
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setType("text/plain");
				    emailIntent.putExtra(Intent.EXTRA_TEXT,
				    		"Hi,\n\n" + 
				    		"I use this handy OfferNest app which shows all my offers in one place.\n\n" + 
				    		"You should check it out.\n\n" +
				    		"Go to http://www.offernest.example for more details.\n\n");
				    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out the OfferNest app");
				    // The share intent is started directly, not through a chooser as the feedback
				    // email is.
				    startActivity(emailIntent);
			}
        });
		
		settingsMainAbout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent activity = new Intent("com.evberix.ie.SETTINGSABOUTACTIVITY");
				startActivity(activity);
			}
        });
		
		settingsMainDisclaimer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent activity = new Intent("com.evberix.ie.SETTINGSDISCLAIMERACTIVITY");
				startActivity(activity);
			}
        });
		
		settingsMainPrivacy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent activity = new Intent("com.evberix.ie.SETTINGSPRIVACYACTIVITY");
				startActivity(activity);
			}
        });
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Now that we're in the foreground, we need to set our views based on
		// our current context
		setViewBasedOnContext();
	}
	
	/**
	 * Reads the shared AppContext state. currentCountry and the two settings types must be
	 * non-null here, or the getter calls throw a NullPointerException.
	 */
	private void setViewBasedOnContext() {
		settingsMainCountryOn.setText(AppContext.currentCountry.getCountryName());
		settingsMainNearMeOn.setText(AppContext.settingsCurrentNearMeType.getLabel());
		settingsMainSortOn.setText(AppContext.settingsCurrentSortType.getLabel());
	}
	
	@Override
	protected void onPause() {
		// Nothing is saved when this screen pauses. The near-me and sort screens call
		// Util.savePreferences in their own onPause.
		super.onPause();
	}
		
}
