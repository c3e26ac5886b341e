package ch.ralratec.schulbus.business;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import ch.ralratec.schulbus.service.ServiceImpl;

/**
 * Klasse um die Businesslogik für die Abfrage der Daten aus der Bustabelle
 * 
 * 
 */
public class FahrzeugBusinessImpl {

	private static final String TAG = "FahrzeugBusinessImpl";
	private Context context;

	/**
	 * Konstruktor, der die Apllication Context erwartet.
	 * 
	 * @param arg_context
	 */
	public FahrzeugBusinessImpl(Context arg_context) {
		context = arg_context;
	}

	/**
	 * Gibt Name und Anzahl Sitzplätze des Busses der angegebenen Tour zurück
	 * 
	 * @param tourId ID der Tour
	 * @return Cursor mit BusName und TotalSeats, oder null bei leerer TourId
	 * @throws SQLiteException
	 */
	public Cursor getFahrzeugData(String tourId) throws SQLiteException {
		try {
			// Null and empty tour ids return null instead of running a query, so callers must
			// check for null. The caller closes the returned cursor.
			if (tourId != null && tourId.isEmpty() == false) {
				return ServiceImpl.getDatabaseService(context).getRawData(
				        "select b.BusName, b.TotalSeats from Bus b JOIN Tour t ON b.Id = t.BusId where t.Id = ?", new String[] { tourId });
			} else {
				Log.w(TAG, "getFahrzeugData: Gelieferte TourId ist leer.");
				return null;
			}
		} catch (SQLiteException e) {
			throw e;
		}
	}
}
