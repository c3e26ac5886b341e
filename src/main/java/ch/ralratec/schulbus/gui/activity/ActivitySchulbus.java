/*
 * Runs the app's main screen. It checks whether a user is logged in, then either opens
 * ActivityLogin or builds a three-fragment page (FragmentFahrzeug, FragmentBeschreibung,
 * FragmentNaechsteTouren) behind a navigation drawer that picks a tour filter mode. onCreate reads
 * sync preferences from SharedPreferences and schedules or cancels a JobScheduler job. It also
 * starts Sync tasks on request from the menu and, if enabled, on a repeating Handler timer. Before
 * each sync, checkConnection probes the web service's ServerTime endpoint off the UI thread and
 * compares server and device clocks. It paints the status line green or red through a small
 * AsyncTask. Static fields hold the tour listeners and the selected page, so they are shared across
 * activity instances.
 */
package ch.ralratec.schulbus.gui.activity;

import android.Manifest;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import ch.ralratec.schulbus.R;
import ch.ralratec.schulbus.business.BusinessImpl;
import ch.ralratec.schulbus.business.exception.DataNotUpdatedException;
import ch.ralratec.schulbus.business.stuff.Constants;
import ch.ralratec.schulbus.gui.fragment.FragmentBeschreibung;
import ch.ralratec.schulbus.gui.fragment.FragmentFahrzeug;
import ch.ralratec.schulbus.gui.fragment.FragmentNaechsteTouren;
import ch.ralratec.schulbus.gui.fragment.dialog.AlertDataNotUpdated;
import ch.ralratec.schulbus.gui.fragment.dialog.AlertDialogFragment;
import ch.ralratec.schulbus.gui.fragment.dialog.AlertGeneralError;
import ch.ralratec.schulbus.service.JobScheldularService;
import ch.ralratec.schulbus.service.ServiceImpl;
import ch.ralratec.schulbus.service.Sync;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySchulbus extends AppCompatActivity
		implements FragmentNaechsteTouren.OnTourSelectedListener, LocationListener,
		NavigationView.OnNavigationItemSelectedListener,
		Sync.OnTaskCompletedListner {

	private static final String TAG = "ActivitySchulbus";
	/**
	 * Static, so a listener stays registered after this activity instance is recreated, and each
	 * setter call replaces the one before it.
	 */
	protected static OnTourChangedListener listenerBus;
	protected static OnTourChangedListener listenerDescription;
	/**
	 * Filter mode passed to FragmentNaechsteTouren: 0 for actual_tours or any unknown id, 1 for
	 * all_tours, 2 for all_tours_all_users.
	 */
	private static int showActualTours;
	private static Context context;
	/**
	 * Stays null until showStartPage looks it up, and setLineColor checks for that.
	 */
	private TextView StatusLine;
	/**
	 * Holds a menu item id of the drawer rather than a position; it is written to and read from
	 * the instance state under "SelectedPage".
	 */
	private static int selectedPage;
	/**
	 * Milliseconds; set in onCreate from the minutes preference.
	 */
	int service_period;
	private final int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 0;
	private final int MY_PERMISSIONS_REQUEST_PHONE_STATE = 123;
	/**
	 * Non-null only while a full sync started by synchronizeData(true) is pending; onTaskCompleted
	 * clears it, and the periodic task skips its run while it is set.
	 */
	ProgressDialog dialog;
	FragmentNaechsteTouren fragmentNaechsteTouren;
	/**
	 * Replaced in onCreate: the default preference "5" gives 60 * 1000 * 5 = 300000 ms.
	 */
	int syncMillies = Constants.SYNC_MILLIES;
	boolean service_on;
	boolean periodicSync = true;
	/**
	 * Created on the thread that builds the activity, so posted runnables run on the UI thread.
	 */
	Handler mHandler = new Handler();
	private boolean doubleBackToExitPressedOnce = false;
	/**
	 * Queues its own next run before doing any work, so the cycle keeps going even when this run
	 * starts no sync.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			BusinessImpl.getSettingsBusinessImpl(getApplicationContext())
					.getValue("lastUpdate");
			mHandler.postDelayed(this, syncMillies);
			if (dialog == null) {
				// checkConnection runs off the UI thread; the sync starts once it reports a
				// connection.
				new CheckConnection(new Runnable() {
					public void run() {
						Sync sync = new Sync(ActivitySchulbus.this, getBaseContext());
						if (sync.getStatus() != AsyncTask.Status.RUNNING) {
							sync.execute(false); // synchronize without progress dialog
						}
					}
				}).execute();
			}
		}
	};

	/**
	 * Returns the application context stored by onCreate; it is null until the first onCreate.
	 */
	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		ActivitySchulbus.context = context;
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		setPage(item.getItemId());
		return true;
	}

	/**
	 * Records the id and maps it to a filter mode. fragmentNaechsteTouren is null before
	 * showStartPage, so early calls only store the mode.
	 */
	private void setPage(int id) {
		selectedPage = id;
		switch (id) {
		case R.id.actual_tours:
			showActualTours = 0;
			if (fragmentNaechsteTouren != null) {
				fragmentNaechsteTouren.updateView(showActualTours);
			}
			break;
		case R.id.all_tours:
			showActualTours = 1;
			if (fragmentNaechsteTouren != null) {
				fragmentNaechsteTouren.updateView(showActualTours);
			}
			break;
		case R.id.all_tours_all_users:
			showActualTours = 2;
			if (fragmentNaechsteTouren != null) {
				fragmentNaechsteTouren.updateView(showActualTours);
			}
			break;
		default:
			showActualTours = 0;
			if (fragmentNaechsteTouren != null) {
				fragmentNaechsteTouren.updateView(showActualTours);
			}
			break;
		}
		// The drawer is closed on every call, including the call from onCreate.
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
	}

	@Override
	public void onTaskCompleted(Boolean done) {
		Fragment fragment = getSupportFragmentManager()
				.findFragmentById(R.id.frame_naechste_touren);
		dialog = null;
		if (fragment instanceof FragmentNaechsteTouren) {
			if (fragment != null) {
				((FragmentNaechsteTouren) fragment).syncFinished();
			}

		}
	}

	public static void setOnTourChangedListenerBus(
			OnTourChangedListener onTourChangedListener) {
		listenerBus = onTourChangedListener;
	}

	public static void setOnTourChangedListenerRemarks(
			OnTourChangedListener onTourChangedListener) {
		listenerDescription = onTourChangedListener;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schulbus_main);

		setContext(getApplicationContext());

		// On API 23 and later this asks for fine location only when neither fine nor coarse
		// location is granted. Both branches make the same request, and onRequestPermissionsResult
		// ignores the result.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
					ActivityCompat
							.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, MY_PERMISSIONS_ACCESS_FINE_LOCATION);
				} else {
					ActivityCompat
							.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, MY_PERMISSIONS_ACCESS_FINE_LOCATION);
				}
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
					ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_PHONE_STATE }, MY_PERMISSIONS_REQUEST_PHONE_STATE);
				} else {
					ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_PHONE_STATE }, MY_PERMISSIONS_REQUEST_PHONE_STATE);
				}
			}
		}

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer,
				toolbar, R.string.navigation_drawer_open,
				R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		toggle.syncState();

		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		// A fresh start resets the page to actual tours. On recreation the static value is kept,
		// and onRestoreInstanceState, which runs after onCreate, sets it again from the bundle.
		if (savedInstanceState == null) {
			selectedPage = R.id.actual_tours;
		}
		navigationView.setCheckedItem(selectedPage);

		// With readAgain false, the defaults from preferences.xml are applied only the first time,
		// so they don't overwrite values the user has changed.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this.getBaseContext());
		periodicSync = prefs.getBoolean("periodic_sync", false);
		// The interval is stored as a minutes string; Integer.parseInt throws
		// NumberFormatException if it is not numeric.
		syncMillies = 60 * 1000
				* Integer.parseInt(prefs.getString("sync_intervall_minutes",
						"5"));
		service_on = prefs.getBoolean("service_on", true);
		// Default "60" minutes gives 60 * 1000 * 60 = 3600000 ms for the job period.
		service_period = 60 * 1000
				* Integer.parseInt(prefs.getString(
						"service_intervall_minutes", "60"));

		JobScheduler jobScheduler;
		// use job service
		if (savedInstanceState == null & service_on) {
			ComponentName serviceName = new ComponentName(this,
					JobScheldularService.class);

			JobInfo.Builder jobInfoBuilder = new JobInfo.Builder(1, serviceName)
					.setRequiredNetworkType(
							JobInfo.NETWORK_TYPE_ANY)
					.setPeriodic(service_period).setRequiresCharging(false);

			jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
			jobScheduler.schedule(jobInfoBuilder.build());
		} else if (!service_on) {
			// cancel service
			jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);

			if (jobScheduler != null) {
				jobScheduler.cancelAll();
			}
		}

		// A non-empty loggedInUser shows the tour page; otherwise the login activity is opened,
		// and this activity is not finished.
		if (isUserLoggedIn()) {
			showStartPage();
			setPage(selectedPage);
		} else {
			showLoginPage();
		}

	}

	private void showLoginPage() {
		Intent intent;
		intent = new Intent(this, ActivityLogin.class);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Log.w(TAG, ex.getMessage());
			Log.w(TAG, Log.getStackTraceString(ex));
			showAlertGeneralError();
		}
	}

	private void showAlertDataNotUpdated() {
		AlertDataNotUpdated.newInstance().show(getSupportFragmentManager(), "dialog");
	}

	private void showAlertGeneralError() {
		AlertGeneralError.newInstance().show(getSupportFragmentManager(), "dialog");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.schulbus_menu, menu);

		return true;
	}

	// Anpassung des Menus beim Auf oeffnen
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// A stored driver id of "0" sends the user to login, finishes this activity and returns
		// false so the menu is not shown. Any other non-empty value must parse as an int and sets
		// the driver's full name as the item title.
		MenuItem myMenuItem = menu.findItem(R.id.fahrer);
		String value = BusinessImpl.getSettingsBusinessImpl(this)
				.getValue("loggedInUser");
		if (!value.isEmpty()) {
			int busDriverId = Integer.parseInt(value);
			if (busDriverId == 0) {
				Intent i = new Intent(this, ActivityLogin.class);
				startActivity(i);
				finish();
				return false;
			}

			myMenuItem.setTitle(BusinessImpl.getBusDriverBusinessImpl(this)
					.getBusDriverFullName(busDriverId));
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuitem) {

		Intent intent;
		int id = menuitem.getItemId();

		switch (id) {
		case R.id.about:
			// Shows the package versionName in a toast; if the package lookup fails, nothing is
			// shown.
			String versionName;
			try {
				versionName = getApplicationContext().getPackageManager()
						.getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
				Toast.makeText(getApplicationContext(), "Version " + versionName, Toast.LENGTH_LONG).show();
			} catch (PackageManager.NameNotFoundException e) {
			}
			return true;
		case R.id.settings:
			intent = new Intent(this, ActivityPreferences.class);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				Log.w(TAG, ex.getMessage());
				Log.w(TAG, Log.getStackTraceString(ex));
				showAlertGeneralError();
			}
			return true;
		// Customerlist is told by the "Type" extra which list to show: "ListDrivers" here,
		// "ListPassengers" below.
		case R.id.active_drivers:
			intent = new Intent(this, Customerlist.class);
			intent.putExtra("Type", "ListDrivers");
			try {
				startActivity(intent);
			} catch (Exception e) {
			}
			return true;
		// reload_all runs a full sync with a progress dialog, while reload runs a quiet sync with
		// only a toast; both do nothing when checkConnection is false.
		case R.id.reload_all:
			try {
				new CheckConnection(new Runnable() {
					public void run() {
						synchronizeData(true); // synchronize all data
					}
				}).execute();
			} catch (DataNotUpdatedException ure) {
				showAlertDataNotUpdated();
			}
			return true;
		case R.id.active_customers:
			intent = new Intent(this, Customerlist.class);
			intent.putExtra("Type", "ListPassengers");
			try {
				startActivity(intent);
			} catch (Exception e) {
			}
			return true;
		case R.id.reload:
			try {
				new CheckConnection(new Runnable() {
					public void run() {
						synchronizeData(false);
					}
				}).execute();
			}
			catch (DataNotUpdatedException ure) {
				showAlertDataNotUpdated();
			}
			return true;
		// Clears the stored user, so isUserLoggedIn returns false on the next start, and then
		// replaces this activity with the login activity.
		case R.id.fahrer:
			try {
				BusinessImpl.getSettingsBusinessImpl(this)
						.setValue("loggedInUser", "");

				intent = new Intent(this, ActivityLogin.class);
				startActivity(intent);
				finish();
			} catch (NullPointerException e) {
				showAlertGeneralError();
			}
			return true;
		case R.id.help:
			intent = new Intent(this, Help.class);
			// The scene transition bundle needs API 21; older devices get a plain start.
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(
						this).toBundle());
				overridePendingTransition(
						android.R.animator.fade_in,
						android.R.animator.fade_out);
			} else {
				startActivity(intent);
			}
			return true;
		default:
			return super.onOptionsItemSelected(menuitem);
		}
	}

	/**
	 * Any non-empty value counts as logged in here, including "0", which onPrepareOptionsMenu
	 * handles separately.
	 */
	private boolean isUserLoggedIn() {
		String loggedinUser = BusinessImpl.getSettingsBusinessImpl(this)
				.getValue("loggedInUser");

		return !(loggedinUser.isEmpty());
	}


	@Override
	public void onTourSelected(String id) {
		if (listenerBus != null) {
			listenerBus.onTourChanged(id);
		}
		if (listenerDescription != null) {
			listenerDescription.onTourChanged(id);
		}
	}

	/**
	 * Looks up the status line before checkConnection so the colour result has a view to paint. It
	 * then replaces all three fragments with new instances and, if connected, runs a quiet sync;
	 * checkConnection is called twice, so the server is probed twice.
	 */
	private void showStartPage() {
		Bundle args = new Bundle();
		args.putInt("SelectedPage", showActualTours);

		StatusLine = (TextView) findViewById(R.id.status_line_all);

		new CheckConnection(null).execute();

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		FragmentFahrzeug fragmentFahrzeug = new FragmentFahrzeug();
		transaction.replace(R.id.frame_fahrzeug, fragmentFahrzeug);
		FragmentBeschreibung fragmentBeschreibung = new FragmentBeschreibung();
		transaction.replace(R.id.frame_beschreibung, fragmentBeschreibung);
		fragmentNaechsteTouren = FragmentNaechsteTouren.newInstance(args);
		transaction.replace(R.id.frame_naechste_touren, fragmentNaechsteTouren);
		transaction.commit();

		new CheckConnection(new Runnable() {
			public void run() {
				synchronizeData(false);
			}
		}).execute();
	}

	/**
	 * Saves the drawer item id so a recreated activity can check the same entry.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(savedInstanceState);
		// Save the user's current selected page
		savedInstanceState.putInt("SelectedPage", selectedPage);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restore state members from saved instance
		selectedPage = savedInstanceState.getInt("SelectedPage");
	}

	/**
	 * For a full sync, a 0–100 horizontal ProgressDialog is handed to Sync and stored in dialog,
	 * which holds off the periodic task until onTaskCompleted. Otherwise a short toast is shown
	 * and Sync is built without a dialog.
	 */
	public void synchronizeData(Boolean synchronizeAll) {
		Context context = getApplicationContext();
		Sync sync;
		if (synchronizeAll) {
			dialog = new ProgressDialog(this);
			dialog.setCancelable(true);
			dialog.setMessage(
					getString(R.string.synchronizing_sending_data));
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setProgress(0);
			dialog.setMax(100);
			sync = new Sync(this, context, dialog);

		}
		else {
			Toast.makeText(context, "Synchronisation gestartet", Toast.LENGTH_SHORT).show();
			sync = new Sync(this, context);
		}
		if (sync.getStatus() != AsyncTask.Status.RUNNING) {
			sync.execute(synchronizeAll);
		}
	}

	/**
	 * Returns true only when WLAN is connected, the ServerTime request answers 200 and the server
	 * clock is within ten minutes of the device clock. It works on the calling thread, which
	 * CheckConnection keeps off the UI thread, with a 500 ms connect and 1000 ms read timeout.
	 */
	private Boolean checkConnection() {
		// allow network access on the main thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		// permitAll stops StrictMode from throwing on network use on the UI thread; the policy
		// stays set for this thread after the method returns.
		StrictMode.setThreadPolicy(policy);

		// check if a wifi connection exists

		Boolean wlanIsConnected = ServiceImpl.getWlanServiceImpl(this)
				.isConnected();

		// Without WLAN the method returns false right away and leaves the status line colour as it
		// was.
		if (wlanIsConnected) {

			// The wlan is connected, check if the web service is up and running

			String urlString = BusinessImpl.getSettingsBusinessImpl(this)
					.getWebServiceBaseUrl() + "ServerTime";

			HttpURLConnection urlConnection = null;
			Boolean isConnected = false;
			try {
				URL url = new URL(urlString);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setConnectTimeout(500);
				urlConnection.setReadTimeout(1000);

				int code = urlConnection.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) {
					isConnected = false;
					executeChangeLineColor(false);
				}
				else
				{
					isConnected = true;
					executeChangeLineColor(true);
					InputStream in = urlConnection.getInputStream();
					StringBuilder resultTasks = convertStreamToString(in);
					in.close();

					// now look for current server time
					JSONObject ServerTime = new JSONObject(resultTasks.toString());
					String strServerTime = ServerTime
							.getString("GetServerTimeResult");
					// Expects a JSON object whose "GetServerTimeResult" string matches
					// Constants.globalDateFormat.
					Date dateServer = Constants.globalDateFormat.parse(strServerTime);

					Date dateThis = new Date();
					// server and device time differ by ten minutes or more
					if (dateServer.getTime() >= dateThis.getTime() + 600000L
							| dateServer.getTime() <= dateThis.getTime() - 600000L){
						runOnUiThread(new Runnable() {
							public void run() {
								if (!isFinishing() && !getSupportFragmentManager().isStateSaved()) {
									AlertDialogFragment.newInstance(2)
											.show(getSupportFragmentManager(), "dialog");
								}
							}
						});
						isConnected = false;
						executeChangeLineColor(false);
					}
				}

			} catch (IOException e) {
				// A timeout, unreachable host or stream error counts as not connected and turns
				// the line red.
				isConnected = false;
				executeChangeLineColor(false);

			} catch (ParseException e) {
				// On a bad date or bad JSON, isConnected stays true and the green colour already
				// requested stays.
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				if (urlConnection != null)
					urlConnection.disconnect();
			}
			return isConnected; // if true web service is running
		} else {
			// wlan is not connected
			return false;
		}

	}

	/**
	 * Adds "\n" after each line, so the text always ends with a newline unless it is empty. A read
	 * error partway through is thrown to the caller. The caller closes the stream.
	 */
	private static StringBuilder convertStreamToString(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line).append("\n");
		}
		return sb;
	}

	/**
	 * The LocationListener callbacks are empty, so location events have no effect here.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Stops the periodic sync while paused; every message on mHandler is removed, not only
	 * mUpdateTimeTask.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (periodicSync) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Clears first so repeated resumes never queue more than one pending run; the first sync
		// comes one interval after resuming, not at once.
		mHandler.removeCallbacksAndMessages(null);
		if (periodicSync) {
			mHandler.postDelayed(mUpdateTimeTask, syncMillies);
		}
	}

	@Override
	public void onBackPressed() {
		// A second back press within 2000 ms leaves; otherwise the first press only arms the flag
		// and shows a hint.
		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
			return;
		}

		this.doubleBackToExitPressedOnce = true;
		Toast.makeText(getApplicationContext(), getString(R.string.exit_back_twice), Toast.LENGTH_SHORT).show();

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				doubleBackToExitPressedOnce = false;
			}
		}, 2000);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch(requestCode){
			case MY_PERMISSIONS_ACCESS_FINE_LOCATION: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				}
				return;
			}
			case MY_PERMISSIONS_REQUEST_PHONE_STATE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				}
				return;
			}

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Sends the colour change through an AsyncTask so it is applied in onPostExecute on the UI
	 * thread, since checkConnection runs off the UI thread.
	 */
	private void executeChangeLineColor(Boolean state) {
		StatusLineColor statusLineColor = new StatusLineColor();
		statusLineColor.execute(state);
	}

	/**
	 * Null or false paints opaque red (0xFFFF0000), and true paints opaque green (0xFF00FF00), as
	 * ARGB ints.
	 */
	private void changeLineColor(Boolean b) {
		if (b != null && b) {
			setLineColor(Color.GREEN); // green
		}
		else {
			setLineColor(Color.RED); // red
		}
	}

	private void setLineColor(int color) {
		if (StatusLine != null) {
			StatusLine.setBackgroundColor(color);
		}
	}

	/**
	 * Implemented by the fragments or views that react to a tour being chosen in the tour list;
	 * the id is passed through unchanged.
	 */
	public interface OnTourChangedListener {
		void onTourChanged(String id);
	}

	/**
	 * doInBackground just passes the flag through, and the work that matters happens in
	 * onPostExecute, which paints this activity's status line.
	 */
	private class StatusLineColor extends AsyncTask<Boolean, Void, Boolean> {

		public StatusLineColor() {
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {

			return params[0];
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(null);
			changeLineColor(result);
		}

		@Override
		protected void onCancelled() {

		}

	}

	/**
	 * Runs checkConnection off the UI thread, so its HTTP request cannot freeze the screen, and
	 * then whenConnected, if any, on the UI thread when the web service answered.
	 */
	private class CheckConnection extends AsyncTask<Void, Void, Boolean> {

		private final Runnable whenConnected;

		CheckConnection(Runnable whenConnected) {
			this.whenConnected = whenConnected;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return checkConnection();
		}

		@Override
		protected void onPostExecute(Boolean connected) {
			if (connected && whenConnected != null && !isFinishing()) {
				whenConnected.run();
			}
		}

	}

}
