/*
 * Reports whether the device has a Wi-Fi connection and switches Wi-Fi on or off. Each call looks
 * up the Android system service it needs from the stored context, and no other state is kept.
 */
package ch.ralratec.schulbus.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Abfrage und Schalten der WLAN-Verbindung.
 */
public class WlanServiceImpl {

    private final Context context;

    public WlanServiceImpl(Context context) {
        this.context = context;
    }

    /**
     * @return true wenn eine WLAN-Verbindung besteht
     */
    public boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A missing NetworkInfo for TYPE_WIFI counts as not connected instead of causing a
        // NullPointerException.
        return wifiInfo != null && wifiInfo.isConnected();
    }

    /**
     * Schaltet das WLAN ein oder aus.
     */
    public void setWifi(boolean enabled) {
        // The WifiManager is fetched from the application context, not from the context that was
        // passed in.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(enabled);
    }
}
