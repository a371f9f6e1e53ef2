/*
 * Runs the main screen that lists deals held in the shared AppContext state and keeps that list in
 * step with search, filters, the near-me setting and remote refreshes. Every path that changes
 * what is shown ends the same way: Util.applyFilterToRunningDeals narrows the deals into
 * AppContext.runningDeals, then reloadDeals rebuilds the adapter from that list. A refresh empties
 * allDeals, loads on a background thread and returns to the UI thread through returnRes, which the
 * destroyed flag silences once the screen is gone. A one-second ticker thread posts to a UI-thread
 * Handler, which rewrites the countdown text of the visible rows.
 */
package com.evberix.ie;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evberix.ie.image.ImageLoader;
import com.evberix.ie.model.deal.DealItem;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends AbstractListActivity {

    private ListView dealList;
    private DealItemAdapter adapter;
    private EditText searchBox;
    private Button searchClearButton;
    private Button refreshButton;
    private Button settingsButton;
    private Button nearMeButton;
    private Button filtersButton;
    private TextView dealsFoundTextView;
    private TextView nearMeTextView;
    private TextView updatedTextView;
    /**
     * The filter and near-me drawables are loaded once in onCreate and swapped onto their buttons
     * as backgrounds whenever the state changes.
     */
    private Drawable filterDrawableOn;
    private Drawable filterDrawableOff;
    private Drawable nearMeDrawableSelected;
    private Drawable nearMeDrawable;
    private TextView noDealsLabel;
    private TextView filterCategory;
    private TextView filterLocation;
    private TextView filterPrice;
    private TextView filterSite;
    private TextView filterTime;
    private LinearLayout filtersBar;

    /**
     * Created in onCreate and kept afterwards, because refreshDeals shows this same dialog again
     * and returnRes dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Replaced on every refreshDeals call, so it only holds the job of the latest refresh.
     */
    private Runnable dealThread;
    /**
     * Gets the expiry view of each row the adapter binds, nulls included; reloadDeals swaps it for
     * a new empty list.
     */
    private List<TextView> expiryTextViews;
    /**
     * Started in onCreate and interrupted in onDestroy, which is what ends its loop.
     */
    private Thread expiryThread;
    private ImageLoader imageLoader;
    // Set in onDestroy, so a refresh that ends after it leaves the gone screen alone
    private boolean destroyed;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        nearMeDrawableSelected = getResources().getDrawable(R.drawable.button_nearme_selected);
        nearMeDrawable = getResources().getDrawable(R.drawable.button_nearme);
        filterDrawableOff = getResources().getDrawable(R.drawable.button_filter);
        filterDrawableOn = getResources().getDrawable(R.drawable.button_filter_on);
        setContentView(R.layout.main);
        
       // clearCache runs on each creation, before any row can ask the loader for an image.
       imageLoader = new ImageLoader(this);
       imageLoader.clearCache();
       
        // Categories and preferences go into shared state here, before the handlers below or
        // onResume read AppContext.
        AppContext.initializeCategories(this);
        Util.loadPreferences(this);
        
        dealList = getListView();

        progressDialog = null;
        dealsFoundTextView = (TextView) findViewById(R.id.main_deals_found_label);
        nearMeTextView = (TextView) findViewById(R.id.main_near_me_label);
        updatedTextView = (TextView) findViewById(R.id.main_last_update_label);

        searchBox = (EditText) findViewById(R.id.main_search_box);
        searchClearButton = (Button) findViewById(R.id.main_search_clear);
        refreshButton = (Button) findViewById(R.id.main_refresh_button);
        settingsButton = (Button) findViewById(R.id.main_settings_button);
        nearMeButton = (Button) findViewById(R.id.near_me_button);
        filtersButton = (Button) findViewById(R.id.main_filters_button);
        filtersBar = (LinearLayout) findViewById(R.id.filter_indicator_bar);
        filterCategory = (TextView) findViewById(R.id.filter_indicator_category);
        filterLocation = (TextView) findViewById(R.id.filter_indicator_location);
        filterPrice = (TextView) findViewById(R.id.filter_indicator_price);
        filterSite = (TextView) findViewById(R.id.filter_indicator_site);
        filterTime = (TextView) findViewById(R.id.filter_indicator_time);
        noDealsLabel = (TextView) findViewById(R.id.main_no_deals_label);

        // Shown and then dismissed later in this same method, with only listener setup in between;
        // the object is kept so a refresh can show it again.
        progressDialog = ProgressDialog.show(MainActivity.this, "Please wait...", "Retrieving data ...", true);

        // The adapter starts empty; onResume fills it through reloadDeals once deals exist.
        this.adapter = new DealItemAdapter(this, R.layout.row, new ArrayList<DealItem>());
        setListAdapter(this.adapter);
        dealList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Every non-idle scroll state, touch or fling, stores 1 (one millisecond after the
                // epoch) in the static backTimestamp.
                if (scrollState != SCROLL_STATE_IDLE) {
                    MainActivity.backTimestamp = new Date(1).getTime();
                }
            }
        });
        searchBox.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only the key-down of Enter is consumed; other keys and key-up events return
                // false so the EditText still handles them.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        // The order matters: store the text, re-filter, rebuild without stamping
                        // the update time, then hide the keyboard.
                        AppContext.searchInput = searchBox.getText().toString();
                        Util.applyFilterToRunningDeals();
                        reloadDeals(false);
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
                        handled = true;
                        break;
                    }
                }
                return handled;
            }
        });
        searchClearButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared text has to be cleared as well as the box, or onResume would write
                // the old search back into it.
                AppContext.searchInput = "";
                searchBox.setText("");
                Util.applyFilterToRunningDeals();
                reloadDeals(false);
            }
        });
        settingsButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both screens are resolved by action string, so these names must match an intent
                // filter of the app.
                Intent settingsActivity = new Intent("com.evberix.ie.SETTINGSMAINACTIVITY");
                startActivity(settingsActivity);
            }
        });
        filtersButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent filtersActivity = new Intent("com.evberix.ie.FILTERSMAINACTIVITY");
                startActivity(filtersActivity);
            }
        });
        refreshButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshDeals();
            }
        });
        nearMeButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The location is fetched only when the toggle turns on; turning it off drops the
                // stored location.
                AppContext.nearMeOn = !AppContext.nearMeOn;
                setNearMeButtonToggle();
                if (AppContext.nearMeOn) {
                    setLatestGpsLocation();
                }else AppContext.currentLocation=null;
                // onResume is called directly to rebuild the filter bar and list with the new
                // setting; it does nothing while allDeals is null or empty.
                MainActivity.this.onResume();
            }
        });

        progressDialog.dismiss();

        // Set up timer in background and update the expiry strings
        expiryTextViews = new ArrayList<TextView>();

        // Created on the UI thread, so handleMessage runs there and may touch the list's views.
        final Handler expiryHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                updateExpiryStrings();
            }
        };
        expiryThread = new Thread() {
            @Override
            public void run() {
                System.out.println("expiryThread run");
                // The loop sends one empty message per second; an interrupt during sleep breaks
                // it, and an interrupt during sendMessage leaves the flag set so the next sleep
                // throws right away.
                while (true) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) {
                        break;
                    }
                    Message msg = new Message();
                    expiryHandler.sendMessage(msg);
                }
            }
        };
        expiryThread.start();

        // When no deals are loaded this only prints the current stack trace to the log.
        if(AppContext.allDeals==null||AppContext.allDeals.size()==0){
            Thread.dumpStack();
        }
        
        // The extra message is shown on each creation while it is non-empty; the dialog is not
        // cancelable, so only OK closes it, and that button dismisses the dialog with an empty
        // listener.
        if(AppContext.extraResponseMessage!=null&&AppContext.extraResponseMessage.length()>0){
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setMessage(AppContext.extraResponseMessage).setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            
        }
        
    }

    /**
     * Child views are indexed from the first visible row, so child i shows adapter position
     * firstPos + i; with rows 5 to 9 visible, i runs 0 to 4. An empty list gives lastPos -1 and
     * firstPos 0, so the loop does not run.
     */
    private void updateExpiryStrings() {
        int lastPos = dealList.getLastVisiblePosition();
        int firstPos = dealList.getFirstVisiblePosition();
        for (int i = 0; i <= (lastPos - firstPos); i++) {
            try {
                DealItem dealItem = (DealItem) dealList.getAdapter().getItem(firstPos + i);

                View v = dealList.getChildAt(i);
                if (v != null && dealItem != null) {
                    TextView dealExpiry = (TextView) v.findViewById(R.id.deal_expiry);
                    if (dealExpiry != null) {
                        dealExpiry.setText(dealItem.getTimeLeftString());
                    }
                }
            } catch (Exception e) {
                Log.e("MDP ","updateExpiryStrings Exception "+e);
            }
    
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no deals loaded, the whole sync below is skipped, including the near-me toggle and
        // the filter bar.
        if (AppContext.allDeals != null && AppContext.allDeals.size() > 0) {
            boolean isInitialOpen = false;
            boolean updateDone = false;
            // getExtras returns a copy, so the false flag has to be put back into the intent;
            // later resumes then do not count as the initial open.
            Bundle bundle = getIntent().getExtras();

            if (bundle != null) {
                isInitialOpen = bundle.getBoolean("open");
                bundle.putBoolean("open", false);
                getIntent().putExtras(bundle);
            }
            // refreshDeals only starts an async load; the reload below shows the current running
            // deals, and returnRes reloads again when the fetch ends.
            if (AppContext.refreshRequired) {
                refreshDeals();
                updateDone = true;
                AppContext.refreshRequired = false;

            }
            if (AppContext.searchInput != null && AppContext.searchInput.trim().length() > 0) {
                searchBox.setText(AppContext.searchInput);
            }
            setNearMeButtonToggle();

            if (AppContext.filter.isFilterOn()) {
                // The bar is shown at its dimension height while any filter is on and collapsed to
                // zero height otherwise.
                filtersBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) getResources().getDimension(R.dimen.filterBarHeight)));
                setFilterBarColours(AppContext.filter.isCategoryFilterOn(), AppContext.filter.isPriceFilterOn(), AppContext.filter.isTimeFilterOn(), AppContext.filter
                        .isLocationFilterOn(), AppContext.filter.isSitesFilterOn());
                filtersButton.setBackgroundDrawable(filterDrawableOn);
            } else {
                filtersBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0));
                setFilterBarColours(false, false, false, false, false);
                filtersButton.setBackgroundDrawable(filterDrawableOff);

            }
            Util.applyFilterToRunningDeals();
            // The non-short-circuit | gives the same result as ||; true stamps the "Updated" time.
            reloadDeals(isInitialOpen | updateDone);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only enabled providers are asked, from the last to the first, and the first non-null
     * last-known fix wins; no fresh fix is requested.
     */
    public void setLatestGpsLocation() {
        // Get location
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        Location location = null;
        for (int i = providers.size() - 1; i >= 0; i--) {
            location = locationManager.getLastKnownLocation(providers.get(i));
            if (location != null)
                break;
        }
        // Check for null location (if GPS is not present or is switched off)
        if (location == null) {
            Toast toast = Toast.makeText(getApplicationContext(), "Unable to determine location.", Toast.LENGTH_SHORT);
            toast.show();
        }
        // Stored even when null, so a failed lookup clears any earlier location.
        AppContext.currentLocation = location;
    }

    /**
     * The parameter order is category, price, time, location, site; both callers pass their values
     * in that order. An active filter's label turns white and an inactive one black.
     */
    private void setFilterBarColours(boolean category, boolean price, boolean time, boolean location, boolean site) {
        final int COLOUR_ON = Color.WHITE;
        final int COLOUR_OFF = Color.BLACK;

        if (category) {
            filterCategory.setTextColor(COLOUR_ON);
        } else {
            filterCategory.setTextColor(COLOUR_OFF);
        }
        if (location) {
            filterLocation.setTextColor(COLOUR_ON);
        } else {
            filterLocation.setTextColor(COLOUR_OFF);
        }
        if (price) {
            filterPrice.setTextColor(COLOUR_ON);
        } else {
            filterPrice.setTextColor(COLOUR_OFF);
        }
        if (site) {
            filterSite.setTextColor(COLOUR_ON);
        } else {
            filterSite.setTextColor(COLOUR_OFF);
        }
        if (time) {
            filterTime.setTextColor(COLOUR_ON);
        } else {
            filterTime.setTextColor(COLOUR_OFF);
        }
    }

    public void setNearMeButtonToggle() {
        if (AppContext.nearMeOn) {
            nearMeButton.setBackgroundDrawable(nearMeDrawableSelected);
            // The label shows the short label of the near-me type currently chosen in settings.
            nearMeTextView.setText(AppContext.settingsCurrentNearMeType.getShortLabel());
        } else {
            nearMeButton.setBackgroundDrawable(nearMeDrawable);
            nearMeTextView.setText("");
        }

    }

    /**
     * Rebuilds the adapter from runningDeals after sorting it; true stamps the update label with
     * day, short month and 24-hour time.
     */
    private void reloadDeals(boolean newDealsLoaded) {
        this.adapter.clear();
        expiryTextViews = new ArrayList<TextView>();
        if (AppContext.runningDeals != null) {
            Util.sortRunningDeals();
            for (int i = 0; i < AppContext.runningDeals.size(); i++) {
                this.adapter.add(AppContext.runningDeals.get(i));
            }
        }
        this.adapter.notifyDataSetChanged();
        dealsFoundTextView.setText(Util.getDealsFoundText());
        if (newDealsLoaded) {
            SimpleDateFormat sdf = new SimpleDateFormat("d MMM HH:mm");
            updatedTextView.setText("Updated: " + sdf.format(new Date()));
        }
        // The no-deals label shows only when deals were loaded but the filters left none; with
        // nothing loaded at all it stays hidden, and returnRes shows a dialog instead.
        if (AppContext.allDeals != null && AppContext.allDeals.size() > 0 && AppContext.runningDeals.size() == 0) {
            noDealsLabel.setVisibility(View.VISIBLE);
        } else {
            noDealsLabel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Bundle bundle = new Bundle();
        // ArrayAdapter reports each row's position as its id, so "id" holds the position as text,
        // for example "2" for the third row.
        bundle.putString("id", "" + id);
        Intent dealActivity = new Intent("com.evberix.ie.DEALACTIVITY");
        dealActivity.putExtras(bundle);
        startActivityForResult(dealActivity, 100);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for any item, even ones neither case handles.
        switch (item.getItemId()) {
        case R.id.menu_exit_text:
            finish();
            break;
        case R.id.menu_refresh_text:
            this.refreshDeals();
            break;
        }
        return true;
    }

    public void refreshDeals() {
        // allDeals is emptied before the load, so anything reading it during the fetch sees no
        // deals.
        AppContext.allDeals = new ArrayList<DealItem>();
        progressDialog.show();
        dealThread = new Runnable() {
            @Override
            public void run() {
                loadDealsOnRefresh();
            }
        };
        Thread thread = new Thread(null, dealThread, "MagentoBackground");
        thread.start();

    }

    /**
     * Runs on the background thread; only the UI update is posted back to the main thread.
     */
    public void loadDealsOnRefresh() {
        Util.loadRemoteDeals(MainActivity.this);
        runOnUiThread(returnRes);
    }

    private Runnable returnRes = new Runnable() {
        public void run() {
            // Skips a refresh that finishes after onDestroy, so it does not touch the dialog or
            // views of a screen that is gone.
            if (destroyed) {
                return;
            }
            Util.applyFilterToRunningDeals();
            reloadDeals(true);
            // A refresh that leaves no deals at all ends in an alert instead of an empty list with
            // no explanation.
            if (AppContext.allDeals == null || AppContext.allDeals.size() == 0) {
                Log.d("MDP MainActivity","returnRes Can't load deals. AppContext.allDeals: "+AppContext.allDeals);
                // Could not retrieve deals. Maybe internet is down.
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage("Unable to find deals. Check internet connection or come back later").setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
            // The dialog is dismissed last, after the list and any alert have been set up.
            progressDialog.dismiss();
        }
    };

    /**
     * Binds each deal to a row layout; items is the same list that ArrayAdapter's add and clear
     * change, so getView reads it directly.
     */
    private class DealItemAdapter extends ArrayAdapter<DealItem> {

        private List<DealItem> items;

        public DealItemAdapter(Context context, int textViewResourceId, List<DealItem> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Recycled rows are reused, and a new row is inflated only when none is passed in.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.row, null);
            }
            DealItem o = items.get(position);
            if (o != null) {
                ImageView dealImage = (ImageView) v.findViewById(R.id.deal_image);
    			// The old bitmap is cleared first so a recycled row does not show the previous
    			// deal's image; a null or empty image URL leaves the row blank.
    			dealImage.setImageBitmap(null);
            		if (dealImage != null&&o.getMobileImage()!=null&&!o.getMobileImage().equals("")) {
        			imageLoader.DisplayImage(o.getMobileImage(), dealImage);
        		}
                TextView dealSite = (TextView) v.findViewById(R.id.deal_site);
                if (dealSite != null) {
                    // The site name is parsed as HTML; null gives empty text.
                    dealSite.setText(o.getSite_Naam() != null ? Html.fromHtml(o.getSite_Naam()) : "");
                }
                TextView dealExpiry = (TextView) v.findViewById(R.id.deal_expiry);
                if (dealExpiry != null) {
                    dealExpiry.setText(o.getTimeLeftString());
                }
                expiryTextViews.add(dealExpiry);
                TextView dealDescription = (TextView) v.findViewById(R.id.deal_description);
                if (dealDescription != null) {
                    dealDescription.setText(o.getDeal_Title_Large() != null ? Html.fromHtml(o.getDeal_Title_Large()) : "");
                }
                // "0.00" always prints two decimals, so 12.5 becomes "12.50" after the money sign;
                // separators follow the default locale.
                DecimalFormat df = new DecimalFormat("0.00");
                TextView dealPrice = (TextView) v.findViewById(R.id.deal_price);
                if (dealPrice != null) {
                    dealPrice.setText(o.getMoneySign() + df.format(o.getDeal_NewPrice()));
                }
                TextView dealOrigPrice = (TextView) v.findViewById(R.id.deal_orig_price);
                if (dealOrigPrice != null) {
                    dealOrigPrice.setText(o.getMoneySign() + df.format(o.getDeal_OldPrice()));
                    // The flag is OR-ed in, so binding a recycled row again leaves the
                    // strike-through unchanged.
                    dealOrigPrice.setPaintFlags(dealOrigPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
                TextView dealLocation = (TextView) v.findViewById(R.id.deal_location);
                if (dealLocation != null) {
                    // A deal with no closest name is labelled "NATIONAL".
                    dealLocation.setText(o.getCloseCName() != null ? o.getCloseCName() : "NATIONAL");
                }
            }
            return v;
        }
    }

    /**
     * The order here matters: set the flag that silences returnRes, stop the ticker, close a
     * showing dialog, then detach drawables from the whole view tree and ask for garbage
     * collection.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // The expiry thread loops until it is interrupted, so it ends with the screen.
        expiryThread.interrupt();
        if (progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        unbindDrawables(findViewById(R.id.main_root_view));
        System.gc();

    }

	/**
	 * Clears each background's callback and then removes the children of each group, walking the
	 * tree depth-first. AdapterView is not descended into or emptied, because its removeAllViews
	 * throws UnsupportedOperationException.
	 */
	private void unbindDrawables(View view) {
	    if (view.getBackground() != null) {
	        view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        ((ViewGroup) view).removeAllViews();
	    }
	}

}
