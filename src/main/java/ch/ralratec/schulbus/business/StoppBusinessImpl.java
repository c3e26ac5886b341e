/*
 * Reads and changes stop data in the local database through the ServiceImpl database service.
 * getDataStoppList joins Stopp, BusStopp and Address for one tour and maps each row to a
 * DataStopp, with arrival and leaving times shortened to HH:mm. isStoppClosed reads the
 * StoppServed flag, and reopenStopp and closeStopp write that flag together with the validation
 * fields and Modified = 1 through insertOrUpdateTableWithId. getCoordinatesOfStopp reads only the
 * address coordinates of one stop. Both getDataStoppList and isStoppClosed close their cursor in a
 * finally block.
 */
package ch.ralratec.schulbus.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import ch.ralratec.schulbus.business.exception.DatabaseInsertException;
import ch.ralratec.schulbus.business.stuff.DateUtility;
import ch.ralratec.schulbus.gui.DataStopp;
import ch.ralratec.schulbus.service.ServiceImpl;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Hier sind alle public-Methoden hinterlegt, welche mit Informationen über die ganze Tour zu tun haben.
 */
public class StoppBusinessImpl {

    /**
     * Needed for the database service and, in closeStopp, for the settings lookup.
     */
    private Context context;
    private final String TAG = "StoppBusinessImpl";

    public StoppBusinessImpl(Context context) {
        this.context = context;
    }

    /**
     * Liefert alle Stopps zurück, welche zu einer Tour gehören
     */
    public List<Object> getDataStoppList(String tourId) throws SQLiteException {
        String rawSql;

        // Stays empty when the tour id is null or empty; a warning is logged instead.
        List<Object> DataStoppList = new ArrayList<Object>();

        DateFormat df = SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.GERMANY);
        // Stored times are parsed in the form dd.MM.yyyy HH:mm and reformatted by this formatter;
        // a stored value whose time is 07:45 yields "07:45".
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.GERMANY);
        SimpleDateFormat datumsformatMitSekunden = new SimpleDateFormat("dd.MM.yyyy HH:mm");

        // Starts as null so that the finally block only closes a cursor that was actually opened.
        Cursor dbCursor = null;

        try {
            if(tourId == null || tourId.isEmpty()){
                Log.w(TAG, "getStoppList: Gelieferte TourId ist leer.");
            }else {
                // GROUP BY s.Id keeps one row per stop even if the joins produce several. ORDER BY
                // s.OrderNumber gives the driving order of the stops.
                rawSql = "select "
                        + "s.Id,s.Deleted,s.ArrivalTime,s.LeavingTime,s.StoppName,s.StoppServed,s.Description,a.Street,a.PostalCode,a.City,a.Coordinates"
                        + " from Stopp s join BusStopp b on s.BusStoppId = b.Id join Address a on b.AddressId = a.Id"
                        + " WHERE tourid = ?"
                        + " AND s.Deleted = 0" // Abgemeldete (gelöschte) Stopps werden ausgeblendet
                        + " GROUP BY s.Id" // Doppelte Stopps zusammenfassen
                        + " ORDER BY s.OrderNumber";

                // The tour id is bound to the single '?' in the query.
                dbCursor = ServiceImpl.getDatabaseService(context).getRawData(rawSql, new String[]{tourId});
                if (dbCursor != null) {
                    if (dbCursor.moveToFirst()) {
                        while (!dbCursor.isAfterLast()) {
                            DataStopp dataStopp = new DataStopp();
                            dataStopp.setTourId(tourId);
                            dataStopp.setStoppId(dbCursor.getString(dbCursor.getColumnIndex("Id")));
                            // Any failure, including a null or badly formatted time, falls back to
                            // "00:00" instead of dropping the stop.
                            try {
                                dataStopp.setStoppZeitAnkunft(formatter.format(datumsformatMitSekunden.parse(dbCursor.getString(dbCursor.getColumnIndex("ArrivalTime")))));
                            }catch (Exception e){
                                dataStopp.setStoppZeitAnkunft("00:00");
                            }
                            try {
                                dataStopp.setStoppZeitAbfahrt(formatter.format(datumsformatMitSekunden.parse(dbCursor.getString(dbCursor.getColumnIndex("LeavingTime")))));
                            }catch (Exception e){
                                dataStopp.setStoppZeitAbfahrt("00:00");
                            }
                            dataStopp.setStoppName(dbCursor.getString(dbCursor.getColumnIndex("StoppName")));
                            // Only the string "1" counts as served. Null, "0" or any other value
                            // makes the stop not served.
                            String temp = dbCursor.getString(dbCursor.getColumnIndex("StoppServed"));
                            if(temp == null){ // StoppServed kann null sein, gilt dann als nicht bedient
                                temp = "0";
                            }
                            if(temp.equals("1")){
                                dataStopp.setStoppServed(true);
                            }else{
                                dataStopp.setStoppServed(false);
                            }
                            dataStopp.setStoppAdresse(dbCursor.getString(dbCursor.getColumnIndex("Street")));
                            dataStopp.setStoppPlz(dbCursor.getString(dbCursor.getColumnIndex("PostalCode")));
                            dataStopp.setStoppOrt(dbCursor.getString(dbCursor.getColumnIndex("City")));
                            dataStopp.setCoordinates(dbCursor.getString(dbCursor.getColumnIndex("Coordinates")));
                            dataStopp.setStoppRemarks(dbCursor.getString(dbCursor.getColumnIndex("Description")));
                            DataStoppList.add(dataStopp);
                            dbCursor.moveToNext();
                        }
                    }
                }
            }
        } catch (SQLiteException sqle) {
            // Rethrown unchanged; the finally block still closes the cursor.
            throw sqle;
        } finally {
            if(dbCursor != null){
                dbCursor.close();
            }
        }
        // The list is returned in OrderNumber order.
        return DataStoppList;
    }

    /**
     * Überprüft mit einer StoppId, ob dieser Stopp bereits abgeschlossen ist.
     * Dies wird gemacht, indem das Flag StoppServed der Tabelle Stopp überprüft wird.
     */
    public boolean isStoppClosed(String stoppId) throws SQLiteException {

        String rawSql;
        Cursor dbCursor = null;

        try {
            // A null or empty id skips the query, and the method returns false.
            if(stoppId == null || stoppId.isEmpty()){
                Log.w(TAG, "isStoppClosed: Gelieferte StoppId ist leer. Dies kann vorkommen, solange noch kein Stopp ausgewählt wurde. Ansonsten muss es überprüft werden.");
            }else {
                // With the ascending order by id, the first row read is the one with the smallest
                // id when duplicates exist.
                rawSql = "select "
                        + "s.StoppServed"
                        + " from Stopp s where id = ? order by id asc";

                dbCursor = ServiceImpl.getDatabaseService(context).getRawData(rawSql, new String[]{stoppId});
                if (dbCursor == null) {
                    Log.e(TAG, "isStoppClosed: Zu folgender StoppId wurde kein Stopp gefunden:  " + stoppId);
                } else {
                    if (dbCursor.moveToFirst()) {
                        int stoppserved = 0;
                        // Duplicates are only logged; the first row still decides the result.
                        if (dbCursor.getCount() > 1) {
                            Log.e(TAG, "isStoppClosed: Zu einer StoppId wurden auf der Tabelle Stopp mehrere Einträge gefunden. Die kleinste wird verwendet.");
                        }
                        // Any value greater than 0 counts as closed. closeStopp writes true, which
                        // the database stores as 1.
                        stoppserved = dbCursor.getInt(dbCursor.getColumnIndex("StoppServed"));
                        if (stoppserved > 0) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        Log.e(TAG, "isStoppClosed: Zu folgender StoppId wurde kein Stopp gefunden:  " + stoppId);
                    }
                }
            }
        } catch (SQLiteException sqle) {
            throw sqle;
        } finally {
            // Runs after the return statements as well, so the cursor is closed on every path.
            if(dbCursor != null){
                dbCursor.close();
            }
        }
        // Reached for an empty id, a null cursor or a stop that was not found, and all three give
        // false.
        return false;
    }

    /**
     * Setzt den Flag StoppServed der Stopp Tabelle auf false.
     */
    public void reopenStopp(String stoppId) throws SQLiteException {

        try {
            // An empty id is only logged, and nothing is written.
            if (stoppId == null || stoppId.isEmpty()) {
                Log.e(TAG, "reopenStopp: Gelieferte StoppId ist leer. Stopp kann nicht geüffnet werden.");
            }else {
                ArrayList<ContentValues> stoppDataList = new ArrayList<ContentValues>();
                ContentValues cv = new ContentValues();

                // The Id is passed along with the changed columns, so insertOrUpdateTableWithId
                // can address the stop row.
                cv.put("Id", stoppId);
                cv.put("StoppServed", 0);
                // Clears the validation: ValidatedBy becomes an empty string and ValidatedDate
                // becomes null.
                cv.put("ValidatedBy", "");
                cv.putNull("ValidatedDate");
                // Modified = 1 marks the stop as changed locally, just as the passenger updates
                // do.
                cv.put("Modified", 1);
                stoppDataList.add(cv);

                ServiceImpl.getDatabaseService(context).insertOrUpdateTableWithId("Stopp", stoppDataList);
            }
        } catch (SQLiteException e) {
            throw e;
        } catch (DatabaseInsertException e) {
            // The method declares only SQLiteException, so DatabaseInsertException must be
            // unchecked to be rethrown here.
            throw e;
        }
    }

    /**
     * Setzt den Flag StoppServed der Stopp Tabelle auf true.
     */
    public void closeStopp(String stoppId) throws SQLiteException {
        try {
            // A null or empty stop id is only logged, so closing without a selected stop does
            // nothing.
            if (stoppId == null || stoppId.isEmpty()) {
                Log.e(TAG, "closeStopp: Gelieferte StoppId ist leer. Dies kann vorkommen, solange noch kein Stopp ausgewählt wurde. Ansonsten muss es überprüft werden.");
            }else {
                // The user and the date are recorded as ValidatedBy and ValidatedDate when the
                // stop is closed.
                String modifiedBy = BusinessImpl.getSettingsBusinessImpl(context).getValue("loggedInUser");
                String actualDate = DateUtility.getAktuellesDatum();

                ArrayList<ContentValues> stoppDataList = new ArrayList<ContentValues>();
                ContentValues cv = new ContentValues();

                cv.put("Id", stoppId);
                // Stored as a boolean value, which isStoppClosed reads back as an integer greater
                // than 0.
                cv.put("StoppServed", true);
                cv.put("ValidatedBy", modifiedBy);
                cv.put("ValidatedDate", actualDate);
                cv.put("Modified", 1);
                stoppDataList.add(cv);

                // Sent as a list with a single entry for this stop.
                ServiceImpl.getDatabaseService(context).insertOrUpdateTableWithId("Stopp", stoppDataList);
            }
        } catch (SQLiteException e) {
            throw e;
        } catch (DatabaseInsertException e) {
            throw e;
        }
    }

    /**
     * Liefert die String Koordinante eines Stopps zurück. Leerer String wenn nicht gefunden.
     */
    public String getCoordinatesOfStopp(String stoppId){
        // Stays "" when no row is found.
        String cordinates = "";
        String rawSql;
        Cursor dbCursor;

        rawSql = "select "
                + "s.Id,a.Coordinates"
                + " from Stopp s join BusStopp b on s.BusStoppId = b.Id join Address a on b.AddressId = a.Id"
                + " WHERE s.Id = ?";

        // The stop id is bound to the '?'. Only the first joined row is used.
        dbCursor = ServiceImpl.getDatabaseService(context).getRawData(rawSql, new String[]{stoppId});

        if (dbCursor != null && dbCursor.getCount() > 0) {

           dbCursor.moveToFirst();
            // This may be null if the address has no coordinates.
            cordinates = dbCursor.getString(dbCursor.getColumnIndex("Coordinates"));
        }
        dbCursor.close();
        return cordinates;
    }

}
