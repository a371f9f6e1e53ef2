/*
 * Lets the user choose between two countries and marks the chosen row with a visible tick and a
 * bold label. Taps on either row go through onValueChange, which updates the shared AppContext
 * country, raises its refresh flag, saves the choice and redraws the rows. The rows are drawn only
 * from AppContext.currentCountry, never from the tapped view.
 */
package com.evberix.ie;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evberix.ie.AppContext.Country;

public class SettingsCountryActivity extends AbstractActivity{

	private LinearLayout countryIrelandButton;
	private ImageView countryIrelandTick;
	private TextView countryIrelandLabel;
	private LinearLayout countryUkButton;
	private ImageView countryUKTick;
	private TextView countryUkLabel;
	
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_country);

        countryIrelandButton = (LinearLayout) findViewById(R.id.settings_country_ireland);
        countryUkButton = (LinearLayout) findViewById(R.id.settings_country_uk);
        countryIrelandTick = (ImageView) findViewById(R.id.settings_country_tick_ireland);
        countryUKTick = (ImageView) findViewById(R.id.settings_country_tick_uk);
        countryIrelandLabel = (TextView) findViewById(R.id.settings_country_label_ireland);
        countryUkLabel = (TextView) findViewById(R.id.settings_country_label_uk);
        
        final Button backButton = (Button) findViewById(R.id.settings_country_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            	finish();
            }
        });   
        
        // Country click handlers
        countryIrelandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            	onValueChange(Country.IRELAND);
            }
        });        
        countryUkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            	onValueChange(Country.UK);
            }
        });
                
    }

    /**
     * Does nothing when the tapped country is already current, so re-tapping the chosen row
     * neither sets refreshRequired nor saves again. The field is assigned before the redraw
     * because setSettingsBasedOnContext reads it.
     */
    private void onValueChange(Country newCountry){
    	// If country has changed, flag it, save it, and set the context
        if(AppContext.currentCountry!=newCountry){
        	AppContext.currentCountry = newCountry;
        	AppContext.refreshRequired = true;
            Util.saveCountryPreferences(this);
            setSettingsBasedOnContext();
        }   	
    }
    
    /**
     * Redraws on every resume rather than once in onCreate, so a country changed elsewhere while
     * this screen was hidden is shown when it returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Display the context on the screen as required
        setSettingsBasedOnContext();
    }

    /**
     * Two independent checks rather than if/else: when currentCountry is neither IRELAND nor UK,
     * for example null, no view is touched and the ticks and labels keep their layout defaults or
     * their last state.
     */
    private void setSettingsBasedOnContext(){
    	// Country
    	if(AppContext.currentCountry==Country.IRELAND){
        	countryIrelandTick.setVisibility(View.VISIBLE);
        	countryUKTick.setVisibility(View.INVISIBLE);
        	countryIrelandLabel.setTypeface(null, Typeface.BOLD);
        	countryUkLabel.setTypeface(null, Typeface.NORMAL);
        }
    	if(AppContext.currentCountry==Country.UK){
        	countryIrelandTick.setVisibility(View.INVISIBLE);
        	countryUKTick.setVisibility(View.VISIBLE);
        	countryIrelandLabel.setTypeface(null, Typeface.NORMAL);
        	countryUkLabel.setTypeface(null, Typeface.BOLD);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }

}
