/*
 * Checks the login flow. ActivitySchulbus sends the user to ActivityLogin when no driver is
 * stored, and ActivityLogin lists the drivers loaded by the sync begun in onStart. Tapping a row
 * logs the driver in at once or through a password dialog. startLogin builds the activity and
 * idles; tap lays out the list and clicks a row; ok fills the dialog found under the tag "dialog"
 * and presses its positive button. Success is read back from the loggedInUser setting and from the
 * next activity the application was asked to start.
 */
package ch.ralratec.schulbus.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ch.ralratec.schulbus.AppTest;
import ch.ralratec.schulbus.R;
import ch.ralratec.schulbus.business.BusinessImpl;
import ch.ralratec.schulbus.gui.activity.ActivityLogin;
import ch.ralratec.schulbus.gui.activity.ActivitySchulbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

	@Test
	public void startWithoutDriverOpensLogin() {
		ActivitySchulbus activity = Robolectric.buildActivity(ActivitySchulbus.class).setup().get();
		Intent next;
		// Intents without a component are skipped until the first explicit one.
		do {
			next = shadowOf(activity).getNextStartedActivity();
		} while (next.getComponent() == null);
		assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
	}

	/** Job 3: after the sync of onStart the list shows the active drivers (not Otto Alt) with their address. */
	@Test
	public void loginListShowsActiveDriversWithAddress() {
		ListView list = startLogin().findViewById(R.id.loginNames);
		// Without layout the ListView has no child rows to read.
		layout(list);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows.add(text(row, R.id.fragment_list_name) + " | " + text(row, R.id.fragment_list_address));
		}
		assertEquals(Arrays.asList("Anna Keller | Bergweg 12 Winterthur",
				"Hans Meier | Lindenstrasse 5 Winterthur", "Peter Brunner | Seestrasse 3 Zürich"), rows);
	}

	/** Job 3: a driver with a password gets the PasswordDialog; a wrong one only shows a toast. */
	@Test
	public void driverWithPasswordLogsInWithTheRightPasswordOnly() {
		ActivityLogin login = startLogin();
		enterPassword(login, 1, "4321"); // Hans Meier, password 1234
		assertEquals(context.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
		// An empty loggedInUser means no driver is logged in.
		assertEquals("", loggedInUser());
		// The wrong password must not start any activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// the screen turns while the dialog is shown: it still logs in the driver it was opened for
		ActivityController<ActivityLogin> controller = Robolectric.buildActivity(ActivityLogin.class).setup();
		idle();
		// Row 1 is Hans Meier, whose password opens the dialog.
		tap(controller.get(), 1);
		// Recreate destroys the activity and builds a new one; ok then finds the restored dialog
		// fragment in the new fragment manager.
		controller.recreate();
		idle();
		ok(controller.get(), "1234");
		// "1" is the id stored for Hans Meier.
		assertEquals("1", loggedInUser());
		assertSchulbusStarted();
	}

	@Test
	public void driverWithoutPasswordLogsInAtOnce() {
		ActivityLogin login = startLogin();
		tap(login, 0); // Anna Keller, no password
		// No dialog fragment was added for a driver without a password.
		assertNull(login.getSupportFragmentManager().findFragmentByTag("dialog"));
		// "2" is the id stored for Anna Keller.
		assertEquals("2", loggedInUser());
		assertSchulbusStarted();
	}

	/** Job 2: reload_all (a forced full sync) loads the list again when it is done. */
	@Test
	public void reloadAllRefreshesTheList() {
		setWebService("http://localhost:1/"); // nothing answers: the sync of onStart loads nothing
		ActivityLogin login = startLogin();
		ListView list = login.findViewById(R.id.loginNames);
		// getCount reads the adapter, so no layout is needed to see the empty list.
		assertEquals(0, list.getCount());

		setWebService(server.getBaseUrl());
		// The menu item starts a sync against the server again; idle delivers its result, which
		// reloads the list.
		shadowOf(login).clickMenuItem(R.id.reload_all);
		idle();
		// All three active drivers are now listed.
		assertEquals(3, list.getCount());
	}

	private ActivityLogin startLogin() {
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		idle(); // delivers the result of the sync that onStart began: the list is loaded again
		return login;
	}

	private void tap(ActivityLogin login, int position) {
		ListView list = login.findViewById(R.id.loginNames);
		layout(list);
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
	}

	private void enterPassword(ActivityLogin login, int position, String password) {
		tap(login, position);
		ok(login, password);
	}

	private void ok(ActivityLogin login, String password) {
		// Fails with a NullPointerException if the tap opened no dialog.
		DialogFragment passwordDialog = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("dialog");
		AlertDialog dialog = (AlertDialog) passwordDialog.getDialog();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.password_edit)).setText(password);
		// Pressing the positive button runs the same check as a user tapping OK.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private void assertSchulbusStarted() {
		// Asked of the application, which sees intents started by any activity, including a
		// recreated one.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActivitySchulbus.class.getName(), next.getComponent().getClassName());
	}

	private String loggedInUser() {
		// Reads the same setting that the login writes.
		return BusinessImpl.getSettingsBusinessImpl(context).getValue("loggedInUser");
	}

	private static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 1080, 4000);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
