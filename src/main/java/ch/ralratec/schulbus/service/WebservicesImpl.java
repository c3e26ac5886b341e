/*
 * Fetches text from the web service with one GET per call and parses it as JSON. getService and
 * getWeb build a path and pass it to read, which opens the connection, accepts only HTTP 200 and
 * collects the body line by line. getService expects a JSON array and getWeb a JSON object. read
 * maps network failures and other status codes, and the two public methods map parse failures, to
 * DataNotUpdatedException carrying the class tag.
 */
package ch.ralratec.schulbus.service;

import android.content.Context;
import android.util.Log;

import ch.ralratec.schulbus.business.BusinessImpl;
import ch.ralratec.schulbus.business.exception.DataNotUpdatedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Liest Daten mit GET vom Webservice. Die Basisadresse kommt aus den Einstellungen
 * (pref_rootAddressWebservice). Jeder Fehler (Server nicht erreichbar, Antwort nicht 200,
 * ungültiges JSON) wird als DataNotUpdatedException gemeldet.
 */
public class WebservicesImpl {

    private static final String TAG = "WebservicesImpl";
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 30000;

    private final Context context;

    public WebservicesImpl(Context context) {
        this.context = context;
    }

    /**
     * Liefert die Zeilen einer Tabelle, die seit since geändert wurden: GET <base><table>/<since>.
     */
    public JSONArray getService(String table, String since) throws DataNotUpdatedException {
        try {
            // For example, table A and since x give the path A/x. since is inserted without URL
            // encoding, so spaces or colons reach the URL unchanged.
            return new JSONArray(read(table + "/" + since));
        } catch (JSONException e) {
            Log.w(TAG, "getService " + table + ": " + e.getMessage());
            throw new DataNotUpdatedException(TAG);
        }
    }

    /**
     * Liefert das JSON-Objekt, das unter <base><path> geliefert wird.
     */
    public JSONObject getWeb(String path) throws DataNotUpdatedException {
        try {
            return new JSONObject(read(path));
        } catch (JSONException e) {
            Log.w(TAG, "getWeb " + path + ": " + e.getMessage());
            throw new DataNotUpdatedException(TAG);
        }
    }

    private String read(String path) throws DataNotUpdatedException {
        String urlString = BusinessImpl.getSettingsBusinessImpl(context).getWebServiceBaseUrl() + path;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(urlString).openConnection();
            urlConnection.setConnectTimeout(CONNECT_TIMEOUT);
            urlConnection.setReadTimeout(READ_TIMEOUT);
            int code = urlConnection.getResponseCode();
            // Only exactly 200 is accepted, so a 204 or 304 also raises DataNotUpdatedException,
            // unlike UpdateDataImpl, which accepts every 2xx.
            if (code != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, urlString + ": HTTP " + code);
                throw new DataNotUpdatedException(TAG);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line endings, so each one is replaced by '\n'; the JSON parser
                // treats this as whitespace.
                sb.append(line).append('\n');
            }
            reader.close();
            return sb.toString();
        } catch (IOException e) {
            Log.w(TAG, urlString + ": " + e.getMessage());
            // Only the message is logged, so callers see the same exception type for timeouts,
            // unknown hosts and refused connections.
            throw new DataNotUpdatedException(TAG);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}
