package com.evberix.ie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The settings screens, opened from the main list's settings button and the hub's rows, and
 * CountryActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		main = StandIn.openList(AppContext.Country.IRELAND);
	}

	private SettingsMainActivity openHub() throws Exception {
		return StandIn.<SettingsMainActivity>openBehind(main, R.id.main_settings_button).get();
	}

	private <T extends Activity> ActivityController<T> openFromHub(int row) throws Exception {
		return StandIn.openBehind(openHub(), row);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private String firstRowTitle() {
		main.onResume();
		ListView list = main.getListView();
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.deal_description)).getText().toString();
	}

	@Test
	public void hubShowsTheSettingsAndItsRowsStartTheirScreens() throws Exception {
		SettingsMainActivity hub = openHub();
		assertEquals("Ireland", text(hub, R.id.settings_main_country_on));
		// a fresh install reads near-me index 0 and sort index 0
		assertEquals("10 kilometers", text(hub, R.id.settings_main_nearme_on));
		assertEquals("Latest", text(hub, R.id.settings_main_sort_on));
		assertEquals("Version 1.1", text(hub, R.id.settings_main_version_label));

		int[] rows = { R.id.settings_main_country, R.id.settings_main_nearme, R.id.settings_main_sort, R.id.settings_main_about,
				R.id.settings_main_disclaimer, R.id.settings_main_privacy };
		Class<?>[] screens = { SettingsCountryActivity.class, SettingsNearMeActivity.class, SettingsSortActivity.class,
				SettingsAboutActivity.class, SettingsDisclaimerActivity.class, SettingsPrivacyActivity.class };
		for (int i = 0; i < rows.length; i++) {
			hub.findViewById(rows[i]).performClick();
			assertEquals(screens[i], StandIn.open(StandIn.next(hub)).get().getClass());
		}

		hub.findViewById(R.id.settings_main_feedback).performClick();
		Intent chooser = StandIn.next(hub);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "app@offernest.example" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Feedback on android app 1.1", email.getStringExtra(Intent.EXTRA_SUBJECT));

		hub.findViewById(R.id.settings_main_share).performClick();
		Intent share = StandIn.next(hub);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Go to http://www.offernest.example for more details."));
	}

	@Test
	public void countryChangeIsSavedAndTheListReloadsThatCountry() throws Exception {
		ActivityController<SettingsCountryActivity> c = openFromHub(R.id.settings_main_country);
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.settings_country_tick_ireland).getVisibility());
		assertEquals("United Kingdom", text(c.get(), R.id.settings_country_label_uk));

		c.get().findViewById(R.id.settings_country_uk).performClick();
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.settings_country_tick_uk).getVisibility());
		assertEquals(View.INVISIBLE, c.get().findViewById(R.id.settings_country_tick_ireland).getVisibility());
		assertTrue(AppContext.refreshRequired);
		assertEquals("United Kingdom", main.getSharedPreferences(AppContext.PREFERENCES_FILE, 0).getString("COUNTRY", null));

		main.onResume();
		assertFalse(AppContext.refreshRequired);
		assertTrue(StandIn.await(new StandIn.Condition() {
			public boolean holds() {
				return text(main, R.id.main_deals_found_label).equals("6 Deals Found");
			}
		}));
		assertEquals("\u00a3", AppContext.runningDeals.get(0).getMoneySign());
	}

	@Test
	public void nearMeRangeAndNationalToggleSurviveARestart() throws Exception {
		ActivityController<SettingsNearMeActivity> c = openFromHub(R.id.settings_main_nearme);
		SettingsNearMeActivity nearMe = c.get();
		assertEquals("75 kilometers", text(nearMe, R.id.settings_nearme_75_label));
		nearMe.findViewById(R.id.settings_nearme_75).performClick();
		assertEquals(View.VISIBLE, nearMe.findViewById(R.id.settings_nearme_75_tick).getVisibility());
		assertEquals(View.INVISIBLE, nearMe.findViewById(R.id.settings_nearme_50_tick).getVisibility());
		nearMe.findViewById(R.id.settings_nearme_national).performClick();
		assertFalse(AppContext.settingsNationalDeals);
		c.pause();

		// a new process reads them back
		StandIn.reset();
		Util.loadPreferences(main);
		assertEquals(AppContext.NearMeType.RANGE_75, AppContext.settingsCurrentNearMeType);
		assertFalse(AppContext.settingsNationalDeals);
	}

	@Test
	public void sortChoiceReordersTheList() throws Exception {
		assertEquals("2-night hotel break in Killarney with breakfast", firstRowTitle());
		ActivityController<SettingsSortActivity> c = openFromHub(R.id.settings_main_sort);
		assertEquals("Price", text(c.get(), R.id.settings_sort_price_label));
		c.get().findViewById(R.id.settings_sort_price).performClick();
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.settings_sort_price_tick).getVisibility());
		assertEquals(View.INVISIBLE, c.get().findViewById(R.id.settings_sort_latest_tick).getVisibility());
		c.pause();
		assertEquals(AppContext.SortType.PRICE.getIndex(), main.getSharedPreferences(AppContext.PREFERENCES_FILE, 0).getInt("SETTINGS_SORT", -1));
		assertEquals("Haircut and blow-dry", firstRowTitle());

		c.resume();
		c.get().findViewById(R.id.settings_sort_az).performClick();
		// by site, the cheaper of the two CityOffers deals first
		assertEquals("Ten yoga classes in Dublin city centre", firstRowTitle());
	}

	@Test
	public void aboutDisclaimerAndPrivacyShowTheServedText() throws Exception {
		Activity about = this.<SettingsAboutActivity>openFromHub(R.id.settings_main_about).get();
		assertEquals("About us\nWe gather the day's deals from many sites in one list.\nDeals are checked every hour.\n",
				served(about, R.id.settings_about_text));
		Activity disclaimer = this.<SettingsDisclaimerActivity>openFromHub(R.id.settings_main_disclaimer).get();
		assertTrue(served(disclaimer, R.id.settings_disclaimer_text).startsWith("Disclaimer\nDeals are offered by the sites that list them."));
		Activity privacy = this.<SettingsPrivacyActivity>openFromHub(R.id.settings_main_privacy).get();
		assertTrue(served(privacy, R.id.settings_privacy_text).startsWith("Privacy\nThe app keeps your settings on your phone only."));
	}

	/** The text once the screen's own thread has fetched it. */
	private static String served(final Activity a, final int id) throws InterruptedException {
		StandIn.await(new StandIn.Condition() {
			public boolean holds() {
				return text(a, id).length() > 0;
			}
		});
		return text(a, id);
	}

	@Test
	public void countryScreenButtonsSetSaveAndClose() throws Exception {
		CountryActivity country = StandIn.<CountryActivity>open(new Intent("com.evberix.ie.COUNTRYACTIVITY")).setup().get();
		country.findViewById(R.id.country_uk_button).performClick();
		assertEquals(AppContext.Country.UK, AppContext.currentCountry);
		assertEquals("United Kingdom", country.getSharedPreferences(AppContext.PREFERENCES_FILE, 0).getString("COUNTRY", null));
		assertTrue(AppContext.refreshRequired);
		assertTrue(country.isFinishing());

		country = StandIn.<CountryActivity>open(new Intent("com.evberix.ie.COUNTRYACTIVITY")).setup().get();
		country.findViewById(R.id.country_ireland_button).performClick();
		assertEquals(AppContext.Country.IRELAND, AppContext.currentCountry);
		assertTrue(country.isFinishing());
	}
}
