/*
 * Pulls customer records for an id from the web service and stores each one in the local Customer
 * table through the database service. A version query picks the path. At 1004 or above it reads a
 * count of modified customers and requests them in numbered parts. Below that, or when the version
 * can't be read, it takes the whole set from one getService call. Both paths build one
 * ContentValues row per record, convert Birthday, store the row at once and then replace the row
 * and list. Any JSON or part failure ends with DataNotUpdatedException.
 */
package ch.ralratec.schulbus.service.tables;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import ch.ralratec.schulbus.business.exception.DataNotUpdatedException;
import ch.ralratec.schulbus.business.stuff.Constants;
import ch.ralratec.schulbus.business.stuff.DateUtility;
import ch.ralratec.schulbus.service.ServiceImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only the Context, which is passed to the ServiceImpl lookups.
 */
public class CustomerServiceImpl {
 private Context context;
 private static final String TAG = "CustomerServiceImpl";
 
 public CustomerServiceImpl(Context context){
	  this.context = context;
 }
 
 /**
  * The result never carries rows; the customers reach the database one call at a time, and the
  * caller learns of a failure only through the exception.
  */
 public List<ContentValues> getData(String id) throws DataNotUpdatedException{
  List<ContentValues> list = new ArrayList<ContentValues>();
  ContentValues cValues = new ContentValues();
  JSONArray customerArray = new JSONArray();
 
  int wsVersion = 0;
  try{
   // A failed or malformed version reply is swallowed and leaves wsVersion at 0, which routes to
   // the older path.
   wsVersion = ServiceImpl.getWebservicesImpl(context).getWeb("WebServiceVersion").getInt("GetVersionResult");
  } catch (Exception e) {
  }
  if (wsVersion >= 1004) {

   int count=0;
   //Count of modified customers
   JSONObject jsonObject = null;
   try {
    jsonObject = ServiceImpl.getWebservicesImpl(context).getWeb("CountCustomer/"+id);
    String cnt = jsonObject.getString("CountCustomerListCollectionModifiedResult");
    // A failed call or an unparsable count ends the update with DataNotUpdatedException.
    count = Integer.parseInt(cnt);
   } catch (Exception e) {
    throw new DataNotUpdatedException ("CustomerServiceImpl");
   };
   // A count of 0 or less sends no part requests and returns the empty list.
   if (count > 0) {
    // fetch the customers in parts of 800
    int size = Constants.NUMBER_OF_RECORDS;
    // Passes run from 0 to count/size inclusive. With size 800 and count 900, i=0 requests start 0
    // with 800, and i=1 requests start 800 with 900-800=100, so the last segment is how many
    // records to take.
    for (int i = 0; i <= count/size; i++) {
     int start = i*size;
     int end = start+size-1;
     // If count divides evenly, such as 800 with size 800, the final pass computes end = 800-800 =
     // 0 and still sends a request.
     if (end > count)
      end = count - start;
     else
      end=size;
     try {
      jsonObject = ServiceImpl.getWebservicesImpl(context).getWeb("CustomerPart/"+id+"/"+start+"/"+end);
     } catch (Exception e) {
      // A failed part request becomes an empty object, so the getJSONObject call that follows
      // throws JSONException and the outer catch ends the update.
      jsonObject = new JSONObject();
     }
     try {
      JSONObject j = jsonObject.getJSONObject("GetCustomerListCollectionModifiedPartResult");
      if (j.getString("Status").equals("OK")){
       customerArray = j.getJSONArray("CustomerList");
       for(int x = 0; x < customerArray.length(); x++)
       {
        try {
         JSONObject jsonObject2 = customerArray.getJSONObject(x);
         cValues.put("Id", jsonObject2.getString("Id"));
         cValues.put("FirstName", jsonObject2.getString("FirstName"));
         cValues.put("CustomerName", jsonObject2.getString("CustomerName"));
         cValues.put("MobilePhone", jsonObject2.getString("MobilePhone"));
         cValues.put("RegionId", jsonObject2.getString("RegionId"));
         cValues.put("Active", jsonObject2.getString("Active"));
         cValues.put("LastModification", jsonObject2.getString("LastModification"));
         // Birthday is the only field passed through DateUtility.convertDateToSQLDate before
         // storage; every other value is stored as read with getString.
         cValues.put("Birthday", DateUtility.convertDateToSQLDate(jsonObject2.getString("Birthday")));
         cValues.put("SchoolClass", jsonObject2.getString("SchoolClass"));
         cValues.put("Teacher", jsonObject2.getString("Teacher"));
         cValues.put("PayerId", jsonObject2.getString("PayerId"));
         cValues.put("FinalBusStoppId", jsonObject2.getString("FinalBusStoppId"));
         cValues.put("Description", jsonObject2.getString("Description"));
         list.add(cValues);
        
         // Each row is written on its own; a failure rolls back the whole update (updateData).
         ServiceImpl.getDatabaseService(context).insertOrUpdateTableFromWebserviceWithId("Customer", list);
         
         //empty the list and the values on every loop
         cValues = new ContentValues();
         list = new ArrayList<ContentValues>();
        } catch (JSONException e) {
         Log.e(TAG, Log.getStackTraceString(e));
         // A record missing any field ends the run, and the customers stored before it remain in
         // the table.
         throw new DataNotUpdatedException ("CustomerServiceImpl");
        }
       }
      }
      else {
       // A status other than OK aborts with the server's error text.
       throw new DataNotUpdatedException (j.getString("Error"));
      }
     } catch (JSONException ex) {
      // Also catches a missing Status or Error field, so the message is then the class name rather
      // than the server's text.
      throw new DataNotUpdatedException ("CustomerServiceImpl");
     }

    }
   }
  } else {
   try {
    // On the older path the whole set comes from one call, and its DataNotUpdatedException is
    // passed on unchanged.
    customerArray = ServiceImpl.getWebservicesImpl(context).getService("Customer",id);
   } catch (DataNotUpdatedException e) {
    throw e;
   }

   for(int x = 0; x < customerArray.length(); x++)
   {
    try {
     JSONObject jsonObject = customerArray.getJSONObject(x);
     cValues.put("Id", jsonObject.getString("Id"));
     cValues.put("FirstName", jsonObject.getString("FirstName"));
     cValues.put("CustomerName", jsonObject.getString("CustomerName"));
     cValues.put("MobilePhone", jsonObject.getString("MobilePhone"));
     cValues.put("RegionId", jsonObject.getString("RegionId"));
     cValues.put("Active", jsonObject.getString("Active"));
     cValues.put("LastModification", jsonObject.getString("LastModification"));
     // Same conversion as the part path, so both paths store Birthday in the same form.
     cValues.put("Birthday", DateUtility.convertDateToSQLDate(jsonObject.getString("Birthday")));
     cValues.put("SchoolClass", jsonObject.getString("SchoolClass"));
     cValues.put("Teacher", jsonObject.getString("Teacher"));
     cValues.put("PayerId", jsonObject.getString("PayerId"));
     cValues.put("FinalBusStoppId", jsonObject.getString("FinalBusStoppId"));
     cValues.put("Description", jsonObject.getString("Description"));
     list.add(cValues);
    
     ServiceImpl.getDatabaseService(context).insertOrUpdateTableFromWebserviceWithId("Customer", list);
     
     //empty the list and the values on every loop
     cValues = new ContentValues();
     list = new ArrayList<ContentValues>();
    } catch (JSONException ex) {
     Log.e(TAG, Log.getStackTraceString(ex));
     throw new DataNotUpdatedException ("CustomerServiceImpl");
    }
   }
  }
  // Always empty here, since the list is replaced after every stored row.
  return list;
 }
}
