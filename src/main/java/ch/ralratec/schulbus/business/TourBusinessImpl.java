/*
 * Reads tours from the local SQLite database through the database service from ServiceImpl and
 * maps each row to a DataNaechsteTouren display item, to a title string or to an open description
 * cursor; it also writes a tour's status back. The list and single-tour readers share the same row
 * mapping: the SQL date becomes a local date string, Beginn becomes HH:mm with "00:00" as the
 * fallback, and the driver id is resolved to a full name through the bus driver business object.
 * getNextToursList picks its query by view mode and inserts a date header String before each new
 * day. updateTour(String) first resolves the stop's tour, then runs three private count queries
 * and derives Done, an empty status or Ongoing from their results. Each cursor opened here is
 * closed in a finally block, except the one getBeschreibung hands to its caller.
 */
package ch.ralratec.schulbus.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import ch.ralratec.schulbus.business.exception.SchulbusException;
import ch.ralratec.schulbus.business.stuff.Constants;
import ch.ralratec.schulbus.business.stuff.DateUtility;
import ch.ralratec.schulbus.gui.DataNaechsteTouren;
import ch.ralratec.schulbus.service.ServiceImpl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Holds no state besides the Context, so each call goes back to the database.
 */
public class TourBusinessImpl {

    /**
     * Log tag used for the warnings and errors written by this class.
     */
    private final String TAG = "TourBusinessImpl";
    /**
     * Passed to ServiceImpl and BusinessImpl on every call to reach the database service, the
     * settings and the bus driver lookup.
     */
    private Context context;

    public TourBusinessImpl(Context context) {
        this.context = context;
    }

    /**
     * Liefert den Titel für eine Tour
     * @param tourId Id der Tour, welcher den Titel liefert
     * @return Titel der Tour
     * @throws Exception
     */
    public String getTourTitle(String tourId) throws Exception {
        // Stays empty when no tour matches, so the caller gets "" rather than null.
        String tourTitle = "";
        Cursor cursor = null;
        try {
            // The stored Date is read with the yyyy-MM-dd pattern and written back with
            // dd.MM.yyyy, so the title ends with the date in Swiss order.
            SimpleDateFormat swissDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);
            SimpleDateFormat swissSqLiteDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.GERMANY);
            StringBuilder sb = new StringBuilder();
            sb.append("select ");
            sb.append("TourName, Date");
            sb.append(" from Tour t WHERE Id = ?");
            String sql = sb.toString();
            // The tour id is bound as a parameter, not concatenated into the SQL.
            cursor = ServiceImpl.getDatabaseService(context).getRawData(sql, new String[]{tourId});
            // Only the first row is read; a missing cursor or an empty result leaves the title
            // empty.
            if (cursor != null && cursor.moveToFirst()) {
                tourTitle = cursor.getString(cursor.getColumnIndex("TourName"));
                String sqlDateStr = cursor.getString(cursor.getColumnIndex("Date"));
                // SimpleDateFormat.parse(String) does not need to consume the whole text, so a
                // value with a time after the date still parses from its leading yyyy-MM-dd part.
                Date tourDate = swissSqLiteDateFormat.parse(sqlDateStr);
                tourTitle += ", " + swissDateFormat.format(tourDate);
            }
        }catch(SQLiteException e){
            // Rethrown so the caller sees database errors; the finally block still closes the
            // cursor first.
            throw e;
        } catch (ParseException e) {
            // The name was already assigned before the parse, so a bad date yields the tour name
            // alone, with no date suffix.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tourTitle;
    }

    /**
     * Liefert alle Touren eines Kunden
     * @return Liste, welche die Touren enthält
     * @throws SQLiteException
     */
    public ArrayList<Object> getToursListOfCustomer(int customerId) throws SQLiteException {

        // Today's date is concatenated into the SQL as a text literal; SQLite compares it with
        // t.Date as text, so the filter only holds when both use the same sortable format.
        String datumHeute = DateUtility.berechneDatumHeute();
        String datumMorgen = DateUtility.berechneDatumMorgen(); // Wird nicht mehr verwendet
        String sql = "";
        ArrayList<Object> tourenList = new ArrayList<>();

        Cursor cursor = null;
        DataNaechsteTouren tourItem;
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.GERMANY);
        try {
            // Joins tour, stopp, passenger and customer, so a tour appears when any passenger at
            // any of its stops belongs to the customer; distinct collapses the duplicate rows
            // produced when several passengers or stops match. Template tours and deleted tours
            // are excluded.
            sql = "select distinct t.Id,t.TourName,t.TemplateId,t.BusDriverId,t.Date,t.Beginn from tour t join stopp s on t.id = s.TourId join passenger p on s.Id = p.StoppId join customer c on p.CustomerId = c.Id  where t.Date >= '" + datumHeute + "' AND t.Template = '0' AND t.Deleted = 0 AND c.id = ? order by t.Date ASC";

            cursor = ServiceImpl.getDatabaseService(context).getRawData(sql, new String[]{String.valueOf(customerId)});

            // A null cursor or an empty result yields an empty list, not null.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        tourItem = new DataNaechsteTouren();
                        tourItem.setTourName(cursor.getString(cursor.getColumnIndex("TourName")));
                        tourItem.setTourBeginn(cursor.getString(cursor.getColumnIndex("Beginn")));
                        //Datum formatieren
                        String tourSqlDateStr = cursor.getString(cursor.getColumnIndex("Date"));
                        // Starts as the current moment, so a Date that fails to parse shows
                        // today's date instead of aborting the list.
                        Date tourSqlDate = new Date();
                        try {
                            tourSqlDate = Constants.sqlDateFormat.parse(tourSqlDateStr);
                        } catch (Exception ex) {
                        }
                        // The shared date-only format in Constants decides how the date is shown.
                        String tourLocalDateStr = Constants.globalDateFormatDateOnly.format(tourSqlDate);
                        tourItem.setTourDatum(tourLocalDateStr);
                        //Beginn formatieren
                        String beginn = cursor.getString(cursor.getColumnIndex("Beginn"));
                        try {
                            // A null or unparsable Beginn lands in the catch and is shown as
                            // "00:00"; a parsed value is reduced to hours and minutes, for example
                            // 07:30 without seconds.
                            Date beginnDate = Constants.globalDateFormat.parse(beginn);     // SQl-Zeit in Date konvertieren
                            beginn = timeFormat.format(beginnDate);  // Date im kurzem Format ohne Sekunden
                        } catch (Exception ex) {
                            beginn = "00:00";
                        }
                        tourItem.setTourBeginn(beginn);

                        int driverId = cursor.getInt(cursor.getColumnIndex("BusDriverId"));
                        // The driver's name is looked up once per row, using the BusDriverId of
                        // that row.
                        tourItem.setDriver(BusinessImpl.getBusDriverBusinessImpl(context).getBusDriverFullName(driverId));

                        //Items zur Liste hinzufügen
                        tourenList.add(tourItem);
                        // Advancing here is what ends the loop once isAfterLast becomes true.
                        cursor.moveToNext();
                    }
                }
            }
        } catch (SQLiteException e) {
            // The finally block closes the cursor before the exception leaves the method.
            throw e;
        }finally{
            if (cursor != null) {
                cursor.close();
            }
        }

        // Tours arrive in ascending date order because of the query's ORDER BY.
        return tourenList;
    }

    /**
     * Liefert die aktive Tour, mit der ein Stopp genehmigt wird.
     * @return Tourendaten
     * @throws SQLiteException
     */
    public DataNaechsteTouren getTourWithStoppId(String stoppId){
        // An unknown stop yields "" from getTourId; getTourWithId then finds no row and returns an
        // item with its fields unset.
        String tourId = getTourId(stoppId);
        return getTourWithId(tourId);
    }

    /**
     * Liefert die Tourendaten einer Tour
     * @return Tourendaten
     */
    public DataNaechsteTouren getTourWithId(String tourId){

        String sql = "";
        // Created before the query so the method never returns null, even when no tour matches.
        DataNaechsteTouren tourItem = new DataNaechsteTouren();
        // A new formatter per call, used to cut Beginn down to hours and minutes.
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.GERMANY);
        Cursor cursor = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("select ");
            sb.append("t.Id,t.TourName,t.TemplateId,t.BusDriverId,t.Date,t.Beginn");
            // The id filter leaves at most one group, so GROUP BY and ORDER BY do not change which
            // row is read.
            sb.append(" from Tour t WHERE t.Id = ? GROUP BY t.Id ORDER BY t.Date ASC, t.TourName ASC");
            sql = sb.toString();

            cursor = ServiceImpl.getDatabaseService(context).getRawData(sql, new String[]{tourId});

            if (cursor != null) {
                // Only the first row is mapped; with no row the empty item from above is returned
                // as is.
                if (cursor.moveToFirst()) {
                    tourItem.setTourName(cursor.getString(cursor.getColumnIndex("TourName")));
                    tourItem.setTourBeginn(cursor.getString(cursor.getColumnIndex("Beginn")));
                    //Datum formatieren
                    String tourSqlDateStr = cursor.getString(cursor.getColumnIndex("Date"));
                    // Defaults to now, so an unparsable Date shows the current day.
                    Date tourSqlDate = new Date();
                    try {
                        tourSqlDate = Constants.sqlDateFormat.parse(tourSqlDateStr);
                    } catch (Exception ex) { }
                    String tourLocalDateStr = Constants.globalDateFormatDateOnly.format(tourSqlDate);
                    tourItem.setTourDatum(tourLocalDateStr);
                    //Beginn formatieren
                    String beginn = cursor.getString(cursor.getColumnIndex("Beginn"));
                    try {
                        Date beginnDate = Constants.globalDateFormat.parse(beginn);     // SQl-Zeit in Date konvertieren
                        beginn = timeFormat.format(beginnDate);  // Date im kurzem Format ohne Sekunden
                    } catch (Exception ex) {
                        // Same fallback as in the list methods: Beginn that cannot be parsed is
                        // shown as "00:00".
                        beginn = "00:00";
                    }
                    tourItem.setTourBeginn(beginn);

                    int driverId = cursor.getInt(cursor.getColumnIndex("BusDriverId"));
                    // The driver id from the row is turned into a full name for display.
                    tourItem.setDriver(BusinessImpl.getBusDriverBusinessImpl(context).getBusDriverFullName(driverId));
                }
            }
        }catch(SQLiteException ex){
            // Rethrown after the finally block has closed the cursor.
            throw ex;
        }finally{
            if (cursor != null) {
                cursor.close();
            }
        }

        return tourItem;
    }

    /**
     * Liefert alle Touren eines Fahrers
     * @return Liste, welche die Touren enthält
     * @throws SQLiteException
     */
    public ArrayList<Object> getToursListOfDriver(int busDriverId) throws SQLiteException {

        String sql = "";
        ArrayList<Object> tourenList = new ArrayList<>();

        Cursor cursor = null;
        DataNaechsteTouren tourItem;
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.GERMANY);
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("select distinct ");
            sb.append("t.Id,t.TourName,t.TemplateId,t.BusDriverId,t.Date,t.Beginn");
            sb.append(" from Tour t WHERE ");
            // Same filter as the customer list but on BusDriverId: today onward, no templates, no
            // deleted tours; the driver id is bound as a parameter and GROUP BY t.Id keeps one row
            // per tour.
            sb.append("t.Date >= '" + DateUtility.berechneDatumHeute() + "' AND t.Template = '0' AND t.Deleted = 0 AND t.BusDriverId = ? GROUP BY t.Id ORDER BY t.Date ASC, t.TourName ASC");
            sql = sb.toString();

            // The int id is converted to String because raw query arguments are strings.
            cursor = ServiceImpl.getDatabaseService(context).getRawData(sql, new String[]{String.valueOf(busDriverId)});

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Each row becomes one item; rows are read until the cursor is past the last
                    // one.
                    while (!cursor.isAfterLast()) {
                        tourItem = new DataNaechsteTouren();
                        tourItem.setTourName(cursor.getString(cursor.getColumnIndex("TourName")));
                        tourItem.setTourBeginn(cursor.getString(cursor.getColumnIndex("Beginn")));
                        //Datum formatieren
                        String tourSqlDateStr = cursor.getString(cursor.getColumnIndex("Date"));
                        // Now is the fallback date when parsing Date fails.
                        Date tourSqlDate = new Date();
                        try {
                            tourSqlDate = Constants.sqlDateFormat.parse(tourSqlDateStr);
                        } catch (Exception ex) { }
                        String tourLocalDateStr = Constants.globalDateFormatDateOnly.format(tourSqlDate);
                        tourItem.setTourDatum(tourLocalDateStr);
                        //Beginn formatieren
                        String beginn = cursor.getString(cursor.getColumnIndex("Beginn"));
                        try {
                            Date beginnDate = Constants.globalDateFormat.parse(beginn);     // SQl-Zeit in Date konvertieren
                            beginn = timeFormat.format(beginnDate);  // Date im kurzem Format ohne Sekunden
                        } catch (Exception ex) {
                            // An unparsable or missing Beginn becomes "00:00".
                            beginn = "00:00";
                        }
                        tourItem.setTourBeginn(beginn);

                        int driverId = cursor.getInt(cursor.getColumnIndex("BusDriverId"));
                        // The driver name is resolved again per row, even though every row here
                        // has the same BusDriverId.
                        tourItem.setDriver(BusinessImpl.getBusDriverBusinessImpl(context).getBusDriverFullName(driverId));

                        //Items zur Liste hinzufügen
                        tourenList.add(tourItem);
                        cursor.moveToNext();
                    }
                }
            }
        } catch (SQLiteException e) {
            // The cursor is closed in finally before the exception reaches the caller.
            throw e;
        }finally{
            if (cursor != null) {
                cursor.close();
            }
        }

        // Empty when the driver has no upcoming tours.
        return tourenList;
    }

    /**
     * Liefert alle Touren des Fahrers, welcher sich in der Mobil App angemeldet hat
     * @return Liste, welche die Touren enthält
     * @throws SQLiteException
     */
    public ArrayList<Object> getNextToursList(int viewMode) throws SQLiteException{
        String sql = "";
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.GERMANY);
        Cursor cursor = null;
        try{
            //Eingeloggter Benutzer auslesen
            String userId = BusinessImpl.getSettingsBusinessImpl(context).getValue("loggedInUser");
            if(userId.isEmpty()){
                // Written to the log before throwing, so a missing login is visible even if the
                // caller swallows the exception.
                Log.e(TAG, "Kein eingeloggter Benutzer (Touren k\u00f6nnen nicht ausgelesen werden).");
                // The method declares only SQLiteException, so SchulbusException must be
                // unchecked; it is not caught by the catch below and reaches the caller directly.
                throw new SchulbusException();
            }else{
                StringBuilder sb=null;
                // The view mode only selects the query; the row mapping after the switch is the
                // same for every mode.
                switch(viewMode){
                    // Restricts the date to the half-open range from today to tomorrow, so only
                    // the logged-in driver's tours for today are returned.
                    case Constants.ACTUAL_TOURS: //Nur Touren für heute anzeigen.
                        sb = new StringBuilder();
                        sb.append("select ");
                        sb.append("t.Id,t.TourName,t.Date,t.Beginn,t.Dauer AS Dauer,t.TourStatus,t.LastModification,t.BusDriverId");
                        sb.append(" from Tour t ");
                        sb.append("WHERE ");
                        sb.append("t.Date >= '" + DateUtility.berechneDatumHeute() + "' ");
                        sb.append("AND t.Date <'" + DateUtility.berechneDatumMorgen() + "' ");
                        sb.append("AND t.Template = '0' AND t.Deleted = 0 AND t.BusDriverId = ? ");
                        sb.append("Order BY t.Date ASC, t.TourName ASC");
                        sql = sb.toString();
                        cursor = ServiceImpl.getDatabaseService(context).getRawData(sql, new String[]{userId});
                        break;
                    // Drops the upper bound, so all of the logged-in driver's tours from today
                    // onward are returned.
                    case Constants.ALL_TOURS:  //Nur bevorstehende Touren anzeigen.
                        sb = new StringBuilder();
                        sb.append("select ");
                        sb.append("t.Id,t.TourName,t.Date,t.Beginn,t.Dauer AS Dauer,t.TourStatus,t.LastModification,t.BusDriverId");
                        sb.append(" from Tour t WHERE ");
                        sb.append("t.Date >= '" + DateUtility.berechneDatumHeute() + "' ");
                        sb.append("AND t.Template = '0' AND t.Deleted = 0 AND t.BusDriverId = ? GROUP BY t.Id ORDER BY t.Date ASC, t.TourName ASC");
                        sql = sb.toString();
                        cursor = ServiceImpl.getDatabaseService(context).getRawData(sql, new String[]{userId});
                        break;
                    // Drops the BusDriverId filter, so tours of all drivers from today onward are
                    // returned; no placeholder is left, hence the empty argument array.
                    case Constants.ALL_TOURS_ALL_USERS:  //Alle Touren anzeigen...
                        sb = new StringBuilder();
                        sb.append("select ");
                        sb.append("t.Id,t.TourName,t.Date,t.Beginn,t.Dauer AS Dauer,t.TourStatus,t.LastModification,t.BusDriverId");
                        sb.append(" from Tour t WHERE ");
                        sb.append("t.Date >= '" + DateUtility.berechneDatumHeute() + "' ");
                        sb.append("AND t.Template = '0' AND t.Deleted = 0 GROUP BY t.Id ORDER BY t.Date ASC, t.TourName ASC");
                        sql = sb.toString();
                        cursor = ServiceImpl.getDatabaseService(context).getRawData(sql, new String[]{});
                        break;
                    // Any other view mode runs the same query as ACTUAL_TOURS: today's tours of
                    // the logged-in driver.
                    default:
                        sb = new StringBuilder();
                        sb.append("select ");
                        sb.append("t.Id,t.TourName,t.Date,t.Beginn,t.Dauer AS Dauer,t.TourStatus,t.LastModification,t.BusDriverId");
                        sb.append(" from Tour t ");
                        sb.append("WHERE ");
                        sb.append("t.Date >= '" + DateUtility.berechneDatumHeute() + "' ");
                        sb.append("AND t.Date <'" + DateUtility.berechneDatumMorgen() + "' ");
                        sb.append("AND t.Template = '0' AND t.Deleted = 0 AND t.BusDriverId = ? ");
                        sb.append("Order BY t.Date ASC, t.TourName ASC");
                        sql = sb.toString();
                        cursor = ServiceImpl.getDatabaseService(context).getRawData(sql, new String[]{userId});
                        break;
                }
            }

            // Holds the date of the current group; a header String is added whenever a row's date
            // differs from it.
            String lastProtocolDate = "";     //!< Hilfsvariable, um fesstzustellen, welches das neuste Datum ist.
            ArrayList<Object> items = new ArrayList<>();
            DataNaechsteTouren tourItem;
            // Set on the first row so that lastProtocolDate starts with that row's date and no
            // header is placed before the first group.
            Boolean firstItemAdded = false;
            // The result mixes two element types, date header Strings and DataNaechsteTouren
            // items, so callers must check the type of each element.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        tourItem = new DataNaechsteTouren();
                        tourItem.setTourId(cursor.getString(cursor.getColumnIndex("Id")));
                        tourItem.setTourName(cursor.getString(cursor.getColumnIndex("TourName")));
                        //Datum formatieren
                        String tourSqlDateStr = cursor.getString(cursor.getColumnIndex("Date"));
                        // Now is the fallback when the Date column cannot be parsed.
                        Date tourSqlDate = new Date();
                        try {
                            tourSqlDate = Constants.sqlDateFormat.parse(tourSqlDateStr);
                        } catch (Exception ex) { }
                        String tourLocalDateStr = Constants.globalDateFormatDateOnly.format(tourSqlDate);
                        tourItem.setTourDatum(tourLocalDateStr);
                        // Example with dates A, A, B: the first A only seeds lastProtocolDate, the
                        // second A matches, and B differs, giving the list tour A1, tour A2,
                        // header "B", tour B.
                        if(!firstItemAdded){
                            firstItemAdded = true;
                            lastProtocolDate = tourLocalDateStr;
                        }
                        //Beginn formatieren
                        String beginn = cursor.getString(cursor.getColumnIndex("Beginn"));
                        try {
                            Date beginnDate = Constants.globalDateFormat.parse(beginn);     // SQl-Zeit in Date konvertieren
                            beginn = timeFormat.format(beginnDate);  // Date im kurzem Format ohne Sekunden
                        } catch (Exception ex) {
                            // An unparsable or missing Beginn is shown as "00:00".
                            beginn = "00:00";
                        }
                        tourItem.setTourBeginn(beginn);
                        // Read as text and shown with " min" appended; it is read after the date
                        // and start time but set only after LastModification.
                        String dauer = cursor.getString(cursor.getColumnIndex("Dauer"));
                        //LastModification  auslesen
                        String tourLastModificationStr = cursor.getString(cursor.getColumnIndex("LastModification"));
                        // The current moment is kept when LastModification is missing or
                        // unparsable, so the item always has a non-null date.
                        Date tourlastModificationDate = new Date();
                        try {
                            tourlastModificationDate = Constants.sqlDateFormat.parse(tourLastModificationStr);
                        } catch (Exception ex) { }
                        tourItem.setLastModification(tourlastModificationDate);
                        tourItem.setTourDauer(dauer + " min");
                        tourItem.setTourStatus(cursor.getString(cursor.getColumnIndex("TourStatus")));
                        int driverId = cursor.getInt(cursor.getColumnIndex("BusDriverId"));
                        tourItem.setDriver(BusinessImpl.getBusDriverBusinessImpl(context).getBusDriverFullName(driverId));
                        // The comparison uses the formatted local date, so two tours on the same
                        // day land under one header even if their stored values differ in their
                        // time part.
                        if(!lastProtocolDate.equals(tourItem.getTourDatum())){
                            //Datum hinzufügen...
                            lastProtocolDate = tourItem.getTourDatum();
                            items.add(new String(lastProtocolDate));
                        }
                        // Advancing before the add is harmless because all columns of this row
                        // have already been read into tourItem.
                        cursor.moveToNext();
                        //Items zur Liste hinzufügen.
                        items.add(tourItem);
                    }
                }
            }
            // Returning from inside the try still runs the finally block, which closes the cursor.
            return items;
        }catch(SQLiteException e){
            throw e;
        }finally{
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Holt die Beschreibung der aktuellen Tour
     * @param tourId Id der Tour
     * @return Cursor
     * @throws SQLiteException
     */
    public Cursor getBeschreibung(String tourId) throws SQLiteException {
        try{
            // A null or empty id skips the query, logs a warning and returns null, so callers must
            // check for null.
            if (tourId != null && !tourId.isEmpty()) {
                //Ansichtsbeschreibung auslesen...
                String sql = "";
                sql += "select description from tour ";
                sql += "where id = ?";
                // The cursor is returned open and is not closed here, so the caller owns it and
                // must close it after reading the description.
                return ServiceImpl.getDatabaseService(context).getRawData(sql, new String[]{tourId});
            } else {
                Log.w(TAG, "getBeschreibung: Gelieferte TourId ist leer.");
            }
            return null;
        }catch(SQLiteException e){
            throw e;
        }
    }

    /**
     * Führt ein Update auf einer Tour durch
     * @param tour
     * @throws SQLiteException
     */
    public void updateTour(DataNaechsteTouren tour) throws SQLiteException{
        //Eingeloggter Benutzer auslesen
        String loggedInUserId = BusinessImpl.getSettingsBusinessImpl(context).getValue("loggedInUser");
        //Tabelle mit den geänderten Feldern abfüllen...
        ArrayList<ContentValues> tourValues = new ArrayList<>();
        // Carries the tour's Id together with the changed columns; only these columns are passed
        // to the database service.
        ContentValues contentValues = new ContentValues();
        contentValues.put("Id", tour.getTourId());
        // The status comes from the tour object as set by the caller and is not checked here.
        contentValues.put("TourStatus", tour.getTourStatus());
        // The logged-in user from the settings is recorded as the validating user, along with the
        // current date from DateUtility.
        contentValues.put("ValidatedBy", loggedInUserId);
        contentValues.put("ValidatedDate", DateUtility.getAktuellesDatum());
        // Modified is set to 1 on every write path in this class.
        contentValues.put("Modified", 1);
        tourValues.add(contentValues);
        ServiceImpl.getDatabaseService(context).insertOrUpdateTableWithId("Tour", tourValues);
    }

    /**
     * Führt ein Update auf einer Tour durch
     * @param stoppId
     * @throws SQLiteException
     */
    public void updateTour(String stoppId) throws SQLiteException{

        try{
            // A null or empty stop id only logs a warning and changes nothing.
            if (stoppId != null && !stoppId.isEmpty()) {
                //Tour ermitteln...
                String tourId = getTourId(stoppId);

                // getTourId returns "" when the stop is not found, which lands in the warning
                // branch below.
                if (tourId != null && !tourId.isEmpty()) {

                    //Anzahl abgeschlossene Stopps und Anzahl Stopps ermitteln.
                    int anzahlStopps = getAnzahlStopps(tourId);
                    int anzahlAbgeschlosseneStopps = getAnzahlAbgeschlosseneStopps(tourId);
                    // Prüfen ob mindestens ein Stopp bearbeitet wurde.
                    boolean hatBearbeiteteStopps = getHatBearbeiteteStopps(tourId);

                    // Every counted stop is served, which includes a tour with no stops at all,
                    // because then both counts are 0.
                    if (anzahlStopps == anzahlAbgeschlosseneStopps) {
                        //Tourstatus "Done"
                        //Eingeloggter Benutzer auslesen
                        String loggedInUserId = BusinessImpl.getSettingsBusinessImpl(context).getValue("loggedInUser");
                        // Read once so the same date string goes into ValidatedDate.
                        String aktuellesDatum = DateUtility.getAktuellesDatum();

                        //Tabelle mit den geänderten Feldern abfüllen...
                        ArrayList<ContentValues> tours = new ArrayList<>();
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("Id", tourId);
                        contentValues.put("TourStatus", "Done");
                        contentValues.put("ValidatedBy", loggedInUserId);
                        contentValues.put("ValidatedDate", aktuellesDatum);
                        contentValues.put("Modified", 1);
                        tours.add(contentValues);
                        // Written as Done together with the validating user and date.
                        ServiceImpl.getDatabaseService(context).insertOrUpdateTableWithId("Tour", tours);
                    } else if (anzahlAbgeschlosseneStopps <= 0 && hatBearbeiteteStopps == false) {
                        //Tourstatus "Waiting"

                        //Daten für ContentValues vorbereiten...
                        ArrayList<ContentValues> tour = new ArrayList<>();
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("Id", tourId);
                        // Resets the tour: empty status, ValidatedBy set to NULL and ValidatedDate
                        // set to an empty string.
                        contentValues.put("TourStatus", "");
                        contentValues.putNull("ValidatedBy");
                        contentValues.put("ValidatedDate", "");
                        contentValues.put("Modified", 1);
                        tour.add(contentValues);
                        //Daten speichern
                        ServiceImpl.getDatabaseService(context).insertOrUpdateTableWithId("Tour", tour);
                    } else {
                        //Tourstatus "Ongoing"
                        //Daten für ContentValues vorbereiten...
                        ArrayList<ContentValues> tour = new ArrayList<>();
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("Id", tourId);
                        contentValues.put("TourStatus", "Ongoing");
                        // ValidatedBy is written as an empty string and ValidatedDate as NULL.
                        contentValues.put("ValidatedBy", "");
                        contentValues.putNull("ValidatedDate");
                        contentValues.put("Modified", 1);
                        tour.add(contentValues);
                        //Daten speichern
                        ServiceImpl.getDatabaseService(context).insertOrUpdateTableWithId("Tour", tour);
                    }
                } else {
                    // Logged as a warning only; no status is written.
                    Log.w(TAG, "updateTour: Gelieferte TourId ist leer.");
                }
            } else {
                // No exception is thrown here, so callers can invoke this before any stop is
                // chosen.
                Log.w(TAG, "updateTour: Gelieferte StoppId ist leer. Dies kann vorkommen, solange noch kein Stopp ausgew\u00e4hlt wurde. Ansonsten muss es \u00fcberpr\u00fcft werden.");
            }
        } catch(SQLiteException e){
            // Database errors are passed on to the caller unchanged.
            throw e;
        }
    }

    /**
     * Liefert die Id der Tour mit der Id des Stopps
     * @param stoppId Id eines Stopps
     * @return Id der Tour zu welcher der Stopp gehört.
     */
    private String getTourId (String stoppId)
    {
        // Shared by getTourWithStoppId and updateTour(String) to map a stop to its tour.
        Cursor cursor = null;
        try {
            String sql = "";
            sql = "select ";
            sql += "tourid";
            sql += " from stopp where id = ?";
            // The stop id is bound as a parameter.
            cursor = ServiceImpl.getDatabaseService(context).getRawData(sql, new String[] {stoppId});

            if (cursor != null) {
                if (cursor.moveToFirst())
                {
                    // Returns from inside the try; the finally block still closes the cursor.
                    return cursor.getString(cursor.getColumnIndex("TourId"));
                }
            }
        } catch (SQLiteException e) {
            throw e;
        } finally{
            if (cursor != null) {
                cursor.close();
            }
        }
        // An empty string, not null, signals that no stop matched.
        return "";

    }

    /**
     * Liefert die Anzahl aller Stopps einer Tour
     * @param tourId Id der Tour
     * @return Anzahl Stopps
     */
    private int getAnzahlStopps (String tourId) throws SQLiteException
    {
        // Counts the stops of a tour that are not deleted, whether served or not.
        Cursor cursor = null;
        try {
            String sql = "";
            sql = "select ";
            sql += "count(id) as Anzahl";
            sql += " from stopp where tourid = ? AND Deleted = 0";

            // A count query returns one row even when nothing matches, with 0 as its value.
            cursor = ServiceImpl.getDatabaseService(context).getRawData(sql, new String[] {tourId});
            if (cursor != null) {
                if (cursor.moveToFirst())
                {
                    return cursor.getInt(cursor.getColumnIndex("Anzahl"));
                }
            }
        } catch (SQLiteException e) {
            throw e;
        } finally{
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only when the cursor is null or has no row.
        return 0;
    }

    /**
     * Liefert die Anzahl der abgeschlossenen Stopps einer Tour
     * @param tourId Id der Tour
     * @return Anzahl Stopps
     */
    private int getAnzahlAbgeschlosseneStopps (String tourId) throws SQLiteException
    {
        // Counts the non-deleted stops whose stoppserved is true in SQL terms, that is a non-zero
        // value; NULL is not counted.
        Cursor cursor = null;
        try {
            String sql = "";
            sql = "select ";
            sql += "count(id) as Anzahl";
            // The bare stoppserved condition relies on SQLite treating non-zero values as true.
            sql += " from stopp where stoppserved and tourid = ? AND Deleted = 0";

            cursor = ServiceImpl.getDatabaseService(context).getRawData(sql, new String[] {tourId});
            if (cursor != null) {
                if (cursor.moveToFirst())
                {
                    return cursor.getInt(cursor.getColumnIndex("Anzahl"));
                }
            }
        } catch (SQLiteException e) {
            throw e;
        } finally{
            if (cursor != null) {
                cursor.close();
            }
        }
        // Defaults to 0 when no cursor or no row comes back.
        return 0;
    }

    /**
     * Hat die Tour einen bearbeiteten Stopp
     * @param tourId Id der Tour
     * @return
     */
    private boolean getHatBearbeiteteStopps (String tourId) throws SQLiteException
    {
        // Returns true when at least one non-deleted stop of the tour has a stoppserved value that
        // is false; NULL values are not counted.
        Cursor cursor = null;
        try {
            String sql = "";
            sql = "select ";
            sql += "count(id) as Anzahl";
            // "not stoppserved" matches zero values only; served stops and NULL values are both
            // left out.
            sql += " from stopp where not stoppserved and tourid = ? AND Deleted = 0";

            cursor = ServiceImpl.getDatabaseService(context).getRawData(sql, new String[] {tourId});
            if (cursor != null) {
                if (cursor.moveToFirst())
                {
                    // Any count above 0 yields true; exactly 0 falls through to false.
                    if (cursor.getInt(cursor.getColumnIndex("Anzahl")) > 0) {
                        return true;
                    }
                }
            }
        } catch (SQLiteException e) {
            throw e;
        } finally{
            if (cursor != null) {
                cursor.close();
            }
        }
        // Also reached when the cursor is null or empty.
        return false;
    }
}
