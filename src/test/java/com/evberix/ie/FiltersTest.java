/*
 * Drives the filter hub and its category, price, location, time and site screens from the Irish
 * deal list. Each choice is checked in AppContext.filter, in the preferences saved on pause, and
 * in the main list's deal count. filterRules then checks Filter's own helpers directly, and every
 * test starts from a freshly opened list held in main.
 */
package com.evberix.ie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.evberix.ie.model.category.Category;
import com.evberix.ie.model.filter.Filter;
import com.evberix.ie.model.site.Site;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The filter screens, opened from the main list's filters button and the hub's rows, on deals
 * from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		main = StandIn.openList(AppContext.Country.IRELAND);
	}

	// Opens the hub from the main list, then the screen behind the hub's row
	private <T extends Activity> ActivityController<T> openFromHub(int row) throws Exception {
		return StandIn.openBehind(openHub(), row);
	}

	private FiltersMainActivity openHub() throws Exception {
		return StandIn.<FiltersMainActivity>openBehind(main, R.id.main_filters_button).get();
	}

	// Back on the main list after a filter screen closed
	private String dealsFound() {
		// The label is read after onResume is called by hand, as returning from a filter screen
		// would, so it reflects the current filter.
		main.onResume();
		return ((TextView) main.findViewById(R.id.main_deals_found_label)).getText().toString();
	}

	private static int resId(ImageView v) {
		// The resource the drawable was made from tells the on and off icons apart.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void hubShowsWhichFiltersAreOnAndResetsThemAll() throws Exception {
		AppContext.filter.setTimeDays(3);
		AppContext.filter.setPriceMax(100);
		FiltersMainActivity hub = openHub();
		assertEquals(View.VISIBLE, hub.findViewById(R.id.filters_main_time_on).getVisibility());
		assertEquals(View.VISIBLE, hub.findViewById(R.id.filters_main_price_on).getVisibility());
		assertEquals(View.INVISIBLE, hub.findViewById(R.id.filters_main_categories_on).getVisibility());
		assertEquals(View.INVISIBLE, hub.findViewById(R.id.filters_main_location_on).getVisibility());
		assertEquals(View.INVISIBLE, hub.findViewById(R.id.filters_main_site_on).getVisibility());

		// Reset turns every filter off and hides the markers and the reset button itself.
		hub.findViewById(R.id.filters_main_reset_button).performClick();
		assertFalse(AppContext.filter.isFilterOn());
		assertEquals(View.INVISIBLE, hub.findViewById(R.id.filters_main_time_on).getVisibility());
		assertEquals(View.INVISIBLE, hub.findViewById(R.id.filters_main_reset_button).getVisibility());
	}

	@Test
	public void categoryTurnedOffHidesItsDealsAndSurvivesARestart() throws Exception {
		ActivityController<FiltersCategoriesActivity> c = openFromHub(R.id.filters_main_categories);
		// Rows and dividers alternate, so row i sits at child 2i and index 10 is the sixth row.
		LinearLayout rows = (LinearLayout) c.get().findViewById(R.id.filters_categories_layout);
		// rows with a divider between each: "Food & Drinks" is the sixth category
		LinearLayout food = (LinearLayout) rows.getChildAt(2 * 5);
		assertEquals("Food & Drinks", ((TextView) food.getChildAt(1)).getText().toString());
		food.performClick();
		assertEquals(R.drawable.icon_off, resId((ImageView) food.getChildAt(2)));
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.filters_categories_reset_button).getVisibility());
		// After pause the one food deal is gone, leaving six of the seven.
		c.pause();
		assertEquals("6 Deals Found", dealsFound());

		// a new process reads the choice back
		AppContext.filter = new Filter();
		// A new Filter loaded from preferences holds the choice as category id 0.
		Util.loadPreferences(main);
		assertEquals(1, AppContext.filter.getCategoriesOff().size());
		assertEquals(0, AppContext.filter.getCategoriesOff().get(0).getCate_ID());

		// Resuming rebuilds the rows, and the count below checks they were not added a second
		// time.
		c.resume();
		// still one row per category, a divider between each
		assertEquals(2 * AppContext.categories.size() - 1, rows.getChildCount());
		c.get().findViewById(R.id.filters_categories_reset_button).performClick();
		assertFalse(AppContext.filter.isCategoryFilterOn());
	}

	@Test
	public void priceSpinnersStayInOrderAndNarrowTheList() throws Exception {
		ActivityController<FiltersPriceActivity> c = openFromHub(R.id.filters_main_price);
		Spinner from = (Spinner) c.get().findViewById(R.id.filters_price_spinner_from);
		Spinner to = (Spinner) c.get().findViewById(R.id.filters_price_spinner_to);
		// Sixty-one entries in steps of 5 cover 0 to 300: position 9 is 45 and position 10 is 50.
		assertEquals(61, from.getAdapter().getCount());
		assertEquals("300", to.getSelectedItem().toString());

		to.setSelection(9);
		// Spinner selection callbacks arrive through the main looper, so it is run idle before the
		// filter is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(45, AppContext.filter.getPriceMax());
		assertEquals("4 Deals Found", dealsFound());

		// From above To raises To with it
		from.setSelection(10);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(50, AppContext.filter.getPriceMin());
		assertEquals(50, AppContext.filter.getPriceMax());
		assertEquals(10, to.getSelectedItemPosition());
		assertEquals("\u20ac50 - \u20ac50", ((TextView) c.get().findViewById(R.id.filters_price_price)).getText().toString());

		c.get().findViewById(R.id.filters_price_reset_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(AppContext.filter.isPriceFilterOn());
		c.pause();
		// After the reset and a pause, the saved maximum is back at 300.
		assertEquals(300, main.getSharedPreferences(AppContext.PREFERENCES_FILE, 0).getInt("FILTER_PRICE_MAX", -1));
	}

	@Test
	public void locationSearchSetsTheFilterAndUnknownPlacesToast() throws Exception {
		ActivityController<FiltersLocationActivity> c = openFromHub(R.id.filters_main_location);
		FiltersLocationActivity loc = c.get();
		EditText box = (EditText) loc.findViewById(R.id.filters_location_search_box);
		// The range and national settings stay hidden until a place is found.
		assertEquals(View.INVISIBLE, loc.findViewById(R.id.filters_location_settings_layout).getVisibility());

		box.setText("Cork");
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("Cork, Ireland", ((TextView) loc.findViewById(R.id.filters_location_found_result_label)).getText().toString());
		assertEquals(View.VISIBLE, loc.findViewById(R.id.filters_location_settings_layout).getVisibility());
		// A found place starts at range 50 with national deals shown.
		assertEquals(50, ((SeekBar) loc.findViewById(R.id.filters_location_seekbar)).getProgress());
		assertEquals("50km", ((TextView) loc.findViewById(R.id.filters_location_range_result_label)).getText().toString());
		assertEquals(R.drawable.icon_on, resId((ImageView) loc.findViewById(R.id.filters_location_national_onoff)));
		// the Cork deal and the two national ones; Killarney is further
		assertEquals("3 Deals Found", dealsFound());

		// National deals off drops the two national ones, while widening to 80 brings in one more
		// located deal, leaving two.
		loc.findViewById(R.id.filters_location_national).performClick();
		assertEquals(R.drawable.icon_off, resId((ImageView) loc.findViewById(R.id.filters_location_national_onoff)));
		((SeekBar) loc.findViewById(R.id.filters_location_seekbar)).setProgress(80);
		assertEquals(80, AppContext.filter.getLocationRange());
		assertEquals("2 Deals Found", dealsFound());

		box.setText("Atlantis");
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// An unknown place shows a toast, leaves no location on the filter and empties the box.
		assertEquals("Unknown location: Atlantis", ShadowToast.getTextOfLatestToast());
		assertNull(AppContext.filter.getLocation());
		assertEquals("", box.getText().toString());

		AppContext.filter.setLocation(new com.evberix.ie.model.filter.Location("town", "1", "2", "Somewhere", "somewhere"));
		// Enter on an empty box clears a location already set, bringing back all seven deals.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertNull(AppContext.filter.getLocation());
		assertEquals("7 Deals Found", dealsFound());
	}

	@Test
	public void timeChoiceDropsOlderDeals() throws Exception {
		ActivityController<FiltersTimeActivity> c = openFromHub(R.id.filters_main_time);
		FiltersTimeActivity time = c.get();
		assertEquals(View.VISIBLE, time.findViewById(R.id.filters_time_tick_7).getVisibility());
		assertEquals("2 days", ((TextView) time.findViewById(R.id.filters_time_label_2)).getText().toString());

		// Choosing two days moves the single tick from 7 to 2.
		time.findViewById(R.id.filters_time_2).performClick();
		assertEquals(View.VISIBLE, time.findViewById(R.id.filters_time_tick_2).getVisibility());
		assertEquals(View.INVISIBLE, time.findViewById(R.id.filters_time_tick_7).getVisibility());
		c.pause();
		assertEquals(2, main.getSharedPreferences(AppContext.PREFERENCES_FILE, 0).getInt("FILTER_TIME", -1));
		// found less than two days ago: the hotel break, the haircut and the language course
		assertEquals("3 Deals Found", dealsFound());
	}

	@Test
	public void siteTurnedOffDropsItsDealsAndItsTick() throws Exception {
		ActivityController<FiltersSitesActivity> c = openFromHub(R.id.filters_main_site);
		LinearLayout rows = (LinearLayout) c.get().findViewById(R.id.filters_sites_layout);
		// cityoffers, dealhub, treattime, a divider between each
		assertEquals(5, rows.getChildCount());
		// treattime is the third row, so it sits at child 4.
		LinearLayout treatTime = (LinearLayout) rows.getChildAt(4);
		assertEquals("treattime", ((TextView) treatTime.getChildAt(1)).getText().toString());
		treatTime.performClick();
		assertEquals(R.drawable.icon_off, resId((ImageView) treatTime.getChildAt(2)));
		c.pause();
		// Sites off are saved by filter name; with one site off, the stored value is just that
		// name.
		assertEquals("treattime", main.getSharedPreferences(AppContext.PREFERENCES_FILE, 0).getString("FILTER_SITES_OFF", null));
		assertEquals("4 Deals Found", dealsFound());

		c.resume();
		// Resuming keeps five children, so the rows are rebuilt rather than appended, and this row
		// still shows off.
		assertEquals(5, rows.getChildCount());
		treatTime = (LinearLayout) rows.getChildAt(4);
		assertEquals(R.drawable.icon_off, resId((ImageView) treatTime.getChildAt(2)));
		treatTime.performClick();
		assertEquals(R.drawable.icon_on, resId((ImageView) treatTime.getChildAt(2)));
		// Tapping again turns the site back on and restores all seven deals.
		assertEquals("7 Deals Found", dealsFound());
	}

	@Test
	public void filterRules() {
		Filter f = new Filter();
		assertFalse(f.isFilterOn());
		// the range and the national toggle alone do not turn the filter on
		f.setLocationRange(10);
		f.setLocationShowNationalDeals(false);
		assertFalse(f.isFilterOn());

		f.getCategoriesOff().add(new Category(5, "Educational", 2, null));
		assertTrue(f.isFilterOn());
		// For a deal's category list the result is true while any of its ids is still on: 1,5
		// passes with only 5 off, while 5 alone and "null" do not.
		assertTrue(f.isCategoryFilterOnForCategoryId("1,5"));
		assertFalse(f.isCategoryFilterOnForCategoryId("5"));
		assertFalse(f.isCategoryFilterOnForCategoryId("null"));
		// By name, the off category Educational reads false, the same sense as by id.
		assertFalse(f.isCategoryFilterOnForCategoryName("Educational"));

		f.getSitesOff().add(new Site("DealHub", 1, "dealhub"));
		// Sites compare case-insensitively: DEALHUB matches the off site dealhub and reads false,
		// while treattime, still on, reads true.
		assertFalse(f.isSitesFilterOnForSite("DEALHUB"));
		assertTrue(f.isSitesFilterOnForSite("treattime"));

		// Bar position 0 maps to range 1 and time 1, so neither value reaches zero. Time 50 maps
		// to 4 days and 100 to the ">7" label, and price 73 reads as 70.
		assertEquals(1, Filter.getRelativeLocationRangeValue(0));
		assertEquals("75km", Filter.getRelativeLocationRangeValueString(75));
		assertEquals(1, Filter.getRelativeTimeValue(0));
		assertEquals(4, Filter.getRelativeTimeValue(50));
		assertEquals(">7", Filter.getRelativeTimeValueString(100));
		assertEquals(70, Filter.getNormalizedPriceValue(73));

		// the time bar's position reads back as the same day count
		for (int days = 1; days <= 7; days++) {
			// Each day count set on the filter must come back from its own bar percentage, tested
			// for all seven.
			f.setTimeDays(days);
			assertEquals(days, Filter.getRelativeTimeValue((int) f.getTimeProgressBarPercentage()));
		}
	}
}
