/*
 * Downloads bus stop records for an id with one getService call and writes each one into the
 * BusStopp table through the database service, one row per call. Before the download it reads the
 * maxLengthString setting. Any Description longer than that setting is cut to that many characters
 * before storing. The returned list is always empty, because each row is stored and the list is
 * then replaced.
 */
package ch.ralratec.schulbus.service.tables;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import ch.ralratec.schulbus.business.BusinessImpl;
import ch.ralratec.schulbus.business.exception.DataNotUpdatedException;
import ch.ralratec.schulbus.service.ServiceImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusStoppServiceImpl {
	private Context context;
	private static final String TAG = "BusStoppServiceImpl";

	public BusStoppServiceImpl(Context context){
		  this.context = context;
	}

	public List<ContentValues> getData(String id) throws DataNotUpdatedException{
		 JSONArray array = new JSONArray();
		 ContentValues cValues = new ContentValues();
		 List<ContentValues> list = new ArrayList<ContentValues>();
		 // Read before the web call, so a non-numeric setting fails with NumberFormatException and
		 // nothing is downloaded.
		 int stringMax = Integer.parseInt(BusinessImpl.getSettingsBusinessImpl(context).getValue("maxLengthString"));
		 
		  try {
		   array = ServiceImpl.getWebservicesImpl(context).getService("BusStopp", id);
		  } catch (DataNotUpdatedException e) {
		   throw e;
		  }
		  for(int x = 0; x < array.length(); x++)
		  {
		   try {
		    JSONObject jsonObject = array.getJSONObject(x);
		    cValues.put("Id", jsonObject.getString("Id"));
		    cValues.put("BusStoppName", jsonObject.getString("BusStoppName"));
		    // With stringMax 50, a 70-character description keeps characters 0 to 49, and one of
		    // exactly 50 is stored unchanged.
		    if (jsonObject.getString("Description").length() > stringMax)
		     cValues.put("Description", jsonObject.getString("Description").substring(0, stringMax));
		    else
		     cValues.put("Description", jsonObject.getString("Description"));
		    cValues.put("Type", jsonObject.getString("Type"));
		    cValues.put("AddressId", jsonObject.getString("AddressId"));
		    cValues.put("LastModification", jsonObject.getString("LastModification"));
		    cValues.put("RegionId", jsonObject.getString("RegionId"));
		    cValues.put("Active", jsonObject.getString("Active"));
		    cValues.put("OwnerId", jsonObject.getString("OwnerId"));
		    list.add(cValues);
		    
		    // Each row is written on its own; a failure rolls back the whole update (updateData).
		    ServiceImpl.getDatabaseService(context).insertOrUpdateTableFromWebserviceWithId("BusStopp", list);
		    
		    //empty the list and the values on every loop
		    cValues = new ContentValues();
		    list = new ArrayList<ContentValues>();
		   } catch (JSONException e) {
			   // A missing field ends the run with DataNotUpdatedException, and the rows stored
			   // before it stay in the table.
			   Log.e(TAG, Log.getStackTraceString(e));
			    throw new DataNotUpdatedException ("BusStoppServiceImpl");
		   };
		  }
		  // Empty in every case that returns.
		  return list;
		 
	}
	
}
