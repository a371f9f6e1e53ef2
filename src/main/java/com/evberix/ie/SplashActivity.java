/*
 * Shows a splash screen with a progress dialog while deals load on a background thread, then opens
 * the main screen. If no country is set, a chooser lists every AppContext.Country value, and the
 * pick is saved before loading starts; cancelling the chooser closes the splash. loadDeals calls
 * Util.loadRemoteDeals and then launches the main activity, which pauses this one, so onPause
 * dismisses the dialog and finishes the splash.
 */
package com.evberix.ie;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import java.util.ArrayList;

public class SplashActivity extends AbstractActivity {

	private ProgressDialog progressDialog;
    
    private Runnable dealThread;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        
        // Runs before the currentCountry check below, so that check sees whatever this load sets.
        Util.loadCountryPreferences(this);
        
        progressDialog = ProgressDialog.show(this, "", "Retrieving data ...", true);
        progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        
        if(AppContext.currentCountry == null) {
        	
        	// Item j is the name of Country.values()[j], and the click handler maps the chosen
        	// index back through the same values() order, so the two must stay aligned.
        	CharSequence[] items = new CharSequence[AppContext.Country.values().length];
        	for(int j=0; j < AppContext.Country.values().length; j++) {
        		items[j] = AppContext.Country.values()[j].getCountryName();
        	}
        	
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle("Choose country");
        	
        	builder.setItems(items, new DialogInterface.OnClickListener() {
        	    @Override
        	    public void onClick(DialogInterface dialog, int item) {
        	        AppContext.currentCountry = AppContext.Country.values()[item];
        	        Util.saveCountryPreferences(SplashActivity.this);
	        		startDealsLoad();
        	    }
        	});
        	// Back on the chooser leaves no country to load deals for, so the splash closes.
        	builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
        	    @Override
        	    public void onCancel(DialogInterface dialog) {
        	        finish();
        	    }
        	});
        	
        	builder.show();
        }
        else {
        	startDealsLoad();
        }
    }
    
    /**
     * start loading deals in new thread
     */
    private void startDealsLoad() {
    	
    	// Gives loadDeals a fresh empty list, so a load that adds nothing is caught by its size
    	// check.
    	AppContext.allDeals = new ArrayList<>();

		progressDialog.show();

        // Fire off a thread to do some work that we shouldn't do directly in the UI thread
        dealThread = new Runnable() {
            @Override
            public void run() {
            	loadDeals();
            }
        };

        Thread thread =  new Thread(null, dealThread, "MagentoBackground");
        thread.start();	
    }

    private void loadDeals() {
        
        boolean success = Util.loadRemoteDeals(this);
        
        // On failure or an empty list the splash stays up at least two more seconds; on success
        // the main screen opens at once.
        if(!success || AppContext.allDeals == null || AppContext.allDeals.size() == 0 ) {
        	//wait min 2 seconds before closing splash screen
	        try {
	            Thread.sleep( 2000 );
	        }
	        catch( InterruptedException e ) {}	
        }
        
        Bundle extras = new Bundle();
        extras.putBoolean("open", true);
        Intent i = new Intent("com.evberix.ie.MAINACTIVITY");
        i.putExtras(extras);
        startActivityForResult(i, 210);
    }
    
    @Override
	protected void onPause() {
		super.onPause();
        if( (progressDialog != null) && progressDialog.isShowing() ) {
        	progressDialog.dismiss();
        }
		// Finishing on every pause removes the splash once the main screen opens or the app leaves
		// the foreground.
		finish();
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if( (progressDialog != null) && progressDialog.isShowing() ) {
    		progressDialog.cancel();	    	
    	}	
    }
}
