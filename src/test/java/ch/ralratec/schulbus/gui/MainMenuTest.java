/*
 * Checks the toolbar menu of ActivitySchulbus with driver 1 logged in after a sync. startAsHans
 * syncs, stores the driver, builds the activity and clears its started intents, so each test sees
 * only what its own menu click starts. open clicks an item, checks the target class of the started
 * intent and builds that activity from the same intent. The back test moves the main looper's
 * clock with idleFor to step across the two-second window.
 */
package ch.ralratec.schulbus.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ch.ralratec.schulbus.AppTest;
import ch.ralratec.schulbus.R;
import ch.ralratec.schulbus.business.BusinessImpl;
import ch.ralratec.schulbus.gui.activity.ActivityLogin;
import ch.ralratec.schulbus.gui.activity.ActivityPreferences;
import ch.ralratec.schulbus.gui.activity.ActivitySchulbus;
import ch.ralratec.schulbus.gui.activity.Help;
import ch.ralratec.schulbus.service.Sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12 to 15 (menu of ActivitySchulbus) and 17 (back twice to leave). */
public class MainMenuTest extends AppTest {

	/** Job 12: settings opens ActivityPreferences, which shows the preferences the app reads. */
	@Test
	public void settingsOpensThePreferences() {
		ActivityPreferences preferences = open(startAsHans(), R.id.settings, ActivityPreferences.class);
		// Each key must exist in the preference screen; the key is used as the assertion message.
		for (String key : new String[] { "pref_rootAddressWebservice", "periodic_sync", "sync_intervall_minutes",
				"service_on", "service_intervall_minutes", "gps_selects_stop", "stop_radius" }) {
			assertNotNull(key, preferences.findPreference(key));
		}
	}

	/** Job 13 */
	@Test
	public void helpOpensTheHelpText() {
		Help help = open(startAsHans(), R.id.help, Help.class);
		assertEquals(context.getString(R.string.help_text),
				((TextView) help.findViewById(R.id.help_text)).getText().toString());
	}

	/** Job 14 */
	@Test
	public void aboutShowsTheVersion() {
		shadowOf(startAsHans()).clickMenuItem(R.id.about);
		// The text is compared literally, so the toast must show exactly this version.
		assertEquals("Version 1.0", ShadowToast.getTextOfLatestToast());
	}

	/** Job 15: the item fahrer is titled with the driver's name; choosing it logs out. */
	@Test
	public void driverItemShowsTheNameAndLogsOut() {
		ActivitySchulbus activity = startAsHans();
		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		// The item title is the logged-in driver's name, not a fixed label.
		assertEquals("Hans Meier", toolbar.getMenu().findItem(R.id.fahrer).getTitle().toString());

		shadowOf(activity).clickMenuItem(R.id.fahrer);
		// Logging out stores an empty loggedInUser.
		assertEquals("", BusinessImpl.getSettingsBusinessImpl(context).getValue("loggedInUser"));
		assertEquals(ActivityLogin.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The main screen closes after starting the login.
		assertTrue(activity.isFinishing());
	}

	/** Job 17: back once only hints; a second press within 2 s leaves, after 2 s the first is forgotten. */
	@Test
	public void backTwiceWithinTwoSecondsLeaves() {
		ActivitySchulbus activity = startAsHans();
		// The first press only shows the hint toast.
		activity.onBackPressed();
		assertEquals(context.getString(R.string.exit_back_twice), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// After exactly 2000 ms the first press no longer counts, so this press again only hints
		// and opens a new window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		activity.onBackPressed();
		assertFalse(activity.isFinishing());

		// 1900 ms after the second press is still inside the window, so the third press finishes
		// the activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	private ActivitySchulbus startAsHans() {
		new Sync(context).execute(false);
		idle();
		BusinessImpl.getSettingsBusinessImpl(context).setValue("loggedInUser", "1");
		ActivitySchulbus activity = Robolectric.buildActivity(ActivitySchulbus.class).setup().get();
		idle();
		// Removes the intents started while loading, so open and the tests read only intents
		// started by a menu click.
		shadowOf(activity).clearNextStartedActivities();
		return activity;
	}

	/** Chooses the menu item and starts the activity it asked for. */
	private static <T extends Activity> T open(ActivitySchulbus activity, int item, Class<T> type) {
		shadowOf(activity).clickMenuItem(item);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Building from the same intent passes on any extras the menu item set.
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
