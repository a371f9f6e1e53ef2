package com.evberix.ie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StandInServer;

/**
 * The start example: does the host's part of starting the app, against the stand-in server on
 * stubs/data, and prints what the main screen shows.
 * Run: mvn -q test -Dtest=StartApp [-Dcountry="United Kingdom"]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServer.start(new File("stubs/data"));
		try {
			Activity splash = Robolectric.buildActivity(SplashActivity.class).create().start().resume().get();

			// the first run asks for the country
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing()) {
				String country = System.getProperty("country", "Ireland");
				for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
					if (country.equalsIgnoreCase(dialog.getListView().getAdapter().getItem(i).toString())) {
						shadowOf(dialog).clickOnItem(i);
					}
				}
			}

			Intent intent = null;
			for (int i = 0; i < 300 && intent == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
				intent = shadowOf(splash).getNextStartedActivity();
			}
			if (intent == null) {
				System.out.println("The splash opened nothing.");
				return;
			}
			Activity main = StandIn.open(intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();

			System.out.println("Country: " + AppContext.currentCountry.getCountryName());
			System.out.println(label(main, R.id.main_deals_found_label) + "   " + label(main, R.id.main_last_update_label));
			AlertDialog message = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			if (message != null && message.isShowing() && shadowOf(message).getMessage() != null) {
				System.out.println("Message: " + shadowOf(message).getMessage());
			}
			ListView list = (ListView) main.findViewById(android.R.id.list);
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				System.out.println(String.format("%-12s %-50s %9s %9s  %-12s %s", label(row, R.id.deal_site),
						label(row, R.id.deal_description), label(row, R.id.deal_price), label(row, R.id.deal_orig_price),
						label(row, R.id.deal_location), label(row, R.id.deal_expiry)));
			}
		} finally {
			server.stop();
		}
	}

	private static String label(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String label(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
