/*
 * Checks the tour list of ActivitySchulbus against the tours served by the stub web service. It
 * covers the rows of each drawer mode, the date separator rows, the background colour for each
 * tour status, the last-update line and a direct call of getNextToursList. startAs syncs, stores
 * the driver id and builds the activity. chooseMode fires a drawer item and idles so the list
 * reloads, and list lays out the RecyclerView at 1080x4000 so its rows exist as children for rows,
 * row, text and colour. day(n) formats today plus n days the way the list prints dates.
 */
package ch.ralratec.schulbus.gui;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import ch.ralratec.schulbus.AppTest;
import ch.ralratec.schulbus.R;
import ch.ralratec.schulbus.business.BusinessImpl;
import ch.ralratec.schulbus.business.TourBusinessImpl;
import ch.ralratec.schulbus.business.exception.SchulbusException;
import ch.ralratec.schulbus.gui.activity.ActivitySchulbus;
import ch.ralratec.schulbus.gui.activity.ActivityTour;
import ch.ralratec.schulbus.service.ServiceImpl;
import ch.ralratec.schulbus.service.Sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 and 5: the tour list of ActivitySchulbus and tapping a tour. */
public class TourListTest extends AppTest {

	/**
	 * String.matches needs the whole text to match this shape of dd.MM.yyyy HH:mm:ss digits, so
	 * the check does not depend on when the sync ran.
	 */
	private static final String UPDATED = "Aktualisiert: \\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d";

	/** Job 4: each drawer mode shows its tours, date separators, status colours and the last-update line. */
	@Test
	public void tourListShowsTheToursOfEachDrawerMode() {
		ActivitySchulbus activity = startAs("1");
		// The default mode shows only today's tours of driver 1, with no separator row before
		// them.
		assertEquals(Arrays.asList("Morgentour Nord", "Mittagstour Nord"), rows(activity));
		View morning = row(activity, 0);
		// The date column is day(0) followed by the start time.
		assertEquals(day(0) + " 07:10", text(morning, R.id.fragment_naechste_touren_tourdatum));
		// This field holds the driver's name.
		assertEquals("Hans Meier", text(morning, R.id.fragment_naechste_touren_tourbeginn));
		assertEquals("25 min", text(morning, R.id.fragment_naechste_touren_tourdauer));
		// A transparent background means the tour has no status colour.
		assertEquals(Color.TRANSPARENT, colour(morning));
		assertEquals(colour(R.color.tourOnGoing), colour(row(activity, 1)));
		assertTrue(text(activity.getWindow().getDecorView(), R.id.fragment_naechste_touren_last_update).matches(UPDATED));

		chooseMode(activity, R.id.all_tours);
		// A separator row with tomorrow's date splits today's tours from tomorrow's.
		assertEquals(Arrays.asList("Morgentour Nord", "Mittagstour Nord", day(1), "Morgentour Dorf"), rows(activity));

		chooseMode(activity, R.id.all_tours_all_users);
		// In this mode the tours of other drivers appear too, such as Anna Keller's Frühtour Süd.
		assertEquals(Arrays.asList("Frühtour Süd", "Morgentour Nord", "Mittagstour Nord", day(1), "Morgentour Dorf"),
				rows(activity));
		assertEquals("Anna Keller", text(row(activity, 0), R.id.fragment_naechste_touren_tourbeginn));
		// The finished Frühtour Süd gets the tourDone colour.
		assertEquals(colour(R.color.tourDone), colour(row(activity, 0)));

		// a reused row drops the colour of its former tour when the next tour has no status
		ContentValues noStatus = new ContentValues();
		noStatus.putNull("TourStatus");
		// Tour 31 loses its status straight in the database.
		ServiceImpl.getDatabaseService(context).updateData("Tour", noStatus, "Id = ?", new String[]{"31"});
		// Choosing the mode again reloads the list from the database.
		chooseMode(activity, R.id.all_tours_all_users);
		RecyclerView list = list(activity);
		RecyclerView.ViewHolder done = list.getChildViewHolder(list.getChildAt(0)); // Frühtour Süd
		((NewTourAdapter) list.getAdapter()).onBindViewHolder((NewTourAdapter.ViewHolder) done, 1); // Morgentour Nord
		// Binding a tour without a status must reset the background that the reused holder had
		// before.
		assertEquals(Color.TRANSPARENT, colour(done.itemView));
	}

	/** Job 4: "not yet updated" before any sync; a finished sync reloads the list and the line. */
	@Test
	public void syncFinishedRefreshesListAndLastUpdateLine() {
		// Syncs first so the drivers and other data exist; then the tours and the time of the last
		// update are removed.
		sync();
		BusinessImpl.getSettingsBusinessImpl(context).setValue("lastUpdate", "");
		ServiceImpl.getDatabaseService(context).deleteAll("Tour");
		BusinessImpl.getSettingsBusinessImpl(context).setValue("loggedInUser", "1");
		setWebService("http://localhost:1/"); // no server: the start page syncs nothing
		ActivitySchulbus activity = Robolectric.buildActivity(ActivitySchulbus.class).setup().get();
		idle();
		View screen = activity.getWindow().getDecorView();
		// With no sync finished, the line shows the "not available" text.
		assertEquals(context.getString(R.string.fragment_naechste_touren_aktualisiert_nicht_verfuegbar),
				text(screen, R.id.fragment_naechste_touren_last_update));
		assertEquals(Collections.emptyList(), rows(activity));

		setWebService(server.getBaseUrl());
		// The reload item syncs against the server again; idle delivers the result, which
		// refreshes both the list and the line.
		shadowOf(activity).clickMenuItem(R.id.reload);
		idle();
		assertTrue(text(screen, R.id.fragment_naechste_touren_last_update).matches(UPDATED));
		assertEquals(Arrays.asList("Morgentour Nord", "Mittagstour Nord"), rows(activity));
	}

	/** Branches of getNextToursList not reached by the drawer: no driver logged in, unknown mode. */
	@Test
	public void nextToursListNeedsADriverAndShowsTodayForAnUnknownMode() {
		sync();
		TourBusinessImpl tours = BusinessImpl.getTourBusinessImpl(context);
		try {
			// With no driver stored, this call must throw SchulbusException; fail reports the test
			// as failed if it returns.
			tours.getNextToursList(2);
			fail("no driver logged in");
		} catch (SchulbusException expected) {
		}
		BusinessImpl.getSettingsBusinessImpl(context).setValue("loggedInUser", "1");
		List<String> ids = new ArrayList<>();
		// 7 is not one of the drawer modes, yet the result is today's tours of driver 1, ids 31
		// and 32.
		for (Object item : tours.getNextToursList(7)) {
			// The list holds plain objects, so each item is cast to read its tour id.
			ids.add(((DataNaechsteTouren) item).getTourId());
		}
		assertEquals(Arrays.asList("31", "32"), ids);
	}

	/** Job 5: a tour shows its bus and description and opens ActivityTour; a date row does nothing. */
	@Test
	public void tappingATourShowsBusAndDescriptionAndOpensIt() {
		ActivitySchulbus activity = startAs("1");
		chooseMode(activity, R.id.all_tours);
		shadowOf(activity).clearNextStartedActivities();
		row(activity, 2).performClick(); // date separator
		// A separator row starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());

		row(activity, 3).performClick(); // Morgentour Dorf
		View screen = activity.getWindow().getDecorView();
		// Tapping a tour fills the bus and description parts of the same screen.
		assertEquals("Bus 2", text(screen, R.id.fragment_fahrzeug_busname));
		assertEquals("48 Plätze", text(screen, R.id.fragment_fahrzeug_total_seats));
		assertEquals("Schulweg morgen", text(screen, R.id.fragment_beschreibung_remarks));
		Intent tour = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityTour.class.getName(), tour.getComponent().getClassName());
		// The started ActivityTour receives the id of the tapped tour as the extra TourId.
		assertEquals("33", tour.getStringExtra("TourId"));
	}

	private void sync() {
		// Runs inline because of the executor set in AppTest; idle delivers its result.
		new Sync(context).execute(false);
		idle();
	}

	private ActivitySchulbus startAs(String driverId) {
		sync();
		BusinessImpl.getSettingsBusinessImpl(context).setValue("loggedInUser", driverId);
		ActivitySchulbus activity = Robolectric.buildActivity(ActivitySchulbus.class).setup().get();
		idle();
		return activity;
	}

	private static void chooseMode(ActivitySchulbus activity, int id) {
		NavigationView navigation = activity.findViewById(R.id.nav_view);
		// Goes through the menu's own item action, so the navigation listener runs as for a real
		// tap.
		navigation.getMenu().performIdentifierAction(id, 0);
		idle();
	}

	private static RecyclerView list(ActivitySchulbus activity) {
		RecyclerView list = activity.findViewById(R.id.fragment_naechste_touren_list);
		// An exact 1080x4000 size gives every row of these short lists a child view.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 4000);
		return list;
	}

	private static View row(ActivitySchulbus activity, int position) {
		return list(activity).getChildAt(position);
	}

	/** Tour names and date separators as shown. */
	private static List<String> rows(ActivitySchulbus activity) {
		RecyclerView list = list(activity);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(text(list.getChildAt(i), R.id.fragment_naechste_touren_tourname));
		}
		return rows;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static int colour(View row) {
		// Rows whose background is not a ColorDrawable would throw ClassCastException.
		return ((ColorDrawable) row.getBackground()).getColor();
	}

	private int colour(int colourId) {
		// Resolves the colour resource to the same int that the row background holds.
		return ContextCompat.getColor(context, colourId);
	}

	/** The date shown for today plus the given days (dd.MM.yy). */
	private static String day(int days) {
		Calendar calendar = Calendar.getInstance();
		// Calendar.add rolls over month and year, so day(1) on the last day of a month gives the
		// first of the next.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		// Uses a two-digit year with the default time zone, like the dates the list prints.
		return new SimpleDateFormat("dd.MM.yy").format(calendar.getTime());
	}
}
