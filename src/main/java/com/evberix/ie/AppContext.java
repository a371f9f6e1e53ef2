/*
 * Holds the app's global, static state that every activity reads and writes: loaded deals, sites,
 * categories, filter, sort and near-me settings, location and chosen country. It also builds the
 * fixed category list and defines enums for country, sort order and near-me range. No
 * synchronisation is applied, so the fields are meant to be used from the UI thread.
 */
package com.evberix.ie;

import android.app.Activity;
import android.location.Location;

import com.evberix.ie.model.category.Category;
import com.evberix.ie.model.deal.DealItem;
import com.evberix.ie.model.filter.Filter;
import com.evberix.ie.model.site.Site;

import java.util.ArrayList;
import java.util.List;

public class AppContext {
	
	public static final String PREFERENCES_FILE = "mdp_app_prefs";

	// Aplication's version
	public static final String VERSION = "1.1";
	
	public static String extraResponseMessage = "";
	
	// Deals
	public static List<DealItem> allDeals = new ArrayList<DealItem>();
	/**
	 * Subset of allDeals after Util's filtering and sorting. Deal screens address deals by their
	 * index in this list.
	 */
	public static List<DealItem> runningDeals = new ArrayList<DealItem>();

	// Sites
	public static List<Site> sites = new ArrayList<Site>();
	
	// Categories
	public static List<Category> categories = new ArrayList<Category>();
	
	// Filter
	public static Filter filter = new Filter();
	/**
	 * The near-me setting starts at RANGE_50 (50 km); national deals are on by default.
	 */
	public static boolean nearMeOn = false;
	public static String searchInput = "";
	
	// Settings
	public static SortType settingsCurrentSortType = SortType.LATEST;
	public static NearMeType settingsCurrentNearMeType = NearMeType.RANGE_50;
	public static boolean settingsNationalDeals = true;

	// Location
	public static Location currentLocation = null;
	
	// Country
	public static Country currentCountry = null;
	
	// Refresh
	public static boolean refreshRequired = false;
	
	// Initialize categories
	public static void initializeCategories(Activity activity) {
		// A fresh list replaces AppContext.categories, so repeated calls never duplicate entries.
		// The list is ordered by name, and its third argument runs 0 to 7 in that order. The ids
		// are not sequential: for example, "Food & Drinks" has id 0 but sits sixth. An Activity is
		// needed to load the icon drawables.
		List<Category> categories = new ArrayList<Category>();
		categories.add(new Category(1, "Accomodation", 0, activity.getResources().getDrawable(R.drawable.icon_accommodation)));
		categories.add(new Category(6, "Activities", 1, activity.getResources().getDrawable(R.drawable.icon_activities)));
		categories.add(new Category(5, "Educational", 2, activity.getResources().getDrawable(R.drawable.icon_education)));
		categories.add(new Category(7, "Electronics", 3, activity.getResources().getDrawable(R.drawable.icon_electronics)));
		categories.add(new Category(3, "Fitness", 4, activity.getResources().getDrawable(R.drawable.icon_fitness)));
		categories.add(new Category(0, "Food & Drinks", 5, activity.getResources().getDrawable(R.drawable.icon_foodanddrinks)));
		categories.add(new Category(2, "Health & Beauty", 6, activity.getResources().getDrawable(R.drawable.icon_healthandbeauty)));
		categories.add(new Category(4, "Retail & Services", 7, activity.getResources().getDrawable(R.drawable.icon_retailandservice)));

		AppContext.categories = categories;
	}

	// Country
	public static enum Country {
		/**
		 * Each country carries a display name, domain suffix, currency symbol, a base URL for
		 * location search and a share base URL. DealActivity appends a deal id to the share base
		 * URL.
		 */
		IRELAND("Ireland", "ie", "\u20ac", "http://www.shop-ie.example/default/get_gps_pos.php?Send_Data=Ajax&MyDataEncoded=apikey%3DYOUR_API_KEY%26location%3DIreland%20", "http://www.shop-ie.example/default/shortpage.php?rid=4&dealid="),
		UK("United Kingdom", "co.uk", "\u00A3", "http://www.shop-uk.example/default/get_gps_pos.php?Send_Data=Ajax&MyDataEncoded=apikey%3DYOUR_API_KEY%26location%3DUK%20", "http://www.shop-uk.example/default/shortpage.php?rid=4&dealid=");
		
		private String countryName;
		private String tld;
		private String currency;
		private String locationSearchUrlBase;
		private String shareUrlBase;
		Country(String countryName, String tld, String currency, String locationSearchUrlBase, String shareUrlBase) {
			this.countryName = countryName;
			this.locationSearchUrlBase = locationSearchUrlBase;
			this.shareUrlBase = shareUrlBase;
			this.tld = tld;
			this.currency = currency;
		}
		public String getCountryName() {
			return countryName;
		}
		public String getLocationSearchUrlBase() {
			return locationSearchUrlBase;
		}
		public String getShareUrlBase() {
			return shareUrlBase;
		}
		public String getTld() {
			return tld;
		}
		public String getCurrency() {
			return currency;
		}
	}
	
	// Sort types
	public static enum SortType {
		/**
		 * The index values 0 to 5 match declaration order and are exposed through getIndex().
		 */
		LATEST(0, "Latest"), TIME_LEFT(1, "Time Left"), PRICE(2, "Price"), DISCOUNT(3, "Discount"), ALPHABETICAL(4, "A-Z"), LOCATION(5, "Location");
		
		private int index;
		private String label;
		
		private SortType(int index, String label) {
			this.index = index;
			this.label = label;
		}
		public int getIndex() {
			return index;
		}		
		public String getLabel() {
			return label;
		}
	}
	
	// Search Near Me ranges
	public static enum NearMeType {
		RANGE_10(0, "10 kilometers", 10), 
		RANGE_25(1, "25 kilometers", 25), 
		RANGE_50(2, "50 kilometers", 50),
		RANGE_75(3, "75 kilometers", 75),
		RANGE_100(4, "100 kilometers", 100),
		/**
		 * getShortLabel() returns an empty string for this entry. For the others it builds
		 * "<km>km", e.g. RANGE_25 gives "25km".
		 */
		RANGE_150(5, "150+ kilometers", 1000000000);
		
		private int index;
		private String label;
		private int distanceKm;
		
		private NearMeType(int index, String label, int distanceKm) {
			this.index = index;
			this.label = label;
			this.distanceKm = distanceKm;
		}

		public int getIndex() {
			return index;
		}
		
		public String getLabel() {
			return label;
		}

		public String getShortLabel() {
			return equals(NearMeType.RANGE_150) ? "" : distanceKm + "km";
		}
		
		public int getDistanceKm() {
			return distanceKm;
		}
	}

}
