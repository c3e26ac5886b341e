/*
 * Fetches regions changed since a given timestamp in a single web-service call and upserts each
 * one into the local "Region" table as soon as it is parsed. Any malformed entry ends the run with
 * DataNotUpdatedException.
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

public class RegionServiceImpl {
	//******* Parameter *******//
	private Context context;
	
	//******* Konstruktor ******//
	public RegionServiceImpl(Context context)
	{
		this.context = context;
	}

	//******* Methoden ********//
	private static final String TAG = "RegionServiceImpl";
	/**
	 * Unlike passengers and stops, regions are only inserted or updated. An inactive region is
	 * kept with its Active value, not deleted.
	 */
	public List<ContentValues> getData(String lastModification) throws DataNotUpdatedException
	{
		JSONArray jsonArray = new JSONArray();
		ContentValues cv = new ContentValues();
		List<ContentValues> regionListData = new ArrayList<ContentValues>();
		
		//Region auslesen
		try {
			// A DataNotUpdatedException from the web service leaves this method unchanged.
			jsonArray = ServiceImpl.getWebservicesImpl(context).getService("Region",lastModification);
		} catch (DataNotUpdatedException e1) {
			throw e1;
		}
		
		for (int n = 0; n < jsonArray.length(); n++)
		{
			try{
				JSONObject object = jsonArray.getJSONObject(n);
				
					// Each region gets its own ContentValues and a one-element list, so it is
					// stored before the next entry is read.
					cv = new ContentValues();
					cv.put("Id", object.getString("Id"));
					cv.put("RegionName", object.getString("RegionName"));
					cv.put("LastModification", object.getString("LastModification"));
					cv.put("Active", object.getString("Active"));
					regionListData.add(cv);
					ServiceImpl.getDatabaseService(context).insertOrUpdateTableFromWebserviceWithId("Region", regionListData);
					regionListData = new ArrayList<ContentValues>();
				
			}
			catch (JSONException jsonex){
				Log.e(TAG,  Log.getStackTraceString(jsonex));
				// A single bad entry stops the rest; the whole update is rolled back (updateData).
				throw new DataNotUpdatedException("RegionServiceImpl");
			}
		}
		// The list is replaced after every upsert, so it is empty on return.
		return regionListData;
	}
}
