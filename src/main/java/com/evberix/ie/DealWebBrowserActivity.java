/*
 * Shows the selected deal's link inside an in-app WebView, with JavaScript on, zoom controls, wide
 * viewport and caching off. The deal is found by the "id" intent index into
 * AppContext.runningDeals, and that index is saved as the last shown deal. A button hands the link
 * to the system's browser instead. Back walks the WebView history before leaving the screen.
 */
package com.evberix.ie;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CacheManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.evberix.ie.model.deal.DealItem;

import java.lang.reflect.Method;

public class DealWebBrowserActivity extends AbstractActivity {

	// Deal details
	private DealItem dealItem;

	// Buttons
	private Button backButton;
	private Button browserButton;
	
	// Web Browser
	private WebView browser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.deal_web_browser);

		// Get buttons
		backButton = (Button) findViewById(R.id.deal_web_browser_back_button);
		browserButton = (Button) findViewById(R.id.deal_web_browser_browser_button);
		browser = (WebView) findViewById(R.id.deal_web_browser_browser);
		
		// Back
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Browser
		browserButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Load default (system) browser
				String url = dealItem.getDeal_Link_Url();
				
				Intent excIntent = new Intent(Intent.ACTION_VIEW);
				excIntent.setData(Uri.parse(url));
				startActivity(excIntent);
				
				// The screen closes after handing off, so returning from the external browser goes
				// to the deal screen.
				finish();
			}
		});

	}
	
	private class DealWebViewClient extends WebViewClient {
				
		private int webViewPreviousState;
		private final int PAGE_STARTED = 0x1;
		private final int PAGE_REDIRECTED = 0x2;
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			// Keep redirected pages inside this WebView
		    webViewPreviousState = PAGE_REDIRECTED;
		    // Loading the URL here and returning true keeps redirects and link taps inside this
		    // WebView instead of opening another app.
		    view.loadUrl(url);

		    return true;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Nothing to show if no deals are in memory
		if(AppContext.allDeals == null || AppContext.allDeals.size() <= 0) {
			return;
		}
		
	    //Get deal id from intent extras
	    String dealIdStr = getIntent().getExtras().getString("id");
		// The index comes from DealActivity or from the base class restore and must be within
		// runningDeals.
		int currentDealId = Integer.parseInt(dealIdStr);
		
		Util.saveDealIdStorage(this, "" + currentDealId);
	    
	    //Get Deal Item details
	    dealItem = AppContext.runningDeals.get(currentDealId);
	    
		// Load URL in browser
		browser.setWebViewClient(new DealWebViewClient());
		browser.getSettings().setJavaScriptEnabled(true);
		browser.loadUrl(dealItem.getDeal_Link_Url());
		browser.getSettings().setBuiltInZoomControls(true);
		browser.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		
		browser.getSettings().setLoadWithOverviewMode(true);
		browser.getSettings().setUseWideViewPort(true);
		
		browser.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		browser.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		// Disable the cache through the hidden CacheManager method
		try {
		    // The method is looked up by reflection because it is not public API. Any Throwable,
		    // such as the method being absent, is only logged, and the page load goes on.
		    Method m = CacheManager.class.getDeclaredMethod("setCacheDisabled", boolean.class);
		    m.setAccessible(true);
		    m.invoke(null, true);
		} catch (Throwable t) {
			Log.i("MDP MyApp", "Reflection failed", t);
		}
	}
	
	// Make the back button work.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e)
	{
	    // Back steps through pages visited in the WebView first. Only when there is no history
	    // does the screen handle back normally and close.
	    if (keyCode == KeyEvent.KEYCODE_BACK && browser.canGoBack())
	    {
	    	browser.goBack();
	        return true;
	    }
	    return super.onKeyDown(keyCode, e);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

}
