/*
 * Shows one deal from AppContext.runningDeals, chosen by an index passed as the "id" intent extra.
 * Prev and next wrap around the list, and each deal shown is saved as the last position. On each
 * resume a background thread ticks once a second through a Handler to refresh the time-left label;
 * onPause stops it by interruption. Share and copy build a link from the current country's share
 * base URL plus the deal id.
 */
package com.evberix.ie;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evberix.ie.image.ImageLoaderFull;
import com.evberix.ie.model.category.Category;
import com.evberix.ie.model.deal.DealItem;

import java.text.DecimalFormat;

public class DealActivity extends AbstractActivity {
	
	// Image loader
	private ImageLoaderFull imageLoader;

	// Deal details
	private DealItem dealItem;
	
	// Index of the shown deal in the running deals
	private int currentDealId;
	
	// Buttons
	private Button backButton;
	private Button prevButton; 
	private Button nextButton;
	private Button dealButton;
	private Button shareButton;
	
	// Labels
	private TextView dealExpiry;
	
	// Async
	private Thread expiryThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    setContentView(R.layout.deal);

	    //Initialize bitmap loader
	    imageLoader = new ImageLoaderFull(this);

	    //Get buttons
		backButton = (Button)findViewById(R.id.deal_back_button);
		prevButton = (Button)findViewById(R.id.deal_prev_button);
		nextButton = (Button)findViewById(R.id.deal_next_button);
		dealButton = (Button)findViewById(R.id.deal_button);
		shareButton = (Button)findViewById(R.id.deal_share_button);
	    
		//Get Labels
		dealExpiry = (TextView)findViewById(R.id.deal_expiry);
		
	    //Get deal id from intent extras
	    String dealIdStr = getIntent().getExtras().getString("id");
		// The caller must pass "id" as a decimal string; a missing extra or a non-number makes
		// this line throw.
		this.currentDealId = Integer.parseInt(dealIdStr);
	    
		//Add event listeners
	
		//Back
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//Prev
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			  	// Wraps around the list: with 5 running deals, prev at index 0 goes to 4.
			  	if(currentDealId == 0) {
			  		currentDealId = AppContext.runningDeals.size() - 1;
			  	}
			  	else {
			  		currentDealId--;
			  	}
			  	
			  	addDealToView();

			}
		});

		//Next
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With 5 running deals, next at index 4 goes back to 0.
				if(currentDealId == (AppContext.runningDeals.size() - 1)) {
					currentDealId = 0;
				}
				else {
					currentDealId++;
				}
				
				addDealToView();
				
			}
		});

		//Deal
		dealButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doDealBrowser();
			}
		});
		
		//Share
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});
	}
	
	// Open the deal in the in-app browser
	protected void doDealBrowser() {
		Bundle bundle = new Bundle();
		// The index travels under the same "id" key that the browser screen reads and that the
		// base class restores after a reload.
		bundle.putString("id", "" + currentDealId);
		Intent dealWebBrowserActivity = new Intent("com.evberix.ie.DEALWEBBROWSERACTIVITY");
		dealWebBrowserActivity.putExtras(bundle);
		startActivityForResult(dealWebBrowserActivity, 101);		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Nothing to show if no deals are in memory
		if(AppContext.allDeals == null || AppContext.allDeals.size() <= 0) {
			return;
		}
		
		// Just after a reload from storage the base class has put the saved position in the intent
		if(loadFromStorageDone) {
			this.currentDealId = Integer.parseInt(getIntent().getExtras().getString("id"));
		}
		
		//Show current deal
		addDealToView();
		
		// Create expiry updating thread
		final Handler expiryHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				updateExpiryString();
			}
		};

		// A new thread starts on every resume. The previous one ended in onPause, where the
		// interrupt breaks its sleep and makes run() return.
		expiryThread = new Thread() {
			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}

					Message msg = new Message();
					expiryHandler.sendMessage(msg);
				}
			}
		};

		// Start expiry thread
		expiryThread.start();
	}

	public void updateExpiryString() {
		if (dealExpiry != null) {
			// dealItem is set by addDealToView before the thread starts, so the first tick already
			// has a deal.
			dealExpiry.setText(dealItem.getTimeLeftString());
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();		
		
		// Kill expiry thread
		if (expiryThread != null) {
			expiryThread.interrupt();
		}
		
	}		
	
	private void addDealToView() {
		
	    //Get Deal Item details
	    dealItem = AppContext.runningDeals.get(this.currentDealId);
	    
	    //Save as last shown deal
	    Util.saveDealIdStorage(this, "" + currentDealId);
	    
		if(dealItem != null) {
			// Image
			ImageView dealImage = (ImageView)findViewById(R.id.deal_image);
			dealImage.setImageBitmap(null);
			if(dealImage != null) {
				if(dealItem.getDeal_Image() != null && !dealItem.getDeal_Image().equals("")) {
					// An empty or missing image URL leaves the view blank, because the bitmap was
					// cleared just above.
					imageLoader.DisplayImage(dealItem.getDeal_Image(), dealImage);
				}
				
				// Set height according to screen size
				if(Util.isScreenLarge(this)) {
					LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)getResources().getDimension(R.dimen.dealLargeImage));
					dealImage.setLayoutParams(layout);
				}
				else {
					LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)getResources().getDimension(R.dimen.dealSmallImage));
					dealImage.setLayoutParams(layout);
				}
			}
			dealImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doDealBrowser();
				}
			});

			// Site
			TextView dealSite = (TextView)findViewById(R.id.deal_site);
			if(dealSite != null) {
				dealSite.setText(dealItem.getSite_Naam() != null ? dealItem.getSite_Naam() : "");
			}

			// Expiry
			if (dealExpiry != null) {
				dealExpiry.setText(dealItem.getTimeLeftString());
			}
			
			// Title
			TextView dealDescription = (TextView)findViewById(R.id.deal_description);
			if(dealDescription != null) {
				dealDescription.setText(dealItem.getDeal_Title_Large() != null ? Html.fromHtml(dealItem.getDeal_Title_Large()) : "");
			}
			
			// Price
			DecimalFormat df = new DecimalFormat("0.00");
			TextView dealPrice = (TextView)findViewById(R.id.deal_price);
			if(dealPrice != null) {
				dealPrice.setText(dealItem.getMoneySign() + df.format(dealItem.getDeal_NewPrice()));
			}
			
			// Original price
			TextView dealOrigPrice = (TextView)findViewById(R.id.deal_orig_price);
			if(dealOrigPrice != null) {
				dealOrigPrice.setText(dealItem.getMoneySign() + df.format(dealItem.getDeal_OldPrice()));
				
				// Strike out original price
				dealOrigPrice.setPaintFlags(dealOrigPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
			
			// Location
			TextView dealLocation = (TextView)findViewById(R.id.deal_location);
			if(dealLocation != null) {
				// A deal without a nearest-location name is labelled "National".
				dealLocation.setText(dealItem.getCloseCName() != null ? dealItem.getCloseCName() : "National");
			}
			
			// Category
			TextView dealCategory = (TextView)findViewById(R.id.deal_category);
			if(dealCategory != null) {
				Category cat = Util.getCategoryForId(dealItem.getDeal_Category_Ours());
				dealCategory.setText(cat != null ? cat.getName() : "");
			}
		}
	}
	
	//Share
	public void share(){
		Intent intent = new Intent(Intent.ACTION_SEND);
		
		// AppContext.currentCountry must be set here; its share base URL plus the deal id forms
		// the link.
		String longUrl = AppContext.currentCountry.getShareUrlBase()	+ dealItem.getDeal_ID();
		
		StringBuffer text = new StringBuffer();
		text.append("Check out this cool deal I spotted!\n\n");
		text.append(longUrl);
		
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "I'd like to share this deal with you");
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		startActivity(Intent.createChooser(intent, "Share"));
	
	}
	
	public void copy() {
		String longUrl = AppContext.currentCountry.getShareUrlBase() + dealItem.getDeal_ID();
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(longUrl);
		
		//Show message
		Toast toast = Toast.makeText(getApplicationContext(), "Deal URL copied to clipboard", Toast.LENGTH_LONG);
		toast.show();
	}
	
	//Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.deal_menu, menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_copy_text:
				// Copy is the only menu action; any other item is consumed without effect.
				copy();
				break;
		}
	    return true;
	}
}
