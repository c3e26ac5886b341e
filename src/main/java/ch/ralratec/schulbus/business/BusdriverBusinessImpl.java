package ch.ralratec.schulbus.business;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import ch.ralratec.schulbus.gui.Driver;
import ch.ralratec.schulbus.service.ServiceImpl;

import java.util.ArrayList;

/**
 * Klasse um die Businesslogik für die Abfrage der Daten aus der BusDriver Tabelle
 * 
 * 
 */
public class BusdriverBusinessImpl {

	private static final String TAG = "BusdriverBusinessImpl";
	private Context context;

	/**
	 * Konstruktor, der die Apllication Context erwartet.
	 * 
	 * @param arg_context
	 */
	public BusdriverBusinessImpl(Context arg_context) {
		context = arg_context;
	}

	/**
	 * Gibt alle aktiven Elemente der BusDriver Tabelle zurück
	 * 
	 * @return Cursor mit den aktiven Einträgen der Tabelle BusDriver
	 * @throws SQLiteException
	 */
	public Cursor getBusDrivers() throws SQLiteException {

		try {
			// Only rows with Active = 1 are returned. The _id column is selected so the cursor can
			// back an Android CursorAdapter. The caller owns the cursor and must close it.
			return ServiceImpl.getDatabaseService(context).getData("BusDriver", new String[] { "_id", "Id", "DriverFullName", "Mobile" },
			        "Active = 1", null, null, null, null);

		} catch (SQLiteException e) {
			throw e;
		}
	}

	/**
	 * Results of the Search for Busdrivers with a where clause
	 * 
	 * @param search_string
	 *            - The string to search for
	 * @return all the BusDrivers which match the search_string
	 * @throws SQLiteException
	 */
	public ArrayList<Driver> getAllBusDrivers(String search_string) throws SQLiteException {
		Driver driver = null;
		ArrayList<Driver> driver_info = new ArrayList<Driver>();

		try {

			// The join to address means drivers without a matching address row are left out of the
			// result.
			String qry = "select "

			+ "b.Id," + "b.DriverName," + "b.FirstName," + "b.DriverFullName," + "b.Mobile," + "b.AddressId," + "b.Active," + "b.Password," 

			+ "a.Street," + "a.PostalCode," + "a.Coordinates," + "a.City" 

			+ " from BusDriver b " + "join address a " + "on b.AddressId = a.Id " + " where b.Active = ? AND DriverFullName LIKE ?"
			        + " order by b.FirstName " + "ASC";

			// The search text is wrapped as a LIKE pattern, so "mei" becomes "%mei%" and matches
			// anywhere in DriverFullName. An empty search string matches every active driver.
			Cursor results = ServiceImpl.getDatabaseService(context).getRawData(qry, new String[] { "1", "%" + search_string + "%" });

			// A null cursor yields an empty list rather than an exception. The cursor is only
			// closed when it is not null.
			if (results != null) {
				if (results.moveToFirst()) {
					while (!results.isAfterLast()) {

						driver = new Driver();

						driver.setFullName(results.getString(results.getColumnIndex("DriverFullName")));
						driver.setDriverId(results.getString(results.getColumnIndex("Id")));
						driver.setPassword(results.getString(results.getColumnIndex("Password")));
						driver.setStreet(results.getString(results.getColumnIndex("Street")));
						driver.setZip(results.getString(results.getColumnIndex("PostalCode")));
						driver.setCity(results.getString(results.getColumnIndex("City")));
						driver.setCoordinates(results.getString(results.getColumnIndex("Coordinates")));

						String driverPhone = results.getString(results.getColumnIndex("Mobile"));
						// The string "null" is stored as text in the column and is shown as empty.
						// A real SQL NULL gives a Java null here, and equals would then throw a
						// NullPointerException.
						if (driverPhone.equals("null")) {
							driverPhone = "";
						}
						driver.setPhone(driverPhone);

						driver_info.add(driver);
						results.moveToNext();
					}
				}
				results.close();
			}

		} catch (SQLiteException e) {
			throw e;
		}

		return driver_info;
	}

	/**
	 * Gibt den Namen des Fahrers zurück
	 * 
	 * @param id
	 *            ID des Fahrers
	 * @return Name des vollen Fahrers
	 * @throws SQLiteException
	 */
	public String getBusDriverFullName(int id) throws SQLiteException {

		try {
			// The id is an int, so concatenating it into the selection cannot inject text.
			Cursor c = ServiceImpl.getDatabaseService(context).getData("BusDriver", new String[] { "_id", "Id", "DriverFullName" },
			        "Id = " + id, null, null, null, null);

			// If no row is found, SQLiteException is thrown instead of returning null. On that
			// path the cursor is closed first.
			if (!c.moveToFirst()) {
				Log.e(TAG, "getBusDriverFullName: Name nicht gefunden");
				c.close();
				throw new SQLiteException();
			} else {
				String result = c.getString(c.getColumnIndex("DriverFullName"));
				c.close();
				return result;
			}

		} catch (SQLiteException e) {
			throw e;
		}
	}

}
