/*
 * Tests of Sync, which empties the local tables and refills them from the web service, and of the
 * screens, timer and job that start it. sync runs one Sync and returns what its listener heard.
 * setWebService points the app at a working StubWebService, a dead port or a stalling socket. rows
 * and allRows take snapshots of the tables, so a test can show that a failed sync changes nothing.
 * Where a test must see the state before background work runs,
 * ShadowPausedAsyncTask.overrideExecutor holds that AsyncTask work back.
 */
package ch.ralratec.schulbus.service;

import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ch.ralratec.schulbus.AppTest;
import ch.ralratec.schulbus.R;
import ch.ralratec.schulbus.StubWebService;
import ch.ralratec.schulbus.business.BusinessImpl;
import ch.ralratec.schulbus.business.exception.DataNotUpdatedException;
import ch.ralratec.schulbus.gui.activity.ActivityLogin;
import ch.ralratec.schulbus.gui.activity.ActivitySchulbus;
import ch.ralratec.schulbus.gui.activity.ActivityTour;
import ch.ralratec.schulbus.gui.fragment.dialog.AlertDialogFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2 (sync with the web service and its starters) and job 16 (status line). */
public class SyncTest extends AppTest {

	/**
	 * This order fixes the order of allRows, so two snapshots compare table by table.
	 */
	private static final String[] TABLES = {"BusDriver", "Region", "Bus", "Passenger", "Stopp", "BusStopp",
			"Customer", "Address", "Tour"};

	@Test
	public void loginStartFillsAllTables() throws Exception {
		// Building the login screen with setup starts a sync on its own, and idle lets that sync
		// finish.
		Robolectric.buildActivity(ActivityLogin.class).setup();
		idle();

		JSONObject data = loadData();
		for (String table : TABLES) {
			// The table name is the failure message; each table must hold exactly as many rows as
			// its array in stubs/data.json.
			assertEquals(table, data.getJSONArray(table).length(), rows(table).size());
		}
		// lastUpdate is written only after a successful sync, and the failure tests check that it
		// keeps its old value.
		assertFalse(setting("lastUpdate").isEmpty());
	}

	@Test
	public void locallyClosedStoppReachesServiceOnNextSync() {
		assertTrue(sync(false));
		BusinessImpl.getSettingsBusinessImpl(context).setValue("loggedInUser", "1");
		// as FragmentKnopf closes a stop: passengers validated, stop served, tour status
		BusinessImpl.getPassengerBusinessImpl(context).updatePassenger("41");
		BusinessImpl.getStoppBusinessImpl(context).closeStopp("41");
		BusinessImpl.getTourBusinessImpl(context).updateTour("41");
		// Each local change sets Modified to 1, the mark of rows that the next sync sends to the
		// service.
		assertEquals("1", value("Stopp", "41", "Modified"));
		assertEquals("1", value("Tour", "31", "Modified"));
		assertEquals("1", value("Passenger", "61", "Modified"));

		// the sync empties the tables, so what is read afterwards came back from the stand-in
		assertTrue(sync(false));
		assertEquals("1", value("Stopp", "41", "StoppServed"));
		assertEquals("1", value("Stopp", "41", "ValidatedBy"));
		assertEquals("Ongoing", value("Tour", "31", "TourStatus"));
		assertEquals("1", value("Passenger", "61", "ValidatedBy"));
		assertEquals("1", value("Passenger", "62", "ValidatedBy"));
		for (String table : new String[] {"Stopp", "Tour", "Passenger"}) {
			// After the round trip, no row carries the Modified mark any more.
			assertEquals(table, 0, count(table, "Modified = 1"));
		}
	}

	@Test
	public void serverDownOrNoWifiEndsSyncWithoutCrash() throws Exception {
		setWebService(deadUrl());
		assertFalse(sync(false));
		// updateDataOnStart reports the failure by throwing DataNotUpdatedException, not through a
		// return value.
		assertThrows(DataNotUpdatedException.class,
				() -> BusinessImpl.getGeneralBusinessImpl(context).updateDataOnStart());
		assertTrue(setting("lastUpdate").isEmpty());

		ActivityController<ActivityLogin> login = Robolectric.buildActivity(ActivityLogin.class).setup();
		idle();
		// The login screen stays open and still shows its list of names, even though no data
		// arrived.
		assertFalse(login.get().isFinishing());
		assertNotNull(login.get().findViewById(R.id.loginNames));
		login.pause().stop().destroy();

		// the service is there, but without Wi-Fi a sync on click doesn't start
		setWebService(server.getBaseUrl());
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// newInstance takes the detailed state, network type, subtype, availability and state;
		// Wi-Fi is reported as disconnected here, while the server itself answers.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.DISCONNECTED));
		DataNotUpdatedException e = assertThrows(DataNotUpdatedException.class,
				() -> BusinessImpl.getGeneralBusinessImpl(context).updateDataOnClick());
		assertTrue(e.getMessage(), e.getMessage().contains("Keine WLAN Verbindung"));
		// The on-click sync fails too, although the service answers. BusDriver is still empty
		// because no sync in this test has succeeded.
		assertFalse(sync(true));
		assertEquals(0, rows("BusDriver").size());
	}

	@Test
	public void failedSyncKeepsTheLoadedData() throws Exception {
		assertTrue(sync(false));
		String lastUpdate = setting("lastUpdate");
		List<List<String>> loaded = allRows();

		// the service is down, or one of the count calls fails after the tables were emptied
		setWebService(deadUrl());
		assertFalse(sync(false));
		assertEquals(lastUpdate, setting("lastUpdate"));
		assertEquals(loaded, allRows());
		// Each listed call fails in turn on a fresh StubWebService started with --fail, so the
		// failure can strike after other calls have already run.
		for (String call : new String[] {"CountPassenger", "CountStopp", "CountCustomer", "CountAddress",
				"CountTourCollectionModified"}) {
			StubWebService failing = new StubWebService(0, "--fail", call);
			try {
				setWebService(failing.getBaseUrl());
				assertFalse(call, sync(false));
			} finally {
				failing.stop();
			}
			// Whichever call fails, lastUpdate and every table must still match the snapshot taken
			// after the good sync.
			assertEquals(call, lastUpdate, setting("lastUpdate"));
			assertEquals(call, loaded, allRows());
		}
	}

	@Test
	public void pagedAndSingleCallPathsLoadTheSameRows() throws Exception {
		// more than two parts of 800 passengers
		JSONObject data = loadData();
		JSONArray passengers = data.getJSONArray("Passenger");
		// 1700 copies of the first passenger, with Ids 1000 to 2699, plus the file's own rows make
		// more than 1600 rows, so paging by 800 needs at least three pages: 800, 800 and the rest.
		int generated = 1700;
		for (int i = 0; i < generated; i++) {
			JSONObject row = new JSONObject(passengers.getJSONObject(0).toString());
			row.put("Id", String.valueOf(1000 + i));
			passengers.put(row);
		}
		File file = File.createTempFile("sync-data", ".json");
		// The enlarged data goes to a temporary file, which both stubs serve.
		Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));

		StubWebService paged = new StubWebService(0, "--data", file.getPath(), "--version", "1004");
		// The two stubs serve the same file and differ only in the --version they report; the test
		// expects both syncs to end with identical tables.
		StubWebService single = new StubWebService(0, "--data", file.getPath(), "--version", "1003");
		try {
			setWebService(paged.getBaseUrl());
			assertTrue(sync(false));
			List<List<String>> pagedRows = new ArrayList<>();
			for (String table : TABLES) {
				pagedRows.add(rows(table));
			}
			assertEquals(passengers.length(), rows("Passenger").size());

			setWebService(single.getBaseUrl());
			assertTrue(sync(false));
			for (int i = 0; i < TABLES.length; i++) {
				assertEquals(TABLES[i], pagedRows.get(i), rows(TABLES[i]));
			}
		} finally {
			paged.stop();
			single.stop();
			file.delete();
		}
	}

	@Test
	public void statusLineShowsWhetherServerAnswersAndClockDifference() throws Exception {
		BusinessImpl.getSettingsBusinessImpl(context).setValue("loggedInUser", "1");
		// 0xFF00FF00 is opaque green, shown when the ServerTime probe got an answer.
		assertEquals(0xFF00FF00, statusLineColor());

		setWebService(deadUrl());
		// 0xFFFF0000 is opaque red, shown when nothing answers at the address.
		assertEquals(0xFFFF0000, statusLineColor());

		// This stub answers but is started with a clock offset of 15. The screen treats that as a
		// clock difference, so the line turns red and dialog 2 asks the user to adjust the date
		// and time.
		StubWebService late = new StubWebService(0, "--clock-offset", "15");
		try {
			setWebService(late.getBaseUrl());
			ActivityController<ActivitySchulbus> controller = Robolectric.buildActivity(ActivitySchulbus.class).setup();
			idle();
			TextView line = controller.get().findViewById(R.id.status_line_all);
			assertEquals(0xFFFF0000, ((ColorDrawable) line.getBackground()).getColor());
			Fragment dialog = controller.get().getSupportFragmentManager().findFragmentByTag("dialog");
			assertTrue(dialog instanceof AlertDialogFragment);
			assertEquals(2, dialog.getArguments().getInt("id"));
			AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shown.isShowing());
			assertEquals(context.getString(R.string.adjust_date_time_message), shadowOf(shown).getMessage());
			controller.pause().stop().destroy();
		} finally {
			late.stop();
		}
	}

	/** The ServerTime probes of both screens leave the main thread free; an answer that stalls counts as offline. */
	@Test
	public void statusLineProbeRunsOffTheMainThread() throws Exception {
		assertTrue(sync(false)); // the tour screen needs its tour
		BusinessImpl.getSettingsBusinessImpl(context).setValue("loggedInUser", "1");
		// The accept thread adds sockets while the test thread reads and closes them, so the list
		// is synchronized.
		List<Socket> accepted = Collections.synchronizedList(new ArrayList<>());
		try (ServerSocket stalling = new ServerSocket(0)) {
			new Thread(() -> { // answers 200, then never sends the rest of the body
				try {
					while (true) {
						Socket socket = stalling.accept();
						accepted.add(socket);
						// Content-Length promises 100 bytes but only the start of the JSON
						// follows, so a reader keeps waiting for the rest of the body.
						socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n"
								+ "{\"GetServerTimeResult\": \"").getBytes(StandardCharsets.UTF_8));
					}
				} catch (IOException closed) {
				}
			}).start();
			setWebService("http://localhost:" + stalling.getLocalPort() + "/");
			List<Runnable> background = new ArrayList<>();
			// From here on, AsyncTasks only queue their work in background instead of running it,
			// so neither probe can run yet.
			ShadowPausedAsyncTask.overrideExecutor(background::add);

			ActivityController<ActivitySchulbus> main = Robolectric.buildActivity(ActivitySchulbus.class).setup();
			Intent tour = new Intent(context, ActivityTour.class).putExtra("TourId", "31");
			// The tour screen is built and torn down at once. Its probe, like the main screen's,
			// has only been queued and no connection was accepted, which shows that neither setup
			// contacts the server on the main thread.
			Robolectric.buildActivity(ActivityTour.class, tour).setup().pause().stop().destroy();
			assertEquals(0, accepted.size());

			while (!background.isEmpty()) {
				// Running each queued task here lets the probe meet the stalled body. The test can
				// end only if the probe gives up on that body, and the line must then be red.
				background.remove(0).run();
			}
			idle();
			TextView line = main.get().findViewById(R.id.status_line_all);
			assertEquals(0xFFFF0000, ((ColorDrawable) line.getBackground()).getColor());
			main.pause().stop().destroy();
		} finally {
			// Try-with-resources has already closed the ServerSocket at this point, so only the
			// accepted sockets are left to close.
			for (Socket socket : accepted) {
				socket.close();
			}
		}
	}

	@Test
	public void periodicTimerAndJobServiceRunSync() {
		BusinessImpl.getSettingsBusinessImpl(context).setValue("loggedInUser", "1");
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("periodic_sync", true).putString("sync_intervall_minutes", "2").commit();
		ActivityController<ActivitySchulbus> controller = Robolectric.buildActivity(ActivitySchulbus.class).setup();
		// recreate runs the activity through destroy and create again, and the job scheduled by
		// the first instance must survive that.
		controller.recreate(); // e.g. a rotation: the job stays scheduled
		idle();

		// periodic timer: a sync after the interval
		BusinessImpl.getSettingsBusinessImpl(context).setValue("lastUpdate", "");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
		assertTrue(setting("lastUpdate").isEmpty());
		// 119 s plus this 1 s reaches the 120 s interval, and the timer's sync fills lastUpdate
		// again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(setting("lastUpdate").isEmpty());
		controller.pause().stop().destroy();

		// service_on (default): job 1 is scheduled, and the job runs a sync
		JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		// getPendingJob returns null when no job with id 1 is scheduled.
		JobInfo job = shadowOf(jobScheduler).getPendingJob(1);
		assertNotNull(job);
		assertEquals(JobScheldularService.class.getName(), job.getService().getClassName());
		assertTrue(job.isPeriodic());

		BusinessImpl.getSettingsBusinessImpl(context).setValue("lastUpdate", "");
		JobScheldularService service = Robolectric.buildService(JobScheldularService.class).create().get();
		// the job runs until its sync has finished, and a start meanwhile starts no second sync
		List<Runnable> background = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		// the parameters are only handed back to jobFinished
		assertTrue(service.onStartJob(null));
		assertFalse(service.onStartJob(null));
		assertEquals(1, background.size());
		assertFalse(shadowOf(service).getIsJobFinished());
		// Running the queued task completes the sync; after idle, the service has called
		// jobFinished without asking for a reschedule.
		background.get(0).run();
		idle();
		assertFalse(setting("lastUpdate").isEmpty());
		assertTrue(shadowOf(service).getIsJobFinished());
		assertFalse(shadowOf(service).getIsRescheduleNeeded());
	}

	/** Runs a Sync as the app does (true: on click, false: on start) and returns what its listener heard. */
	private boolean sync(boolean onClick) {
		// The lambda can write only through an effectively final holder, so an array cell takes
		// the result. If the listener never fires, result[0] stays null and unboxing it throws a
		// NullPointerException.
		Boolean[] result = new Boolean[1];
		new Sync(success -> result[0] = success, context).execute(onClick);
		idle();
		return result[0];
	}

	/** Starts ActivitySchulbus, lets its ServerTime probe finish and returns the status line's colour. */
	private int statusLineColor() {
		ActivityController<ActivitySchulbus> controller = Robolectric.buildActivity(ActivitySchulbus.class).setup();
		idle();
		TextView line = controller.get().findViewById(R.id.status_line_all);
		int color = ((ColorDrawable) line.getBackground()).getColor();
		controller.pause().stop().destroy();
		return color;
	}

	/** An address where nothing listens. */
	private static String deadUrl() throws Exception {
		int port;
		// Binding to port 0 gets a free port from the system, and closing the socket at once
		// leaves no listener on that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		return "http://localhost:" + port + "/";
	}

	private static JSONObject loadData() throws Exception {
		return new JSONObject(new String(Files.readAllBytes(new File("stubs/data.json").toPath()),
				StandardCharsets.UTF_8));
	}

	private String setting(String key) {
		return BusinessImpl.getSettingsBusinessImpl(context).getValue(key);
	}

	private String value(String table, String id, String column) {
		try (Cursor c = ServiceImpl.getDatabaseService(context).getData(table, new String[] {column},
				"Id = ?", new String[] {id}, null, null, null)) {
			assertTrue(table + " " + id, c.moveToFirst());
			return c.getString(0);
		}
	}

	private int count(String table, String selection) {
		try (Cursor c = ServiceImpl.getDatabaseService(context).getData(table, null, selection, null, null, null, null)) {
			return c.getCount();
		}
	}

	/** The rows of every table. */
	private List<List<String>> allRows() {
		List<List<String>> all = new ArrayList<>();
		for (String table : TABLES) {
			all.add(rows(table));
		}
		return all;
	}

	/** Every row of the table (all columns but _id), ordered by Id. */
	private List<String> rows(String table) {
		List<String> rows = new ArrayList<>();
		// Ordering by Id makes snapshots comparable whatever order the rows were inserted in.
		try (Cursor c = ServiceImpl.getDatabaseService(context).getData(table, null, null, null, null, null, "Id")) {
			while (c.moveToNext()) {
				StringBuilder row = new StringBuilder();
				for (int i = 0; i < c.getColumnCount(); i++) {
					// _id is left out, so rows are compared by their data alone and not by the
					// local key.
					if (!c.getColumnName(i).equals("_id")) {
						// Each row becomes one string of name=value; pairs, and a NULL column
						// appends the text null.
						row.append(c.getColumnName(i)).append('=').append(c.getString(i)).append(';');
					}
				}
				rows.add(row.toString());
			}
		}
		return rows;
	}
}
