package ch.ralratec.schulbus.gui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import ch.ralratec.schulbus.R;
import ch.ralratec.schulbus.business.BusinessImpl;
import ch.ralratec.schulbus.gui.Driver;
import ch.ralratec.schulbus.gui.DriverItemAdapter;
import ch.ralratec.schulbus.gui.fragment.dialog.AlertDataNotUpdated;
import ch.ralratec.schulbus.gui.fragment.dialog.AlertGeneralError;
import ch.ralratec.schulbus.gui.fragment.dialog.PasswordDialog;
import ch.ralratec.schulbus.service.Sync;

import java.util.ArrayList;

/**
 * Login Dialog, shows a list of all Drivers and returns the selected on via onOKPressed
 * 
 */
public class ActivityLogin extends AppCompatActivity implements Sync.OnTaskCompletedListner,
		PasswordDialog.OnOKPressedListener {

	private final static String TAG = "ActivityLogin";

	/**
	 * List of all drivers, reloaded every time the list is updated
	 */
	private static ArrayList<Driver> driverList;
	
	/**
	 * Driver, which was selected and is just being checked against his password
	 */
	private Driver actualDriver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
	}

	@Override
	protected void onStart() {
		super.onStart();
		synchronizeData(false);
	}

	public void synchronizeData(Boolean force) {
		final ProgressDialog dialog;
		Context context = getApplicationContext();
		dialog = new ProgressDialog(this);
		dialog.setCancelable(true);
		dialog.setMessage(getString(R.string.synchronizing_sending_data));
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setProgress(0);
		dialog.setMax(100);
		// normal import, this activity is notified when the task is completed
		final Sync task = new Sync( this, context, dialog);
		task.execute(force);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.login_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		ProgressDialog dialog;
		switch (item.getItemId()) {
		case R.id.prefs:
			// get intent for activity settings
			Intent settingsActivity = new Intent(this, ActivityPreferences.class);
			startActivity(settingsActivity);
			return true;
		case R.id.reload_all:
			dialog = new ProgressDialog(this);
			dialog.setCancelable(true);
			dialog.setMessage(getString(R.string.synchronizing_sending_data));
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setProgress(0);
			dialog.setMax(100);
			final Sync task = new Sync( this, getApplicationContext(), dialog);
			task.execute(true);
			return super.onOptionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateList();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// updateList sets it again in onResume
		PasswordDialog.updateListener(null);
	}

	/**
	 * This function is called when somebody clicks on a name Dialog: PasswordDialog will be shown
	 * afterwards
	 * 
	 * @param driver
	 *            that was clicked
	 */
	public void itemClicked(Driver driver) {
		String password = driver.getPassword();
		if (!password.equals("") & !password.equals("null")) {
			// get password dialog
			PasswordDialog passwordDialog = PasswordDialog.newInstance(this,driver);
			// show it
			passwordDialog.show(getSupportFragmentManager(), "dialog");
		} else {
			// no password set in DB
			onOKPressed(password, driver);
		}
	}

	/**
	 * Shows Alert dialog, that informs about general problems
	 */
	private void showAlertGeneralError() {
		AlertGeneralError.newInstance().show(getSupportFragmentManager(), "dialog");
	}

	/**
	 * Shows alert dialog, that informs the user that the data has not been sent.
	 */
	private void showAlertDataNotUpdated() {
		AlertDataNotUpdated.newInstance().show(getSupportFragmentManager(), "dialog");
	}

	/**
	 * Called when a password has been entered for the given driver
	 */
	@Override
	public void onOKPressed(String password, Driver driver) {
		if (password.contentEquals(driver.getPassword())) {
			// passwords match, remember the logged in driver in the settings
			BusinessImpl.getSettingsBusinessImpl(getApplicationContext()).setValue("loggedInUser", driver.getDriverId());

			// Start activity intent
			Intent mainActivity = new Intent(getApplicationContext(), ActivitySchulbus.class);
			startActivity(mainActivity);
		}
		else {
			Toast.makeText(getApplicationContext(), getString(R.string.wrong_password),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * updates the List if something has changed
	 */
	private void updateList() {

		driverList = BusinessImpl.getBusDriverBusinessImpl(this).getAllBusDrivers("");

		ListView nameListView = (ListView) findViewById(R.id.loginNames);
		// set adapter
		if (!driverList.isEmpty()) {
			nameListView.setAdapter(new DriverItemAdapter(getApplicationContext(),
					R.layout.login_list_row, driverList));
		} else {
			// list is empty
			nameListView.setAdapter(null);
		}
		nameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			/**
			 * This calls the call back function
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemClicked(driverList.get(position));
			}
		});
		PasswordDialog.updateListener(this);

	}

	@Override
	public void onTaskCompleted(Boolean success) {
		updateList();		
	}

}
