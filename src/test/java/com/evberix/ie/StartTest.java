package com.evberix.ie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
	}

	@Test
	public void freshInstallChoosesCountryLoadsDealsAndOpensTheList() throws Exception {
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().start().resume().get();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Choose country", shadowOf(dialog).getTitle().toString());
		assertEquals("United Kingdom", dialog.getListView().getAdapter().getItem(1));
		shadowOf(dialog).clickOnItem(1);

		final Intent[] started = new Intent[1];
		assertTrue(StandIn.await(new StandIn.Condition() {
			public boolean holds() {
				return (started[0] = StandIn.next(splash)) != null;
			}
		}));
		assertEquals("com.evberix.ie.MAINACTIVITY", started[0].getAction());
		assertTrue(started[0].getBooleanExtra("open", false));
		assertEquals(AppContext.Country.UK, AppContext.currentCountry);
		assertEquals("United Kingdom", splash.getSharedPreferences(AppContext.PREFERENCES_FILE, 0).getString("COUNTRY", null));
		assertEquals(6, AppContext.allDeals.size());
		assertTrue(splash.getFileStreamPath("offline_deal_data").length() > 0);
		assertEquals(MainActivity.class, StandIn.open(started[0]).get().getClass());
	}

	@Test
	public void backOnTheCountryChooserClosesTheSplash() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().start().resume().get();
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
	}
}
