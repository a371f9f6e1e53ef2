/*
 * Lets the user pick Ireland or the UK. Either button sets AppContext.currentCountry, flags a
 * refresh, saves the country preferences and closes the screen.
 */
package com.evberix.ie;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class CountryActivity extends AbstractActivity {

	private ImageButton countryIrelandButton;
	private ImageButton countryUkButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    setContentView(R.layout.country);
		
		//Buttons
		countryIrelandButton = (ImageButton)findViewById(R.id.country_ireland_button);
		countryUkButton = (ImageButton)findViewById(R.id.country_uk_button);
		
		//Listeners
		countryIrelandButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppContext.currentCountry = AppContext.Country.IRELAND;
				onCountryChange();
			}
		});

		countryUkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppContext.currentCountry = AppContext.Country.UK;
				onCountryChange();
			}
		});
	}
	
	// Save the chosen country and close
	private void onCountryChange() {
		// The country must already be set in AppContext before saving, because the save reads it.
		AppContext.refreshRequired = true;
		Util.saveCountryPreferences(this);
		this.finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
}
