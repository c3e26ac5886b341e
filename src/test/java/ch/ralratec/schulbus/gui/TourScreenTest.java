/*
 * Robolectric tests that load the tour data with a Sync, open ActivityTour on tour 31 with driver
 * 1 logged in, and then act as a user would: they tap stopp rows, click the single button in
 * frame_knopf, long-click passenger rows and feed in locations. Each test first calls openTour,
 * which fills the shared controller and activity fields, and closeTour tears these down after
 * every test. Views are read through list, which lays out a RecyclerView so that its rows exist.
 * The database is read through value, which runs raw SQL and returns the first column of the first
 * row.
 */
package ch.ralratec.schulbus.gui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.preference.PreferenceManager;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ch.ralratec.schulbus.AppTest;
import ch.ralratec.schulbus.R;
import ch.ralratec.schulbus.business.BusinessImpl;
import ch.ralratec.schulbus.gui.activity.ActivitySchulbus;
import ch.ralratec.schulbus.gui.activity.ActivityTour;
import ch.ralratec.schulbus.gui.fragment.FragmentEinsteigen;
import ch.ralratec.schulbus.service.ServiceImpl;
import ch.ralratec.schulbus.service.Sync;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 6-9: the tour screen (ActivityTour) on tour 31 of stubs/data.json, driver 1 logged in.
 * Stopps 41 Bahnhof (boarding: 62 Noah Frei, 61 Lena Huber), 42 Kirche (boarding: 63 Mia Schmid),
 * 43 Heilpädagogische Schule (alighting: 65 Frei, 64 Huber, 66 Schmid).
 */
public class TourScreenTest extends AppTest {

	/**
	 * Null until openTour runs, so closeTour skips the teardown when a test never opened the
	 * screen.
	 */
	private ActivityController<ActivityTour> controller;
	private ActivityTour activity;

	private void openTour(String tourId) {
		// The sync runs with false, the on-start variant, and idle lets it finish, so the tour's
		// rows are in the database before the activity reads them.
		new Sync(context).execute(false);
		idle();
		// Driver 1 is the user that the tests later find in the ValidatedBy columns.
		BusinessImpl.getSettingsBusinessImpl(context).setValue("loggedInUser", "1");
		ActivitySchulbus.setContext(context);
		Intent intent = new Intent(context, ActivityTour.class).putExtra("TourId", tourId);
		controller = Robolectric.buildActivity(ActivityTour.class, intent).setup();
		activity = controller.get();
	}

	@After
	public void closeTour() {
		// onStop disconnects the GoogleApiClient, whose failure would otherwise reach the next test
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void tourShowsItsStoppsAndTheTappedStoppsPassengers() {
		openTour("31");
		String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
		assertEquals("Morgentour Nord, " + today,
				((TextView) activity.findViewById(R.id.fragment_tour_overview_title)).getText().toString());
		assertEquals(asList("Bahnhof", "Kirche", "Heilpädagogische Schule"), stoppNames());
		assertEquals(emptyList(), names(R.id.frame_einsteigen));

		tapStopp(0);
		assertEquals(asList("Noah Frei", "Lena Huber"), names(R.id.frame_einsteigen));
		assertEquals(emptyList(), names(R.id.frame_aussteigen));
		assertEquals("Abschliessen", button().getText().toString());

		ContentValues noPhone = new ContentValues();
		noPhone.put("MobilePhone", "");
		// Emptying customer 22's MobilePhone leaves the first alighting row, Noah Frei, without a
		// phone; the rebinding check below starts from that row.
		ServiceImpl.getDatabaseService(context).updateData("Customer", noPhone, "Id = ?", new String[]{"22"});
		tapStopp(2);
		assertEquals(emptyList(), names(R.id.frame_einsteigen));
		// Stopp 43 has only alighting passengers, so the boarding list is empty and all three
		// names appear under frame_aussteigen.
		assertEquals(asList("Noah Frei", "Lena Huber", "Mia Schmid"), names(R.id.frame_aussteigen));

		// a reused alighting row shows the phone again after a passenger without one
		RecyclerView alighting = list(R.id.frame_aussteigen, R.id.message_view);
		OutAdapter.ViewHolder row = (OutAdapter.ViewHolder) alighting.getChildViewHolder(alighting.getChildAt(0));
		assertEquals(View.GONE, row.passengerFone.getVisibility()); // Noah Frei
		((OutAdapter) alighting.getAdapter()).onBindViewHolder(row, 1); // Lena Huber
		assertEquals(View.VISIBLE, row.passengerFone.getVisibility());
	}

	@Test
	public void closingAStoppValidatesItsPassengersAndGoesToTheNextStopp() {
		openTour("31");
		tapStopp(0);
		button().performClick();

		// "1 1" is ValidatedBy, the logged-in driver 1, followed by the Modified flag that marks
		// the row for the next sync.
		assertEquals("1 1", value("select ValidatedBy || ' ' || Modified from Passenger where Id = 61"));
		assertEquals("1 1", value("select ValidatedBy || ' ' || Modified from Passenger where Id = 62"));
		// Passenger 63 boards at Kirche, which is still open, so closing Bahnhof leaves that
		// passenger unvalidated.
		assertEquals("", value("select ValidatedBy from Passenger where Id = 63"));
		assertEquals("1 1 1", value("select StoppServed || ' ' || ValidatedBy || ' ' || Modified from Stopp where Id = 41"));
		// One served stopp out of three makes the tour Ongoing, and the tour row is flagged
		// Modified too.
		assertEquals("Ongoing 1", value("select TourStatus || ' ' || Modified from Tour where Id = 31"));
		// the closed stopp shows its check symbol, the next one is selected
		assertEquals(View.VISIBLE, stoppRow(0).findViewById(R.id.symbol).getVisibility());
		assertEquals(View.VISIBLE, stoppRow(1).findViewById(R.id.selected_overlay).getVisibility());
		assertEquals(asList("Mia Schmid"), names(R.id.frame_einsteigen));
		assertEquals("Abschliessen", button().getText().toString());

		button().performClick();
		// The first click closes Kirche and steps on to Heilpädagogische Schule; the second closes
		// that last stopp, which makes the tour Done.
		button().performClick();
		assertEquals("Done", value("select TourStatus from Tour where Id = 31"));
		// the last stopp stays selected and can be reopened
		assertEquals("Bearbeiten", button().getText().toString());
		// On a served stopp the button reads Bearbeiten and reopens the stopp, which sets
		// StoppServed back to 0.
		button().performClick();
		assertEquals("0", value("select StoppServed from Stopp where Id = 43"));
		assertEquals("Abschliessen", button().getText().toString());
	}

	@Test
	public void tourStatusAfterReopeningStopps() {
		openTour("31");
		tapStopp(0);
		button().performClick();
		button().performClick();
		button().performClick();
		assertEquals("Done", tourStatus());

		button().performClick(); // BEARBEITEN on stopp 43
		assertEquals("Ongoing", tourStatus());
		tapStopp(0);
		// Stopp 41 was served, so this click is Bearbeiten and reopens it; Kirche is still served,
		// so the tour stays Ongoing.
		button().performClick();
		assertEquals("Ongoing", tourStatus());
		tapStopp(1);
		button().performClick();
		// no stopp served any more: the tour stays Ongoing
		assertEquals("Ongoing", tourStatus());
	}

	@Test
	public void absenceReasonIsSetOnAllStoppsOfTheTourForThatCustomer() throws Exception {
		openTour("31");
		tapStopp(0);
		passengerRow(0).performLongClick(); // Noah Frei: passenger 62 (In, 41) and 65 (Out, 43)
		ActionMode mode = actionMode();
		assertNotNull(mode);
		// The subtitle counts the selected passengers, here the one long-clicked row.
		assertEquals("1 Passagier ausgewählt", mode.getSubtitle());
		assertTrue(mode.getMenu().performIdentifierAction(R.id.grund_nicht_erschienen, 0));
		// Choosing a reason ends the action mode, and the fragment's actionMode field then reads
		// null.
		assertNull(actionMode());
		// The reason is written to Validated, together with driver 1 in ValidatedBy and the
		// Modified flag.
		assertEquals("NoShow 1 1", value("select Validated || ' ' || ValidatedBy || ' ' || Modified from Passenger where Id = 62"));
		// Passenger 65 is Noah Frei alighting at stopp 43 of the same tour, so the reason reaches
		// both of the customer's rows on tour 31.
		assertEquals("NoShow", reason("65"));
		assertEquals("", reason("71")); // same customer on tour 33
		assertEquals("", reason("61")); // other customer
		assertEquals(View.VISIBLE, passengerRow(0).findViewById(R.id.symbol).getVisibility());

		passengerRow(0).performLongClick();
		assertTrue(actionMode().getMenu().performIdentifierAction(R.id.grund_telefonisch_abgemeldet, 0));
		assertEquals("Canceled", reason("62"));
		assertEquals("Canceled", reason("65"));
	}

	@Test
	public void enteredTogglesAndAClosedStoppHasNoActionMode() throws Exception {
		openTour("31");
		tapStopp(0);
		passengerRow(1).performLongClick(); // Lena Huber: passenger 61 (In, 41) and 64 (Out, 43)
		// grund_loeschen toggles: on a passenger without a reason it writes Entered to both of the
		// customer's rows, and run a second time it empties Validated again.
		assertTrue(actionMode().getMenu().performIdentifierAction(R.id.grund_loeschen, 0));
		assertEquals("Entered", reason("61"));
		assertEquals("Entered", reason("64"));
		passengerRow(1).performLongClick();
		assertTrue(actionMode().getMenu().performIdentifierAction(R.id.grund_loeschen, 0));
		assertEquals("", reason("61"));
		assertEquals("", reason("64"));

		button().performClick(); // close 41
		tapStopp(0);
		passengerRow(0).performLongClick();
		// A long click on a passenger of a closed stopp starts no action mode and selects nothing,
		// so the overlay stays INVISIBLE.
		assertNull(actionMode());
		assertEquals(View.INVISIBLE, passengerRow(0).findViewById(R.id.selected_overlay).getVisibility());
	}

	@Test
	public void gpsSelectsTheNearestStoppWithinTheRadius() {
		// The GPS preferences are written before the activity is built.
		gpsPrefs("1000");
		openTour("31");
		// Kirche; Bahnhof (about 560 m) is within the radius too, the nearer one wins
		activity.onLocationChanged(location(47.5030, 8.7300));
		assertEquals(asList("Mia Schmid"), names(R.id.frame_einsteigen));
		assertEquals(View.VISIBLE, stoppRow(1).findViewById(R.id.selected_overlay).getVisibility());

		// more than 1000 m from every stopp: the selection stays
		activity.onLocationChanged(location(47.5300, 8.7600));
		assertEquals(asList("Mia Schmid"), names(R.id.frame_einsteigen));
		assertEquals(View.VISIBLE, stoppRow(1).findViewById(R.id.selected_overlay).getVisibility());

		// while GPS selects, closing does not step on to the next stopp
		button().performClick();
		assertEquals("1", value("select StoppServed from Stopp where Id = 42"));
		// Stopp 42 stays selected and is now served, so the button offers Bearbeiten and not the
		// next stopp's Abschliessen.
		assertEquals("Bearbeiten", button().getText().toString());
	}

	@Test
	public void stoppRadiusBoundary() {
		gpsPrefs("200"); // not the default 100, so the preference must be read
		openTour("31");
		// With distance below, 0.001796 degrees of latitude gives about 199.93 m and 0.001797
		// about 200.04 m, because for such small steps the result is close to 6378100 times the
		// difference in radians.
		double inside = 47.5030 + 0.001796;
		double outside = 47.5030 + 0.001797;
		// the app's own distance formula puts these just on either side of 200 m from Kirche
		assertTrue(distance(inside, 8.7300, 47.5030, 8.7300) < 200);
		assertTrue(distance(outside, 8.7300, 47.5030, 8.7300) > 200);

		// Nothing was selected before this, so a point just outside the radius leaves the boarding
		// list empty and shows no overlay.
		activity.onLocationChanged(location(outside, 8.7300));
		assertEquals(emptyList(), names(R.id.frame_einsteigen));
		assertEquals(View.INVISIBLE, stoppRow(1).findViewById(R.id.selected_overlay).getVisibility());
		activity.onLocationChanged(location(inside, 8.7300));
		assertEquals(asList("Mia Schmid"), names(R.id.frame_einsteigen));
	}

	// --- helpers ---

	private void gpsPrefs(String radius) {
		// commit writes synchronously, so the values are stored before the activity is built or
		// driven.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("gps_selects_stop", true).putString("stop_radius", radius).commit();
	}

	/** The list inside the frame, measured and laid out so its rows exist. */
	private RecyclerView list(int frameId, int listId) {
		RecyclerView list = activity.findViewById(frameId).findViewById(listId);
		// RecyclerView creates its rows only during layout. An exact size of 1000 by 5000 gives
		// these short lists room for every row, so getChildAt(i) is the row at adapter position i.
		list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1000, 5000);
		return list;
	}

	private View stoppRow(int position) {
		// A position past the last row gives null from getChildAt, and the caller's click then
		// throws.
		return list(R.id.frame_stopp, R.id.fragment_stopp_list).getChildAt(position);
	}

	private void tapStopp(int position) {
		stoppRow(position).performClick();
	}

	private View passengerRow(int position) {
		return list(R.id.frame_einsteigen, R.id.message_view).getChildAt(position);
	}

	private List<String> stoppNames() {
		RecyclerView list = list(R.id.frame_stopp, R.id.fragment_stopp_list);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.fragment_stopp_name)).getText().toString());
		}
		return names;
	}

	/** Names shown in the boarding (frame_einsteigen) or alighting (frame_aussteigen) list. */
	private List<String> names(int frameId) {
		RecyclerView list = list(frameId, R.id.message_view);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Boarding rows and alighting rows both hold the name in fragment_einsteigen_name, so
			// one loop serves both frames.
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.fragment_einsteigen_name)).getText().toString());
		}
		return names;
	}

	private Button button() {
		// The button's text switches between Abschliessen on an open stopp and Bearbeiten on a
		// served one.
		return activity.findViewById(R.id.frame_knopf).findViewById(R.id.button);
	}

	/** The boarding fragment's running action mode, null when none. */
	private ActionMode actionMode() throws Exception {
		// The field is private, so reflection reads it from the fragment placed in
		// frame_einsteigen.
		Field field = FragmentEinsteigen.class.getDeclaredField("actionMode");
		field.setAccessible(true);
		return (ActionMode) field.get(activity.getSupportFragmentManager().findFragmentById(R.id.frame_einsteigen));
	}

	private Location location(double latitude, double longitude) {
		Location location = new Location("gps");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	/** Same formula as ActivityTour.onLocationChanged. */
	private static double distance(double latitude, double longitude, double stoppLatitude, double stoppLongitude) {
		// The differences run from the point to the stopp; only their squares count, so swapping
		// the two points gives the same distance.
		double dLat = Math.toRadians(stoppLatitude - latitude);
		double dLon = Math.toRadians(stoppLongitude - longitude);
		double a = (Math.sin(dLat) / 2) * (Math.sin(dLat) / 2)
				+ Math.cos(Math.toRadians(stoppLatitude)) * Math.cos(Math.toRadians(latitude))
				* (Math.sin(dLon) / 2) * (Math.sin(dLon) / 2);
		// 6378100 is the Earth radius in metres used by the formula, and 2·atan2(√a, √(1−a)) turns
		// a into the central angle.
		return 6378100 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private String reason(String passengerId) {
		// The Validated column holds the absence reason, which is NoShow, Canceled or Entered, or
		// an empty string when no reason is set.
		return value("select Validated from Passenger where Id = ?", passengerId);
	}

	private String tourStatus() {
		return value("select TourStatus from Tour where Id = 31");
	}

	private String value(String sql, String... args) {
		Cursor cursor = ServiceImpl.getDatabaseService(context).getRawData(sql, args);
		try {
			// A missing row fails the test here instead of turning up later as a cursor error.
			assertTrue(cursor.moveToFirst());
			return cursor.getString(0);
		} finally {
			cursor.close();
		}
	}
}
