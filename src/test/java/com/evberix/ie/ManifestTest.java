package com.evberix.ie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every action the code starts a screen by resolves, through the manifest, to its activity.
 */
@RunWith(RobolectricTestRunner.class)
public class ManifestTest {

	@Test
	public void everyStartedActionResolvesToItsActivityUnderTheApplication() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MDPApplication);

		Class<?>[] screens = { MainActivity.class, DealActivity.class, DealWebBrowserActivity.class, FiltersMainActivity.class,
				FiltersCategoriesActivity.class, FiltersPriceActivity.class, FiltersLocationActivity.class, FiltersTimeActivity.class,
				FiltersSitesActivity.class, SettingsMainActivity.class, SettingsCountryActivity.class, SettingsNearMeActivity.class,
				SettingsSortActivity.class, SettingsAboutActivity.class, SettingsDisclaimerActivity.class,
				SettingsPrivacyActivity.class, CountryActivity.class };
		for (Class<?> screen : screens) {
			String action = "com.evberix.ie." + screen.getSimpleName().toUpperCase();
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(new Intent(action), 0);
			assertEquals(action, screen.getName(), info.activityInfo.name);
		}

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.evberix.ie");
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
		assertEquals(SplashActivity.class.getName(), info.activityInfo.name);
	}
}
