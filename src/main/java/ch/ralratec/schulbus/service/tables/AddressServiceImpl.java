/*
 * Pulls address records for an id from the web service and writes each one into the local Address
 * table through the database service. It first asks for the web service version. At 1004 or above
 * it reads a count of modified addresses and fetches them in numbered parts; otherwise it fetches
 * the whole set with one getService call. Each record is copied field by field into a
 * ContentValues row and stored at once, then the row and list are replaced, so the list returned
 * is always empty. A JSON error or a non-OK part status ends the run with DataNotUpdatedException.
 */
package ch.ralratec.schulbus.service.tables;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import ch.ralratec.schulbus.business.exception.DataNotUpdatedException;
import ch.ralratec.schulbus.business.stuff.Constants;
import ch.ralratec.schulbus.service.ServiceImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only the Context, which is handed to every ServiceImpl lookup below.
 */
public class AddressServiceImpl {
 private Context context;
 private static final String TAG = "AddressServiceImpl";

 public AddressServiceImpl(Context context){
  this.context = context;
 }

 /**
  * The id goes into each request path, or to getService on the older path, and the records end up
  * in the database rather than in the result.
  */
 public List<ContentValues> getData(String id) throws DataNotUpdatedException{
  JSONArray array = new JSONArray();
  ContentValues cValues = new ContentValues();
  List<ContentValues> list = new ArrayList<ContentValues>();

  int wsVersion = 0;
  try{
   // Any failure reading the version, including a missing field, leaves wsVersion at 0 and so
   // selects the single-request path below.
   wsVersion = ServiceImpl.getWebservicesImpl(context).getWeb("WebServiceVersion").getInt("GetVersionResult");
  } catch (Exception e) {
  }
  if (wsVersion >= 1004) {

   int count=0;
   //Count of modified addresses
   JSONObject jsonObject = null;
   try {
    jsonObject = ServiceImpl.getWebservicesImpl(context).getWeb("CountAddress/"+id);
    String cnt = jsonObject.getString("CountAddressListCollectionModifiedResult");
    // A failed call or an unparsable count ends the update with DataNotUpdatedException.
    count = Integer.parseInt(cnt);
   } catch (Exception e) {
    throw new DataNotUpdatedException ("AddressServiceImpl");
   };
   // A count of 0 or less fetches nothing and returns the empty list.
   if (count > 0) {
    // fetch the addresses in parts of 800
    int size = Constants.NUMBER_OF_RECORDS;
    // The loop runs count/size+1 times. With size 800 and count 1700, i goes 0, 1, 2 and sends
    // start 0 with 800, start 800 with 800, and start 1600 with 1700-1600=100, so the last path
    // segment is a record count, not an end index.
    for (int i = 0; i <= count/size; i++) {
     int start = i*size;
     int end = start+size-1;
     // When count is an exact multiple of size, such as 1600 with 800, the last pass gets end =
     // 1600-1600 = 0 and still sends a request.
     if (end > count)
      end = count - start;
     else
      end=size;
     try {
      jsonObject = ServiceImpl.getWebservicesImpl(context).getWeb("AddressPart/"+id+"/"+start+"/"+end);
     } catch (Exception e) {
      // A failed part request becomes an empty object, so getJSONObject below throws JSONException
      // and the update ends with DataNotUpdatedException.
      jsonObject = new JSONObject();
     };
     try {
      JSONObject j = jsonObject.getJSONObject("GetAddressListCollectionModifiedPartResult");
      if (j.getString("Status").equals("OK")){
       array = j.getJSONArray("AddressList");
       for(int x = 0; x < array.length(); x++)
       {
        try {
         JSONObject jsonObject2 = array.getJSONObject(x);
         cValues.put("Id", jsonObject2.getString("Id"));
         cValues.put("Street", jsonObject2.getString("Street"));
         cValues.put("PostalCode", jsonObject2.getString("PostalCode"));
         cValues.put("City", jsonObject2.getString("City"));
         cValues.put("State", jsonObject2.getString("State"));
         cValues.put("LastModification", jsonObject2.getString("LastModification"));
         cValues.put("MainAddress", jsonObject2.getString("MainAddress"));
         cValues.put("CustomerId", jsonObject2.getString("CustomerId"));
         cValues.put("Description", jsonObject2.getString("Description"));
         cValues.put("Coordinates", jsonObject2.getString("Coordinates"));
         list.add(cValues);
        
         // Each row is written on its own; a failure rolls back the whole update (updateData).
         ServiceImpl.getDatabaseService(context).insertOrUpdateTableFromWebserviceWithId("Address", list);
         
         //empty the list and the values on every loop
         cValues = new ContentValues();
         list = new ArrayList<ContentValues>();
        } catch (JSONException ex) {
         Log.e(TAG, Log.getStackTraceString(ex));
         // A record missing any field aborts the run, and the records before it have already been
         // stored.
         throw new DataNotUpdatedException ("AddressServiceImpl");
        }
       }
      }
      else {
       // A status other than OK aborts with the server's error text.
       throw new DataNotUpdatedException (j.getString("Error"));
      }
     } catch (JSONException ex) {
      // Also reached when Status or Error is missing, which gives the class-name message instead
      // of the server's text.
      throw new DataNotUpdatedException ("AddressServiceImpl");
     }
    }
   }
  }
  else
  {
   try {
    // On the older path the whole set arrives in one call, and its DataNotUpdatedException passes
    // straight to the caller.
    array = ServiceImpl.getWebservicesImpl(context).getService("Address",id);
   } catch (DataNotUpdatedException e) {
    throw e;
   }
   for(int x = 0; x < array.length(); x++)
   {
    try {
     JSONObject jsonObject = array.getJSONObject(x);
     cValues.put("Id", jsonObject.getString("Id"));
     cValues.put("Street", jsonObject.getString("Street"));
     cValues.put("PostalCode", jsonObject.getString("PostalCode"));
     cValues.put("City", jsonObject.getString("City"));
     cValues.put("State", jsonObject.getString("State"));
     cValues.put("LastModification", jsonObject.getString("LastModification"));
     cValues.put("MainAddress", jsonObject.getString("MainAddress"));
     cValues.put("CustomerId", jsonObject.getString("CustomerId"));
     cValues.put("Description", jsonObject.getString("Description"));
     cValues.put("Coordinates", jsonObject.getString("Coordinates"));
     list.add(cValues);
    
     ServiceImpl.getDatabaseService(context).insertOrUpdateTableFromWebserviceWithId("Address", list);
     
     //empty the list and the values on every loop
     cValues = new ContentValues();
     list = new ArrayList<ContentValues>();
    } catch (JSONException ex) {
     Log.e(TAG, Log.getStackTraceString(ex));
     throw new DataNotUpdatedException ("AddressServiceImpl");
    }
   }
  }
  // Always empty here, since the list is replaced after every stored row.
  return list;
 }
}
