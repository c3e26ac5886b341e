/*
 * Sends one JSON object with an HTTP PUT to the configured base address plus the given path, and
 * reports the outcome as a boolean. Each call opens its own connection and writes the body as
 * UTF-8; the response code then decides the result. I/O failures are logged and mapped to false,
 * and the finally block disconnects whenever a connection was opened.
 */
package ch.ralratec.schulbus.service;

import android.content.Context;
import android.util.Log;

import ch.ralratec.schulbus.business.BusinessImpl;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Schickt lokal geänderte Daten mit PUT an den Webservice.
 */
public class UpdateDataImpl {

    private static final String TAG = "UpdateDataImpl";
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 30000;

    private final Context context;

    public UpdateDataImpl(Context context) {
        this.context = context;
    }

    /**
     * Sendet data als JSON an <base><path>.
     * @return true wenn der Webservice die Daten angenommen hat (2xx), sonst false
     */
    public boolean update(String path, JSONObject data) {
        // Base and path are joined as-is, with no slash added between them.
        String urlString = BusinessImpl.getSettingsBusinessImpl(context).getWebServiceBaseUrl() + path;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(urlString).openConnection();
            urlConnection.setConnectTimeout(CONNECT_TIMEOUT);
            urlConnection.setReadTimeout(READ_TIMEOUT);
            urlConnection.setRequestMethod("PUT");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setDoOutput(true);
            // The body must be written before getResponseCode, because asking for the code
            // completes the request.
            OutputStream out = urlConnection.getOutputStream();
            // A null data throws a NullPointerException, which is not caught here.
            out.write(data.toString().getBytes("UTF-8"));
            out.close();
            int code = urlConnection.getResponseCode();
            // Any 2xx counts as accepted, for example 204 with no body, while 404 or 500 return
            // false.
            if (code < 200 || code > 299) {
                Log.w(TAG, urlString + ": HTTP " + code);
                return false;
            }
            return true;
        } catch (IOException e) {
            Log.w(TAG, urlString + ": " + e.getMessage());
            return false;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}
