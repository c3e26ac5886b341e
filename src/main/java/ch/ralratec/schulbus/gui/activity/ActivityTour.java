/*
 * Runs the tour screen. onCreate reads the preferences, builds the fused-location client and adds
 * five fragments. Stop selections from FragmentStopp are then passed on through three static
 * listeners, In, Out and Button. When the gps_selects_stop preference is on, location updates
 * select the nearest stop within stopRadius metres; otherwise FragmentKnopf's next-stop request
 * advances FragmentStopp. A background probe of the web service colours a status line green or red
 * on create and on each resume, and with periodic_sync on a Handler repeats that probe every
 * syncMillies and starts a Sync after each successful one.
 */
package ch.ralratec.schulbus.gui.activity;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import ch.ralratec.schulbus.R;
import ch.ralratec.schulbus.business.BusinessImpl;
import ch.ralratec.schulbus.business.stuff.Constants;
import ch.ralratec.schulbus.gui.DataStopp;
import ch.ralratec.schulbus.gui.fragment.FragmentAussteigen;
import ch.ralratec.schulbus.gui.fragment.FragmentEinsteigen;
import ch.ralratec.schulbus.gui.fragment.FragmentKnopf;
import ch.ralratec.schulbus.gui.fragment.FragmentStopp;
import ch.ralratec.schulbus.gui.fragment.FragmentTourOverview;
import ch.ralratec.schulbus.service.ServiceImpl;
import ch.ralratec.schulbus.service.Sync;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ActivityTour extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        FragmentStopp.OnStoppSelectedListener,
        FragmentKnopf.OnGoToNextStoppListener,
        LocationListener

{

    /**
     * Connected in onStart and disconnected in onStop; location updates are only requested while
     * it is connected.
     */
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;

    /**
     * Id of the stop last passed to the listeners; it starts empty, so the first selected stop
     * with a non-empty id is passed on.
     */
    private String oldStoppId = "";
    /**
     * Replaced in onCreate by the sync_intervall_minutes preference converted to milliseconds.
     */
    int syncMillies = Constants.SYNC_MILLIES;
    private boolean periodicSync = false;
    private boolean gps_selects_stop = false;
    /**
     * Metres; replaced in onCreate by the stop_radius preference, which defaults to 100.
     */
    private long stopRadius = 50;
    Handler mHandler = new Handler();
    /**
     * Painted by StatusLineColor; set in onCreate.
     */
    private TextView StatusLine;
    /**
     * Told about a newly selected stop; implementations register through the three static setters
     * below.
     */
    public interface OnStoppChangedListener {
         void onStoppChanged(DataStopp data);
    }
    /**
     * Static, so each slot is shared by all ActivityTour instances and the last setter call wins.
     */
    protected static OnStoppChangedListener listenerIn;
    protected static OnStoppChangedListener listenerOut;
    protected static OnStoppChangedListener listenerButton;

    /**
     * Periodic sync cycle, posted from onResume and removed in onPause.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            // Runs on the main thread, so checkConnection's blocking HTTP call runs off it in
            // CheckConnection; the sync starts once that reports a connection.
            mHandler.postDelayed(this, syncMillies);
            new CheckConnection(new Runnable() {
                public void run() {
                    Sync sync = new Sync(ActivityTour.this);
                    sync.execute(false);
                }
            }).execute();
        }
    };

    @Override
    public void onLocationChanged(Location location) {

        // Does nothing unless the gps_selects_stop preference is on.
        if (gps_selects_stop) {
            FragmentStopp fragment = (FragmentStopp) getSupportFragmentManager().findFragmentById(R.id.frame_stopp);
            if (fragment != null) {
                int index = 0;
                int selectedStopp = -1;
                double distance;
                // Starts just above stopRadius, so only stops inside the radius can win; because
                // the comparison is strict, the earlier stop wins a tie.
                double lowestDistance = stopRadius + 1;
                for (DataStopp stopp : fragment.dataStoppList) {
                    String coordinates = stopp.getCoordinates();
                    // Coordinates are read as "latitude,longitude". Stops with an empty string are
                    // skipped, but index still advances, so it stays equal to the list position.
                    if (!coordinates.equals("")) {
                        String[] latitudeLongitude = coordinates.split(",");
                        double stoppLatitude = Double.parseDouble(latitudeLongitude[0]);
                        double stoppLongitude = Double.parseDouble(latitudeLongitude[1]);
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        // The distance in metres comes from the coordinate differences in radians
                        // scaled by this radius in metres.
                        int Radius = 6378100;
                        double dLat = Math.toRadians(stoppLatitude - latitude);
                        double dLon = Math.toRadians(stoppLongitude - longitude);
                        double a =
                                (Math.sin(dLat) / 2) * (Math.sin(dLat) / 2) +
                                        Math.cos(Math.toRadians(stoppLatitude)) * Math.cos(Math.toRadians(latitude)) *
                                                (Math.sin(dLon) / 2) * (Math.sin(dLon) / 2);
                        // Makes a non-negative before the square roots below.
                        if (a < 0) {
                            a = a * (-1);
                        }
                        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
                        distance = Radius * c;
                        if (distance <= stopRadius) {
                            if (distance < lowestDistance) {
                                lowestDistance = distance;
                                selectedStopp = index;
                            }
                        }
                    }
                    index++;
                }
                // When no stop lies within the radius, the current selection stays as it is.
                if (selectedStopp >= 0) {
                    fragment.setSelectedPosition(selectedStopp);
                    fragment.stoppSelected(-1);
                }
            }
        }
    }

    /**
     * Location updates need a connected client, so they start here once the connect from onStart
     * completes.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (gps_selects_stop) {
            startLocationUpdates();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    public static void setOnStoppChangedListenerIn(OnStoppChangedListener listener){
        listenerIn = listener;
    }

    public static void setOnStoppChangedListenerOut(OnStoppChangedListener listener){
        listenerOut = listener;
    }

    public static void setOnStoppChangedListenerButton(OnStoppChangedListener listener){
        listenerButton = listener;
    }

    /**
     * Asks for high-accuracy fixes about every 10 s, and only after a move of at least 20 m, which
     * limits how often onLocationChanged recomputes distances.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setSmallestDisplacement(20);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    protected void startLocationUpdates() {
        int coarseLocationPermission = getApplicationContext().getPackageManager().checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, getApplicationContext().getPackageName());
        int fineLocationPermission = getApplicationContext().getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, getApplicationContext().getPackageName());
        // Both permissions must be granted and the client must be connected; otherwise no updates
        // are requested.
        boolean hasPermission = (coarseLocationPermission == PackageManager.PERMISSION_GRANTED) & (fineLocationPermission == PackageManager.PERMISSION_GRANTED);
        if (hasPermission) {
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        getIntent().getExtras().getString("TourId");

        createLocationRequest();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(AppIndex.API).build();

        // The radius and the interval are stored as strings. For example, sync_intervall_minutes
        // "5" gives 5 * 60 * 1000 = 300000 ms.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        periodicSync = settings.getBoolean("periodic_sync", false);
        gps_selects_stop = settings.getBoolean("gps_selects_stop", false);
        stopRadius = Long.parseLong(settings.getString("stop_radius", "100"));
        syncMillies = Integer.parseInt(settings.getString("sync_intervall_minutes", "5"));
        periodicSync = settings.getBoolean("periodic_sync", false);
        syncMillies = syncMillies * 60 * 1000;
        setContentView(R.layout.tour);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each frame gets a new fragment; FragmentAussteigen registers the Out listener in its
        // onActivityCreated.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.frame_tour_overview, new FragmentTourOverview());
        transaction.add(R.id.frame_knopf, new FragmentKnopf());
        transaction.add(R.id.frame_einsteigen, new FragmentEinsteigen());
        transaction.add(R.id.frame_aussteigen, new FragmentAussteigen());
        transaction.add(R.id.frame_stopp, new FragmentStopp());
        transaction.commit();
        StatusLine = (TextView) findViewById(R.id.status_line_all);
        // Colours the status line once at start without starting a sync.
        new CheckConnection(null).execute();
    }

    @Override
    public void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    public void onStoppSelected(DataStopp data) {
        // Listeners are only told when the stop id differs from the last one passed on, so
        // selecting the same stop again does nothing; slots still null are skipped.
        if (!oldStoppId.equals(data.getStoppId())) {
            if (listenerIn != null) {
                listenerIn.onStoppChanged(data);
            }
            if (listenerOut != null) {
                listenerOut.onStoppChanged(data);
            }
            if (listenerButton != null) {
                listenerButton.onStoppChanged(data);
            }
            oldStoppId = data.getStoppId();
        }
    }

    private void goToNextStop() {
        // Manual advancing applies only while GPS does not select the stop.
        if (!gps_selects_stop) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentStopp fs = (FragmentStopp) fm.findFragmentById(R.id.frame_stopp);
            fs.goToNextStopp();
        }
    }

    @Override
    public void onGoToNextStop() {
        goToNextStop();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Probes the ServerTime endpoint on the calling thread, which CheckConnection keeps off the UI
     * thread; a 200 response turns the status line green, any other response or an IOException
     * turns it red. Without WLAN it returns false and leaves the colour unchanged.
     */
    private Boolean checkConnection() {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        if (ServiceImpl.getWlanServiceImpl(this).isConnected()) {
            String serviceUrl = BusinessImpl.getSettingsBusinessImpl(this).getWebServiceBaseUrl() + "ServerTime";

            HttpURLConnection urlc = null;
            try {
                urlc = (HttpURLConnection) new URL(serviceUrl).openConnection();
                // Short timeouts keep the probe to about 1 s at worst.
                urlc.setConnectTimeout(500);
                urlc.setReadTimeout(500);
                int statusCode = urlc.getResponseCode();
                if (urlc != null) urlc.disconnect();
                // Any status other than 200, such as 404 or 500, counts as not connected.
                if (statusCode != HttpURLConnection.HTTP_OK) {
                    new StatusLineColor().execute(false);
                    return false;
                } else {
                    new StatusLineColor().execute(true);
                    return true;
                }

            } catch (IOException E) {
                if (urlc != null) urlc.disconnect();
                new StatusLineColor().execute(false);
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the pending sync cycle so it does not run while paused; onResume posts it again.
        if (periodicSync & mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (gps_selects_stop & mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any pending cycle first, so repeated resumes leave at most one scheduled; the
        // first cycle runs one full interval after the resume.
        mHandler.removeCallbacksAndMessages(null);
        if (periodicSync) {
            mHandler.postDelayed(mUpdateTimeTask, syncMillies);
        }
        // Requests again what onPause removed; while the client is not connected yet, onConnected
        // does it.
        if (gps_selects_stop) {
            startLocationUpdates();
        }
        new CheckConnection(null).execute();
    }

    /**
     * Passes the value through an AsyncTask so that setLineColor runs in onPostExecute on the UI
     * thread, even when started from CheckConnection's background thread; null counts as not
     * connected.
     */
    private class StatusLineColor extends AsyncTask<Boolean, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Boolean... isConnected) {
            return isConnected[0];
        }

        @Override
        protected void onPostExecute(Boolean isConnected) {
            super.onPostExecute(null);
            if (isConnected != null) {
                if(isConnected){
                    setLineColor(Color.GREEN);
                } else {
                    setLineColor(Color.RED);
                }
            } else {
                setLineColor(Color.RED);
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
    private void setLineColor(int color){
        StatusLine.setBackgroundColor(color);
    }

    /**
     * Runs checkConnection off the UI thread, so its HTTP request cannot freeze the screen, and
     * then whenConnected, if any, on the UI thread when the web service answered.
     */
    private class CheckConnection extends AsyncTask<Void, Void, Boolean> {
        private final Runnable whenConnected;

        CheckConnection(Runnable whenConnected) {
            this.whenConnected = whenConnected;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return checkConnection();
        }

        @Override
        protected void onPostExecute(Boolean connected) {
            // Runs on the UI thread, so the Sync started by the periodic cycle is executed from
            // there.
            if (connected && whenConnected != null) {
                whenConnected.run();
            }
        }
    }
}
