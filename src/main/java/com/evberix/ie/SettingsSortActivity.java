package com.evberix.ie;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evberix.ie.AppContext.SortType;

/**
 * Lets the user pick one of six sort orders. The choice goes straight into AppContext and is
 * written to preferences only when the screen pauses.
 */
public class SettingsSortActivity extends AbstractActivity {
	
	private LinearLayout sortLatestButton;
	private LinearLayout sortTimeLeftButton;
	private LinearLayout sortPriceButton;
	private LinearLayout sortDiscountButton;
	private LinearLayout sortAZButton;
	private LinearLayout sortLocationButton;
	
	private TextView sortLatestLabel;
	private TextView sortTimeLeftLabel;
	private TextView sortPriceLabel;
	private TextView sortDiscountLabel;
	private TextView sortAZLabel;
	private TextView sortLocationLabel;
	
	private ImageView sortLatestTick;
	private ImageView sortTimeLeftTick;
	private ImageView sortPriceTick;
	private ImageView sortDiscountTick;
	private ImageView sortAZTick;
	private ImageView sortLocationTick;	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Set the content of this activity
		setContentView(R.layout.settings_sort);
		
		// Set up the sort options
		// Buttons first
		sortLatestButton = (LinearLayout) findViewById(R.id.settings_sort_latest);
		sortTimeLeftButton =(LinearLayout)  findViewById(R.id.settings_sort_timeleft);
		sortPriceButton = (LinearLayout) findViewById(R.id.settings_sort_price);
		sortDiscountButton = (LinearLayout) findViewById(R.id.settings_sort_discount);
		sortAZButton = (LinearLayout) findViewById(R.id.settings_sort_az);
		sortLocationButton = (LinearLayout) findViewById(R.id.settings_sort_location);
		
		// Now the ticks
		sortLatestTick = (ImageView) findViewById(R.id.settings_sort_latest_tick);
		sortTimeLeftTick = (ImageView) findViewById(R.id.settings_sort_timeleft_tick);
		sortPriceTick = (ImageView) findViewById(R.id.settings_sort_price_tick);
		sortDiscountTick = (ImageView) findViewById(R.id.settings_sort_discount_tick);
		sortAZTick = (ImageView) findViewById(R.id.settings_sort_az_tick);
		sortLocationTick = (ImageView) findViewById(R.id.settings_sort_location_tick);	
		
		// Now the labels
		sortLatestLabel = (TextView) findViewById(R.id.settings_sort_latest_label);
		sortTimeLeftLabel = (TextView) findViewById(R.id.settings_sort_timeleft_label);
		sortPriceLabel = (TextView) findViewById(R.id.settings_sort_price_label);
		sortDiscountLabel = (TextView) findViewById(R.id.settings_sort_discount_label);
		sortAZLabel = (TextView) findViewById(R.id.settings_sort_az_label);
		sortLocationLabel = (TextView) findViewById(R.id.settings_sort_location_label);	
		
		
		// Set up our buttons
		Button backButton = (Button) findViewById(R.id.settings_sort_back_button);
		
		// Attach a listener to the button
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
        });
		
		
		// Now set our callbacks when we click a button
		// Latest
		sortLatestButton.setOnClickListener(new View.OnClickListener() {
			// Each row passes one SortType. The display code matches on the same constants, so a
			// row, its tick and its label must stay paired with the same constant.
			public void onClick(View v) {
				onValueChange(SortType.LATEST);
			}
        });
		
		// Time left
		sortTimeLeftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onValueChange(SortType.TIME_LEFT);
			}
        });
		
		// Price
		sortPriceButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onValueChange(SortType.PRICE);
			}
        });
		
		// Discount
		sortDiscountButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onValueChange(SortType.DISCOUNT);
			}
        });
		
		// AZ
		sortAZButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onValueChange(SortType.ALPHABETICAL);
			}
        });
		
		// Location
		sortLocationButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onValueChange(SortType.LOCATION);
			}
        });		
	}

	/**
	 * Updates the shared setting and redraws at once so the tick moves on tap. Nothing is saved
	 * until onPause.
	 */
	private void onValueChange(SortType sortType) {
		AppContext.settingsCurrentSortType = sortType;
		setSettingsBasedOnContext();
	}
	
	@Override
	protected void onResume() {
		// Redraws from AppContext each time the screen returns, so it matches the current value
		// rather than the layout defaults.
		super.onResume();
		// Now that we're in the foreground, we need to set our settings checkboxes
		// based on our current context
		setSettingsBasedOnContext();
	}
	
	/**
	 * Clears every tick and label first, then marks only the row for the current type, so at most
	 * one row is ticked. If the type is none of the six, no row is ticked. A null typeface keeps
	 * the default family.
	 */
	private void setSettingsBasedOnContext() {
		
		// Set all ticks to be initially invisible
		sortLatestTick.setVisibility(View.INVISIBLE);
		sortTimeLeftTick.setVisibility(View.INVISIBLE);
		sortPriceTick.setVisibility(View.INVISIBLE);
		sortDiscountTick.setVisibility(View.INVISIBLE);
		sortAZTick.setVisibility(View.INVISIBLE);
		sortLocationTick.setVisibility(View.INVISIBLE);	
		
		// Set all labels to have non bold font
		sortLatestLabel.setTypeface(null, Typeface.NORMAL);
		sortTimeLeftLabel.setTypeface(null, Typeface.NORMAL);
		sortPriceLabel.setTypeface(null, Typeface.NORMAL);
		sortDiscountLabel.setTypeface(null, Typeface.NORMAL);
		sortAZLabel.setTypeface(null, Typeface.NORMAL);
		sortLocationLabel.setTypeface(null, Typeface.NORMAL);
		
		// Turn on the correct tick and set the right font based on the current type
		if (AppContext.settingsCurrentSortType == SortType.LATEST) {
			sortLatestTick.setVisibility(View.VISIBLE);
			// Bold the font
			sortLatestLabel.setTypeface(null, Typeface.BOLD);
		} else if (AppContext.settingsCurrentSortType == SortType.TIME_LEFT) {
			sortTimeLeftTick.setVisibility(View.VISIBLE);
			sortTimeLeftLabel.setTypeface(null, Typeface.BOLD);
		} else if (AppContext.settingsCurrentSortType == SortType.PRICE) {
			sortPriceTick.setVisibility(View.VISIBLE);
			sortPriceLabel.setTypeface(null, Typeface.BOLD);
		} else if (AppContext.settingsCurrentSortType == SortType.DISCOUNT) {
			sortDiscountTick.setVisibility(View.VISIBLE);
			sortDiscountLabel.setTypeface(null, Typeface.BOLD);
		} else if (AppContext.settingsCurrentSortType == SortType.ALPHABETICAL) {
			sortAZTick.setVisibility(View.VISIBLE);
			sortAZLabel.setTypeface(null, Typeface.BOLD);
		} else if (AppContext.settingsCurrentSortType == SortType.LOCATION) {
			sortLocationTick.setVisibility(View.VISIBLE);
			sortLocationLabel.setTypeface(null, Typeface.BOLD);
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves preferences when leaving, including the sort order chosen here. Until this runs,
		// the choice exists only in AppContext.
		Util.savePreferences(this);
	}
		
}
