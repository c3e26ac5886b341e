package ch.ralratec.schulbus.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.preference.PreferenceManager;
import android.util.Log;

import ch.ralratec.schulbus.service.ServiceImpl;

/**
 * Diese Klasse ist gedacht, um verschiedene Wert (speziell von Preferences und Settings) für andere Klassen
 * über diese Klasse zentralisiert zur Verfügung zu stellen.
 */
public class SettingsBusinessImpl {
    private static final String TAG = "SettingsServiceImpl";
    private Context context;

    public SettingsBusinessImpl(){}

    public SettingsBusinessImpl(Context context) {
        this.context = context;
    }

    public String getValue(String key) throws SQLiteException {
        Cursor dbCursor;
        String returnString = "";

        try {
            String whereClause = "key = '" + key + "'";

            dbCursor = ServiceImpl.getDatabaseService(context).getData("Settings", new String[] { "value" }, whereClause, null, null, null, null);
            if(dbCursor != null) {
                if (dbCursor.moveToFirst()) {
                    returnString = dbCursor.getString(0);
                }else{
                    Log.i(TAG, "Kein Resultat beim Lesen der Settings-Tabelle mit dem Key: " + key);
                }
            }
        } catch (SQLiteException e) {
            throw e;
        }
        dbCursor.close();
        return returnString;
    }

    public void setValue(String key, String value) throws NullPointerException {
        if(key == null){
            Log.e(TAG, "setValue: key darf nicht null sein.");
            throw new NullPointerException();
        }
        if(value == null){
            Log.e(TAG, "setValue: value darf nicht null sein.");
            throw new NullPointerException();
        }
        ServiceImpl.getDatabaseService(context).insertOrUpdateSettings(key, value);
    }

    public boolean isTestEnvironment(){
        return false;
    }

    /**
     * Returns the WebService URL from the settings, ending with a '/'.
     * If the rootaddress in the settings ends with a '/', this is not added!
     * @return The WebService URL String ending with a '/', or null if no address is set
     */
    public String getWebServiceBaseUrl() {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String webServiceRootAddr = sharedPreferences.getString("pref_rootAddressWebservice", "");
        if(webServiceRootAddr.isEmpty()) {
            Log.e(TAG, "getWebServiceBaseUrl: Die Webservice Adresse konnte nicht gelesen werden. Bitte defaultValue in preferences.xml prüfen.");
            return null;
        }else{
            if(!webServiceRootAddr.endsWith("/")){
                webServiceRootAddr += "/";
            }
            return webServiceRootAddr;
        }
    }
}
