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

public class BusServiceImpl {
	private Context context;
	private static final String TAG = "BusServiceImpl";
	
	public BusServiceImpl(Context context) {
		this.context = context;
	}

	/**
	 * get the buses from the web service and store them in the db
	 * @param id passed on to the web service
	 * @return an empty list, the rows are written to the db one by one
	 * @throws DataNotUpdatedException if the data could not be read
	 */
	public List<ContentValues> getData(String id)  throws DataNotUpdatedException{
		 JSONArray array = new JSONArray();
		 ContentValues cValues = new ContentValues();
		 List<ContentValues> list = new ArrayList<ContentValues>();
		  
		  try {
		   array = ServiceImpl.getWebservicesImpl(context).getService("Bus", id);
		  } catch (DataNotUpdatedException e) {
		   throw e;
		  }
		  // Every field is read as a string, including TotalSeats and Active.
		  for(int x = 0; x < array.length(); x++)
		  {
		   try {
		    JSONObject jsonObject = array.getJSONObject(x);
		    cValues.put("Id", jsonObject.getString("Id"));
		    cValues.put("BusName", jsonObject.getString("BusName"));
		    cValues.put("Type", jsonObject.getString(("Type")));
		    cValues.put("TotalSeats", jsonObject.getString("TotalSeats"));
		    cValues.put("LastModification", jsonObject.getString("LastModification"));
		    cValues.put("Active", jsonObject.getString("Active"));
		    list.add(cValues);
		    
		    // Each row is written on its own; a failure rolls back the whole update (updateData).
		    ServiceImpl.getDatabaseService(context).insertOrUpdateTableFromWebserviceWithId("Bus", list);
		    
		    //empty the list and the values on every loop
		    cValues = new ContentValues();
		    list = new ArrayList<ContentValues>();
		   } catch (JSONException e) {
			   Log.e(TAG, Log.getStackTraceString(e));
			    // A missing field stops the loop and leaves the remaining buses unwritten.
			    throw new DataNotUpdatedException ("BusServiceImpl");
		   };
		  }
		  // The list is replaced after each row, so it is empty here.
		  return list;
	 }
}
