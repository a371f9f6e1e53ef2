/*
 * Tests the deal list as opened for Ireland: its labels, rows and server message, the row image
 * loader, search, and refresh by button and menu. It also covers near me, restoring after
 * StandIn.reset mimics a dead process, shutting down on destroy, and the back, exit, filters and
 * settings controls. Deal files for refresh are written with StandIn.write under the HEADER
 * columns.
 */
package com.evberix.ie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evberix.ie.image.ImageLoader;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The deal list (MainActivity) opened as the splash opens it, on deals from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainListTest {

	/**
	 * Tab-separated column names in the order every written deal row must follow, ending in a
	 * newline so rows can be appended directly.
	 */
	private static final String HEADER = "Site_PagePosition\tSite_Naam\tSite_FilterName\tMoneySign\tDeal_ID\tDeal_FirstFound_DateTime\tDeal_Title_Large\tDeal_Image\tDeal_OldPrice\tDeal_NewPrice\tDeal_EndTime\tDeal_Category_Ours\tDeal_Location_GPS_long_X\tDeal_Location_GPS_Lat_Y\tCloseCName\tDeal_Link_Url\n";

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
	}

	private MainActivity openList() throws Exception {
		return StandIn.openList(AppContext.Country.IRELAND);
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Builds a fresh row view from the adapter with no view to reuse, so it exists whether or not
	 * the list has laid it out.
	 */
	private static View row(MainActivity main, int position) {
		ListView list = main.getListView();
		return list.getAdapter().getView(position, null, list);
	}

	private static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsRowsLabelsAndTheServerMessage() throws Exception {
		MainActivity main = openList();

		assertEquals("7 Deals Found", text(main, R.id.main_deals_found_label));
		// Only the prefix is checked, because the time part varies.
		assertTrue(text(main, R.id.main_last_update_label).startsWith("Updated: "));
		AlertDialog message = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New deals are added every morning at 9.", shadowOf(message).getMessage().toString());

		// latest first: the hotel break was found an hour ago
		View first = row(main, 0);
		assertEquals("DEALHUB", rowText(first, R.id.deal_site));
		assertEquals("2-night hotel break in Killarney with breakfast", rowText(first, R.id.deal_description));
		assertEquals("\u20ac99.00", rowText(first, R.id.deal_price));
		TextView orig = (TextView) first.findViewById(R.id.deal_orig_price);
		assertEquals("\u20ac199.00", orig.getText().toString());
		// The original price is struck through by a paint flag, not by its text.
		assertTrue((orig.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		// The town is shown upper-cased.
		assertEquals("KILLARNEY", rowText(first, R.id.deal_location));
		// The end is about three days away, so only days and hours are checked.
		assertTrue(rowText(first, R.id.deal_expiry).startsWith("2d:23h:"));
		// the oldest deal is a national one
		assertEquals("NATIONAL", rowText(row(main, 6), R.id.deal_location));

		// the shown rows' time left ticks each second
		TextView expiry = (TextView) main.getListView().getChildAt(0).findViewById(R.id.deal_expiry);
		assertTrue(StandIn.ticks(expiry));

		ImageView image = (ImageView) first.findViewById(R.id.deal_image);
		assertTrue(StandIn.showsBitmap(image));
	}

	@Test
	public void aRecycledRowShowsOnlyItsNewImageAndClearCacheEmptiesTheFiles() throws Exception {
		MainActivity main = openList();
		// A separate loader with a bare view tests the recycled-row rule directly.
		ImageLoader loader = new ImageLoader(main);
		ImageView image = new ImageView(main);
		loader.DisplayImage("http://www.dealportal.ie.example/images/hotel.png", image);
		// The second URL replaces the first in the loader's record for this view, so the first
		// image is never set, even if it arrives.
		loader.DisplayImage("http://www.dealportal.ie.example/images/food_mobile.png", image);
		assertTrue(StandIn.showsBitmap(image));
		// The pause lets pool threads finish, and idling the main looper runs their posted
		// results, so a late first image would have had its chance to show.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// A width of 120 matches ROW_IMAGE_SIZE, so the row scaling ran.
		assertEquals(120, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		File images = new File(main.getCacheDir(), "images");
		assertTrue(images.list().length > 0);
		// clearCache empties the images dir under the app cache dir, the same dir this check
		// lists.
		loader.clearCache();
		assertEquals(0, images.list().length);
	}

	@Test
	public void searchKeepsDealsHoldingEveryWordAndClearBringsAllBack() throws Exception {
		MainActivity main = openList();
		EditText box = (EditText) main.findViewById(R.id.main_search_box);

		box.setText("dublin");
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("2 Deals Found", text(main, R.id.main_deals_found_label));

		// Double spaces and mixed case still require both words, leaving only the Dublin yoga
		// deal.
		box.setText("Dublin  YOGA");
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("1 Deal Found", text(main, R.id.main_deals_found_label));
		assertEquals("Ten yoga classes in Dublin city centre", rowText(row(main, 0), R.id.deal_description));

		box.setText("submarine");
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Zero matches uses its own wording and shows the no-deals label.
		assertEquals("No deals found", text(main, R.id.main_deals_found_label));
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_no_deals_label).getVisibility());

		// Clear empties the box and brings the full list back with the no-deals label hidden.
		main.findViewById(R.id.main_search_clear).performClick();
		assertEquals("", box.getText().toString());
		assertEquals("7 Deals Found", text(main, R.id.main_deals_found_label));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.main_no_deals_label).getVisibility());
	}

	@Test
	public void refreshByButtonAndMenuShowsNewDataAndAlertsWhenNothingLoads() throws Exception {
		final MainActivity main = openList();
		// The new file holds one deal, so a finished refresh shows 1 Deal Found.
		StandIn.write("deals_ie.tsv", HEADER
				+ "1\tNewSite\tnewsite\t&euro;\t3001\t-60\tFresh pizza for two\thttp://www.dealportal.ie.example/images/food.png\t30\t15\t86400\t0\t\t\tNational\thttp://www.dealsite.example/deal/3001\n");

		main.findViewById(R.id.main_refresh_button).performClick();
		// The refresh does not finish within performClick, so the test waits on the label through
		// StandIn.await.
		assertTrue(StandIn.await(new StandIn.Condition() {
			public boolean holds() {
				return text(main, R.id.main_deals_found_label).equals("1 Deal Found");
			}
		}));
		assertEquals("Fresh pizza for two", rowText(row(main, 0), R.id.deal_description));

		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertEquals("Refresh", menu.findItem(R.id.menu_refresh_text).getTitle().toString());
		// A file with only the header holds no deals, which the list reports both in the label and
		// in an alert.
		StandIn.write("deals_ie.tsv", HEADER);
		main.onOptionsItemSelected(menu.findItem(R.id.menu_refresh_text));
		assertTrue(StandIn.await(new StandIn.Condition() {
			public boolean holds() {
				return text(main, R.id.main_deals_found_label).equals("No deals found");
			}
		}));
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Unable to find deals. Check internet connection or come back later", shadowOf(alert).getMessage().toString());
	}

	@Test
	public void nearMeKeepsDealsWithinRangeAndNationalOnes() throws Exception {
		// RANGE_50 is saved to preferences before the list opens, so the list reads it from there.
		AppContext.settingsCurrentNearMeType = AppContext.NearMeType.RANGE_50;
		Util.savePreferences(RuntimeEnvironment.getApplication());
		MainActivity main = openList();
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled with Dublin as its last known point.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location dublin = new Location(LocationManager.GPS_PROVIDER);
		dublin.setLatitude(53.35);
		dublin.setLongitude(-6.26);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, dublin);

		main.findViewById(R.id.near_me_button).performClick();
		// the two Dublin deals and the two national ones
		assertEquals("4 Deals Found", text(main, R.id.main_deals_found_label));
		assertEquals("50km", text(main, R.id.main_near_me_label));

		AppContext.settingsNationalDeals = false;
		main.findViewById(R.id.near_me_button).performClick();
		// With national deals off, tapping off and on again reapplies near me, leaving the two
		// Dublin deals.
		main.findViewById(R.id.near_me_button).performClick();
		assertEquals("2 Deals Found", text(main, R.id.main_deals_found_label));

		// A further tap turns near me off: all seven deals return and the range label clears.
		main.findViewById(R.id.near_me_button).performClick();
		assertEquals("7 Deals Found", text(main, R.id.main_deals_found_label));
		assertEquals("", text(main, R.id.main_near_me_label));
	}

	@Test
	public void nearMeWithoutAFixSaysSo() throws Exception {
		MainActivity main = openList();
		// With no location available, near me shows a toast and leaves currentLocation unset.
		main.findViewById(R.id.near_me_button).performClick();
		assertEquals("Unable to determine location.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, AppContext.currentLocation);
	}

	@Test
	public void listReloadsFromStorageAfterTheProcessDies() throws Exception {
		// UK deals are loaded and StandIn.reset is then called, as for a dead process, so the list
		// opened next must restore the country, six deals and eight categories on its own.
		StandIn.loadDeals(AppContext.Country.UK);
		StandIn.reset();

		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent("com.evberix.ie.MAINACTIVITY")).setup().get();
		assertEquals(AppContext.Country.UK, AppContext.currentCountry);
		assertEquals(6, AppContext.allDeals.size());
		assertEquals(8, AppContext.categories.size());
		assertEquals("6 Deals Found", text(main, R.id.main_deals_found_label));
		assertEquals("com.evberix.ie.MAINACTIVITY", StandIn.next(main).getAction());
	}

	@Test
	public void aClosedListStopsItsTickAndIgnoresARefreshThatEndsAfterIt() throws Exception {
		StandIn.loadDeals(AppContext.Country.IRELAND);
		ActivityController<MainActivity> c = StandIn.<MainActivity>open(new Intent("com.evberix.ie.MAINACTIVITY")).setup();
		// expiryThread is private, so reflection reads it from the live screen to watch it stop.
		Field field = MainActivity.class.getDeclaredField("expiryThread");
		field.setAccessible(true);
		Thread expiry = (Thread) field.get(c.get());
		// The latest dialog is kept to show later that no new one appears.
		Dialog before = ShadowAlertDialog.getLatestDialog();

		c.pause().stop().destroy();
		// Destroy must end the tick thread; join waits up to three seconds for it.
		expiry.join(3000);
		assertFalse(expiry.isAlive());

		// the refresh thread's work ends after the screen is gone, with nothing loaded
		StandIn.write("deals_ie.tsv", HEADER);
		// A refresh whose load ends after destroy with nothing found must not raise the failure
		// alert.
		c.get().loadDealsOnRefresh();
		assertSame(before, ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void backTwiceExitsAndOnceToasts() throws Exception {
		MainActivity main = openList();
		main.onBackPressed();
		// One back press only shows a toast; the second finishes the list.
		assertFalse(main.isFinishing());
		assertEquals("Click back again to exit", ShadowToast.getTextOfLatestToast());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void menuExitClosesTheList() throws Exception {
		MainActivity main = openList();
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.menu_exit_text));
		assertEquals("Exit", menu.findItem(R.id.menu_exit_text).getTitle().toString());
		main.onOptionsItemSelected(menu.findItem(R.id.menu_exit_text));
		assertTrue(main.isFinishing());
	}

	@Test
	public void buttonsOpenFiltersAndSettings() throws Exception {
		MainActivity main = openList();
		main.findViewById(R.id.main_filters_button).performClick();
		// Each button starts an intent that opens its own screen, checked by class.
		assertEquals(FiltersMainActivity.class, StandIn.open(StandIn.next(main)).get().getClass());
		main.findViewById(R.id.main_settings_button).performClick();
		assertEquals(SettingsMainActivity.class, StandIn.open(StandIn.next(main)).get().getClass());
	}
}
