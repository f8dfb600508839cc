/*
 * Launches MainActivity under Robolectric, and also provides the start-up helpers that
 * FloatBitchServiceTest uses. startApp launches the activity with the package's launch intent and
 * takes from its shadow the service intent that it started. It then builds FloatBitchService from
 * that intent, calling only create(), and hands the controller back so tests can reach the service
 * and destroy it later. The test checks the preferences written on first launch, that the activity
 * starts the service and finishes, and that a later launch keeps a changed default font.
 */
package bm.mm.magicdictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Starts MainActivity from the launcher's intent, then the service that it asks for. */
	static ServiceController<FloatBitchService> startApp() {
		// setup() takes the activity through create, start and resume, so it has already asked for
		// the service by this point.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launchIntent()).setup().get();
		Intent service = shadowOf(activity).getNextStartedService();
		return Robolectric.buildService(FloatBitchService.class, service).create();
	}

	static Intent launchIntent() {
		Application app = RuntimeEnvironment.getApplication();
		// This is the same intent a launcher sends, resolved from the manifest's launcher
		// activity.
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	@Test
	public void firstLaunchStoresFontsStartsServiceAndFinishes() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launchIntent()).setup().get();
		SharedPreferences prefs = activity.getSharedPreferences("bm.mm.magicdictionary", Context.MODE_PRIVATE);
		assertFalse(prefs.getBoolean("isFirst", true));
		assertEquals("font 1", prefs.getString("default", null));
		assertEquals("samsung.ttf", prefs.getString("font 1", null));
		assertEquals("MM.ttf", prefs.getString("font 2", null));
		assertEquals("smartzg.ttf", prefs.getString("font 3", null));
		assertEquals("zaw_gyi_custom.ttf", prefs.getString("font 4", null));
		assertEquals(FloatBitchService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// commit() writes synchronously, so the second launch reads "font 3" and, since isFirst is
		// now false, keeps it instead of resetting it to font 1.
		prefs.edit().putString("default", "font 3").commit();
		Robolectric.buildActivity(MainActivity.class, launchIntent()).setup();
		assertEquals("font 3", prefs.getString("default", null));
	}
}
