/*
 * Reads and updates passenger rows in the local database through the database service that
 * ServiceImpl returns for the stored context. The two list methods join passenger, customer and
 * the customer's main address for one stop, and turn each row into a DataEinAussteigen. One lists
 * boarding rows ('In') and the other lists leaving rows ('Out'). The absence-reason methods work
 * in four steps: they turn passenger ids into customer ids, the stop into its tour, and the tour
 * into all of its stops, and then they update every passenger row of those customers on those
 * stops. updatePassenger stamps the logged-in user and the current date on the passengers of a
 * stop whose ValidatedBy is null or 0. Each method rethrows SQLiteException unchanged.
 */
package ch.ralratec.schulbus.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import ch.ralratec.schulbus.business.stuff.DateUtility;
import ch.ralratec.schulbus.gui.DataEinAussteigen;
import ch.ralratec.schulbus.service.ServiceImpl;

import java.util.ArrayList;

/**
 * Hier sind alle public-Methoden, welche mit den Personen (Schüler + deren Eltern) in Verbindung stehen.
 */
public class PassengerBusinessImpl {

    /**
     * Used only to reach the database service and the settings; no other state is shared between
     * calls.
     */
    private Context context;
    private final String TAG = "PassengerBusinessImpl";

    public PassengerBusinessImpl(Context context) {
        this.context = context;
    }

    /**
     * Liefert eine ArrayList mit DataEinAussteigen Objekten zurück, welche in der Passenger Tabelle
     * den Status = 'In' haben.
     * Wird keine StoppId übergeben, wird eine leere ArrayList zurückgegeben.
     */
    public ArrayList<Object> getPersonenEinsteigenList(String stoppId) throws SQLiteException {

        // Typed as a list of Object, although only DataEinAussteigen instances are added.
        ArrayList<Object> DataEinAussteigenList = new ArrayList<Object>();
        String rawSql;

        // A null or empty stop id returns the empty list without touching the database.
        if(stoppId == null || stoppId.isEmpty()){
            return DataEinAussteigenList;
        }

        // The join yields one row per address of the customer that has mainaddress '1'. The
        // customer's Description is aliased to Customer_Remarks, so the plain column name
        // "Description" in the cursor refers to the address description.
        rawSql = "select "
                + "p.Id,p.PassengerMovement,c.FirstName,c.CustomerName,c.MobilePhone,c.Description as Customer_Remarks "
                + ",c.Teacher"
                + ",a.Street,a.PostalCode,a.City,p.Validated,a.Coordinates,a.Description"
                + " from passenger p join customer c on p.customerid = c.id join address a on c.id = a.customerid"
                + " where p.status = 'In'"
                + " and a.mainaddress = '1'"
                + " and p.Deleted = 0" // Ignoriere Customer/Passagier die als deleted markiert sind
                + " and p.stoppid = ?"
                + " order by c.customername ASC";

        try {
            // stoppId is the only bind argument and fills the single '?' of the query.
            Cursor dbCursor = ServiceImpl.getDatabaseService(context).getRawData(rawSql, new String[]{stoppId});
            if (dbCursor != null) {
                // If there is no first row, the loop is skipped, but the cursor is still closed
                // and the empty list is returned.
                if (dbCursor.moveToFirst()) {
                    while (!dbCursor.isAfterLast()) {
                        DataEinAussteigen dataEinAussteigen = new DataEinAussteigen();
                        // Columns are looked up by name or alias, so the order of the select list
                        // does not matter here.
                        dataEinAussteigen.setPassengerId(dbCursor.getString(dbCursor.getColumnIndex("Id")));
                        dataEinAussteigen.setName(dbCursor.getString(dbCursor.getColumnIndex("CustomerName")));
                        dataEinAussteigen.setVorname(dbCursor.getString(dbCursor.getColumnIndex("FirstName")));
                        dataEinAussteigen.setAdresse(dbCursor.getString(dbCursor.getColumnIndex("Street")));
                        dataEinAussteigen.setPlz(dbCursor.getString(dbCursor.getColumnIndex("PostalCode")));
                        dataEinAussteigen.setOrt(dbCursor.getString(dbCursor.getColumnIndex("City")));
                        dataEinAussteigen.setCoordiantes(dbCursor.getString(dbCursor.getColumnIndex("Coordinates")));
                        dataEinAussteigen.setTelefonnummer(dbCursor.getString(dbCursor.getColumnIndex("MobilePhone")));
                        // Customer and address remarks are merged into one string. For example,
                        // "Allergie" and "Tor hinten" give "Allergie; Tor hinten", while "" and
                        // "Tor hinten" give just "Tor hinten".
                        String customerRemarks = dbCursor.getString(dbCursor.getColumnIndex("Customer_Remarks"));
                        String adressRemarks = dbCursor.getString(dbCursor.getColumnIndex("Description"));
                        // Wenn ein Remark leer ist und der andere nicht, dann muss nicht das '; ' eingefügt werden
                        if(customerRemarks.length() != 0 & adressRemarks.length() != 0){
                            customerRemarks = customerRemarks + "; ";
                        }
                        customerRemarks += adressRemarks;
                        dataEinAussteigen.setRemarks(customerRemarks);
                        // Validated holds the absence reason that the update and reset methods
                        // write and that getAbwesenheitsgrund reads.
                        dataEinAussteigen.setValidated(dbCursor.getString(dbCursor.getColumnIndex("Validated")));
                        DataEinAussteigenList.add(dataEinAussteigen);
                        dbCursor.moveToNext();
                    }
                }
                // Closed only after the whole result has been copied into the list.
                dbCursor.close();
            }
            // The list keeps the query order, which is ascending by customer name.
            return DataEinAussteigenList;
        } catch (SQLiteException sqle) {
            throw sqle;
        }
    }

    /**
     * Liefert alle Objekte vom Typ DataEinAussteigen zurück, welche den Status = 'Out' haben für den Stopp mit der stoppId,
     * die als Parameter reinkommt.
     * Wird keine StoppId übergeben, wird eine leere ArrayList zurückgegeben.
     */
    public ArrayList<DataEinAussteigen> getPersonenAussteigenList(String stoppId) throws SQLiteException {
        // Unlike the boarding list, this list is typed as DataEinAussteigen.
        ArrayList<DataEinAussteigen> DataEinAussteigenList = new ArrayList<DataEinAussteigen>();
        String rawSql;

        // A null or empty stop id gives an empty list, as in getPersonenEinsteigenList.
        if(stoppId == null || stoppId.isEmpty()){
            return DataEinAussteigenList;
        }
        // Same join as the boarding query but with status 'Out'. It selects neither Teacher nor
        // Coordinates, so no coordinates are set on these objects.
        rawSql = "select "
                + "p.Id,p.PassengerMovement,c.FirstName,c.CustomerName,c.MobilePhone,c.Description as Customer_Remarks "
                + ",a.Street,a.PostalCode,a.City,p.Validated,a.Description"
                + " from passenger p join customer c on p.customerid = c.id join address a on c.id = a.customerid"
                + " where p.status = 'Out'"
                + " and a.mainaddress = '1'"
                + " and p.stoppid = ?"
                + " order by c.customername ASC";

        try {
            // The stop id is bound to the single '?' placeholder.
            Cursor dbCursor = ServiceImpl.getDatabaseService(context).getRawData(rawSql, new String[]{stoppId});
            if (dbCursor != null) {
                if (dbCursor.moveToFirst()) {
                    while (!dbCursor.isAfterLast()) {
                        DataEinAussteigen dataEinAussteigen = new DataEinAussteigen();
                        dataEinAussteigen.setPassengerId(dbCursor.getString(dbCursor.getColumnIndex("Id")));
                        dataEinAussteigen.setName(dbCursor.getString(dbCursor.getColumnIndex("CustomerName")));
                        dataEinAussteigen.setVorname(dbCursor.getString(dbCursor.getColumnIndex("FirstName")));
                        dataEinAussteigen.setAdresse(dbCursor.getString(dbCursor.getColumnIndex("Street")));
                        dataEinAussteigen.setPlz(dbCursor.getString(dbCursor.getColumnIndex("PostalCode")));
                        dataEinAussteigen.setOrt(dbCursor.getString(dbCursor.getColumnIndex("City")));
                        // The passenger's phone number is taken from the customer's MobilePhone
                        // column.
                        dataEinAussteigen.setTelefonnummer(dbCursor.getString(dbCursor.getColumnIndex("MobilePhone")));
                        String customerRemarks = dbCursor.getString(dbCursor.getColumnIndex("Customer_Remarks"));
                        String adressRemarks = dbCursor.getString(dbCursor.getColumnIndex("Description"));
                        // Wenn ein Remark leer ist und der andere nicht, dann muss nicht das '; ' eingefügt werden
                        if(customerRemarks.length() != 0 & adressRemarks.length() != 0){
                            customerRemarks = customerRemarks + "; ";
                        }
                        customerRemarks += adressRemarks;
                        dataEinAussteigen.setRemarks(customerRemarks);
                        dataEinAussteigen.setValidated(dbCursor.getString(dbCursor.getColumnIndex("Validated")));
                        DataEinAussteigenList.add(dataEinAussteigen);
                        dbCursor.moveToNext();
                    }
                }
                // The cursor is closed whether or not it had rows.
                dbCursor.close();
            }
            // Rows without a matching main address do not appear, because of the inner joins.
            return DataEinAussteigenList;
        } catch (SQLiteException sqle) {
            throw sqle;
        }
    }

    /**
     * Sucht die Id von einem Passagier und liefert den Wert des Feldes 'Validated' zurück.
     * Wird keine PassengerId übergeben, wird ein leerer String zurückgegeben.
     */
    public String getAbwesenheitsgrund(String passengerId) throws SQLiteException {
        // Empty or null input gives "", while a missing row or a null cursor gives null, so
        // callers must handle both values.
        if(passengerId == null || passengerId.isEmpty()){
            return "";
        }

        String rawSql = "select "
                + "p.Validated"
                + " from passenger p where p.id = ? ";

        try {
            Cursor dbCursor = ServiceImpl.getDatabaseService(context).getRawData(rawSql, new String[]{passengerId});
            if (dbCursor == null) {
                return null;
            } else if (dbCursor.moveToFirst()) {
                // Only the first matching row is read.
                String abwesenheitsgrummd = dbCursor.getString(dbCursor.getColumnIndex("Validated"));
                // Closed before returning, because this branch leaves the method directly.
                dbCursor.close();
                return abwesenheitsgrummd;
            } else {
                dbCursor.close();
                return null;
            }
        } catch (SQLiteException sqle) {
            throw sqle;
        }
    }

    /**
     * Setzt den Abwesenheitsgrund für die übergebenen Passagiere (Komma-Liste von PassengerIds)
     * auf allen Stopps der Tour des übergebenen Stopps.
     */
    public void updatePassengerAbwesenheitsgrund(String resetPassengerIds, String abwesenheistsgrund, String stoppId) throws SQLiteException {
        // resetPassengerIds must not be null, since isEmpty is called on it; an empty string
        // changes nothing.
        if (resetPassengerIds.isEmpty()) {
            return;
        }

        String CustomerIDCommaList = "";
        String TourIdCommaList = "";
        String StoppIdCommaList = "";

        // The user stored under the settings key "loggedInUser" is written as ValidatedBy.
        String modifiedBy = BusinessImpl.getSettingsBusinessImpl(context).getValue("loggedInUser");
        String actualDate = DateUtility.getAktuellesDatum();

        // Modified = 1 flags the rows as changed locally. Validated receives the new absence
        // reason.
        ContentValues abwesendValues = new ContentValues();
        abwesendValues.put("ValidatedBy", modifiedBy);
        abwesendValues.put("ValidatedDate", actualDate);
        abwesendValues.put("Validated", abwesenheistsgrund);
        abwesendValues.put("Modified", 1);

        try {
            // 1. Lese alle CustomerIds der Customerslist und fasse diese zu einer Commaliste zusammen
            String whereClause = " id in (" + resetPassengerIds + ")";
            Cursor dbCursor = ServiceImpl.getDatabaseService(context).getData("Passenger", new String[]{"CustomerId"},
                    whereClause, null, null, null, null);

            if (dbCursor != null && dbCursor.moveToFirst()) {
                // Builds a comma list of customer ids; for example, rows with customer ids 7 and 9
                // give "7,9". Duplicate ids are simply repeated.
                while (!dbCursor.isAfterLast()) {
                    if (CustomerIDCommaList.isEmpty()) {
                        CustomerIDCommaList = dbCursor.getString(dbCursor.getColumnIndex("CustomerId"));
                    } else {
                        CustomerIDCommaList += "," + dbCursor.getString(dbCursor.getColumnIndex("CustomerId"));
                    }
                    dbCursor.moveToNext();
                }
            }
            dbCursor.close();

            // 2. Suche TourId für den aktuell geöffneten Stopp
            whereClause = "Id = " + stoppId;
            dbCursor = ServiceImpl.getDatabaseService(context).getData("Stopp", new String[]{"TourId"},
                    whereClause, null, null, null, null);

            if (dbCursor != null && dbCursor.moveToFirst()) {
                // If several rows match, the TourId of the last row is kept, so this variable
                // holds a single tour id despite its name.
                while (!dbCursor.isAfterLast()) {
                    TourIdCommaList = dbCursor.getString(dbCursor.getColumnIndex("TourId"));
                    dbCursor.moveToNext();
                }
            }
            dbCursor.close();

            // 3. Suche alle stoppid für die Tour
            whereClause = "TourId = " + TourIdCommaList;
            dbCursor = ServiceImpl.getDatabaseService(context).getData("Stopp", new String[]{"Id"},
                    whereClause, null, null, null, null);

            if (dbCursor != null && dbCursor.moveToFirst()) {
                // Collects the stop ids in the same way as the customer ids, for example "3,4,5".
                while (!dbCursor.isAfterLast()) {
                    if (StoppIdCommaList.isEmpty()) {
                        StoppIdCommaList = dbCursor.getString(dbCursor.getColumnIndex("Id"));
                    } else {
                        StoppIdCommaList += "," + dbCursor.getString(dbCursor.getColumnIndex("Id"));
                    }
                    dbCursor.moveToNext();
                }
            }
            dbCursor.close();

            // 4. Aktualisiere alle Passenger dieser Customers auf allen Stopps der Tour
            whereClause = " customerid in (" + CustomerIDCommaList + ") and stoppid in (" + StoppIdCommaList + ")";

            // updateData returns the number of rows changed, and that number is only logged.
            int anzahlAktualisierterRecords = ServiceImpl.getDatabaseService(context).updateData("passenger", abwesendValues,
                    whereClause, null);

            Log.i(TAG, "updatePassenger: Anzahl aktualisierte Records (doppelt da Ein- und Aussteigen): " + anzahlAktualisierterRecords);
        } catch (SQLiteException e) {
            throw e;
        }
    }

    /**
     * Setzt den Abwesenheitsgrund der übergebenen Passagiere (Komma-Liste von PassengerIds)
     * auf allen Stopps der Tour des übergebenen Stopps zurück.
     */
    public void resetPassengerAbwesenheitsgrund(String resetPassengerIds, String stoppId) throws SQLiteException {

        // These lists are built exactly as in updatePassengerAbwesenheitsgrund.
        String CustomerIDCommaList = "";
        String TourIdCommaList = "";
        String StoppIdCommaList = "";

        // resetPassengerIds must not be null; an empty list of ids leaves the data untouched.
        if (resetPassengerIds.isEmpty()) {
            return;
        }


        // ValidatedBy becomes 0 and Validated becomes "". A reset row therefore matches the "not
        // validatedby" filter in updatePassenger again, and getAbwesenheitsgrund returns "" for
        // it.
        ContentValues resetValues = new ContentValues();
        resetValues.put("ValidatedBy", 0);
        resetValues.putNull("ValidatedDate");
        resetValues.put("Validated", "");
        resetValues.put("Modified", 1);

        try {
            // 1. Lese alle CustomerIds der Customerslist und fasse diese zu einer Commaliste zusammen
            String whereClause = " id in (" + resetPassengerIds + ")";
            Cursor dbCursor = ServiceImpl.getDatabaseService(context).getData("Passenger", new String[]{"CustomerId"},
                    whereClause, null, null, null, null);

            if (dbCursor != null && dbCursor.moveToFirst()) {
                while (!dbCursor.isAfterLast()) {
                    if (CustomerIDCommaList.isEmpty()) {
                        CustomerIDCommaList = dbCursor.getString(dbCursor.getColumnIndex("CustomerId"));
                    } else {
                        CustomerIDCommaList += "," + dbCursor.getString(dbCursor.getColumnIndex("CustomerId"));
                    }
                    dbCursor.moveToNext();
                }
            }
            dbCursor.close();

            // 2. Suche TourId für den aktuell geöffneten Stopp
            whereClause = "Id = " + stoppId;
            dbCursor = ServiceImpl.getDatabaseService(context).getData("Stopp", new String[]{"TourId"},
                    whereClause, null, null, null, null);

            if (dbCursor != null && dbCursor.moveToFirst()) {
                // With several rows, the tour id of the last row wins.
                while (!dbCursor.isAfterLast()) {
                    TourIdCommaList = dbCursor.getString(dbCursor.getColumnIndex("TourId"));
                    dbCursor.moveToNext();
                }
            }
            dbCursor.close();

            // 3. Suche alle stoppid für die Tour
            whereClause = "TourId = " + TourIdCommaList;
            dbCursor = ServiceImpl.getDatabaseService(context).getData("Stopp", new String[]{"Id"},
                    whereClause, null, null, null, null);

            if (dbCursor != null && dbCursor.moveToFirst()) {
                while (!dbCursor.isAfterLast()) {
                    if (StoppIdCommaList.isEmpty()) {
                        StoppIdCommaList = dbCursor.getString(dbCursor.getColumnIndex("Id"));
                    } else {
                        StoppIdCommaList += "," + dbCursor.getString(dbCursor.getColumnIndex("Id"));
                    }
                    dbCursor.moveToNext();
                }
            }
            dbCursor.close();

            // 4. Setze alle Passenger dieser Customers auf allen Stopps der Tour zurück
            whereClause = "customerid in (" + CustomerIDCommaList + ") and stoppid in (" + StoppIdCommaList + ")";

            // The returned row count is only used for the log line.
            int anzahlAktualisierterRecords = ServiceImpl.getDatabaseService(context).updateData("Passenger", resetValues,
                    whereClause, null);

            Log.i(TAG, "resetPassenger: Anzahl aktualisierte Records (doppelt da Ein- und Aussteigen): " + anzahlAktualisierterRecords);
        } catch (SQLiteException e) {
            throw e;
        }
    }

    /**
     * Updated die Tabelle Passenger.
     * Setzt bei allen Passagieren des Stopps, welche noch nicht validiert wurden, ValidatedBy, ValidatedDate und modified = 1.
     * Sind Daten bereits erfasst, werden diese nicht mehr aktualisiert!
     */
    public void updatePassenger(String stoppId) throws SQLiteException {


        try {
            // Reads the logged-in user from the settings table for every call.
            String modifiedBy = BusinessImpl.getSettingsBusinessImpl(context).getValue("loggedInUser");
            String actualDate = DateUtility.getAktuellesDatum();
            // Validated is not part of the values, so an absence reason that is already set stays
            // unchanged.
            ContentValues contentValues = new ContentValues();
            contentValues.put("ValidatedBy", modifiedBy);
            contentValues.put("ValidatedDate", actualDate);
            contentValues.put("Modified", 1);
            // In SQLite, "not validatedby" is true for 0, so both null and the value 0 written by
            // resetPassengerAbwesenheitsgrund are matched.
            String where = "stoppid = ? and (not validatedby or validatedby is null)";
            String[] whereArgs = new String[]{stoppId};
            // The stop id is bound to the '?' in the where clause. The number of affected rows is
            // only logged.
            int rowsAffected = ServiceImpl.getDatabaseService(context).updateData("Passenger", contentValues, where, whereArgs);
            Log.i(TAG, "updatePassenger: Anzahl aktualisierter Rows: " + rowsAffected);
        } catch (SQLiteException e) {
            throw e;
        }

    }
}
