package ch.ralratec.schulbus.business;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import ch.ralratec.schulbus.R;
import ch.ralratec.schulbus.business.exception.DataNotUpdatedException;
import ch.ralratec.schulbus.business.exception.DatabaseInsertException;
import ch.ralratec.schulbus.business.stuff.DateUtility;
import ch.ralratec.schulbus.service.ServiceImpl;

import java.sql.Timestamp;
import java.util.Date;

import org.json.JSONException;

/**
 * Klasse um die Businesslogik für die Allgemeinen Funktionen der Applikation
 * bereitzustellen.
 * 
 * 
 */
public class GeneralBusinessImpl {

	private static final String TAG = "GeneralBusinessImpl";

	private Context context;

	public GeneralBusinessImpl(Context arg_context) {
		context = arg_context;
	}

	/**
	 * Sobald die Applikation gestartet wird, wird diese Methode gefeuert.
	 * Diese liest das Datum des letzten Updates aus und führt ein neues Update durch.
	 * 
	 * @throws DataNotUpdatedException wenn Daten nicht updatet wurden.
	 */
	public void updateDataOnStart() throws DataNotUpdatedException {

		String lastupdate = BusinessImpl.getSettingsBusinessImpl(context).getValue("lastUpdate");
		// An empty lastUpdate means no update has been stored yet. It is still passed on to
		// updateData.
		if (lastupdate.length() == 0) {
			Log.i(TAG, "method updateDataOnStart: lastUpdate read from database: not available (probably first execution).");
		} else {
			Log.i(TAG, "method updateDataOnStart: lastUpdate read from database: " + lastupdate);
		}

		try {
			updateData(lastupdate);
		} catch (DatabaseInsertException e) {
			// Insert and JSON failures are both turned into one DataNotUpdatedException without a
			// message.
			throw new DataNotUpdatedException();
		} catch (JSONException e) {
			throw new DataNotUpdatedException();
		}
	}

	/**
	 * Sobald der Benutzer auf einen Button klickt, wird diese Methode gefeuert.
	 * Diese testet ob überhaupt ein Wlan zur verfügung steht und führt anschliessend
	 * ein neues Update durch.
	 * 
	 * @throws DataNotUpdatedException wenn Daten nicht updatet wurden.
	 */
	public void updateDataOnClick() throws DataNotUpdatedException {

		String lastupdate = BusinessImpl.getSettingsBusinessImpl(context).getValue("lastUpdate");
		if (lastupdate.length() == 0) {
			Log.i(TAG, "method updateDataOnClick: lastUpdate read from database: not available (probably first execution).");
			// The WLAN check can turn WLAN on in the test environment, so it has side effects.
			if (isWlanAvailable() == false) {
				throw new DataNotUpdatedException("GeneralBusinessImpl: Keine WLAN Verbindung verfügbar. Aktualisierung der Daten nicht möglich.");
			}
		} else {
			if (isWlanAvailable() == false) {
				Log.i(TAG, "method updateDataOnClick: lastUpdate read from database: " + lastupdate);
				throw new DataNotUpdatedException("Keine WLAN Verbindung verfügbar. Aktualisierung der Daten nicht möglich.");
			}
		}

		try {
			updateData(lastupdate);
		} catch (DatabaseInsertException e) {
			throw new DataNotUpdatedException();
		} catch (JSONException e) {
			throw new DataNotUpdatedException();
		}
	}

	/**
	 * Hier werden die Daten über die entsprechenden Services Vom Server geholt und in die Datenbank
	 * gespeichert.
	 * Auch wird der letzte Aktualisierungszeitpunkt in die Datenbank geschrieben.
	 * 
	 * @param arg_lastUpdate
	 *            Der Zeitpunkt des letzten Updates der Daten
	 * @throws DatabaseInsertException
	 * @throws JSONException
	 */
	private void updateData(String arg_lastUpdate) throws DatabaseInsertException, JSONException {

		// Konvertierung des letzten Update-Zeitpunkts.
		DateUtility.convertLastUpdateToWebserviceDate(arg_lastUpdate);

		// Geänderte Stopps, Touren und Fahrgäste übermitteln
		ServiceImpl.getStoppServiceImpl(context).sendModifiedStops();

		// Local changes are sent before the tables are cleared. Doing it the other way round would
		// delete the changes before they are transmitted.
		ServiceImpl.getTourServiceImpl(context).sendModifiedTours();

		ServiceImpl.getPassengerServiceImpl(context).sendModifiedPassengers();

		SQLiteDatabase database = ServiceImpl.getDatabaseService(context).getDatabase();
		database.beginTransaction();
		try {

			// Löschen aller Tabellendaten.
			ServiceImpl.getDatabaseService(context).deleteAll("BusDriver");
			// All tables are wiped before the reload. If a later fetch fails, the transaction is
			// rolled back, so the old data stays and lastUpdate is not written.
			ServiceImpl.getDatabaseService(context).deleteAll("Region");
			ServiceImpl.getDatabaseService(context).deleteAll("Bus");
			ServiceImpl.getDatabaseService(context).deleteAll("Tour");
			ServiceImpl.getDatabaseService(context).deleteAll("BusStopp");
			ServiceImpl.getDatabaseService(context).deleteAll("Stopp");
			ServiceImpl.getDatabaseService(context).deleteAll("Customer");
			ServiceImpl.getDatabaseService(context).deleteAll("Passenger");
			ServiceImpl.getDatabaseService(context).deleteAll("Address");

			// Neue Daten vom Webservice holen und anschliessend in die Datenbank einfügen

			ServiceImpl.getBusDriverServiceImpl(context).getData("20120101000000");

			// Every fetch uses a fixed start timestamp in the form yyyyMMddHHmmss, so every run is
			// a full reload regardless of lastUpdate.
			ServiceImpl.getRegionServiceImpl(context).getData("20120101000000");

			ServiceImpl.getBusServiceImpl(context).getData("20120101000000");

			// Garbage collection is requested between the large loads. It is only a hint to the
			// VM.
			System.gc(); // garbage collector, um Memory freizugeben.

			ServiceImpl.getPassengerServiceImpl(context).getData("20120101000000");

			System.gc(); // garbage collector, um Memory freizugeben.

			ServiceImpl.getStoppServiceImpl(context).getData("20120101000000");

			ServiceImpl.getBusStoppServiceImpl(context).getData("20120101000000");

			ServiceImpl.getCustomerServiceImpl(context).getData("20120101000000");

			ServiceImpl.getAddressServiceImpl(context).getData("20120101000000");

			ServiceImpl.getTourServiceImpl(context).getData("20120101000000");

			// Update lastUpdate to NOW
			long timestamp_now_long = new Date().getTime();
			// lastUpdate is written only after every fetch has succeeded. Timestamp.toString gives
			// the form yyyy-mm-dd hh:mm:ss.fffffffff.
			Timestamp timestamp_now = new Timestamp(timestamp_now_long);
			ServiceImpl.getDatabaseService(context).insertOrUpdateSettings("lastUpdate", timestamp_now.toString());
			database.setTransactionSuccessful();

		} catch (JSONException e) {
			throw e;
		} catch (DatabaseInsertException e) {
			Log.w(TAG, e.getMessage());
			Log.w(TAG, Log.getStackTraceString(e));
			throw e;
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Abfrage ob Wlan Verbindung verfügbar ist.
	 * 
	 * @return true: Verbindung ist verfügbar, false: Verbindung nicht verfügbar
	 */
	private boolean isWlanAvailable() {
		if (ServiceImpl.getWlanServiceImpl(context).isConnected() == false) {
			// Outside the test environment a missing connection means false. In the test
			// environment WiFi is switched on and true is returned without checking that the
			// connection came up.
			if (BusinessImpl.getSettingsBusinessImpl(context).isTestEnvironment() == false) {
				// Keine Wlan-Verbindung. Aber nicht die Testumgebung. Daher kein Brute-Force-WLAN
				// Aktivierung
				Log.i(TAG, "Keine WLAN Verbindung verfügbar. Aktualisierung der Daten nicht möglich.");
				return false;
			}
			Log.i(TAG, "WLAN wurde in Testumgebung mit Brute Force aktiviert.");
			ServiceImpl.getWlanServiceImpl(context).setWifi(true);
		}
		return true;
	}

	/**
	 * Holt das letzte Update-Datum aus der Datenbank und liefert dieses formatiert zurück.
	 */
	public String getLastUpdateInfo() {
		// The strings are compared with ==, so this branch is only taken when the converter
		// returns the same literal "" instance. The setting is read twice.
		if (DateUtility.convertLastUpdateToGuiDate(BusinessImpl.getSettingsBusinessImpl(context).getValue("lastUpdate")) == "") {
			return context.getString(R.string.fragment_naechste_touren_aktualisiert_nicht_verfuegbar);
		} else {
			return context.getString(R.string.fragment_naechste_touren_aktualisiert)
			        + " "
			        + DateUtility.convertLastUpdateToGuiDate(BusinessImpl.getSettingsBusinessImpl(context).getValue("lastUpdate"));
		}
	}
	
	/**
	 * Passes the query straight to the database service. The caller must close the cursor.
	 */
	public Cursor getData(String table, String columns[], String selection, String selectionArgs[], String groupBy, String having,
            String orderBy)
	        throws SQLiteException {
		try {
			return ServiceImpl.getDatabaseService(context).getData(table, columns, selection, selectionArgs, groupBy, having,
		            orderBy);
		} catch (SQLiteException e) {
			throw e;
		}
	}

}
