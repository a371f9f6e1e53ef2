package com.evberix.ie;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evberix.ie.AppContext.NearMeType;

/**
 * Lets the user pick one of six near-me ranges and toggle national deals. Choices go straight into
 * AppContext and are written to preferences only when the screen pauses.
 */
public class SettingsNearMeActivity extends AbstractActivity {
	
	private LinearLayout nearMe10Button;
	private LinearLayout nearMe25Button;
	private LinearLayout nearMe50Button;
	private LinearLayout nearMe75Button;
	private LinearLayout nearMe100Button;
	private LinearLayout nearMe150Button;
	private ImageView nearMe10Tick;
	private ImageView nearMe25Tick;
	private ImageView nearMe50Tick;
	private ImageView nearMe75Tick;
	private ImageView nearMe100Tick;
	private ImageView nearMe150Tick;
	private TextView nearMe10Label;
	private TextView nearMe25Label;
	private TextView nearMe50Label;
	private TextView nearMe75Label;
	private TextView nearMe100Label;
	private TextView nearMe150Label;
	
	private LinearLayout nearMeNationalButton;
	private ImageView nearMeNationalOnOff;
	private TextView nearMeNationalLabel;
	
	// We pre-load the on and off icons
	private Drawable iconOn;
	private Drawable iconOff;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Set the content of this activity
		setContentView(R.layout.settings_nearme);
		
		// Set our drawables for icons
		iconOn = getResources().getDrawable(R.drawable.icon_on);
		iconOff = getResources().getDrawable(R.drawable.icon_off);
		
		// Set up the near me values buttons
		nearMe10Button = (LinearLayout) findViewById(R.id.settings_nearme_10);
		nearMe25Button = (LinearLayout) findViewById(R.id.settings_nearme_25);
		nearMe50Button = (LinearLayout) findViewById(R.id.settings_nearme_50);
		nearMe75Button = (LinearLayout) findViewById(R.id.settings_nearme_75);
		nearMe100Button = (LinearLayout) findViewById(R.id.settings_nearme_100);
		nearMe150Button = (LinearLayout) findViewById(R.id.settings_nearme_150);
		
		// Set up the near me value ticks
		nearMe10Tick = (ImageView) findViewById(R.id.settings_nearme_10_tick);
		nearMe25Tick = (ImageView) findViewById(R.id.settings_nearme_25_tick);
		nearMe50Tick = (ImageView) findViewById(R.id.settings_nearme_50_tick);
		nearMe75Tick = (ImageView) findViewById(R.id.settings_nearme_75_tick);
		nearMe100Tick = (ImageView) findViewById(R.id.settings_nearme_100_tick);
		nearMe150Tick = (ImageView) findViewById(R.id.settings_nearme_150_tick);
		
		// Set up the near me value labels
		nearMe10Label = (TextView) findViewById(R.id.settings_nearme_10_label);
		nearMe25Label = (TextView) findViewById(R.id.settings_nearme_25_label);
		nearMe50Label = (TextView) findViewById(R.id.settings_nearme_50_label);
		nearMe75Label = (TextView) findViewById(R.id.settings_nearme_75_label);
		nearMe100Label = (TextView) findViewById(R.id.settings_nearme_100_label);
		nearMe150Label = (TextView) findViewById(R.id.settings_nearme_150_label);
		
		// Set up the show National near me buttons
		nearMeNationalButton = (LinearLayout) findViewById(R.id.settings_nearme_national);
		nearMeNationalOnOff = (ImageView) findViewById(R.id.settings_nearme_national_onoff);
		nearMeNationalLabel = (TextView) findViewById(R.id.settings_nearme_national_label);
		
		// Set up our buttons
		Button backButton = (Button) findViewById(R.id.settings_nearme_back_button);
		
		// Attach a listener to the button
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
        });
		
		// Now set our callbacks when we click a button
		// 10
		nearMe10Button.setOnClickListener(new View.OnClickListener() {
			// Each row passes one NearMeType. The display code matches on the same constants, so a
			// row, its tick and its label must stay paired with the same constant.
			public void onClick(View v) {
				onValueChange(NearMeType.RANGE_10);
			}
        });
		
		// 25
		nearMe25Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onValueChange(NearMeType.RANGE_25);
			}
        });
		
		// 50
		nearMe50Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onValueChange(NearMeType.RANGE_50);
			}
        });
		
		// 75
		nearMe75Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onValueChange(NearMeType.RANGE_75);
			}
        });
		
		// 100
		nearMe100Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onValueChange(NearMeType.RANGE_100);
			}
        });
		
		// 150
		nearMe150Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onValueChange(NearMeType.RANGE_150);
			}
        });
		
		// And show national deals
		nearMeNationalButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The national flag is independent of the range, so toggling it leaves the range
				// tick where it was.
				AppContext.settingsNationalDeals = !AppContext.settingsNationalDeals;
				setSettingsBasedOnContext();
			}
        });
	}

	/**
	 * Updates the shared setting and redraws at once so the tick moves on tap. Nothing is saved
	 * until onPause.
	 */
	private void onValueChange(NearMeType nearMeType) {
		AppContext.settingsCurrentNearMeType = nearMeType;
		setSettingsBasedOnContext();
	}
	
	@Override
	protected void onResume() {
		// Redraws from AppContext each time the screen returns, so it matches the saved or changed
		// values rather than the layout defaults.
		super.onResume();
		// Now that we're in the foreground, we need to set our settings checkboxes
		// based on our current context
		setSettingsBasedOnContext();
	}
	
	/**
	 * Clears every tick and label first, then marks only the row for the current type. If the type
	 * is none of the six ranges, no row is ticked. A null typeface keeps the default family.
	 */
	private void setSettingsBasedOnContext() {
		
		// Set all ticks to be initially invisible
		nearMe10Tick.setVisibility(View.INVISIBLE);
		nearMe25Tick.setVisibility(View.INVISIBLE);
		nearMe50Tick.setVisibility(View.INVISIBLE);
		nearMe75Tick.setVisibility(View.INVISIBLE);
		nearMe100Tick.setVisibility(View.INVISIBLE);
		nearMe150Tick.setVisibility(View.INVISIBLE);
		
		// Set all labels to have non bold font
		nearMe10Label.setTypeface(null, Typeface.NORMAL);
		nearMe25Label.setTypeface(null, Typeface.NORMAL);
		nearMe50Label.setTypeface(null, Typeface.NORMAL);
		nearMe75Label.setTypeface(null, Typeface.NORMAL);
		nearMe100Label.setTypeface(null, Typeface.NORMAL);
		nearMe150Label.setTypeface(null, Typeface.NORMAL);
		
		// Turn on the correct tick and set the right font based on the current type
		if (AppContext.settingsCurrentNearMeType == NearMeType.RANGE_10) {
			nearMe10Tick.setVisibility(View.VISIBLE);
			// Bold the font
			nearMe10Label.setTypeface(null, Typeface.BOLD);
		} else if (AppContext.settingsCurrentNearMeType == NearMeType.RANGE_25) {
			nearMe25Tick.setVisibility(View.VISIBLE);
			nearMe25Label.setTypeface(null, Typeface.BOLD);
		} else if (AppContext.settingsCurrentNearMeType == NearMeType.RANGE_50) {
			nearMe50Tick.setVisibility(View.VISIBLE);
			nearMe50Label.setTypeface(null, Typeface.BOLD);
		} else if (AppContext.settingsCurrentNearMeType == NearMeType.RANGE_75) {
			nearMe75Tick.setVisibility(View.VISIBLE);
			nearMe75Label.setTypeface(null, Typeface.BOLD);
		} else if (AppContext.settingsCurrentNearMeType == NearMeType.RANGE_100) {
			nearMe100Tick.setVisibility(View.VISIBLE);
			nearMe100Label.setTypeface(null, Typeface.BOLD);
		} else if (AppContext.settingsCurrentNearMeType == NearMeType.RANGE_150) {
			nearMe150Tick.setVisibility(View.VISIBLE);
			nearMe150Label.setTypeface(null, Typeface.BOLD);
		}
		
		// Toggle national near me deals based on current setting
		if (AppContext.settingsNationalDeals) {
			// National deals use an on/off icon instead of a tick, and the label is bold only when
			// the flag is on.
			nearMeNationalOnOff.setImageDrawable(iconOn);
			nearMeNationalLabel.setTypeface(null, Typeface.BOLD);
		} else {
			nearMeNationalOnOff.setImageDrawable(iconOff);
			nearMeNationalLabel.setTypeface(null, Typeface.NORMAL);
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves preferences when leaving, including the range and national flag set here. Until
		// this runs, changes made on this screen exist only in AppContext.
		Util.savePreferences(this);
	}
		
}
