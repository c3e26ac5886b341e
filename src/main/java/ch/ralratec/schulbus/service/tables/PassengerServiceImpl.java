/*
 * Syncs passenger records between the school-bus web service and the local "Passenger" table in
 * both directions. getData first reads the server version. From version 1004 on, it reads a change
 * count and then fetches pages of Constants.NUMBER_OF_RECORDS entries; below that, it fetches
 * everything in one call. Each entry either deletes the local row by Id or is upserted with
 * Modified = 0, and its comment is cut to the "maxLengthString" setting. sendModifiedPassengers
 * goes the other way and posts rows flagged Modified = 1. All calls reach the settings, web
 * service and database through the Context passed to the constructor.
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
 * Keeps only the Context, which every method passes to the static ServiceImpl and BusinessImpl
 * accessors to reach settings, web service and database.
 */
public class PassengerServiceImpl {
	
	//******* Parameter *******//
	private Context context;
	
	//******* Konstruktor ******//
	public PassengerServiceImpl(Context context)
	{
		this.context=context;
	}

	//******* Methoden ********//
	private static final String TAG = "PassengerServiceImpl";
	/**
	 * Takes the timestamp of the last sync and writes the changes straight into the table. The
	 * list it returns is only a working buffer.
	 */
	public List<ContentValues> getData (String lastModification ) throws JSONException
	{
		List<ContentValues> passListData = new ArrayList<ContentValues>();
		
		//Stringlänge aus den Settings für Zögling Bemerkungen auslesen
		int strLength = Integer.parseInt(BusinessImpl.getSettingsBusinessImpl(context).getValue("maxLengthString"));
		//Version des Schulbusservers auslesen
		int webServiceVersion = 0;
		JSONObject jsonread;
		// Any failure while reading the version leaves webServiceVersion at 0, so the single-call
		// branch below is taken.
		try {
			jsonread = ServiceImpl.getWebservicesImpl(context).getWeb("WebServiceVersion");
			webServiceVersion = jsonread.getInt("GetVersionResult");
		} catch (Exception e) {
			// Ignore
		}
		
		// Servers reporting version 1004 or later support the count and paged endpoints used in
		// this branch.
		if (webServiceVersion >= 1004)
		{
			//Gesamtanzahl der Fahrgäste auslesen
			int count = 0;
			// Any failure here ends the sync with DataNotUpdatedException.
			try {
				// The count covers only entries changed since lastModification, so a count of 0
				// skips fetching entirely.
				String url = "CountPassenger/" + lastModification;
				jsonread = ServiceImpl.getWebservicesImpl(context).getWeb(url);
				count  = Integer.parseInt(jsonread.getString("CountPassengerCollectionModifiedResult"));
			} catch (Exception e) {
				throw new DataNotUpdatedException("PassengerServiceImpl");
			}
			if (count > 0)
			{
				
				// Example with a bundle size of 100 and a count of 250: outer is 2, so the loop
				// runs three times. The passes request offset 0 with size 100, offset 100 with
				// size 100, and offset 200 with size 250 - 200 = 50.
				int bundleSize = Constants.NUMBER_OF_RECORDS;
				int outer = count/bundleSize;
				if (count > bundleSize)
					outer = count / bundleSize;
				else
					outer = count / bundleSize;
				int auszulesendeElemente;
				for (int i = 0 ; i <= outer; i++)
				{
					// The last index of this page is offset + bundleSize - 1. Only when it passes
					// count is the requested size cut to the remainder.
					auszulesendeElemente = i * bundleSize;
					auszulesendeElemente=auszulesendeElemente+bundleSize-1;
					if (auszulesendeElemente > count)
						auszulesendeElemente = count - (i * bundleSize);
					else
						auszulesendeElemente = bundleSize;
					//Passagiere auslesen
					JSONObject se;
					try {
						// The URL has the form PassengerPart/<lastModification>/<offset>/<size>.
						String url="PassengerPart/"+lastModification+"/"+(i*bundleSize)+"/"+auszulesendeElemente;
						se = ServiceImpl.getWebservicesImpl(context).getWeb(url);
					} catch (Exception e) {
						// An empty object has no result key, so the lookup below throws
						// JSONException. The catch at the end of this page then turns it into
						// DataNotUpdatedException.
						se = new JSONObject();
					}
					
					//Daten speichern
					try {
						JSONObject jo_n = se.getJSONObject("GetPassengerListCollectionModifiedPartResult");
						JSONArray jsonArray;
						// Any status other than OK aborts the whole sync with the server's error text.
						if (jo_n.getString("Status").equals("OK"))
							jsonArray = jo_n.getJSONArray("PassengerList");
						else
							throw new DataNotUpdatedException(jo_n.getString("Error"));
						for (int n = 0; n < jsonArray.length(); n++)
						{
							try{
								JSONObject object = jsonArray.getJSONObject(n);
								boolean bluDeleted = false;
								// "Deleted" must hold an integer string. A value of 1 removes the
								// local row by Id, and nothing is upserted for that entry.
								if (Integer.parseInt(object.getString("Deleted")) == 1)
									bluDeleted = true;
								
								String id = object.getString("Id");
								if (bluDeleted)
									ServiceImpl.getDatabaseService(context).deleteFromWebserviceWithId("Passenger", id);
								else
								{
									ContentValues cv = new ContentValues();
									cv.put("Id", object.getString("Id"));
									cv.put("CustomerId", object.getString("CustomerId"));
									cv.put("Status", object.getString("Status"));
									// Comments longer than the setting are cut to its length. With
									// a limit of 50, a 70-character comment keeps its first 50
									// characters.
									if (object.getString("Comments").length() > strLength)
										cv.put("Comments", object.getString("Comments").substring(0, strLength));
									else	
										cv.put("Comments", object.getString("Comments"));
									cv.put("StoppId", object.getString("StoppId"));
									cv.put("LastModification", object.getString("LastModification"));
									cv.put("PassengerMovement", object.getString("PassengerMovement"));
									cv.put("ValidatedBy", object.getString("ValidatedBy"));
									cv.put("ValidatedDate", object.getString("ValidatedDate"));
									cv.put("Description", object.getString("Description"));
									cv.put("Validated", object.getString("Validated"));
									cv.put("Deleted", object.getString("Deleted"));
									// Modified = 0 marks the row as matching the server, so
									// sendModifiedPassengers will not post it back.
									cv.put("Modified", 0);
									passListData.add(cv);
									// Each row is upserted on its own as soon as it is parsed. The
									// list is then replaced, so rows written earlier stay stored
									// even if a later entry fails.
									ServiceImpl.getDatabaseService(context).insertOrUpdateTableFromWebserviceWithId("Passenger", passListData);
									passListData = new ArrayList<ContentValues>();
								}
							}
							catch (JSONException e){
								Log.e(TAG,  Log.getStackTraceString(e));
								// The rethrown JSONException is caught by the page-level handler
								// and becomes DataNotUpdatedException.
								throw e;
							}
						}
						
					}
					catch (JSONException e){
						throw new DataNotUpdatedException("PassengerServiceImpl");
					}
				}
			}
			
		}
		else
		{
			JSONArray jsonArray;
			//Passagier auslesen
			try {
				// For older servers, one call returns every changed passenger. A
				// DataNotUpdatedException from it leaves this method unchanged.
				jsonArray = ServiceImpl.getWebservicesImpl(context).getService("Passenger",lastModification);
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
						ServiceImpl.getDatabaseService(context).deleteFromWebserviceWithId("Passenger", id);
					else
					{	
						ContentValues cv = new ContentValues();
						cv.put("Id", object.getString("Id"));
						cv.put("CustomerId", object.getString("CustomerId"));
						cv.put("Status", object.getString("Status"));
						if (object.getString("Comments").length() > strLength)
							cv.put("Comments", object.getString("Comments").substring(0, strLength));
						else	
							cv.put("Comments", object.getString("Comments"));
						cv.put("StoppId", object.getString("StoppId"));
						cv.put("LastModification", object.getString("LastModification"));
						cv.put("PassengerMovement", object.getString("PassengerMovement"));
						cv.put("ValidatedBy", object.getString("ValidatedBy"));
						cv.put("ValidatedDate", object.getString("ValidatedDate"));
						cv.put("Description", object.getString("Description"));
						cv.put("Validated", object.getString("Validated"));
						cv.put("Deleted", object.getString("Deleted"));
						cv.put("Modified", 0);
						passListData.add(cv);
						ServiceImpl.getDatabaseService(context).insertOrUpdateTableFromWebserviceWithId("Passenger", passListData);
						passListData = new ArrayList<ContentValues>();
					}
				}
				catch (JSONException e){
					Log.e(TAG,  Log.getStackTraceString(e));
					// In this branch there is no outer handler, so a JSONException leaves getData
					// as is, as its throws clause allows.
					throw e;
				}
			}
		}
		// The list is replaced after every add, so it holds no entries here.
		return passListData;
	}

	
	/**
	 * Sends each local row with Modified = 1 to the server. The flag is cleared only when the
	 * server accepts the update, so failed rows are tried again on the next call.
	 */
	public void sendModifiedPassengers() {
		// Selects every column of the rows whose Modified flag is 1.
		Cursor modifiedPassengers = ServiceImpl.getDatabaseService(context).getData("Passenger",
				new String[] {"*"}, "Modified = 1", null, null, null, null);
		if (modifiedPassengers != null)
		{
			int anzModifiedRows = modifiedPassengers.getCount();
			if (anzModifiedRows > 0)
			{
				for (int i = 0; i < anzModifiedRows; i++)
				{
					// Rows are visited by position from 0 to getCount() - 1.
					modifiedPassengers.moveToPosition(i);
					JSONObject jo = new JSONObject();
					try {
						jo.put("Id", modifiedPassengers.getString(modifiedPassengers.getColumnIndex("Id")));
						// A local "Validated" value of "Entered" is sent as an empty string; any
						// other value is sent unchanged.
						if (modifiedPassengers.getString(modifiedPassengers.getColumnIndex("Validated")).equals("Entered"))
							jo.put("Validated", "");
						else
							jo.put("Validated", modifiedPassengers.getString(modifiedPassengers.getColumnIndex("Validated")));
						jo.put("ValidatedBy", modifiedPassengers.getString(modifiedPassengers.getColumnIndex("ValidatedBy")));
						// ValidatedDate is always sent empty, whatever the local row holds.
						jo.put("ValidatedDate", "");
						jo.put("Modified", modifiedPassengers.getString(modifiedPassengers.getColumnIndex("Modified")));
					} catch (JSONException e) {
						// A failed put is only printed, and the partly filled object is still sent
						// below.
						e.printStackTrace();
					}
					
					String RowId = modifiedPassengers.getString(modifiedPassengers.getColumnIndex("Id"));
					// The target is Passenger/<Id>. The flag is reset only when update returns
					// true.
					boolean blWebserviceUpdate = ServiceImpl.getUpdateDataImpl(context).update("Passenger/" + RowId,jo);
					if (blWebserviceUpdate)
					{
						ContentValues cv = new ContentValues();
						cv.put("Modified", 0);
						String strWhereclause = "Id = ?";
						// Clears the flag for this Id only, so other pending rows keep Modified =
						// 1.
						String[] whereArgs = new String[] {modifiedPassengers.getString(modifiedPassengers.getColumnIndex("Id"))};
						ServiceImpl.getDatabaseService(context).updateData("Passenger", cv, strWhereclause, whereArgs);
					}
				}
			}
			// The cursor is closed after all rows are sent, including when it was empty.
			modifiedPassengers.close();
		}
	}

}
