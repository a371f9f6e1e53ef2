/*
 * Lets the user switch each category on or off as a deal filter, writing each choice straight into
 * the shared AppContext.filter. Every resume rebuilds one row per entry of AppContext.categories.
 * Each row's tick image and label are stored in catTickImages and catLabels at the same index as
 * the category's position in that list. setViewBasedOnContext then walks AppContext.categories in
 * the same order to set every tick and typeface from the filter, while onValueChange flips one
 * tapped row. Both read the two lists by index, so the rows must exist before either runs; onPause
 * hands off to Util.savePreferences.
 */
package com.evberix.ie;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evberix.ie.model.category.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * The category choices live only in AppContext.filter; this screen holds views, not state, so its
 * rows can be rebuilt at any time.
 */
public class FiltersCategoriesActivity extends AbstractActivity {

    /**
     * Tick icons for the on and off states, loaded once in onCreate and shared by every row.
     */
    private Drawable iconOn;
    private Drawable iconOff;
    /**
     * Row backgrounds: single when there is one category, top and bottom for the first and last of
     * several; middle rows get plain white instead.
     */
    private Drawable listItemSingle;
    private Drawable listItemTop;
    private Drawable listItemBottom;
    private Button backButton;
    private Button resetButton;
    private LinearLayout listLayout;
    /**
     * Parallel lists filled in onResume, where entry i belongs to the i-th category of
     * AppContext.categories. Both are replaced on each resume so no index points at a row that was
     * removed.
     */
    private List<ImageView> catTickImages;
    private List<TextView> catLabels;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // need these icons, so get 'em here
        iconOn = getResources().getDrawable(R.drawable.icon_on);
        iconOff = getResources().getDrawable(R.drawable.icon_off);
        listItemSingle = getResources().getDrawable(R.drawable.list_item_single);
        listItemTop = getResources().getDrawable(R.drawable.list_item_top);
        listItemBottom = getResources().getDrawable(R.drawable.list_item_bottom);
        
        setContentView(R.layout.filters_categories);
        
        listLayout = (LinearLayout)findViewById(R.id.filters_categories_layout);
        backButton = (Button)findViewById(R.id.filters_categories_back_button);
        resetButton = (Button)findViewById(R.id.filters_categories_reset_button);
        
        // Set actions for click events
        backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Only closes the screen; each tap has already written its change to the filter.
                FiltersCategoriesActivity.this.finish();
            }
        });
        
        resetButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // clear out all the old filters
                AppContext.filter.setCategoriesOff(new ArrayList<Category>());
                // Redraws every row from the emptied off-list so ticks and bold text match the
                // filter again; this relies on the rows built in onResume.
                setViewBasedOnContext();
            }
        });
    }
    
    /**
     * Pushes the filter state onto the existing rows without rebuilding them. Counter i pairs each
     * category with the views at the same index, which only holds because onResume added them in
     * the same iteration order.
     */
    private void setViewBasedOnContext() {
        
        int i = 0;
        for(Category cat : AppContext.categories) {
            ImageView iv = catTickImages.get(i);
            TextView tv = catLabels.get(i);
            // A name reported as on means the category is included, so it gets the on tick and
            // bold text.
            if(AppContext.filter.isCategoryFilterOnForCategoryName(cat.getName())) {
                iv.setImageDrawable(iconOn);
                // Bold text to indicate filter is on
                tv.setTypeface(null, Typeface.BOLD);
            }
            else {
                iv.setImageDrawable(iconOff);
                // Regular text since filter isn't on
                tv.setTypeface(null, Typeface.NORMAL);
            }
            i++;
        }
        
        // Toggle reset button visibility based on whether any filters are on
        if(AppContext.filter.isCategoryFilterOn()) {
            resetButton.setVisibility(Button.VISIBLE);
        }
        else {
            resetButton.setVisibility(Button.INVISIBLE);
        }        
    }

    /**
     * Handles a tap on row index: it finds the Category by the row's label text, moves it into or
     * out of the filter's off-list, and restyles only that one row.
     */
    private void onValueChange(int index) {
        ImageView iv = catTickImages.get(index);
        TextView tv = catLabels.get(index);
        // The lookup key is the label's displayed text, which onResume set from the category name
        // through Html.fromHtml.
        Category c = Util.getCategoryForName(tv.getText().toString());
        
        System.out.println("filter cat: " + c);

        if(AppContext.filter.isCategoryFilterOnForCategoryName(c.getName())) {
            // turn off
            AppContext.filter.getCategoriesOff().add(c);
            iv.setImageDrawable(iconOff);
            // Regular text
            tv.setTypeface(null, Typeface.NORMAL);
        }
        else {
            // turn on
            AppContext.filter.getCategoriesOff().remove(c);
            iv.setImageDrawable(iconOn);
            // Bold text
            tv.setTypeface(null, Typeface.BOLD);
        }        
        
        // Toggle reset button visibility based on whether any filters are on
        if(AppContext.filter.isCategoryFilterOn()) {
            resetButton.setVisibility(Button.VISIBLE);
        }
        else {
            resetButton.setVisibility(Button.INVISIBLE);
        }        
    }

    /**
     * Rebuilds the whole list each time the screen comes forward. Old views are removed and both
     * lists are replaced first, otherwise rows would be duplicated and indices would shift.
     */
    @Override
    protected void onResume() {
        super.onResume();
        catTickImages = new ArrayList<ImageView>();
        catLabels = new ArrayList<TextView>();
        listLayout.removeAllViews();
        
        // With null categories the list layout is left empty.
        if(AppContext.categories != null) {
            // Build a row for each category every time we view it
            int i = 0;
            // Used to pick each row's background and to leave out the spacer after the last row.
            int totalSize = AppContext.categories.size();
            
            // iterate through all the categories and add some UI
            for(final Category c : AppContext.categories) {
               
                LinearLayout ll = new LinearLayout(getApplicationContext());
                ll.setOrientation(LinearLayout.HORIZONTAL);
                
                // Row item layout
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        (int)getResources().getDimension(R.dimen.listItemHeight));
                llp.gravity=Gravity.CENTER;
                // The left and right margins match the spacers below, so the dividers line up with
                // the rows.
                llp.setMargins((int)getResources().getDimension(R.dimen.listItemMarginLR), 0,(int)getResources().getDimension(R.dimen.listItemMarginLR), 0);
                ll.setLayoutParams(llp);
                
                // Set background: Top, bottom or single depending if there is one or more than one elem
                if (totalSize == 1) {
                    ll.setBackgroundDrawable(listItemSingle);   
                }
                else {
                    // For three categories: row 0 gets the top background, row 1 plain white, and
                    // row 2 the bottom background.
                    if (i == 0) {
                        ll.setBackgroundDrawable(listItemTop);      
                    }
                    else if (i == totalSize - 1) {
                        ll.setBackgroundDrawable(listItemBottom);
                    }
                    else {
                        ll.setBackgroundColor(Color.WHITE);
                    }
                }
                
                // Click listener to handle switching filter on off
                final int index = i;
                // index is a final copy of i, so each listener keeps its own row number and passes
                // it to onValueChange.
                ll.setOnClickListener(new OnClickListener(){
                    public void onClick(View v) {
                        onValueChange(index);
                    }
                });
                
                // Add image
                ImageView iv = new ImageView(getApplicationContext());
                LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(
                        (int)getResources().getDimension(R.dimen.listItemImageSize),
                        (int)getResources().getDimension(R.dimen.listItemImageSize));            
                llp1.gravity=Gravity.CENTER_VERTICAL;
                llp1.setMargins((int)getResources().getDimension(R.dimen.listItemImageMarginL), 0,0,0);
                iv.setLayoutParams(llp1);
                // The left-hand image is the category's own picture, not the on/off tick.
                iv.setImageDrawable(c.getImage());
                
                // add text view. fills parent and is centered within parent layout
                TextView tv = new TextView(getApplicationContext());
                // Layout params
                LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

                // Zero width with weight 1.0 lets the label take all the width left between the
                // category image and the tick.
                llp2.gravity=Gravity.CENTER_VERTICAL;
                llp2.setMargins((int)getResources().getDimension(R.dimen.listItemTextMarginL), 0,0,0);
                tv.setLayoutParams(llp2);
                // Text
                tv.setText(Html.fromHtml(c.getName()));
                tv.setTextColor(Color.DKGRAY);
                // Bind view to list
                catLabels.add(tv);
                
                // Add on/off image
                ImageView iv2 = new ImageView(getApplicationContext());
                LinearLayout.LayoutParams llp3 = new LinearLayout.LayoutParams(
                        (int)getResources().getDimension(R.dimen.listItemOnOffImageWidth),
                        (int)getResources().getDimension(R.dimen.listItemOnOffImageHeight));
                llp3.gravity=Gravity.CENTER_VERTICAL;
                llp3.setMargins(0, 0, (int)getResources().getDimension(R.dimen.listItemOnOffImageMarginR), 0);
                iv2.setLayoutParams(llp3);
                // Every tick starts as on; setViewBasedOnContext at the end of onResume sets the
                // real state.
                iv2.setImageDrawable(iconOn);
                // Bind view to list
                catTickImages.add(iv2);
            
                // add child views
                ll.addView(iv);
                // Child order gives image, label and tick from left to right.
                ll.addView(tv);
                ll.addView(iv2);
                
                // Add row to list layout
                listLayout.addView(ll);

                // Only add spacer between list items, not after last in list
                if (i != totalSize - 1) {
                    // One-pixel black divider with the row margins; for three rows two dividers
                    // are added, after rows 0 and 1.
                    LinearLayout SpacerLL = new LinearLayout(getApplicationContext());
     
                    LinearLayout.LayoutParams llp4 = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT,
                            1);
                    llp4.gravity=Gravity.CENTER;
                    llp4.setMargins((int)getResources().getDimension(R.dimen.listItemMarginLR), 0,(int)getResources().getDimension(R.dimen.listItemMarginLR), 0);
                    SpacerLL.setLayoutParams(llp4);
                    
                    // Set background
                    SpacerLL.setBackgroundColor(Color.BLACK);

                    // Add row to list layout
                    listLayout.addView(SpacerLL);
                }
                
                i++;
            }

        }
        // Runs after the rows exist so ticks, typefaces and the reset button match the filter.
        setViewBasedOnContext();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hands off to Util.savePreferences whenever the screen leaves the foreground, including
        // when back closes it.
        Util.savePreferences(this);
    }

}
