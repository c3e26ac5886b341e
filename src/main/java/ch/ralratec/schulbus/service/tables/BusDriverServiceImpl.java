/*
 * Downloads bus driver records for an id with a single getService call and stores them one at a
 * time in the BusDriver table through the database service. Each JSON record is copied field by
 * field into a fresh ContentValues row, wrapped in a one-element list, and written before the next
 * record is read. The method reports how many records the service returned.
 */
package ch.ralratec.schulbus.service.tables;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import ch.ralratec.schulbus.business.exception.DataNotUpdatedException;
import ch.ralratec.schulbus.service.ServiceImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusDriverServiceImpl {
	private Context context;
	private static final String TAG = "BusDriverServiceImpl";

	 public BusDriverServiceImpl(Context context){
		  this.context = context;
	 }
	 public Integer getData(String id) throws DataNotUpdatedException{
	  ContentValues cValues = new ContentValues();
	  JSONArray array = new JSONArray();
	  List<ContentValues> list = new ArrayList<ContentValues>();
	  
	  try {
	   // A DataNotUpdatedException from the service call goes to the caller unchanged, before
	   // anything is written.
	   array = ServiceImpl.getWebservicesImpl(context).getService("BusDriver",id);
	  } catch (DataNotUpdatedException e) {
	   throw e;
	  }
	  // An empty array skips the loop, and the method returns 0.
	  for(int x = 0; x < array.length(); x++)
	  {
	   try {
	    JSONObject jsonObject = array.getJSONObject(x);
	    cValues.put("Id", jsonObject.getString("Id"));
	    cValues.put("DriverName", jsonObject.getString("DriverName"));
	    cValues.put("FirstName", jsonObject.getString("FirstName"));
	    cValues.put("DriverFullName", jsonObject.getString("DriverFullName"));
	    cValues.put("Password", jsonObject.getString("Password"));
	    cValues.put("Mobile", jsonObject.getString("Mobile"));
	    cValues.put("AddressId", jsonObject.getString("AddressId"));
	    cValues.put("LastModification", jsonObject.getString("LastModification"));
	    cValues.put("ValidFrom", jsonObject.getString("ValidFrom"));
	    cValues.put("ValidTo", jsonObject.getString("ValidTo"));
	    cValues.put("Active", jsonObject.getString("Active"));
	    cValues.put("RegionId", jsonObject.getString("RegionId"));
	    list.add(cValues);
	    
	    // Each row is written on its own; a failure rolls back the whole update (updateData).
	    ServiceImpl.getDatabaseService(context).insertOrUpdateTableFromWebserviceWithId("BusDriver", list);
	    
	    //empty the list and the values on every loop
	    cValues = new ContentValues();
	    list = new ArrayList<ContentValues>();
	   } catch (JSONException e) {
		   // A record missing any of the twelve fields ends the run with DataNotUpdatedException,
		   // and the records before it are already in the table.
		   Log.e(TAG, Log.getStackTraceString(e));
		    throw new DataNotUpdatedException ("BusDriverServiceImpl");
	   };
	  }
	  // Reached only when every record was stored, so the count equals the rows written: five
	  // records received gives 5.
	  return array.length();
	 }
}
