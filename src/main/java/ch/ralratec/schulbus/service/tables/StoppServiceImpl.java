/*
 * Syncs bus-stop records between the school-bus web service and the local "Stopp" table in both
 * directions. getData reads the server version. From 1004 on, it counts the changed stops and
 * fetches them page by page; otherwise it fetches them in one call. Each entry is either deleted
 * locally by Id or upserted with Modified = 0 and its description cut to the "maxLengthString"
 * setting. Any JSON problem becomes DataNotUpdatedException. sendModifiedStops posts stops flagged
 * Modified = 1 and clears the flag on each success.
 */
package ch.ralratec.schulbus.service.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import ch.ralratec.schulbus.business.BusinessImpl;
import ch.ralratec.schulbus.business.exception.DataNotUpdatedException;
import ch.ralratec.schulbus.business.stuff.Constants;
import ch.ralratec.schulbus.service.ServiceImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only the Context, which both methods use to reach settings, the web service and the
 * database.
 */
public class StoppServiceImpl {
	
	//******* Parameter *******//
	private Context context;
	
	//******* Konstruktor ******//
	public StoppServiceImpl(Context context)
	{
		this.context = context;
	}

	//******* Methoden ********//
	private static final String TAG = "StoppServiceImpl";
	/**
	 * Takes the timestamp of the last sync. Rows are written to the table while parsing, and the
	 * returned list is only a working buffer.
	 */
	public List<ContentValues> getData(String lastModification) throws DataNotUpdatedException
	{
		List<ContentValues> stoppListData = new ArrayList<ContentValues>();
		
		//Stringlänge aus den Settings für die Beschreibung auslesen
		int strLength = Integer.parseInt(BusinessImpl.getSettingsBusinessImpl(context).getValue("maxLengthString"));
		//Version des Schulbusservers auslesen
		int webServiceVersion = 0;
		JSONObject jsonread;
		// Any failure while reading the version is ignored. webServiceVersion then stays 0 and the
		// single-call branch is used.
		try {
			jsonread = ServiceImpl.getWebservicesImpl(context).getWeb("WebServiceVersion");
			webServiceVersion = jsonread.getInt("GetVersionResult");
		} catch (Exception e) {
			// Ignore
		}
		
		if (webServiceVersion >= 1004)
		{

			//Gesamtanzahl der Haltestellen auslesen
			int count = 0;
			// Any failure here ends the sync with DataNotUpdatedException.
			try {
				String url = "CountStopp/" + lastModification;
				jsonread = ServiceImpl.getWebservicesImpl(context).getWeb(url);
				// The count is read as a string and parsed. A missing key or a non-numeric value
				// lands in the catch and ends the sync.
				count  = Integer.parseInt(jsonread.getString("CountStoppListCollectionModifiedResult"));
			} catch (Exception e) {
				throw new DataNotUpdatedException("StoppServiceImpl");
			}
			if (count > 0)
			{
				int bundleSize = Constants.NUMBER_OF_RECORDS;
				// With a bundle size of 100 and a count of 130, outer is 1. The loop asks for
				// offset 0 with size 100, then offset 100 with size 130 - 100 = 30.
				int outer = count/bundleSize;
				int auszulesendeElemente = 0;
				for (int i = 0 ; i <= outer; i++)
				{
					auszulesendeElemente = i * bundleSize;
					auszulesendeElemente=auszulesendeElemente+bundleSize-1;
					// The size is cut to the remainder only when the page's last index, offset +
					// bundleSize - 1, passes count.
					if (auszulesendeElemente > count)
						auszulesendeElemente = count - (i * bundleSize);
					else
						auszulesendeElemente = bundleSize;
					//Haltestellen auslesen
					JSONObject se;
					try {
						// The URL has the form StoppPart/<lastModification>/<offset>/<size>.
						String url="StoppPart/"+lastModification+"/"+(i*bundleSize)+"/"+auszulesendeElemente;
						se = ServiceImpl.getWebservicesImpl(context).getWeb(url);
					} catch (Exception e) {
						// A failed fetch gives an empty object. The key lookup below then throws
						// JSONException, which becomes DataNotUpdatedException.
						se = new JSONObject();
					}
					
					//Daten speichern
					try {
						JSONObject jo_n = se.getJSONObject("GetStoppListCollectionModifiedPartResult");
						JSONArray jsonArray;
						// A status other than OK aborts the sync with the server's error text.
						if (jo_n.getString("Status").equals("OK"))
							jsonArray = jo_n.getJSONArray("StoppList");
						else
							throw new DataNotUpdatedException(jo_n.getString("Error"));
						for (int n = 0; n < jsonArray.length(); n++)
						{
							try{
								JSONObject object = jsonArray.getJSONObject(n);
								boolean bluDeleted = false;
								// "Deleted" is parsed as an integer. A value of 1 deletes the
								// local stop by Id instead of upserting it.
								if (Integer.parseInt(object.getString("Deleted")) == 1)
									bluDeleted = true;
								
								String id = object.getString("Id");
								if (bluDeleted)
									ServiceImpl.getDatabaseService(context).deleteFromWebserviceWithId("Stopp", id);
								else
								{
									ContentValues cv = new ContentValues();
									cv.put("Id", object.getString("Id"));
									cv.put("StoppName", object.getString("StoppName"));
									// Descriptions longer than the setting keep only their first
									// strLength characters. For example, 80 characters with a
									// limit of 60 keep the first 60.
									if (object.getString("Description").length() > strLength)
										cv.put("Description", object.getString("Description").substring(0, strLength));
									else
										cv.put("Description", object.getString("Description"));
									cv.put("OrderNumber", object.getString("OrderNumber"));
									cv.put("ArrivalTime", object.getString("ArrivalTime"));
									cv.put("LeavingTime", object.getString("LeavingTime"));
									cv.put("BusStoppId", object.getString("BusStoppId"));
									cv.put("LastModification", object.getString("LastModification"));
									cv.put("TourId", object.getString("TourId"));
									cv.put("ValidatedBy", object.getString("ValidatedBy"));
									cv.put("ValidatedDate", object.getString("ValidatedDate"));
									cv.put("StoppServed", object.getString("StoppServed"));
									cv.put("DoNotStop", object.getString("DoNotStop"));
									cv.put("kmFromLastStopp", object.getString("kmFromLastStopp"));
									cv.put("Coordinates", object.getString("Coordinates"));
									cv.put("KmFromStart", object.getString("KmFromStart"));
									cv.put("Validated", object.getString("Validated"));
									cv.put("Deleted", object.getString("Deleted"));
									// Modified = 0 records the stop as matching the server, so
									// sendModifiedStops skips it.
									cv.put("Modified", 0);
									stoppListData.add(cv);
									// The stop is upserted on its own right away and the list is
									// replaced. Stops stored before a failing entry therefore
									// remain written.
									ServiceImpl.getDatabaseService(context).insertOrUpdateTableFromWebserviceWithId("Stopp", stoppListData);
									stoppListData = new ArrayList<ContentValues>();
								}
							}
							catch (JSONException e){
								Log.e(TAG,  Log.getStackTraceString(e));
								// Unlike the passenger sync, a bad entry is turned into
								// DataNotUpdatedException here and not rethrown as JSONException.
								throw new DataNotUpdatedException("StoppServiceImpl");
							}
						}
					}
					catch (JSONException e){
						throw new DataNotUpdatedException("StoppServiceImpl");
					}
					
				}
			}
		}
		else
		{
			JSONArray jsonArray;
			//Haltestellen auslesen
			try {
				// For older servers, a single call returns all changed stops. Its
				// DataNotUpdatedException passes through unchanged.
				jsonArray = ServiceImpl.getWebservicesImpl(context).getService("Stopp",lastModification);
			} catch (DataNotUpdatedException e) {
				throw e;
			}
			for (int n = 0; n < jsonArray.length(); n++)
			{
				try{
					JSONObject object = jsonArray.getJSONObject(n);
					boolean bluDeleted = false;
					if (Integer.parseInt(object.getString("Deleted")) == 1)
						bluDeleted = true;
					
					String id = object.getString("Id");
					if (bluDeleted)
						ServiceImpl.getDatabaseService(context).deleteFromWebserviceWithId("Stopp", id);
					else
					{	
						ContentValues cv = new ContentValues();
						cv.put("Id", object.getString("Id"));
						cv.put("StoppName", object.getString("StoppName"));
						if (object.getString("Description").length() > strLength)
							cv.put("Description", object.getString("Description").substring(0, strLength));
						else
							cv.put("Description", object.getString("Description"));
						cv.put("OrderNumber", object.getString("OrderNumber"));
						cv.put("ArrivalTime", object.getString("ArrivalTime"));
						cv.put("LeavingTime", object.getString("LeavingTime"));
						cv.put("BusStoppId", object.getString("BusStoppId"));
						cv.put("LastModification", object.getString("LastModification"));
						cv.put("TourId", object.getString("TourId"));
						cv.put("ValidatedBy", object.getString("ValidatedBy"));
						cv.put("ValidatedDate", object.getString("ValidatedDate"));
						cv.put("StoppServed", object.getString("StoppServed"));
						cv.put("DoNotStop", object.getString("DoNotStop"));
						cv.put("kmFromLastStopp", object.getString("kmFromLastStopp"));
						cv.put("Coordinates", object.getString("Coordinates"));
						cv.put("KmFromStart", object.getString("KmFromStart"));
						cv.put("Validated", object.getString("Validated"));
						cv.put("Deleted", object.getString("Deleted"));
						cv.put("Modified", 0);
						stoppListData.add(cv);
						ServiceImpl.getDatabaseService(context).insertOrUpdateTableFromWebserviceWithId("Stopp", stoppListData);
						stoppListData = new ArrayList<ContentValues>();
					}
				}
				catch (JSONException e){
					Log.e(TAG,  Log.getStackTraceString(e));
					// A malformed entry in the single-call list also ends the sync with
					// DataNotUpdatedException.
					throw new DataNotUpdatedException("StoppServiceImpl");
				}
			}
		}
		// The list is emptied after each upsert, so nothing is left in it here.
		return stoppListData;
	}
	
	/**
	 * Sends each local stop with Modified = 1 to the server and clears the flag only on success,
	 * so failed rows are retried on the next call.
	 */
	public void sendModifiedStops() {
		// Reads all columns of stops whose Modified flag is 1.
		Cursor modifiedStops = ServiceImpl.getDatabaseService(context).getData("Stopp",
				new String[] {"*"}, "Modified = 1", null, null, null, null);
		if (modifiedStops != null)
		{
			int anzModifiedRows = modifiedStops.getCount();
			if (anzModifiedRows > 0)
			{
				for (int i = 0; i < anzModifiedRows; i++)
				{
					modifiedStops.moveToPosition(i);
					JSONObject jo = new JSONObject();
					try {
						// Only Id, StoppServed, ValidatedBy, an empty ValidatedDate and Modified
						// are sent. Other local changes to a stop are not posted.
						jo.put("Id", modifiedStops.getString(modifiedStops.getColumnIndex("Id")));
						jo.put("StoppServed", modifiedStops.getString(modifiedStops.getColumnIndex("StoppServed")));
						jo.put("ValidatedBy", modifiedStops.getString(modifiedStops.getColumnIndex("ValidatedBy")));
						jo.put("ValidatedDate", "");
						jo.put("Modified", modifiedStops.getString(modifiedStops.getColumnIndex("Modified")));
					} catch (JSONException e) {
						// A failed put is only printed, and the object is sent as it stands.
						e.printStackTrace();
					}
					
					String RowId = modifiedStops.getString(modifiedStops.getColumnIndex("Id"));
					// The target is Stopp/<Id>. A false result leaves Modified at 1 for the next
					// attempt.
					boolean blWebserviceUpdate = ServiceImpl.getUpdateDataImpl(context).update("Stopp/" + RowId,jo);
					if (blWebserviceUpdate)
					{
						ContentValues cv = new ContentValues();
						cv.put("Modified", 0);
						String strWhereclause = "Id = ?";
						// Clears the flag for this stop's Id only.
						String[] whereArgs = new String[] {modifiedStops.getString(modifiedStops.getColumnIndex("Id"))};
						ServiceImpl.getDatabaseService(context).updateData("Stopp", cv, strWhereclause, whereArgs);
					}
				}
			}
			// The cursor is closed once every flagged stop has been handled.
			modifiedStops.close();
		}
	}
}
