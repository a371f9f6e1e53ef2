/*
 * Checks Util.applyFilterToRunningDeals and Util.sortRunningDeals on four hand-built deals placed
 * in AppContext.allDeals. Results are read back as the id order of AppContext.runningDeals. Each
 * test changes AppContext.filter or other AppContext settings and then filters again.
 */
package com.evberix.ie;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.evberix.ie.model.category.Category;
import com.evberix.ie.model.deal.DealItem;
import com.evberix.ie.model.site.Site;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of Util.applyFilterToRunningDeals and Util.sortRunningDeals that the list rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterSortRulesTest {

	private static final long DAY = 24 * 60 * 60 * 1000L;

	private DealItem dublin, cork, national, both;

	private static DealItem deal(long id, String site, String title, double oldPrice, double newPrice, long ageDays, long daysLeft,
			String cat, String lat, String lng, String town) {
		DealItem d = new DealItem();
		long now = System.currentTimeMillis();
		d.setDeal_ID(id);
		d.setSite_Naam(site);
		d.setSite_FilterName(site.toLowerCase());
		d.setDeal_Title_Large(title);
		d.setDeal_OldPrice(oldPrice);
		d.setDeal_NewPrice(newPrice);
		// The extra 1000 ms puts each deal just past its whole day count, so a deal of age 2 is
		// slightly older than two days.
		d.setDeal_FirstFound_DateTime(now - ageDays * DAY - 1000);
		d.setDeal_EndTime(now + daysLeft * DAY);
		d.setDeal_Category_Ours(cat);
		d.setDeal_Location_GPS_Lat_Y(lat);
		d.setDeal_Location_GPS_long_X(lng);
		d.setCloseCName(town);
		return d;
	}

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		// Deal 3 has empty coordinates and deal 4 the text "null", and both pass as national
		// deals; deal 4 sits in categories 1 and 5.
		dublin = deal(1, "Alpha", "Yoga classes", 100, 50, 0, 3, "3", "53.3498", "-6.2603", "Dublin");
		cork = deal(2, "Beta", "Dinner for two", 80, 20, 2, 1, "0", "51.8985", "-8.4756", "Cork");
		national = deal(3, "Gamma", "Headphones", 150, 120, 5, 6, "7", "", "", "National");
		both = deal(4, "Alpha", "Language course with a hotel stay", 250, 175, 1, 2, "1,5", "null", "null", "Zagreb");
		AppContext.allDeals = new ArrayList<DealItem>(Arrays.asList(dublin, cork, national, both));
	}

	private List<Long> running() {
		List<Long> ids = new ArrayList<Long>();
		for (DealItem d : AppContext.runningDeals) {
			ids.add(d.getDeal_ID());
		}
		return ids;
	}

	/**
	 * Filters again from the current settings on each call, so a test can change one setting and
	 * read the new result.
	 */
	private List<Long> filtered() {
		Util.applyFilterToRunningDeals();
		return running();
	}

	private static List<Long> ids(long... ids) {
		List<Long> list = new ArrayList<Long>();
		for (long id : ids) {
			list.add(id);
		}
		return list;
	}

	@Test
	public void noFilterKeepsEveryDeal() {
		assertEquals(ids(1, 2, 3, 4), filtered());
	}

	@Test
	public void categoryAndSiteFilters() {
		// a deal in two categories stays while one of them is on
		AppContext.filter.getCategoriesOff().add(new Category(1, "Accomodation", 0, null));
		AppContext.filter.getCategoriesOff().add(new Category(3, "Fitness", 4, null));
		// With categories 1 and 3 off, deal 1 (category 3) goes but deal 4 (1,5) stays; with 5
		// also off, deal 4 goes as well.
		assertEquals(ids(2, 3, 4), filtered());
		AppContext.filter.getCategoriesOff().add(new Category(5, "Educational", 2, null));
		assertEquals(ids(2, 3), filtered());

		AppContext.filter.getCategoriesOff().clear();
		AppContext.filter.getSitesOff().add(new Site("ALPHA", 1, "alpha"));
		// Site ALPHA off drops both deals whose filter name is alpha, 1 and 4.
		assertEquals(ids(2, 3), filtered());
	}

	@Test
	public void priceAndTimeFilters() {
		AppContext.filter.setPriceMin(20);
		AppContext.filter.setPriceMax(120);
		// New prices are 50, 20, 120 and 175, so bounds of 20 and 120 are inclusive and only deal
		// 4 goes.
		assertEquals(ids(1, 2, 3), filtered());

		AppContext.filter.setPriceMin(0);
		AppContext.filter.setPriceMax(300);
		AppContext.filter.setTimeDays(2);
		// Ages are about 0, 2, 5 and 1 days; deal 2, just over two days old, falls outside a
		// two-day limit along with deal 3.
		assertEquals(ids(1, 4), filtered());
	}

	@Test
	public void locationFilterKeepsDealsInRangeAndNationalOnesBySetting() {
		AppContext.filter.setLocation(new com.evberix.ie.model.filter.Location("town", "53.35", "-6.26", "Dublin, Ireland", "dublin-ie"));
		AppContext.filter.setLocationRange(50);
		// The Cork deal, about 220 km from the filter point, is dropped at range 50 and kept at
		// 300. The two deals without coordinates stay while national deals are shown.
		assertEquals(ids(1, 3, 4), filtered());

		AppContext.filter.setLocationRange(300);
		assertEquals(ids(1, 2, 3, 4), filtered());

		AppContext.filter.setLocationShowNationalDeals(false);
		assertEquals(ids(1, 2), filtered());

		// a deal at the filter's very spot, where float rounding takes the cosine sum past 1
		AppContext.filter.setLocation(new com.evberix.ie.model.filter.Location("town", "51.8900", "-8.4799", "Cork, Ireland", "cork-ie"));
		cork.setDeal_Location_GPS_Lat_Y("51.8900");
		cork.setDeal_Location_GPS_long_X("-8.4799");
		AppContext.filter.setLocationRange(1);
		// Range 1 around the deal's own point must still keep it.
		assertEquals(ids(2), filtered());
	}

	@Test
	public void nearMeKeepsDealsInRangeAndNationalOnesBySetting() {
		AppContext.nearMeOn = true;
		assertEquals("without a fix no located deal is dropped", ids(1, 2, 3, 4), filtered());

		Location here = new Location("gps");
		here.setLatitude(51.90);
		here.setLongitude(-8.47);
		AppContext.currentLocation = here;
		AppContext.settingsCurrentNearMeType = AppContext.NearMeType.RANGE_10;
		// Near me from Cork at RANGE_10 drops the Dublin deal and keeps the Cork deal and both
		// national ones. RANGE_150 with national deals off keeps just the two located deals.
		assertEquals(ids(2, 3, 4), filtered());

		AppContext.settingsCurrentNearMeType = AppContext.NearMeType.RANGE_150;
		AppContext.settingsNationalDeals = false;
		assertEquals(ids(1, 2), filtered());
	}

	@Test
	public void searchNeedsEveryWordInTitleSiteOrTown() {
		AppContext.searchInput = "alpha";
		// Every word must match, in any case, in the title, site or town: alpha is the site of 1
		// and 4, hotel appears only in 4's title, and cork only as the town of 2.
		assertEquals(ids(1, 4), filtered());
		AppContext.searchInput = "ALPHA hotel";
		assertEquals(ids(4), filtered());
		AppContext.searchInput = "cork";
		assertEquals(ids(2), filtered());
	}

	@Test
	public void eachSortOrder() {
		Util.applyFilterToRunningDeals();
		AppContext.runningDeals = new ArrayList<DealItem>(AppContext.runningDeals);

		// The sorts run one after another on the same list. Latest orders by age 0, 1, 2, 5; time
		// left by days left 1, 2, 3, 6; price by new price 20, 50, 120, 175. Discount orders by
		// share off 75, 50, 30, 20 percent, and alphabetical matches the sites Alpha, Alpha, Beta,
		// Gamma.
		Object[][] orders = {
				{ AppContext.SortType.LATEST, ids(1, 4, 2, 3) },
				{ AppContext.SortType.TIME_LEFT, ids(2, 4, 1, 3) },
				{ AppContext.SortType.PRICE, ids(2, 1, 3, 4) },
				{ AppContext.SortType.DISCOUNT, ids(2, 1, 4, 3) },
				{ AppContext.SortType.ALPHABETICAL, ids(1, 4, 2, 3) },
				// national deals last
				{ AppContext.SortType.LOCATION, ids(2, 1, 4, 3) },
		};
		for (Object[] order : orders) {
			AppContext.settingsCurrentSortType = (AppContext.SortType) order[0];
			Util.sortRunningDeals();
			assertEquals(order[0].toString(), order[1], running());
		}
	}
}
