package com.evberix.ie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.evberix.ie.model.deal.DealItem;
import com.evberix.ie.model.filter.Filter;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StandInServer;

/**
 * Test helper: runs the stand-in server on a copy of stubs/data that tests may change, resets
 * the app's static state, and does the host's part of starting activities by their intents.
 */
public class StandIn {

	public static final File DATA = new File("target/stand-in-data");
	private static StandInServer server;

	/** Starts the stand-in once, on fresh data, and empties AppContext. */
	public static void reset() throws IOException {
		copy(new File("stubs/data"), DATA);
		if (server == null) {
			try {
				server = StandInServer.start(DATA);
			} catch (BindException e) {
				// already serving DATA from another sandbox of this test run
			}
		}
		AppContext.extraResponseMessage = "";
		AppContext.allDeals = new ArrayList<DealItem>();
		AppContext.runningDeals = new ArrayList<DealItem>();
		AppContext.sites = new ArrayList<>();
		AppContext.categories = new ArrayList<>();
		AppContext.filter = new Filter();
		AppContext.nearMeOn = false;
		AppContext.searchInput = "";
		AppContext.settingsCurrentSortType = AppContext.SortType.LATEST;
		AppContext.settingsCurrentNearMeType = AppContext.NearMeType.RANGE_50;
		AppContext.settingsNationalDeals = true;
		AppContext.currentLocation = null;
		AppContext.currentCountry = null;
		AppContext.refreshRequired = false;
		AbstractActivity.loadFromStorageDone = false;
		AbstractListActivity.loadFromStorageDone = false;
		AbstractListActivity.backTimestamp = 0;
	}

	/** Replaces a data file of the stand-in, e.g. deals_ie.tsv. */
	public static void write(String name, String text) throws IOException {
		Files.write(new File(DATA, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static void copy(File from, File to) throws IOException {
		if (from.isDirectory()) {
			to.mkdirs();
			for (File f : from.listFiles()) {
				copy(f, new File(to, f.getName()));
			}
		} else {
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** Loads the country's deals as the splash does, through an activity of the app. */
	public static Activity loadDeals(AppContext.Country country) {
		Activity a = Robolectric.buildActivity(Activity.class).create().get();
		AppContext.currentCountry = country;
		Util.saveCountryPreferences(a);
		AppContext.initializeCategories(a);
		Util.loadRemoteDeals(a);
		return a;
	}

	/** Loads the country's deals and opens the main list as the splash does. */
	public static MainActivity openList(AppContext.Country country) throws ClassNotFoundException {
		loadDeals(country);
		Intent intent = new Intent("com.evberix.ie.MAINACTIVITY");
		intent.putExtra("open", true);
		MainActivity main = StandIn.<MainActivity>open(intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Waits, running the main looper, until the condition holds or 10 s pass. */
	public static boolean await(Condition condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** Waits until the view's text changes, as a ticking time left does. */
	public static boolean ticks(final TextView view) throws InterruptedException {
		final String before = view.getText().toString();
		return await(new Condition() {
			public boolean holds() {
				return !view.getText().toString().equals(before);
			}
		});
	}

	/** Waits until the view shows a loaded bitmap. */
	public static boolean showsBitmap(final ImageView view) throws InterruptedException {
		return await(new Condition() {
			public boolean holds() {
				return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
			}
		});
	}

	public interface Condition {
		boolean holds();
	}

	/** The next intent the activity started, or null. */
	public static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Taps the view and sets up the screen that the tap started. */
	public static <T extends Activity> ActivityController<T> openBehind(Activity from, int view) throws ClassNotFoundException {
		from.findViewById(view).performClick();
		return StandIn.<T>open(next(from)).setup();
	}

	/** Resolves an intent through the manifest and builds the activity it names, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> open(Intent intent) throws ClassNotFoundException {
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		Class<T> cls = (Class<T>) Class.forName(info.activityInfo.name);
		return Robolectric.buildActivity(cls, intent);
	}
}
