/*
 * Offers seven fixed rows, each setting a day count from 1 to 7 in the shared AppContext.filter. A
 * click on a row passes that row's own number to onValueChange, which stores it and redraws.
 * setViewBasedOnContext clears every tick and bold label, then marks only the row that matches the
 * stored value. Reset stores Filter.MAX_DAYS, onResume redraws from the filter, and onPause hands
 * the activity to Util.savePreferences.
 */
package com.evberix.ie;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evberix.ie.model.filter.Filter;

public class FiltersTimeActivity extends AbstractActivity {

	private Button backButton;
	private Button resetButton;
    /**
     * Row n stands for n days; the clickable row, its tick image and its label share that number
     * in their field names and ids.
     */
    private LinearLayout timeButton1;
    private LinearLayout timeButton2;
    private LinearLayout timeButton3;
    private LinearLayout timeButton4;
    private LinearLayout timeButton5;
    private LinearLayout timeButton6;
    private LinearLayout timeButton7;
    private ImageView timeTick1;
    private ImageView timeTick2;
    private ImageView timeTick3;
    private ImageView timeTick4;
    private ImageView timeTick5;
    private ImageView timeTick6;
    private ImageView timeTick7;
    private TextView timeLabel1;
    private TextView timeLabel2;
    private TextView timeLabel3;
    private TextView timeLabel4;
    private TextView timeLabel5;
    private TextView timeLabel6;
    private TextView timeLabel7;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.filters_time);
	    
	    // Every row, tick and label is looked up by id once, here. setViewBasedOnContext needs all
	    // of them to be non-null, and onResume calls it only after this has run.
	    timeButton1 = (LinearLayout) findViewById(R.id.filters_time_1);
	    timeButton2 = (LinearLayout) findViewById(R.id.filters_time_2);
	    timeButton3 = (LinearLayout) findViewById(R.id.filters_time_3);
	    timeButton4 = (LinearLayout) findViewById(R.id.filters_time_4);
	    timeButton5 = (LinearLayout) findViewById(R.id.filters_time_5);
	    timeButton6 = (LinearLayout) findViewById(R.id.filters_time_6);
	    timeButton7 = (LinearLayout) findViewById(R.id.filters_time_7);
	    
	    timeTick1 = (ImageView) findViewById(R.id.filters_time_tick_1);
	    timeTick2 = (ImageView) findViewById(R.id.filters_time_tick_2);
	    timeTick3 = (ImageView) findViewById(R.id.filters_time_tick_3);
	    timeTick4 = (ImageView) findViewById(R.id.filters_time_tick_4);
	    timeTick5 = (ImageView) findViewById(R.id.filters_time_tick_5);
	    timeTick6 = (ImageView) findViewById(R.id.filters_time_tick_6);
	    timeTick7 = (ImageView) findViewById(R.id.filters_time_tick_7);
	    
	    timeLabel1 = (TextView) findViewById(R.id.filters_time_label_1);
	    timeLabel2 = (TextView) findViewById(R.id.filters_time_label_2);
	    timeLabel3 = (TextView) findViewById(R.id.filters_time_label_3);
	    timeLabel4 = (TextView) findViewById(R.id.filters_time_label_4);
	    timeLabel5 = (TextView) findViewById(R.id.filters_time_label_5);
	    timeLabel6 = (TextView) findViewById(R.id.filters_time_label_6);
	    timeLabel7 = (TextView) findViewById(R.id.filters_time_label_7);
	    
	    backButton = (Button) findViewById(R.id.filters_time_back_button);
	    resetButton = (Button) findViewById(R.id.filters_time_reset_button);
	    
	    backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				FiltersTimeActivity.this.finish();
			}
		});
	    
	    resetButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Reset stores Filter.MAX_DAYS and redraws; if that value falls outside 1 to 7, no
				// row ends up ticked.
				AppContext.filter.setTimeDays(Filter.MAX_DAYS);
				setViewBasedOnContext();
			}
		});
	    
	    // Each listener passes its fixed day count, so row 1 selects 1 day and row 7 selects 7
	    // days.
	    timeButton1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onValueChange(1);
			}
		});
	    
	    timeButton2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onValueChange(2);
			}
		});
	    
	    timeButton3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onValueChange(3);
			}
		});
	    
	    timeButton4.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onValueChange(4);
			}
		});
	    
	    timeButton5.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onValueChange(5);
			}
		});
	    
	    timeButton6.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onValueChange(6);
			}
		});
	    
	    timeButton7.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onValueChange(7);
			}
		});
	}    

	@Override
    protected void onResume() {
	    super.onResume();
	    // onResume follows onCreate and every return, so the ticks are always drawn from the
	    // stored day count.
	    setViewBasedOnContext();
	}
	
	/**
	 * This is the single path for a row click: store the count, then redraw, which moves the tick
	 * from the old row to the new one.
	 */
	private void onValueChange(int days) {
		AppContext.filter.setTimeDays(days);
		setViewBasedOnContext();
	}
	
	private void setViewBasedOnContext() {
		// All rows are cleared first so that at most one stays marked after the switch; without
		// this, the row chosen before would keep its tick and bold label.
		timeTick1.setVisibility(View.INVISIBLE);
		timeTick2.setVisibility(View.INVISIBLE);
		timeTick3.setVisibility(View.INVISIBLE);
		timeTick4.setVisibility(View.INVISIBLE);
		timeTick5.setVisibility(View.INVISIBLE);
		timeTick6.setVisibility(View.INVISIBLE);
		timeTick7.setVisibility(View.INVISIBLE);
		timeLabel1.setTypeface(null, Typeface.NORMAL);
		timeLabel2.setTypeface(null, Typeface.NORMAL);
		timeLabel3.setTypeface(null, Typeface.NORMAL);
		timeLabel4.setTypeface(null, Typeface.NORMAL);
		timeLabel5.setTypeface(null, Typeface.NORMAL);
		timeLabel6.setTypeface(null, Typeface.NORMAL);
		timeLabel7.setTypeface(null, Typeface.NORMAL);
		// Only the values 1 to 7 mark a row; the empty default leaves every row cleared, e.g. a
		// stored 10 shows no tick at all.
		switch (AppContext.filter.getTimeDays()) {
			case 1:
				timeTick1.setVisibility(View.VISIBLE);
				timeLabel1.setTypeface(null, Typeface.BOLD);
			break;
			case 2:
				timeTick2.setVisibility(View.VISIBLE);
				timeLabel2.setTypeface(null, Typeface.BOLD);
			break;
			case 3:
				timeTick3.setVisibility(View.VISIBLE);
				timeLabel3.setTypeface(null, Typeface.BOLD);
			break;
			case 4:
				timeTick4.setVisibility(View.VISIBLE);
				timeLabel4.setTypeface(null, Typeface.BOLD);
			break;
			case 5:
				timeTick5.setVisibility(View.VISIBLE);
				timeLabel5.setTypeface(null, Typeface.BOLD);
			break;
			case 6:
				timeTick6.setVisibility(View.VISIBLE);
				timeLabel6.setTypeface(null, Typeface.BOLD);
			break;
			case 7:
				timeTick7.setVisibility(View.VISIBLE);
				timeLabel7.setTypeface(null, Typeface.BOLD);
			break;
			default:
		}
		// The reset button shows only while isTimeFilterOn reports the time filter as active;
		// INVISIBLE keeps its space in the layout.
		if (AppContext.filter.isTimeFilterOn())
			resetButton.setVisibility(View.VISIBLE);
		else
			resetButton.setVisibility(View.INVISIBLE);
	}

    @Override
    protected void onPause() {
	    super.onPause();
	    // This runs on every pause, after each click has already written its value into
	    // AppContext.filter.
	    Util.savePreferences(this);
    }

}
