package com.evberix.ie.model.filter;

import com.evberix.ie.model.category.Category;
import com.evberix.ie.model.site.Site;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Filter settings used to restrict the deals shown
 * 
 */
public class Filter {

	public final static int DEFAULT_LOCATION_RANGE = 50;
	public final static int MAX_LOCATION_RANGE = 100;

	public final static int MAX_DAYS = 7;

	public final static int MIN_PRICE = 0;
	public final static int MAX_PRICE = 300;
	public final static int PRICE_INCREMENT = 5;

	// Categories that have been toggled off and not used as part of the filter
	private List<Category> categoriesOff = new ArrayList<Category>();

	// Sites that have been toggled off and not used as part of the filter
	private List<Site> sitesOff = new ArrayList<Site>();

	/**
	 * The MAX_DAYS default means no time restriction; isTimeFilterOn compares against it.
	 */
	private int timeDays = MAX_DAYS;

	private int priceMin = MIN_PRICE;
	private int priceMax = MAX_PRICE;
	private Location location = null;
	private boolean locationShowNationalDeals;
	private int locationRange;

	/**
	 * By default national deals are shown and the range is 50 km.
	 */
	public Filter() {
		setLocationShowNationalDeals(true);
		locationRange = DEFAULT_LOCATION_RANGE;
	}

	/**
	 * Helper method used to get a normalized price value, constrained to the price seekbar increments
	 */
	public static int getNormalizedPriceValue(int price) {
		// Rounds toward zero to a multiple of PRICE_INCREMENT, e.g. 73 gives 70 and -7 gives -5,
		// since Java's remainder keeps the sign.
		return price - (price % PRICE_INCREMENT);
	}

	/**
	 * Maps a 0-100 slider percentage to 1-7 days with truncation, e.g. 0 gives 1, 50 gives 4, 100
	 * gives 7.
	 */
	public static int getRelativeTimeValue(int percentage) {

		int result;
		if (percentage == 0) {

			result = 1;

		} else {

			double calc = 6.0 * percentage / 100.0;
			result = 1 + (int) calc;

		}

		return result;
	}

	public static String getRelativeTimeValueString(int percentage) {

		int calc = getRelativeTimeValue(percentage);
		// The top value 7 is labelled ">7".
		return calc == MAX_DAYS ? ">7" : "" + calc;

	}

	/**
	 * The percentage maps one-to-one to km, except that 0 is raised to 1 so the range never reads
	 * zero.
	 */
	public static int getRelativeLocationRangeValue(int percentage) {

		int result;
		if (percentage == 0) {

			result = 1;
		} else {

			double calc = percentage * 100.0 / 100.0;
			result = (int) calc;

		}

		return result;
	}

	public static String getRelativeLocationRangeValueString(int percentage) {

		int calc = getRelativeLocationRangeValue(percentage);
		return calc + "km";

	}

	/**
	 * Calculate the time % for the Time filter progress bar
	 */
	public double getTimeProgressBarPercentage() {
		// The inverse of getRelativeTimeValue: 1 day gives 0, 4 days 50, 7 days 100. Rounded up,
		// so that the truncating mapping reads the same day count back.
		return Math.ceil(100 * ((double) (getTimeDays() - 1) / 6));
	}

	/**
	 * Calculate the range % for the Location Range filter progress bar
	 */
	public double getLocationRangeProgressBarPercentage() {
		// Range is a percent of 100 km, e.g. 50 km gives 50.
		return (100 * ((double) getLocationRange() / 100));
	}

	public boolean isFilterOn() {
		// Location range and the national-deals flag do not count toward the filter being on.
		return categoriesOff.size() > 0 || sitesOff.size() > 0 || timeDays != MAX_DAYS || priceMin != MIN_PRICE
				|| priceMax != MAX_PRICE || location != null;
	}

	public boolean isCategoryFilterOn() {
		return categoriesOff.size() > 0;
	}

	/**
	 * True when at least one id, single or comma-separated, is not switched off; null, empty or
	 * "null" gives false. Ids are not trimmed, so " 5" never matches 5.
	 */
	public boolean isCategoryFilterOnForCategoryId(String categoryId) {

		boolean result = false;

		if (categoryId != null && !categoryId.equals("") && !categoryId.equalsIgnoreCase("null")) {
			List<String> catIds = new ArrayList<String>();

			// Do we have a single category id or a comma separated list
			if (categoryId.contains(",")) {
				catIds.addAll(Arrays.asList(categoryId.split(",")));
			} else {
				catIds.add(categoryId);
			}

			// Loop through the categories
			for (String id : catIds) {

				boolean found = false;
				for (Category categoryOff : categoriesOff) {

					if (id.equals("" + categoryOff.getCate_ID())) {
						found = true;
						break;
					}

				}

				// Found a category that has not been switched off
				if (found == false) {
					result = true;
					break;
				}

			}

		}

		return result;

	}

	/**
	 * True unless the name exactly matches a switched-off category; a null name throws once any
	 * category is off.
	 */
	public boolean isCategoryFilterOnForCategoryName(String categoryName) {

		for (Category categoryOff : categoriesOff) {

			if (categoryName.equals(categoryOff.getName())) {
				return false;
			}
		}

		return true;
	}

	public boolean isSitesFilterOn() {
		return sitesOff.size() > 0;
	}

	/**
	 * Case-insensitive match; true unless the site is switched off.
	 */
	public boolean isSitesFilterOnForSite(String siteName) {

		for (Site siteOff : sitesOff) {

			if (siteOff.getSite_Naam().equalsIgnoreCase(siteName)) {
				return false;
			}
		}
		return true;
	}

	public boolean isTimeFilterOn() {
		return timeDays != MAX_DAYS;
	}

	public boolean isPriceFilterOn() {
		return priceMin != MIN_PRICE || priceMax != MAX_PRICE;
	}

	public boolean isLocationFilterOn() {
		return location != null;
	}

	public List<Category> getCategoriesOff() {
		return categoriesOff;
	}

	/**
	 * Keeps the caller's list itself, so later changes to it affect this filter.
	 */
	public void setCategoriesOff(List<Category> categoriesOff) {
		this.categoriesOff = categoriesOff;
	}

	public List<Site> getSitesOff() {
		return sitesOff;
	}

	public void setSitesOff(List<Site> sitesOff) {
		this.sitesOff = sitesOff;
	}

	public int getTimeDays() {
		return timeDays;
	}

	public void setTimeDays(int timeDays) {
		this.timeDays = timeDays;
	}

	public int getPriceMax() {
		return priceMax;
	}

	public void setPriceMax(int priceMax) {
		this.priceMax = priceMax;
	}

	public int getPriceMin() {
		return priceMin;
	}

	public void setPriceMin(int priceMin) {
		this.priceMin = priceMin;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public boolean getLocationShowNationalDeals() {
		return locationShowNationalDeals;
	}

	public void setLocationShowNationalDeals(boolean locationShowNationalDeals) {
		this.locationShowNationalDeals = locationShowNationalDeals;
	}

	public int getLocationRange() {
		return locationRange;
	}

	public void setLocationRange(int locationRange) {
		this.locationRange = locationRange;
	}
}
