package com.evberix.ie.model.perferences;

/**
 * 
 * Constants class used to store key/value pair keys for application settings. It is up to the developer to ensure the value stored
 * against the key is the correct format.
 * 
 */
public class PreferencesConstants {

	// SETTINGS
	public static final String SETTINGS_SORT = "SETTINGS_SORT";
	/**
	 * Each key equals its constant's name; changing a string would leave values saved under the
	 * old key unread.
	 */
	public static final String SETTINGS_NEAR_ME = "SETTINGS_NEAR_ME";
	public static final String SETTINGS_NEARME_NATIONAL = "SETTINGS_NEARME_NATIONAL";

	// FILTER
	public static final String FILTER_CATEGORIES_OFF = "FILTER_CATEGORIES_OFF";
	public static final String FILTER_SITES_OFF = "FILTER_SITES_OFF";
	public static final String FILTER_TIME = "FILTER_TIME";
	public static final String FILTER_PRICE_MIN = "FILTER_PRICE_MIN";
	public static final String FILTER_PRICE_MAX = "FILTER_PRICE_MAX";
	public static final String FILTER_LOCATION = "FILTER_LOCATION";
	public static final String FILTER_LOCATION_NATIONAL = "FILTER_LOCATION_NATIONAL";
	public static final String FILTER_LOCATION_RANGE = "FILTER_LOCATION_RANGE";

	// STORAGE
	public static final String STORAGE_ALL_DEAL_LIST = "STORAGE_ALL_DEAL_LIST";
	public static final String STORAGE_CURRENT_DEAL_ID = "STORAGE_CURRENT_DEAL_ID";

	// GEO-LOCATION
	public static final String COUNTRY = "COUNTRY";

}
