/*
 * Shows the bus name and seat count for the selected tour. ActivitySchulbus calls the listener
 * registered in onActivityCreated. Each non-empty tour id triggers updateView, which reads BusName
 * and TotalSeats from the first row of the vehicle cursor and fills two TextViews. The tour id
 * survives recreation through onSaveInstanceState and onCreate, but restoring it does not redraw
 * the view; the fields fill only when the listener fires.
 */
package ch.ralratec.schulbus.gui.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.ralratec.schulbus.R;
import ch.ralratec.schulbus.business.BusinessImpl;
import ch.ralratec.schulbus.business.exception.SchulbusException;
import ch.ralratec.schulbus.gui.activity.ActivitySchulbus;
import ch.ralratec.schulbus.gui.fragment.dialog.AlertGeneralError;

public class FragmentFahrzeug extends Fragment {

    private View view;

    private String tourId;

    private final String TAG = "FragmentFahrzeug";
    private String keyTourId = "tourId";

    // Benötigt bei Drehen des Gerätes
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A null id is not stored, so a recreated fragment finds no key and setTourId leaves
        // tourId null.
        if (getTourId() != null) {
            outState.putString(keyTourId, tourId);
        }
        // Save the fragment's state here
        super.onSaveInstanceState(outState);
    }

    private void updateView() {
        Cursor cursor = null;
        String busName = "";
        // Defaults shown when the query fails or returns no row: an empty name and, for the seats,
        // "0 " followed by the seats label.
        int totalSeats = 0;

        try {
            cursor = BusinessImpl.getFahrzeugBusinessImpl(getActivity()).getFahrzeugData(getTourId());
        } catch (SQLiteException sql) {
            Log.e(TAG, sql.getMessage());
            Log.e(TAG, Log.getStackTraceString(sql));
            showAlertGeneralError();
        } catch (SchulbusException sb) {
            showAlertGeneralError();
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                busName = cursor.getString(cursor.getColumnIndex("BusName"));
                // Only the first row is read; any further rows are ignored.
                totalSeats = cursor.getInt(cursor.getColumnIndex("TotalSeats"));
            } else {
                Log.w(TAG, "Mit der gelieferten TourId wurden keine Busdaten gefunden. TourId: " + getTourId());
            }
            cursor.close();
        } else {
            // Reached after a caught exception as well as when the business layer returns no
            // cursor.
            Log.i(TAG, "Mit der gelieferten TourId wurden keine Busdaten gefunden. TourId: " + getTourId());
        }

        ((TextView) view.findViewById(R.id.fragment_fahrzeug_busname)).setText(busName);
        ((TextView) view.findViewById(R.id.fragment_fahrzeug_total_seats)).setText(String.valueOf(totalSeats) + " " + getString(R.string.fragment_fahrzeug_plaetze));
    }

    private ActivitySchulbus.OnTourChangedListener listener = new ActivitySchulbus.OnTourChangedListener() {

        @Override
        public void onTourChanged(String newTourId) {
            tourId = newTourId;
            // An empty id skips the refresh and leaves the last bus data on screen.
            if (!tourId.equals("")) {
                updateView();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // getString returns null when the key was never saved; setTourId ignores null, so
            // tourId keeps its value.
            setTourId(savedInstanceState.getString(keyTourId));
        }

    }
    // Listener für Tourwechsel registrieren
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActivitySchulbus.setOnTourChangedListenerBus(listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for updateView, which looks up both TextViews in it.
        view = inflater.inflate(R.layout.fragment_fahrzeug, container, false);
        return view;
    }


    private String getTourId() {
        return tourId;
    }

    private void setTourId(String newTourId) {
        if (newTourId != null) {
            tourId = newTourId;
        }

    }

    private void showAlertGeneralError() {
        AlertGeneralError.newInstance().show(getFragmentManager(), "dialog");
    }
}
