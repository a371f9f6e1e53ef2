/*
 * Lets the user pick a price range with two spinners over the same list of price steps, and writes
 * each choice straight into the shared AppContext.filter. A spinner position maps to a price as
 * position * Filter.PRICE_INCREMENT, and each listener keeps the minimum no higher than the
 * maximum by moving the other spinner along. onResume rebuilds the spinners and the text from the
 * filter, and onPause hands the activity to Util.savePreferences.
 */
package com.evberix.ie;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.evberix.ie.model.filter.Filter;

public class FiltersPriceActivity extends AbstractActivity {
	
	private Button backButton;
	private Button resetButton;
	private TextView priceText;
	private Spinner spinnerFrom;
	private Spinner spinnerTo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.filters_price);
	    
	    backButton = (Button) findViewById(R.id.filters_price_back_button);
	    resetButton = (Button) findViewById(R.id.filters_price_reset_button);
	    priceText = (TextView) findViewById(R.id.filters_price_price);
	    spinnerFrom = (Spinner) findViewById(R.id.filters_price_spinner_from);
	    spinnerTo = (Spinner) findViewById(R.id.filters_price_spinner_to);
	    
	    backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				FiltersPriceActivity.this.finish();
				
			}
		});
	    
	    resetButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Reset writes the Filter bounds into the shared filter, and the redraw then turns
				// those prices back into spinner positions.
				AppContext.filter.setPriceMin(Filter.MIN_PRICE);
				AppContext.filter.setPriceMax(Filter.MAX_PRICE);
				setViewBasedOnContext();
				
			}
		});
	    
	    // Set up spinners
	    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.price_array, android.R.layout.simple_spinner_item);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    // One adapter serves both spinners, so a position means the same price step in either one,
	    // which is why the listeners compare positions directly.
	    spinnerFrom.setAdapter(adapter);
	    spinnerTo.setAdapter(adapter);
	    
	    spinnerFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int fromPos, long id) {
				// Take it's value
				// Will be -> adapter position * 5
				AppContext.filter.setPriceMin(fromPos * Filter.PRICE_INCREMENT);
				
				// Check the To value
				int to = spinnerTo.getSelectedItemPosition();
				// A minimum above the maximum is not kept: the maximum is raised to match and the
				// To spinner moves to the same position, e.g. From at 4 with To at 2 leaves both
				// at 4.
				if (fromPos > to) {
					AppContext.filter.setPriceMax(fromPos * Filter.PRICE_INCREMENT);
					spinnerTo.setSelection(fromPos, true);
				}
				
				setPriceTextBasedOnContext();
				
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	    
	    spinnerTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int toPos, long id) {
				// Take it's value
				// Will be -> adapter position * 5
				AppContext.filter.setPriceMax(toPos * Filter.PRICE_INCREMENT);
				
				// Check the From value
				int from = spinnerFrom.getSelectedItemPosition();
				// This mirrors the From check: a maximum below the minimum pulls the minimum and
				// the From spinner down to it.
				if (toPos < from) {
					AppContext.filter.setPriceMin(toPos * Filter.PRICE_INCREMENT);
					spinnerFrom.setSelection(toPos, true);
				}
				
				setPriceTextBasedOnContext();
				
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	private void setViewBasedOnContext() {
		// Integer division is the inverse of position * PRICE_INCREMENT; a stored price that is
		// not a whole multiple rounds down to the step below.
		spinnerFrom.setSelection(AppContext.filter.getPriceMin() / Filter.PRICE_INCREMENT);
		spinnerTo.setSelection(AppContext.filter.getPriceMax() / Filter.PRICE_INCREMENT);
		setPriceTextBasedOnContext();
	}
	
	/**
	 * Just sets the correct price displays
	 */
	private void setPriceTextBasedOnContext() {
		priceText.setText((AppContext.currentCountry.getCurrency() + String.valueOf(AppContext.filter.getPriceMin())) + " - " + (AppContext.currentCountry.getCurrency() + String.valueOf(AppContext.filter.getPriceMax())));
		// INVISIBLE keeps the button's space in the layout, so nothing shifts when the filter
		// turns on or off.
		if (AppContext.filter.isPriceFilterOn())
			resetButton.setVisibility(View.VISIBLE);
		else
			resetButton.setVisibility(View.INVISIBLE);
	}

    @Override
    protected void onResume() {
	    super.onResume();
	    // onResume runs after onCreate and on every return, so the spinners start from the stored
	    // filter.
	    setViewBasedOnContext();
    }
    
    @Override
    protected void onPause() {
	    super.onPause();
	    Util.savePreferences(this);
    }
}
