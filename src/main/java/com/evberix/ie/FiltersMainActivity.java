/*
 * Hub screen for the deal filters, with one row each for categories, price, location, time and
 * sites; a tap opens that filter's own screen by intent action. The sub-screens change the shared
 * AppContext.filter. This screen's onResume runs again when the user returns, and
 * setViewBasedOnContext then shows an on marker and a bold label for each filter kind the filter
 * reports as on. A reset-all button, shown only while any filter is on, clears categories, sites,
 * time, price and location at once.
 */
package com.evberix.ie;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evberix.ie.model.filter.Filter;

import java.util.ArrayList;

public class FiltersMainActivity extends AbstractActivity {

    private Button backButton;
    private Button resetAllButton;
    private LinearLayout filtersMainCategories;
    private LinearLayout filtersMainPrice;
    private LinearLayout filtersMainLocation;
    private LinearLayout filtersMainTime;
    private LinearLayout filtersMainSites;
    
    /**
     * Per-filter markers, made visible while that filter kind is on.
     */
    private TextView filtersMainCategoriesOn;
    private TextView filtersMainPriceOn;
    private TextView filtersMainLocationOn;
    private TextView filtersMainTimeOn;
    private TextView filtersMainSitesOn;
    
    /**
     * Row labels, bolded together with their marker.
     */
    private TextView filtersMainCategoriesLabel;
    private TextView filtersMainPriceLabel;
    private TextView filtersMainLocationLabel;
    private TextView filtersMainTimeLabel;
    private TextView filtersMainSitesLabel;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filters_main);
        
        // Views are looked up once here; the click handlers and setViewBasedOnContext use these
        // fields.
        backButton = (Button)findViewById(R.id.filters_main_back_button);
        resetAllButton = (Button)findViewById(R.id.filters_main_reset_button);
        filtersMainCategories = (LinearLayout)findViewById(R.id.filters_main_categories);
        filtersMainPrice = (LinearLayout)findViewById(R.id.filters_main_price);
        filtersMainLocation = (LinearLayout)findViewById(R.id.filters_main_location);
        filtersMainTime = (LinearLayout)findViewById(R.id.filters_main_time);
        filtersMainSites = (LinearLayout)findViewById(R.id.filters_main_site);
        
        filtersMainCategoriesOn = (TextView)findViewById(R.id.filters_main_categories_on);
        filtersMainPriceOn = (TextView)findViewById(R.id.filters_main_price_on);
        filtersMainLocationOn = (TextView)findViewById(R.id.filters_main_location_on);
        filtersMainTimeOn = (TextView)findViewById(R.id.filters_main_time_on);
        filtersMainSitesOn = (TextView)findViewById(R.id.filters_main_site_on);
        
        filtersMainCategoriesLabel = (TextView)findViewById(R.id.filters_main_categories_label);
        filtersMainPriceLabel = (TextView)findViewById(R.id.filters_main_price_label);
        filtersMainLocationLabel = (TextView)findViewById(R.id.filters_main_location_label);
        filtersMainTimeLabel = (TextView)findViewById(R.id.filters_main_time_label);
        filtersMainSitesLabel = (TextView)findViewById(R.id.filters_main_site_label);
        
        // Set actions for click events
        backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Closes the hub; filter changes already live in AppContext.filter, so nothing is
                // passed back.
                FiltersMainActivity.this.finish();
            }
        });
        
        // Resets five filter kinds: empty off-lists for categories and sites, MAX_DAYS for time,
        // the full MIN_PRICE to MAX_PRICE span, and no location. It then redraws the markers and
        // the button from the result.
        resetAllButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // clear out all the old filters
                AppContext.filter.setCategoriesOff(new ArrayList<>());
                AppContext.filter.setSitesOff(new ArrayList<>());
                AppContext.filter.setTimeDays(Filter.MAX_DAYS);
                AppContext.filter.setPriceMin(Filter.MIN_PRICE);
                AppContext.filter.setPriceMax(Filter.MAX_PRICE);
                AppContext.filter.setLocation(null);
                setViewBasedOnContext();
            }
        });
        
        filtersMainCategories.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Implicit intent by action string; the system matches it to the activity that
                // declares this action, so changing the string on either side breaks the link.
                Intent activity = new Intent("com.evberix.ie.FILTERSCATEGORIESACTIVITY");
                startActivity(activity);
            }
        });
        
        filtersMainPrice.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent activity = new Intent("com.evberix.ie.FILTERSPRICEACTIVITY");
                startActivity(activity);
            }
        });
        
        filtersMainLocation.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent activity = new Intent("com.evberix.ie.FILTERSLOCATIONACTIVITY");
                startActivity(activity);
            }
        });
        
        filtersMainTime.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent activity = new Intent("com.evberix.ie.FILTERSTIMEACTIVITY");
                startActivity(activity);
            }
        });
        
        filtersMainSites.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent activity = new Intent("com.evberix.ie.FILTERSSITESACTIVITY");
                startActivity(activity);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Refreshes on every resume so changes made in a sub-screen show as soon as the user comes
        // back.
        setViewBasedOnContext();
        
    }
    
    /**
     * Five independent blocks of the same shape, one per filter kind; the reset button follows
     * isFilterOn for the filter as a whole.
     */
    private void setViewBasedOnContext() {
        
        if(AppContext.filter.isCategoryFilterOn()) {
            filtersMainCategoriesOn.setVisibility(TextView.VISIBLE);
            filtersMainCategoriesLabel.setTypeface(null, Typeface.BOLD);
        }
        else {
            // INVISIBLE rather than GONE keeps the marker's space, so rows do not shift as filters
            // turn on and off.
            filtersMainCategoriesOn.setVisibility(TextView.INVISIBLE);
            filtersMainCategoriesLabel.setTypeface(null, Typeface.NORMAL); 
        }
        
        if(AppContext.filter.isPriceFilterOn()) {
            filtersMainPriceOn.setVisibility(TextView.VISIBLE);
            filtersMainPriceLabel.setTypeface(null, Typeface.BOLD);
        }
        else {
            filtersMainPriceOn.setVisibility(TextView.INVISIBLE);
            filtersMainPriceLabel.setTypeface(null, Typeface.NORMAL); 
        }
        
        if(AppContext.filter.isLocationFilterOn()) {
            filtersMainLocationOn.setVisibility(TextView.VISIBLE);
            filtersMainLocationLabel.setTypeface(null, Typeface.BOLD);
        }
        else {
            filtersMainLocationOn.setVisibility(TextView.INVISIBLE);
            filtersMainLocationLabel.setTypeface(null, Typeface.NORMAL); 
        }
        
        if(AppContext.filter.isTimeFilterOn()) {
            filtersMainTimeOn.setVisibility(TextView.VISIBLE);
            filtersMainTimeLabel.setTypeface(null, Typeface.BOLD);
        }
        else {
            filtersMainTimeOn.setVisibility(TextView.INVISIBLE);
            filtersMainTimeLabel.setTypeface(null, Typeface.NORMAL); 
        }
     
        if(AppContext.filter.isSitesFilterOn()) {
            filtersMainSitesOn.setVisibility(TextView.VISIBLE);
            filtersMainSitesLabel.setTypeface(null, Typeface.BOLD);
        }
        else {
            filtersMainSitesOn.setVisibility(TextView.INVISIBLE);
            filtersMainSitesLabel.setTypeface(null, Typeface.NORMAL); 
        }
        
        // Toggle reset button visibility based on whether any filters are on
        if(AppContext.filter.isFilterOn()) {
            resetAllButton.setVisibility(Button.VISIBLE);
        }
        else {
            resetAllButton.setVisibility(Button.INVISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
