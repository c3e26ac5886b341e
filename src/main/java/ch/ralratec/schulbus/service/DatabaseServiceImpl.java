/*
 * Keeps the app's local SQLite database. A nested helper creates ten tables with two seeded
 * Settings rows, and rebuilds the whole schema whenever the version constant rises. The opened
 * handle lives in a static field, so once any method has opened it, every instance shares it,
 * including the fresh ones handed out by ServiceImpl. The query and update helpers open the handle
 * lazily through getDatabase. The upsert methods look a row up by its Id column, then insert or
 * update it. SQLite failures are logged in some places and are always passed on to the caller.
 */
package ch.ralratec.schulbus.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import ch.ralratec.schulbus.business.exception.DatabaseInsertException;

import java.util.List;

public class DatabaseServiceImpl {

    /**
     * Name of the database file that SQLiteOpenHelper opens, or creates on first use, in the app's
     * storage.
     */
    private static final String DATABASE_NAME = "schulbus";

    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 9;
    private static final String TAG = "DatabaseServiceImpl";

    private final Context context;
    /**
     * Static, so the handle opened by one instance is reused by all instances; it stays null until
     * getDatabase succeeds.
     */
    private static SQLiteDatabase database;

    public DatabaseServiceImpl(Context context) {
        this.context = context;
    }

    /**
     * Opens the writable database only on first use; later calls return the cached handle. On
     * failure the exception is logged and rethrown, and the field stays null, so the next call
     * tries to open it again.
     */
    public SQLiteDatabase getDatabase() throws SQLiteException {
        if (database == null) {
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            try {
                database = databaseHelper.getWritableDatabase();
            } catch (SQLiteException e) {
                Log.w(TAG, e.getMessage());
                Log.w(TAG, Log.getStackTraceString(e));
                throw e;
            }
        }
        return database;
    }

    /**
     * Upserts each row by its Id column: a lookup finds an existing row, which is then updated
     * with all the given values, otherwise the values are inserted as a new row. It relies on
     * getData having opened the shared handle before database is used directly. A row without an
     * Id looks up "Id = null", which matches nothing in SQL, so that row is inserted.
     */
    public void insertOrUpdateTableWithId(String tableName, List<ContentValues> values)
            throws DatabaseInsertException, SQLiteException {

        String selection, Id;
        int numberInserted = 0, numberUpdated = 0;
        Cursor cursor;

        for (ContentValues contentValues : values) {

            try {
                // Id is concatenated into the selection, so Id 42 gives "Id = 42"; only the Id
                // column is fetched, since only the row's presence matters.
                cursor = getData(tableName, new String[] {"Id"}, "Id = " +
                        contentValues.getAsInteger("Id"), null, null, null, null);
            } catch (SQLiteException e) {
                Log.w(TAG, e.getMessage());
                Log.w(TAG, Log.getStackTraceString(e));
                throw e;
            }

            // moveToFirst is false for an empty result, which means no row carries this Id yet.
            if (!cursor.moveToFirst()) {
                // insert returns -1 on failure; the cursor is closed before throwing so it is not
                // left open.
                long result = database.insert(tableName, null, contentValues);
                if (result == -1) {
                    cursor.close();
                    throw new DatabaseInsertException(TAG);
                }
                numberInserted++;
            } else {
                // Reads the Id back from the found row to build the update filter.
                Id = String.valueOf(cursor.getInt(0));
                selection = "Id = " + Id;
                long result = database.update(tableName, contentValues, selection, null);
                if (result == -1) {
                    cursor.close();
                    throw new DatabaseInsertException(TAG);
                }
                numberUpdated++;
            }
            cursor.close();
        }
        // Delivered always equals inserted plus updated, because each row takes exactly one branch
        // or the method throws. For example, three rows where only Id 7 already exists log 3
        // delivered, 2 inserted and 1 updated.
        Log.i(TAG, tableName + ": Number of rows delivered: " + values.size());
        Log.i(TAG, tableName + ": Number of rows inserted: " + numberInserted);
        Log.i(TAG, tableName + ": Number of rows updated: " + numberUpdated);
    }

    /**
     * Same upsert as insertOrUpdateTableWithId without the counters and logging.
     */
    public void insertOrUpdateTableFromWebserviceWithId(String tableName, List<ContentValues> values)
            throws DatabaseInsertException, SQLiteException {

        String selection, Id;
        Cursor cursor;

        for (ContentValues contentValues : values) {

            try {
                cursor = getData(tableName, new String[] {"Id"}, "Id = " +
                        contentValues.getAsInteger("Id"), null, null, null, null);
            } catch (SQLiteException e) {
                // Rethrown without logging, unlike the counting variant above.
                throw e;
            }

            // Wenn es neue Einträge gibt, die noch nicht vorhanden sind werden sie in die lokale DB geschrieben
            if (!cursor.moveToFirst()) {
                long result = database.insert(tableName, null, contentValues);
                if (result == -1) {
                    cursor.close();
                    throw new DatabaseInsertException(TAG);
                }

                // Wenn keine neuen Eintraege gefunden werden, wird ueberprueft ob aktuallisierte Werte vorhanden sind
            } else {
                Id = String.valueOf(cursor.getInt(0));
                selection = "Id = " + Id;
                long result = database.update(tableName, contentValues, selection, null);
                if (result == -1) {
                    cursor.close();
                    throw new DatabaseInsertException(TAG);
                }
            }
            cursor.close();
        }
    }

    /**
     * Deletes the rows whose Id equals the given string, but only after a query shows that one
     * exists; with no match nothing happens. Both the query and the delete bind id as an argument
     * instead of concatenating it into the SQL.
     */
    public void deleteFromWebserviceWithId(String tableName, String id)
            throws DatabaseInsertException, SQLiteException {
        try {
            Cursor cursor = getData(tableName, new String[] {"Id"}, "Id = ?",
                    new String[] {id}, null, null, null);
            if (cursor.moveToFirst()) {
                long deletedIndexes = database.delete(tableName, "Id=?", new String[] {id});
                if (deletedIndexes == -1) {
                    cursor.close();
                    throw new DatabaseInsertException(TAG);
                }
            }
            cursor.close();
        } catch (SQLiteException e) {
            throw e;
        }
    }

    /**
     * Writes one key/value pair into Settings. It updates every row with that key if any exist,
     * else inserts a new row, leaving description unset; that column allows null. Unlike the
     * upserts above, it opens the handle itself first.
     */
    public void insertOrUpdateSettings(String key, String value) throws SQLiteException {
        String selection;
        try {
            database = getDatabase();
        } catch (SQLiteException e) {
            throw e;
        }

        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        Cursor cursor;

        try {
            cursor = getData("Settings", new String[] {"key"}, "key = ?",
                    new String[] {key}, null, null, null);
        } catch (SQLiteException e) {
            Log.w(TAG, e.getMessage());
            Log.w(TAG, Log.getStackTraceString(e));
            throw e;
        }

        // The lookup cursor only tests whether the key is present; its row is never read.
        if (!cursor.moveToFirst()) {
            long result = database.insert("Settings", null, values);
            if (result == -1) {
                cursor.close();
                throw new DatabaseInsertException(TAG);
            }
            Log.i(TAG, "Settings: " + key + " inserted with value: " + value);
        } else {
            selection = "key = ?";
            long result = database.update("Settings", values, selection, new String[] {key});
            if (result == -1) {
                cursor.close();
                throw new DatabaseInsertException(TAG);
            }
            Log.i(TAG, "Settings: " + key + " updated to: " + value);
        }
        cursor.close();

    }

    /**
     * Opens the shared handle on demand and passes the arguments straight to SQLiteDatabase.query.
     * The returned cursor belongs to the caller, who must close it.
     */
    public Cursor getData(String tableName, String[] columns, String selection,
                          String[] selectionArgs, String groupBy, String having, String orderBy) throws SQLiteException {
        try {
            database = getDatabase();
        } catch (SQLiteException e) {
            throw e;
        }
        return database.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    /**
     * Runs the given SQL with its ? placeholders bound from selectionArgs; the caller closes the
     * returned cursor.
     */
    public Cursor getRawData(String rawSql, String[] selectionArgs) throws SQLiteException {
        try {
            database = getDatabase();
        } catch (SQLiteException e) {
            throw e;
        }
        return database.rawQuery(rawSql, selectionArgs);
    }

    /**
     * Returns the number of rows changed, as reported by SQLiteDatabase.update.
     */
    public int updateData(String table, ContentValues values, String whereClause,
                          String[] whereArgs) throws SQLiteException {
        try {
            database = getDatabase();
        } catch (SQLiteException e) {
            throw e;
        }
        return database.update(table, values, whereClause, whereArgs);
    }

    /**
     * Uses the shared handle without opening it, so an earlier call must already have opened it. A
     * null where clause deletes every row in the table.
     */
    public void deleteAll(String tablename) {
        database.delete(tablename, null, null);
    }

    /**
     * Goes through a new instance from ServiceImpl, which still shares the static handle. Returns
     * the _id, Id and DriverFullName of drivers whose Active flag is 1.
     */
    public Cursor getBusDrivers() throws SQLiteException {
        try {
                return ServiceImpl.getDatabaseService(context).getData("BusDriver",
                    new String[] {"_id", "Id", "DriverFullName"}, "Active = 1", null, null, null, null);
        } catch (SQLiteException e) {
            throw e;
        }
    }

    /**
     * Creates the schema on first open and rebuilds it on a version change; its callbacks run
     * inside getWritableDatabase.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) throws SQLException {
            // create tables

            try {

                // Each table is keyed on _id. As an INTEGER primary key, _id receives a value from
                // SQLite when an insert omits it, which the ContentValues inserts in this class
                // do. The separate Id column is what the upsert and delete methods match on.
                db.execSQL("create table Settings(_id integer not null, key varchar(50) not null, " +
                        "value varchar(50) not null, description varchar(2000) null, " +
                        "CONSTRAINT PK_Settings PRIMARY KEY (_id));");

                db.execSQL("create table BusDriver(_id integer not null, Id integer not null, " +
                        "DriverName varchar(50) not null, FirstName varchar(50), DriverFullName varchar(100), Password varchar(50), " +
                        "Mobile varchar(50), AddressId integer, LastModification datetime, " +
                        "ValidFrom datetime, ValidTo datetime, Active integer not null, " +
                        "RegionId integer, CONSTRAINT PK_BusDriver PRIMARY KEY (_id));");
                db.execSQL("create table Region(_id integer not null, Id integer not null, RegionName varchar(50), " +
                        "LastModification datetime, Active integer not null, CONSTRAINT PK_Region PRIMARY KEY (_id));");
                db.execSQL("create table Bus(_id integer not null, Id integer not null, BusName varchar(50), " +
                        "Type varchar(50), TotalSeats integer, LastModification datetime, Active integer not null, " +
                        "CONSTRAINT PK_Bus PRIMARY KEY (_id));");
                db.execSQL("create table Tour(_id integer not null, Id integer not null, TourName varchar(256), " +
                        "Date varchar(20), Description varchar(2000), Direction integer, BusId integer, Template integer, " +
                        "TemplateId integer, BusDriverId integer, RegionId integer, LastModification datetime, " +
                        "TourStatus varchar(256), ValidatedBy varchar(20), ValidatedDate varchar(20), " +
                        "TourLengthKm numeric, TourLengthMin numeric, Beginn varchar(20), Dauer varchar(20), " +
                        "Deleted integer, Modified integer, CONSTRAINT PK_Tour PRIMARY KEY (_id));");
                db.execSQL("create table BusStopp(_id integer not null, Id integer not null, BusStoppName varchar(50), " +
                        "Description varchar(2000), Type varchar(30), AddressId integer, LastModification datetime, RegionId integer, Active integer, " +
                        "OwnerId integer, CONSTRAINT PK_BusStopp PRIMARY KEY (_id));");
                db.execSQL("create table Stopp(_id integer not null, Id integer not null, StoppName varchar(50), " +
                        "Description varchar(2000), OrderNumber integer, ArrivalTime datetime, LeavingTime datetime, BusStoppId integer, " +
                        "LastModification datetime, TourId integer, StoppServed integer, ValidatedBy varchar(20), ValidatedDate datetime, " +
                        "DoNotStop integer not null, kmFromLastStopp numeric, Coordinates varchar(50), KmFromStart numeric, Validated varchar(50), " +
                        "Deleted integer, Modified integer, CONSTRAINT PK_Stopp PRIMARY KEY (_id));");
                db.execSQL("create table Customer(_id integer not null, Id integer not null, CustomerName integer not null, " +
                        "FirstName varchar(50), MobilePhone varchar(15), RegionId integer, Active integer, LastModification datetime, " +
                        "Birthday datetime, SchoolClass varchar(50), Teacher varchar(50), Gender varchar(15), PayerId integer, FinalBusStoppId integer, " +
                        "Description varchar(2000), CONSTRAINT PK_Customer PRIMARY KEY (_id));");
                db.execSQL("create table Passenger(_id integer not null, Id integer not null, CustomerId integer, " +
                        "Status varchar(50), Comments varchar(2000), StoppId integer, LastModification datetime, " +
                        "PassengerMovement integer, Validated varchar(20), ValidatedBy varchar(20), ValidatedDate datetime, " +
                        "Description varchar(2000), Deleted integer, Modified integer, CONSTRAINT PK_Passenger PRIMARY KEY (_id));");
                db.execSQL("create table Address(_id integer not null, Id integer not null, Street varchar(50), " +
                        "PostalCode varchar(10), City varchar(50), State varchar(15), LastModification datetime, MainAddress integer, " +
                        "CustomerId integer, Description varchar(2000), Coordinates varchar(40), CONSTRAINT PK_Address PRIMARY KEY (_id));");

                // Seeds two settings rows with fixed _id values 1 and 2, so later writes through
                // insertOrUpdateSettings with these keys update them rather than adding rows.
                db.execSQL("insert into Settings values(1,'maxLengthString','2000', " +
                        "'maximale Laenge eines Strings für die Datenbank. Gebraucht für das Kontrollieren der mit " +
                        "string(max)-definierten Felder der Webservices.');");

                db.execSQL("insert into Settings values(2,'loggedInUser', '', " +
                        "'Aktuell angemeldeter Benutzer.');");

            } catch (SQLException e) {
                // Logged and rethrown, so getWritableDatabase fails and getDatabase leaves its
                // handle null.
                Log.w(TAG, e.getMessage());
                Log.w(TAG, Log.getStackTraceString(e));
                throw e;
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any upgrade discards all local data: the tables are dropped, then recreated empty by
            // onCreate apart from the seeded settings.
            Log.w(TAG,
                    "Upgrading database from version " + oldVersion + " to " + newVersion
                            + ", which will destroy all old data");
            // IF EXISTS keeps each drop from failing when a table is absent, including User and
            // Payer, which onCreate never creates.
            db.execSQL("DROP TABLE IF EXISTS BusDriver");
            db.execSQL("DROP TABLE IF EXISTS Settings");
            db.execSQL("DROP TABLE IF EXISTS Region");
            db.execSQL("DROP TABLE IF EXISTS Bus");
            db.execSQL("DROP TABLE IF EXISTS Tour");
            db.execSQL("DROP TABLE IF EXISTS BusStopp");
            db.execSQL("DROP TABLE IF EXISTS Stopp");
            db.execSQL("DROP TABLE IF EXISTS Customer");
            db.execSQL("DROP TABLE IF EXISTS Passenger");
            db.execSQL("DROP TABLE IF EXISTS Address");
            db.execSQL("DROP TABLE IF EXISTS User");
            db.execSQL("DROP TABLE IF EXISTS Payer");
            onCreate(db);

        }
    }
}
