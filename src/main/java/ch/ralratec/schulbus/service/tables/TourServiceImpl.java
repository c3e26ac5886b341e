/*
 * Keeps the local Tour table in step with a web service for one center, and sends locally changed
 * tours back. getData chooses a path by the reported web service version: from 1004 on, it counts
 * the changed tours and downloads them in parts; below that, it downloads the whole list in one
 * call. Each record either removes the local row or becomes a row whose Beginn and Dauer are read
 * from the Stopp rows already stored for that tour, so stops should be synced before tours.
 * sendModifiedTours uploads every row flagged Modified = 1 and clears the flag on each one the
 * server accepts.
 */
package ch.ralratec.schulbus.service.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import ch.ralratec.schulbus.business.BusinessImpl;
import ch.ralratec.schulbus.business.exception.DataNotUpdatedException;
import ch.ralratec.schulbus.business.stuff.Constants;
import ch.ralratec.schulbus.business.stuff.DateUtility;
import ch.ralratec.schulbus.service.ServiceImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TourServiceImpl {

    /**
     * Used for every web service, settings and database lookup, so the instance is only as
     * long-lived as this context.
     */
    private Context context;
    /**
     * Serves both as the log tag and as the message of most DataNotUpdatedException instances
     * thrown here.
     */
    private final static String TAG = "TourServiceImpl";

    public TourServiceImpl(Context c) {
        this.context = c;
    }

    /**
     * Returns one line per received tour dated today and assigned to the logged-in user, or ""
     * when nothing was received or none matches. Throws DataNotUpdatedException on a failed
     * count, a malformed record or a non-OK part.
     */
    public String getData(String centerId) throws DataNotUpdatedException {
        String returnValue = "";
        JSONObject temp = null;
        JSONArray jsonArray = null;
        List<ContentValues> contentValues = new ArrayList<ContentValues>();
        String maxLengthString = BusinessImpl.getSettingsBusinessImpl(context).getValue("maxLengthString");
        // Parsed before any network call, so a missing or non-numeric setting ends the method with
        // a NumberFormatException from Integer.parseInt.
        int maxLength = Integer.parseInt(maxLengthString);
        JSONObject tempObject = null;
        int version = 0;
        try {
            tempObject = ServiceImpl.getWebservicesImpl(context).getWeb("WebServiceVersion");
            version = tempObject.getInt("GetVersionResult");
        } catch (Exception ex) {
            // Any failure to read the version falls back to 0, which selects the single-call
            // download path below.
            version = 0;
        }
        JSONObject data = null;
        // Servers reporting 1004 or higher support the count and part endpoints used in this
        // branch.
        if (version >= 1004) {
            int countValue = 0;
            try {
                data = ServiceImpl.getWebservicesImpl(context).getWeb("CountTourCollectionModified/" + centerId);
                countValue = Integer.parseInt(data.getString("CountTourCollectionModifiedResult"));
            } catch (Exception ex) {
                // A failed request, a missing key or a non-numeric count all abort the sync here,
                // before any row is touched.
                throw new DataNotUpdatedException(TAG);
            }
            // No changed tours: nothing is fetched and "" is returned.
            if (countValue <= 0) {
                return "";
            }

            int partSize = Constants.NUMBER_OF_RECORDS;
            String url = "";
            // runs is the number of whole parts, and the loop below runs runs + 1 times, so a
            // partial last part is also fetched.
            int runs = countValue / partSize;
            returnValue = "";
            for (int i = 0; i <= runs; ++i) {
                int start = 0;
                int end = 0;
                start = 0 + i * partSize;
                // end is a record count, not an index; with a part size of 100 and countValue 250,
                // the parts are start 0/end 100, start 100/end 100 and start 200/end 50, because
                // 200 + 99 > 250.
                if (start + partSize - 1 > countValue) {
                    end = countValue - start;
                } else {
                    end = partSize;
                }
                url = "TourPart/" + centerId + "/" + start + "/" + end;
                try {
                    data = ServiceImpl.getWebservicesImpl(context).getWeb(url);
                } catch (Exception ex) {
                    // An empty object makes the lookup on the next lines throw a JSONException,
                    // which becomes DataNotUpdatedException(TAG) at the outer catch.
                    data = new JSONObject();
                }
                try {
                    // Only a Status of "OK" yields the Tour array; any other status leads to the
                    // else branch, which reports the server's Error text.
                    jsonArray = data.getJSONObject("GetTourCollectionModifiedPartResult").getString("Status").equals("OK") ? data.getJSONObject("GetTourCollectionModifiedPartResult").getJSONArray("Tour") : null;
                    if (jsonArray != null) {
                        for (int j = 0; j < jsonArray.length(); j++) {
                            try {
                                temp = jsonArray.getJSONObject(j);
                                // A non-numeric Deleted raises NumberFormatException, which
                                // neither JSONException handler here catches.
                                int deleted = Integer.parseInt(temp.getString("Deleted"));
                                String id = temp.getString("Id");
                                if (deleted == 1) {
                                    // A Deleted value of 1 removes the local row; every other
                                    // value is stored below with that value kept in the Deleted
                                    // column.
                                    ServiceImpl.getDatabaseService(context).deleteFromWebserviceWithId("Tour", id);
                                } else {
                                    ContentValues value = new ContentValues();
                                    value.put("Id", id);
                                    value.put("TourName", temp.getString("TourName"));
                                    value.put("Date", DateUtility.convertDateToSQLDate(temp.getString("Date")));
                                    // print new tours
                                    try {
                                        // The summary line is only built for a tour dated today
                                        // whose BusDriverId equals the logged-in user's setting;
                                        // any parse or lookup failure in this block is swallowed,
                                        // so the tour is still stored but left out of the result.
                                        if (Constants.globalDateFormatDateOnly.parse(temp.getString("Date")).compareTo(DateUtility.getToday()) == 0) {
                                            String nickname = BusinessImpl.getSettingsBusinessImpl(context).getValue("loggedInUser");
                                            if (nickname.equals(temp.getString("BusDriverId"))) {
                                                Date date = new Date();
                                                try {
                                                    // If the date cannot be read in SQL format, date
                                                    // keeps the current time, so today's date is what
                                                    // gets printed.
                                                    date = Constants.sqlDateFormat.parse(temp.getString("Date"));
                                                } catch (Exception ex) {
                                                }
                                                String datum = Constants.globalDateFormatDateOnly.format(date);
                                                // Each match adds a leading space, the tour name, a
                                                // space, the formatted date and a newline, such as "
                                                // Morning 05.03.2021\n" for a tour named Morning, if
                                                // that is the date-only format.
                                                returnValue = returnValue + " " + temp.getString("TourName") + " " + datum + "\n";
                                            }
                                        }
                                    } catch (Exception ex) {
                                    }
                                    // Descriptions longer than the maxLength setting are cut to
                                    // their first maxLength characters; with maxLength 50, an
                                    // 80-character description keeps characters 0 to 49.
                                    if (temp.getString("Description").length() > maxLength) {
                                        value.put("Description", temp.getString("Description").substring(0, maxLength));
                                    } else {
                                        value.put("Description", temp.getString("Description"));
                                    }
                                    value.put("Direction", temp.getString("Direction"));
                                    value.put("BusId", temp.getString("BusId"));
                                    value.put("Template", temp.getString("Template"));
                                    value.put("TemplateId", temp.getString("TemplateId"));
                                    value.put("BusDriverId", temp.getString("BusDriverId"));
                                    value.put("RegionId", temp.getString("RegionId"));
                                    value.put("LastModification", DateUtility.convertDateToSQLDate(temp.getString("LastModification")));
                                    value.put("TourStatus", temp.getString("TourStatus"));
                                    value.put("ValidatedBy", temp.getString("ValidatedBy"));
                                    value.put("ValidatedDate", temp.getString("ValidatedDate"));
                                    value.put("TourLengthKm", temp.getString("TourLengthKm"));
                                    value.put("TourLengthMin", temp.getString("TourLengthMin"));
                                    // A downloaded tour is stored as unmodified, so
                                    // sendModifiedTours does not send it back to the server.
                                    value.put("Modified", 0);

                                    // The first stop is the non-deleted stop with OrderNumber 0;
                                    // if there is none, Beginn is stored as null.
                                    Cursor stopCur = ServiceImpl.getDatabaseService(context).getRawData("select ArrivalTime from Stopp where OrderNumber = 0 and Deleted = 0 and TourId = ?", new String[]{id});
                                    String erstzeit = null;
                                    if (stopCur.moveToFirst()) {
                                        erstzeit = DateUtility.getTimeWithFixDate(stopCur.getString(stopCur.getColumnIndex("ArrivalTime")));
                                    }
                                    stopCur.close();
                                    // Like the first stop, the last one is taken from the
                                    // stops that are not deleted.
                                    Cursor lastPunkt = ServiceImpl.getDatabaseService(context).getRawData("select ArrivalTime from Stopp where OrderNumber = (select max(OrderNumber) from Stopp where TourId = ? and Deleted = 0) and Deleted = 0 and TourId = ?",
                                            new String[]{id, id});
                                    // A tour with no non-deleted stops leaves this null, so Dauer
                                    // stays "0".
                                    String letztezeit = null;
                                    if (lastPunkt.moveToFirst()) {
                                        letztezeit = DateUtility.getTimeWithFixDate(lastPunkt.getString(lastPunkt.getColumnIndex("ArrivalTime")));
                                    }
                                    lastPunkt.close();
                                    String dauer = "0";
                                    // A duration is computed only when both the first and the last
                                    // time were found.
                                    if (letztezeit != null & erstzeit != null) {
                                        // The later time is passed first, so the difference is
                                        // taken from the last stop's arrival back to the first
                                        // stop's.
                                        dauer = String.valueOf(DateUtility.getDateDifference(letztezeit, erstzeit));
                                    }

                                    value.put("Beginn", erstzeit);
                                    value.put("Dauer", dauer);
                                    value.put("Deleted", temp.getString("Deleted"));
                                    contentValues.add(value);
                                    // Each tour is written on its own and the list is then reset.
                                    ServiceImpl.getDatabaseService(context).insertOrUpdateTableFromWebserviceWithId("Tour", contentValues);
                                    contentValues = new ArrayList<ContentValues>();
                                }
                            } catch (JSONException e1) {
                                // One malformed record aborts the whole sync; rows already written
                                // by earlier records or parts stay in the table.
                                Log.e(TAG, Log.getStackTraceString(e1));
                                throw new DataNotUpdatedException(TAG);
                            }
                        }
                    } else {
                        // The server's Error text becomes the exception message; if Error is
                        // missing, the JSONException is turned into DataNotUpdatedException(TAG)
                        // just below.
                        throw new DataNotUpdatedException(data.getJSONObject("GetTourCollectionModifiedPartResult").getString("Error"));
                    }
                } catch (JSONException e) {
                    throw new DataNotUpdatedException(TAG);
                }
            }

        } else {
            // For older servers, every record is handled exactly as in the part-based branch, but
            // the records come from one unpaged list.
            try {
                // This list holds every tour for the center, not only changed ones, so each is
                // rewritten or deleted locally.
                jsonArray = ServiceImpl.getWebservicesImpl(context).getService("Tour", centerId);
                returnValue = "";
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        temp = jsonArray.getJSONObject(i);
                        int deleted = Integer.parseInt(temp.getString("Deleted"));
                        String id = temp.getString("Id");
                        if (deleted == 1) {
                            ServiceImpl.getDatabaseService(context).deleteFromWebserviceWithId("Tour", id);
                        } else {
                            ContentValues value = new ContentValues();
                            value.put("Id", id);
                            value.put("TourName", temp.getString("TourName"));
                            value.put("Date", DateUtility.convertDateToSQLDate(temp.getString("Date")));
                            // print new tours
                            try {
                                if (Constants.globalDateFormatDateOnly.parse(temp.getString("Date")).compareTo(DateUtility.getToday()) == 0) {
                                    String nickname = BusinessImpl.getSettingsBusinessImpl(context).getValue("loggedInUser");
                                    // Same filter as in the part-based branch: only today's tours
                                    // for the logged-in user reach the returned text.
                                    if (nickname.equals(temp.getString("BusDriverId"))) {
                                        Date date = new Date();
                                        try {
                                            date = Constants.sqlDateFormat.parse(temp.getString("Date"));
                                        } catch (Exception ex) {
                                        }
                                        String datum = Constants.globalDateFormatDateOnly.format(date);
                                        returnValue = returnValue + " " + temp.getString("TourName") + " " + datum + "\n";
                                    }
                                }
                            } catch (Exception ex) {
                            }
                            if (temp.getString("Description").length() > maxLength) {
                                value.put("Description", temp.getString("Description").substring(0, maxLength));
                            } else {
                                value.put("Description", temp.getString("Description"));
                            }
                            value.put("Direction", temp.getString("Direction"));
                            value.put("BusId", temp.getString("BusId"));
                            value.put("Template", temp.getString("Template"));
                            value.put("TemplateId", temp.getString("TemplateId"));
                            value.put("BusDriverId", temp.getString("BusDriverId"));
                            value.put("RegionId", temp.getString("RegionId"));
                            value.put("LastModification", DateUtility.convertDateToSQLDate(temp.getString("LastModification")));
                            value.put("TourStatus", temp.getString("TourStatus"));
                            value.put("ValidatedBy", temp.getString("ValidatedBy"));
                            value.put("ValidatedDate", temp.getString("ValidatedDate"));
                            value.put("TourLengthKm", temp.getString("TourLengthKm"));
                            value.put("TourLengthMin", temp.getString("TourLengthMin"));
                            value.put("Modified", 0);

                            Cursor stopCur = ServiceImpl.getDatabaseService(context).getRawData("select ArrivalTime from Stopp where OrderNumber = 0 and Deleted = 0 and TourId = ?", new String[]{id});
                            String erstzeit = null;
                            if (stopCur.moveToFirst()) {
                                erstzeit = DateUtility.getTimeWithFixDate(stopCur.getString(stopCur.getColumnIndex("ArrivalTime")));
                            }
                            stopCur.close();
                            // The last stop is the non-deleted stop with the highest OrderNumber
                            // among that tour's non-deleted stops.
                            Cursor lastPunkt = ServiceImpl.getDatabaseService(context).getRawData("select ArrivalTime from Stopp where OrderNumber = (select max(OrderNumber) from Stopp where TourId = ? and Deleted = 0) and Deleted = 0 and TourId = ?",
                                    new String[]{id, id});
                            String letztezeit = null;
                            if (lastPunkt.moveToFirst()) {
                                letztezeit = DateUtility.getTimeWithFixDate(lastPunkt.getString(lastPunkt.getColumnIndex("ArrivalTime")));
                            }
                            lastPunkt.close();
                            String dauer = "0";
                            // With either stop time missing, Dauer is stored as "0" and Beginn may
                            // be null.
                            if (letztezeit != null & erstzeit != null) {
                                dauer = String.valueOf(DateUtility.getDateDifference(letztezeit, erstzeit));
                            }

                            value.put("Beginn", erstzeit);
                            value.put("Dauer", dauer);
                            value.put("Deleted", temp.getString("Deleted"));
                            contentValues.add(value);
                            // The list holds only this tour, so each record is written in its own
                            // insert-or-update call.
                            ServiceImpl.getDatabaseService(context).insertOrUpdateTableFromWebserviceWithId("Tour", contentValues);
                            contentValues = new ArrayList<ContentValues>();
                        }
                    } catch (JSONException e1) {
                        Log.e(TAG, Log.getStackTraceString(e1));
                        // As in the other branch, the first bad record stops the loop, and the
                        // tours before it stay written.
                        throw new DataNotUpdatedException(TAG);
                    }
                }
            } catch (DataNotUpdatedException dnue) {
                throw dnue;
            }
        }
        // Holds one line per matching tour in received order, or "" when none matched.
        return returnValue;
    }

    /**
     * Uploads each tour flagged Modified = 1 through the update service, sending only Id,
     * TourStatus, ValidatedBy, an empty ValidatedDate and Modified. The flag is cleared only when
     * update returns true, so rejected tours are sent again on the next call. A null cursor or an
     * empty result does nothing.
     */
    public void sendModifiedTours() {
        Cursor cursor = ServiceImpl.getDatabaseService(context).getData("Tour", new String[]{"*"}, "Modified = 1", null, null, null, null);
        if (cursor != null) {
            int count = cursor.getCount();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    cursor.moveToPosition(i);
                    JSONObject tour = new JSONObject();
                    try {
                        tour.put("Id", cursor.getString(cursor.getColumnIndex("Id")));
                        tour.put("TourStatus", cursor.getString(cursor.getColumnIndex("TourStatus")));
                        tour.put("ValidatedBy", cursor.getString(cursor.getColumnIndex("ValidatedBy")));
                        // ValidatedDate is always sent as an empty string, whatever the local row
                        // holds.
                        tour.put("ValidatedDate", "");
                        tour.put("Modified", cursor.getString(cursor.getColumnIndex("Modified")));
                    } catch (JSONException e) {
                        // A failure while building the object is only printed, and the partly
                        // filled object is still sent below.
                        e.printStackTrace();
                    }

                    String id = cursor.getString(cursor.getColumnIndex("Id"));
                    // The target path is "Tour/" followed by the row's Id, for example "Tour/17"
                    // for Id 17.
                    boolean update = ServiceImpl.getUpdateDataImpl(context).update("Tour/" + id, tour);
                    if (update) {
                        ContentValues values = new ContentValues();
                        values.put("Modified", 0);
                        String where = "Id = ?";
                        // Only the Modified column of this Id is reset, so a later local edit can
                        // flag the row again.
                        ServiceImpl.getDatabaseService(context).updateData("Tour", values, where, new String[]{id});
                    }
                }
            }
            // Closed only when the query returned a cursor, after every flagged row has been sent.
            cursor.close();
        }
    }
}
