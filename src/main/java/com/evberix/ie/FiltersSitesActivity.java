/*
 * Shows one tappable row per site in AppContext.sites and lets the user switch each site on or off
 * in the shared AppContext.filter. onResume rebuilds every row from scratch and records each row's
 * label and tick image in two maps keyed by the site's filter name. setViewBasedOnContext and
 * onValueChange look rows up by that same key to set the tick icon and the bold or normal text. A
 * tap toggles one site, reset empties the sites-off list, and onPause hands the activity to
 * Util.savePreferences.
 */
package com.evberix.ie;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evberix.ie.model.site.Site;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FiltersSitesActivity extends AbstractActivity {

    private Button backButton;
    private Button resetButton;
    private Drawable iconOn;
    private Drawable iconOff;
    private Drawable sitesIcon;
    private Drawable listItemSingle;
    private Drawable listItemTop;
    private Drawable listItemBottom;
    private LinearLayout listLayout;
    /**
     * Both maps are keyed by Site.getSite_FilterName and are replaced in onResume, so they hold
     * only the views currently inside listLayout.
     */
    private Map<String, TextView> siteLabels;
    private Map<String, ImageView> sitesTickImages;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
    	setContentView(R.layout.filters_sites);
    	
    	// Load Images/Drawables
    	iconOn = getResources().getDrawable(R.drawable.icon_on);
    	iconOff = getResources().getDrawable(R.drawable.icon_off);
    	listItemSingle = getResources().getDrawable(R.drawable.list_item_single);
    	listItemTop = getResources().getDrawable(R.drawable.list_item_top);
    	listItemBottom = getResources().getDrawable(R.drawable.list_item_bottom);
    	sitesIcon = getResources().getDrawable(R.drawable.icon_sites);
    	
	    listLayout = (LinearLayout) findViewById(R.id.filters_sites_layout);
	    backButton = (Button) findViewById(R.id.filters_sites_back_button);
	    resetButton = (Button) findViewById(R.id.filters_sites_reset_button);
	    
	    backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				FiltersSitesActivity.this.finish();
				
			}
		});
	    
	    resetButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// A fresh empty list becomes the sites-off list, and the full redraw then sets
				// every row from the filter.
				AppContext.filter.setSitesOff(new ArrayList<Site> ());
				setViewBasedOnContext();
				
			}
		});
    }
    
	private void setViewBasedOnContext() {
		// The loop walks AppContext.sites rather than the maps, so a site without a row (iv null)
		// is skipped. The label is looked up alongside the tick, since onResume stores both under
		// the same name.
		for (Site s : AppContext.sites) {
			ImageView iv = sitesTickImages.get(s.getSite_FilterName());
			TextView tv  = siteLabels.get(s.getSite_FilterName());
			if (iv != null) {
				if (AppContext.filter.isSitesFilterOnForSite(s.getSite_FilterName())) {
					iv.setImageDrawable(iconOn);
					tv.setTypeface(null, Typeface.BOLD);
				} else {
					iv.setImageDrawable(iconOff);
					tv.setTypeface(null, Typeface.NORMAL);
				}	
			}
		}
		// Reset is offered only while the sites filter is on; INVISIBLE keeps its space in the
		// layout.
		if (AppContext.filter.isSitesFilterOn())
			resetButton.setVisibility(View.VISIBLE);
		else
			resetButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Toggles one site and updates only its own row, without a full redraw. Util.getSiteForName
	 * turns the name into a Site, and List.remove matches by equals, so that Site must equal the
	 * one held in the sites-off list for switching it back on to work.
	 */
	private void onValueChange(String rawSiteTitle) {
		Site s              = Util.getSiteForName(rawSiteTitle);
		ImageView imageView = sitesTickImages.get(rawSiteTitle);
		TextView tv         = siteLabels.get(rawSiteTitle);
		// A site that is on is added to the sites-off list and its row gets iconOff and normal
		// text; otherwise it is removed, and the row gets iconOn and bold.
		if (AppContext.filter.isSitesFilterOnForSite(s.getSite_FilterName())) {
			AppContext.filter.getSitesOff().add(s);
			imageView.setImageDrawable(iconOff);
			tv.setTypeface(null, Typeface.NORMAL);
		} else {
			AppContext.filter.getSitesOff().remove(s);
			imageView.setImageDrawable(iconOn);
			tv.setTypeface(null, Typeface.BOLD);			
		}
		if (AppContext.filter.isSitesFilterOn())
			resetButton.setVisibility(View.VISIBLE);
		else
			resetButton.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    Util.savePreferences(this);
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    
	    // Because the maps are new and listLayout is emptied on every resume, returning to the
	    // screen never duplicates rows, and it picks up any change to AppContext.sites.
	    sitesTickImages = new HashMap<String, ImageView> ();
	    siteLabels      = new HashMap<String, TextView> ();
	    listLayout.removeAllViews();
	    
	    if (AppContext.sites != null) {
		    // count is the row index, used to pick the background and to decide whether a spacer
		    // follows.
		    int count = 0;
	    	int size  = AppContext.sites.size();
    	    for (final Site site : AppContext.sites) {	    		

    	        // Row layout for each site
    	        LinearLayout linearLayout = new LinearLayout(getApplicationContext());
    	        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
    		
    			// Height of text row
	            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.listItemHeight));
	            linearLayoutParams.gravity = Gravity.CENTER;
	            linearLayoutParams.setMargins((int) getResources().getDimension(R.dimen.listItemMarginLR), 0, (int) getResources().getDimension(R.dimen.listItemMarginLR), 0);
	            linearLayout.setLayoutParams(linearLayoutParams);
	            
	            // The background depends on position: with three sites, row 0 gets the top
	            // drawable, row 1 plain white and row 2 the bottom drawable, while a lone site
	            // gets the single drawable.
	            if (size == 1) {
	            	linearLayout.setBackgroundDrawable(listItemSingle);
	            } else if (count == 0) {
	            	linearLayout.setBackgroundDrawable(listItemTop);
	            } else if (count == (size - 1)) {
	            	linearLayout.setBackgroundDrawable(listItemBottom);
	            } else {
	            	linearLayout.setBackgroundColor(Color.WHITE);
	            }
	            
        		// The name is copied into a final local so the click listener can capture it; the
        		// same string is the key for both maps and the argument to onValueChange.
        		final String siteName = site.getSite_FilterName();
	            
	            // Toggle the site when anywhere in the row is clicked
	            linearLayout.setOnClickListener(new View.OnClickListener() {

	    			public void onClick(View v) {
	    				onValueChange(siteName);
	    			}
	    		});
	            
	            // Sites icon image view
	            ImageView siteImageView = new ImageView(getApplicationContext());
	            LinearLayout.LayoutParams siteImageLayoutParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.listItemImageSize), (int) getResources().getDimension(R.dimen.listItemImageSize));
	            siteImageLayoutParams.gravity = Gravity.CENTER_VERTICAL;
	            siteImageLayoutParams.setMargins((int) getResources().getDimension(R.dimen.listItemImageMarginL), 0, 0, 0);
	            siteImageView.setLayoutParams(siteImageLayoutParams);
	            siteImageView.setImageDrawable(sitesIcon);

	            // Text view for the site name
	            TextView textView 		    = new TextView(getApplicationContext());
				// Width 0 with weight 1 lets the label take all the row width left between the
				// site icon and the tick.
				LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
				textParams.gravity = Gravity.CENTER_VERTICAL;
				textParams.setMargins((int) getResources().getDimension(R.dimen.listItemTextMarginL), 0, 0, 0);
				textView.setLayoutParams(textParams);
				// The name goes through Html.fromHtml, so markup or entities in it show formatted
				// rather than as raw text.
				textView.setText(Html.fromHtml(site.getSite_FilterName()));
				textView.setTextColor(Color.DKGRAY);

				siteLabels.put(siteName, textView);
				
				// Tick image
	            ImageView tickImageView = new ImageView(getApplicationContext());
	            LinearLayout.LayoutParams tickImageLayoutParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.listItemOnOffImageWidth), (int) getResources().getDimension(R.dimen.listItemOnOffImageHeight));
	            tickImageLayoutParams.gravity = Gravity.CENTER_VERTICAL;
	            tickImageLayoutParams.setMargins(0, 0, (int) getResources().getDimension(R.dimen.listItemOnOffImageMarginR), 0);
	            tickImageView.setLayoutParams(tickImageLayoutParams);
	            // Every tick starts as iconOn; the setViewBasedOnContext call at the end of
	            // onResume then sets its real state.
	            tickImageView.setImageDrawable(iconOn);
	            
	            sitesTickImages.put(siteName, tickImageView);
				
	            // Add it
				linearLayout.addView(siteImageView);
				linearLayout.addView(textView);
				linearLayout.addView(tickImageView);
				listLayout.addView(linearLayout);		
				
				// Add spacer
	            if (count != (size - 1)) {
		            LinearLayout spacerLayout = new LinearLayout(getApplicationContext());
		            LinearLayout.LayoutParams spacerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		            spacerLayoutParams.gravity = Gravity.CENTER;
		            spacerLayoutParams.setMargins((int) getResources().getDimension(R.dimen.listItemMarginLR), 0, (int) getResources().getDimension(R.dimen.listItemMarginLR), 0);
		            spacerLayout.setLayoutParams(spacerLayoutParams);
		            spacerLayout.setBackgroundColor(Color.BLACK);
		            listLayout.addView(spacerLayout);
	            }
	            
		        count++;
		    }    	    
    	}
	    
	    setViewBasedOnContext();
	}

}
