/*
 * Edits the location part of the shared AppContext.filter. A place typed into the search box is
 * looked up through Util.doLocationSearch when Enter is pressed, and the result becomes the
 * filter's location. While a location is set, the screen shows its address, a seek bar for the
 * range and a toggle for national deals; otherwise those layouts are hidden. Each handler changes
 * the filter first and then calls setViewBasedOnContext, which redraws every view from the filter
 * alone. onPause hands off to Util.savePreferences.
 */
package com.evberix.ie;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.evberix.ie.model.filter.Filter;
import com.evberix.ie.model.filter.Location;

public class FiltersLocationActivity extends AbstractActivity {

    private Drawable iconOn;
    private Drawable iconOff;
    private Button backButton;
    private Button resetButton;
    private EditText searchBox;
    
    /**
     * Shown only while the location filter is on; INVISIBLE keeps their space in the layout when
     * hidden.
     */
    private LinearLayout locationFoundLayout;
    private TextView locationFoundResultLabel;
    private LinearLayout locationSettingsLayout;
    private SeekBar rangeSeekBar;
    private TextView rangeResultLabel;
    
    /**
     * The national row acts as a button that flips the filter's show-national-deals flag.
     */
    private LinearLayout nationalButton;
    private ImageView nationalOnOff;
    private TextView nationalLabel;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filters_location);
               
        iconOn = getResources().getDrawable(R.drawable.icon_on);
        iconOff = getResources().getDrawable(R.drawable.icon_off);
        backButton = (Button)findViewById(R.id.filters_location_back_button);
        resetButton = (Button)findViewById(R.id.filters_location_reset_button);
        searchBox = (EditText)findViewById(R.id.filters_location_search_box);
        locationFoundLayout = (LinearLayout)findViewById(R.id.filters_location_found_layout);
        locationFoundResultLabel = (TextView)findViewById(R.id.filters_location_found_result_label);
        locationSettingsLayout = (LinearLayout)findViewById(R.id.filters_location_settings_layout);
        rangeSeekBar = (SeekBar)findViewById(R.id.filters_location_seekbar);
        rangeResultLabel = (TextView)findViewById(R.id.filters_location_range_result_label);
        
        nationalButton = (LinearLayout)findViewById(R.id.filters_location_national);
        nationalOnOff = (ImageView)findViewById(R.id.filters_location_national_onoff);
        nationalLabel = (TextView)findViewById(R.id.filters_location_national_label);
        
        // Set actions for click events
        backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                FiltersLocationActivity.this.finish();
            }
        });
        
        resetButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // clear out old filters
                InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
                // Closes the soft keyboard tied to the search box's window before resetting.
                mgr.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);

                // Clears the location and restores the default range and national deals, then
                // empties the box so the old query is not shown.
                resetLocationFilter();
                searchBox.setText("");
                setViewBasedOnContext();
            }
        });
        
        searchBox.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter starts a search; every other key returns false so the
                // box still handles it as typing.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // handle search action for keypad
                    resetLocationFilter();
                    // The filter is reset before the text is checked, so Enter on an empty box
                    // clears any location without searching.
                    if(searchBox.getText().toString().length() > 0) {
                        Location result = Util.doLocationSearch(searchBox.getText().toString());

                        // update filter
                        AppContext.filter.setLocation(result);

                        // A null result is stored as well, which leaves the filter without a
                        // location; the toast and the cleared text are the only signs for the
                        // user.
                        if(result != null) {
                            locationFoundResultLabel.setText(result.getAddress());
                        }
                        else {
                            // if we can't find a location, toast an error!
                            Toast toast = Toast.makeText(getApplicationContext(), "Unknown location: " + searchBox.getText(), Toast.LENGTH_LONG);
                            toast.show();
                            searchBox.setText("");
                        }
                    }
                    
                    InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
                    mgr.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
                    setViewBasedOnContext();
                
                    // Returning true consumes the Enter so the box does not handle it as well.
                    return true;
                }
                return false;
            }           
        });
        
        rangeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {               
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // This also fires when setViewBasedOnContext calls setProgress and the value changes.
            // The filter's range is then rewritten from the bar position there too, not only on
            // drags; with the filter off, setViewBasedOnContext puts the range back.
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                rangeResultLabel.setText(Filter.getRelativeLocationRangeValueString(progress));
                AppContext.filter.setLocationRange(Filter.getRelativeLocationRangeValue(progress));                
            }
        });

        nationalButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Flips the flag and redraws; the icon and bold label then follow the new value.
                AppContext.filter.setLocationShowNationalDeals(!AppContext.filter.getLocationShowNationalDeals());
                setViewBasedOnContext();
            }            
        });
    }

    /**
     * Defaults shared by reset and by every new search: no location, DEFAULT_LOCATION_RANGE and
     * national deals shown.
     */
    protected void resetLocationFilter() {
        AppContext.filter.setLocation(null);
        AppContext.filter.setLocationRange(Filter.DEFAULT_LOCATION_RANGE);
        AppContext.filter.setLocationShowNationalDeals(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Redraws on each resume so the views match the shared filter whenever the screen comes
        // forward.
        setViewBasedOnContext();
    }
    
    /**
     * The on branch calls getLocation().getAddress(), so it depends on the filter reporting on
     * only when a location exists.
     */
    private void setViewBasedOnContext() {

        // Location settings found layout
        if(AppContext.filter.isLocationFilterOn()) {
            // display layouts
            locationFoundLayout.setVisibility(RelativeLayout.VISIBLE);
            locationSettingsLayout.setVisibility(RelativeLayout.VISIBLE);
            
            // display location
            locationFoundResultLabel.setText(AppContext.filter.getLocation().getAddress());            
            
            // display range seek bar
            rangeSeekBar.setProgress((int)AppContext.filter.getLocationRangeProgressBarPercentage());
            // The label text comes from the bar's final position, so it matches what the bar shows
            // after the int cast.
            rangeResultLabel.setText(Filter.getRelativeLocationRangeValueString(rangeSeekBar.getProgress()));
            
            // national button
            if(AppContext.filter.getLocationShowNationalDeals()) {
                nationalOnOff.setImageDrawable(iconOn);
                nationalLabel.setTypeface(null, Typeface.BOLD);                
            }
            else {
                nationalOnOff.setImageDrawable(iconOff);
                nationalLabel.setTypeface(null, Typeface.NORMAL);                
            }            
        }
        else {
            // hide layout
            locationFoundLayout.setVisibility(RelativeLayout.INVISIBLE);
            locationSettingsLayout.setVisibility(RelativeLayout.INVISIBLE);

            // default location blank
            locationFoundResultLabel.setText("");
            
            // default seekbar. The listener writes the range for position 0, so the range the
            // filter holds is put back.
            int range = AppContext.filter.getLocationRange();
            rangeSeekBar.setProgress(0);
            AppContext.filter.setLocationRange(range);
            rangeResultLabel.setText("");            
        }
        
        // Toggle reset button visibility based on whether any filters are on
        // for this activity, just use text field if location filter is on/off to turn on/off button
        if(AppContext.filter.isLocationFilterOn()) {
            resetButton.setVisibility(Button.VISIBLE);
        }
        else {
            resetButton.setVisibility(Button.INVISIBLE);
        }        
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Hands off to Util.savePreferences each time the screen leaves the foreground.
        Util.savePreferences(this);
    }

}
