/*
 * Tests the deal screen as reached from a tapped row of the Irish deal list. It covers the
 * screen's fields and full image, prev and next wrapping with the position saved in preferences,
 * the browser screen it opens, and sharing and copying the deal URL. It also covers the time-left
 * text and reopening the saved deal after StandIn.reset mimics a dead process.
 */
package com.evberix.ie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evberix.ie.model.deal.DealItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/**
 * The deal screen and the in-app browser, opened from a row of the main list as the app opens
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class DealScreenTest {

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
	}

	// Taps the row at position on the main list and opens the deal screen it starts
	private DealActivity openDeal(int position) throws Exception {
		MainActivity main = StandIn.openList(AppContext.Country.IRELAND);
		ListView list = main.getListView();
		// The row view is built fresh from the adapter, and the position also serves as the item
		// id. The tap must start an intent with the deal screen's action, which is then opened.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Intent intent = StandIn.next(main);
		assertEquals("com.evberix.ie.DEALACTIVITY", intent.getAction());
		return StandIn.<DealActivity>open(intent).setup().get();
	}

	private static String text(DealActivity deal, int id) {
		return ((TextView) deal.findViewById(id)).getText().toString();
	}

	private static String savedId(Context c) {
		// Mode 0 is the private mode. The stored value is a list position as a string, and null
		// means none was saved.
		return c.getSharedPreferences(AppContext.PREFERENCES_FILE, 0).getString("STORAGE_CURRENT_DEAL_ID", null);
	}

	@Test
	public void dealScreenShowsTheRowsDealWithItsFullImage() throws Exception {
		DealActivity deal = openDeal(3);
		assertEquals("DEALHUB", text(deal, R.id.deal_site));
		assertEquals("Three-course dinner for two in Cork", text(deal, R.id.deal_description));
		assertEquals("\u20ac39.00", text(deal, R.id.deal_price));
		assertEquals("\u20ac80.00", text(deal, R.id.deal_orig_price));
		assertEquals("CORK", text(deal, R.id.deal_location));
		assertEquals("Food & Drinks", text(deal, R.id.deal_category));
		TextView expiry = (TextView) deal.findViewById(R.id.deal_expiry);
		// Only days and hours are checked, since minutes and seconds move while the test runs.
		assertTrue(expiry.getText().toString().startsWith("1d:3h:"));
		assertTrue(StandIn.ticks(expiry));

		// A width of 320, where the row loader would scale toward 120, shows that no halving was
		// applied.
		ImageView image = (ImageView) deal.findViewById(R.id.deal_image);
		assertTrue(StandIn.showsBitmap(image));
		// the full image, not the list's small one
		assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void prevAndNextWrapAroundAndTheSavedPositionFollows() throws Exception {
		// Positions wrap over the seven deals: prev from 0 goes to 6, next from 6 goes back to 0
		// and then to 1, and the saved value follows each step.
		DealActivity deal = openDeal(0);
		assertEquals("0", savedId(deal));
		deal.findViewById(R.id.deal_prev_button).performClick();
		assertEquals("Wireless headphones delivered nationwide", text(deal, R.id.deal_description));
		assertEquals("6", savedId(deal));
		deal.findViewById(R.id.deal_next_button).performClick();
		assertEquals("2-night hotel break in Killarney with breakfast", text(deal, R.id.deal_description));
		assertEquals("0", savedId(deal));
		deal.findViewById(R.id.deal_next_button).performClick();
		assertEquals("Haircut and blow-dry", text(deal, R.id.deal_description));
		assertEquals("1", savedId(deal));
	}

	@Test
	public void dealButtonOpensTheLinkInTheBrowserScreenWhichCanHandItOn() throws Exception {
		DealActivity deal = openDeal(1);
		deal.findViewById(R.id.deal_button).performClick();
		Intent intent = StandIn.next(deal);
		assertEquals("com.evberix.ie.DEALWEBBROWSERACTIVITY", intent.getAction());
		DealWebBrowserActivity browser = StandIn.<DealWebBrowserActivity>open(intent).setup().get();
		WebView web = (WebView) browser.findViewById(R.id.deal_web_browser_browser);
		assertEquals("http://www.dealsite.example/deal/1007", shadowOf(web).getLastLoadedUrl());

		// Back steps back through the page history first
		shadowOf(web).setCanGoBack(true);
		// While the view reports history, Back calls goBack exactly once instead of closing the
		// screen.
		browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());

		// The browser button hands the same URL to an outside ACTION_VIEW intent and finishes the
		// browser screen.
		browser.findViewById(R.id.deal_web_browser_browser_button).performClick();
		Intent view = StandIn.next(browser);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://www.dealsite.example/deal/1007"), view.getData());
		assertTrue(browser.isFinishing());

		// the image opens the browser too
		deal.findViewById(R.id.deal_image).performClick();
		assertEquals("com.evberix.ie.DEALWEBBROWSERACTIVITY", StandIn.next(deal).getAction());
	}

	@Test
	public void shareAndCopyTheCountrysDealUrl() throws Exception {
		DealActivity deal = openDeal(0);
		// Share wraps an ACTION_SEND in a chooser; its text ends with a newline and the country's
		// short URL carrying dealid 1001.
		deal.findViewById(R.id.deal_share_button).performClick();
		Intent chooser = StandIn.next(deal);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nhttp://www.shop-ie.example/default/shortpage.php?rid=4&dealid=1001"));

		Menu menu = new RoboMenu(deal);
		deal.onCreateOptionsMenu(menu);
		assertEquals("Copy deal URL", menu.findItem(R.id.menu_copy_text).getTitle().toString());
		deal.onOptionsItemSelected(menu.findItem(R.id.menu_copy_text));
		// The copy item writes to the older text clipboard service, so the test reads it back
		// through android.text.ClipboardManager.
		android.text.ClipboardManager clipboard = (android.text.ClipboardManager) deal.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://www.shop-ie.example/default/shortpage.php?rid=4&dealid=1001", clipboard.getText().toString());
	}

	@Test
	public void timeLeftString() {
		DealItem d = new DealItem();
		long now = System.currentTimeMillis();
		// The extra 500 ms keeps the span above the whole second while the call runs, so it reads
		// 5m:0s and not 4m:59s. Inner zero units stay and leading ones are dropped, as 65.5 s
		// giving 1m:5s shows.
		d.setDeal_EndTime(now + 24 * 3600 * 1000L + 5 * 60 * 1000L + 500);
		assertEquals("1d:0h:5m:0s", d.getTimeLeftString());
		d.setDeal_EndTime(now + 65 * 1000L + 500);
		assertEquals("1m:5s", d.getTimeLeftString());
		// the server's clock is an hour behind this one
		d.setTimeOffset(3600 * 1000L);
		// With a one-hour offset, an end one hour and 65.5 s away still reads 1m:5s, so the offset
		// is taken off the span.
		d.setDeal_EndTime(now + 3600 * 1000L + 65 * 1000L + 500);
		assertEquals("1m:5s", d.getTimeLeftString());
		// An end already passed reads 0s, never a negative span.
		d.setDeal_EndTime(now - 1000);
		assertEquals("0s", d.getTimeLeftString());
	}

	@Test
	public void dealScreenReopensItsSavedDealAfterTheProcessDies() throws Exception {
		DealActivity deal = openDeal(0);
		deal.findViewById(R.id.deal_next_button).performClick();
		deal.findViewById(R.id.deal_next_button).performClick();
		assertEquals("2", savedId(deal));

		// the process dies; Android brings the deal screen back with the intent it was opened with
		StandIn.reset();
		Intent intent = new Intent("com.evberix.ie.DEALACTIVITY");
		intent.putExtra("id", "0");
		// Built straight from an intent whose id extra is 0, the screen still shows the deal saved
		// as 2, with all seven deals reloaded.
		DealActivity again = Robolectric.buildActivity(DealActivity.class, intent).setup().get();
		assertEquals(7, AppContext.allDeals.size());
		assertEquals("Weekend Irish language course with hotel stay", text(again, R.id.deal_description));
		assertEquals("2", savedId(again));
		// Runs whatever the screen posted to the main looper before the test ends.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
