package com.evberix.ie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evberix.ie.model.deal.DealItem;
import com.evberix.ie.model.filter.Location;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's own calls against the stand-in: the deal handshake and list, and the location search.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteDataTest {

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
	}

	@Test
	public void loadRemoteDealsFillsTheDealsSavesThemAndKeepsTheMessage() throws Exception {
		Activity a = StandIn.loadDeals(AppContext.Country.IRELAND);

		assertEquals(7, AppContext.allDeals.size());
		assertEquals(7, AppContext.runningDeals.size());
		assertEquals(3, AppContext.sites.size());
		DealItem hotel = Util.getDealById(1001);
		assertEquals(99.0, hotel.getDeal_NewPrice(), 0.001);
		assertEquals("\u20ac", hotel.getMoneySign());
		assertTrue(hotel.getRemainingTimeInDays() >= 2);
		assertTrue(hotel.getTimeLeftString().startsWith("2d:23h:"));
		assertEquals("New deals are added every morning at 9.", AppContext.extraResponseMessage);
		assertTrue(a.getFileStreamPath("offline_deal_data").length() > 0);

		// the UK portal sends no message
		StandIn.loadDeals(AppContext.Country.UK);
		assertEquals(6, AppContext.allDeals.size());
		assertEquals("\u00a3", AppContext.allDeals.get(0).getMoneySign());
		assertEquals("", AppContext.extraResponseMessage);
	}

	@Test
	public void aFailedDealListIsReportedAndKeepsTheSavedDeals() throws Exception {
		Activity a = StandIn.loadDeals(AppContext.Country.IRELAND);
		long saved = a.getFileStreamPath("offline_deal_data").length();
		// the handshake works, then the portal answers the deal list with an error
		StandIn.write("deals_ie.tsv", "");
		assertFalse(Util.loadRemoteDeals(a));
		assertEquals(saved, a.getFileStreamPath("offline_deal_data").length());
	}

	@Test
	public void locationSearchFindsATownAndNotAMadeUpPlace() throws Exception {
		AppContext.currentCountry = AppContext.Country.IRELAND;
		Location cork = Util.doLocationSearch("cork");
		assertEquals("51.8985", cork.getLat_Y());
		assertEquals("-8.4756", cork.getLong_X());
		assertEquals("Cork, Ireland", cork.getAddress());

		assertNull(Util.doLocationSearch("Nowhereville"));

		AppContext.currentCountry = AppContext.Country.UK;
		assertEquals("55.9533", Util.doLocationSearch("Edinburgh").getLat_Y());
	}
}
