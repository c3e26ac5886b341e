/*
 * Shows the description text of the selected tour in a single TextView. The fragment registers its
 * listener with ActivitySchulbus in onActivityCreated. Each non-empty tour id passed to
 * onTourChanged triggers updateView, which reads the Description column of the first cursor row
 * through the tour business layer and writes it into the view. Query failures open the general
 * error dialog and leave the text empty.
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

// ----------------------------------------------------------------------------
// Klasse: FragmentBeschreibung
// Zeigt die Beschreibung der gewählten Tour
// ----------------------------------------------------------------------------
public class FragmentBeschreibung extends Fragment {
    private final String TAG = "FragmentBeschreibung";
    private View view;

    private String tourId;

    // ------------------------------------------------------------------------
    // Beschreibung: Wird beim workflow ( Erstellung etc.) benötigt
    // ------------------------------------------------------------------------
    private ActivitySchulbus.OnTourChangedListener listener = new ActivitySchulbus.OnTourChangedListener() {

        @Override
        public void onTourChanged(String newTourId) {
            // The id is stored even when it is empty. An empty id only skips the refresh, so the
            // previous description stays visible.
            tourId = newTourId;
            if (!tourId.equals("")) {
                updateView();
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActivitySchulbus.setOnTourChangedListenerRemarks(listener);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept because updateView looks up the TextView in it. Since onActivityCreated follows
        // onCreateView, the listener is registered only after this view exists.
        view = inflater.inflate(R.layout.fragment_beschreibung, container, false);
        return view;
    }
    // Views aktualisieren
    private void updateView() {
        Cursor cursor = null;
        String description = "";
        String tourIdLocal = tourId;

        try {

            cursor = BusinessImpl.getTourBusinessImpl(getActivity()).getBeschreibung(tourIdLocal);

        } catch (SQLiteException sql) {
            Log.e(TAG, sql.getMessage());
            Log.e(TAG, Log.getStackTraceString(sql));
            // After either exception cursor stays null, so the code below also logs the not-found
            // message and clears the TextView.
            showAlertGeneralError();
        } catch (SchulbusException sb) {
            showAlertGeneralError();

        }
        if (cursor != null) { //wenn cursor nicht null ist
            if (cursor.moveToFirst()) {
                description = cursor.getString(cursor.getColumnIndex("Description"));
                // Any description that contains the text "null" anywhere is shown as empty, not
                // only one that equals "null".
                if (description.contains("null")) {
                    description = "";
                }


            } else {
                Log.w(TAG, "Mit der gelieferten TourId wurde keine Beschreibung gefunden. TourId: " + tourIdLocal);
            }
            // Closed only on the non-null path; the description string has already been copied out
            // of the row.
            cursor.close();

        } else {
            Log.i(TAG, "Mit der gelieferten TourId wurde keine Beschreibung gefunden. TourId: " + tourIdLocal);
        }

        ((TextView) view.findViewById(R.id.fragment_beschreibung_remarks)).setText(description);

    }

    private void showAlertGeneralError() {
        AlertGeneralError.newInstance().show(getFragmentManager(), "dialog");
    }
}
