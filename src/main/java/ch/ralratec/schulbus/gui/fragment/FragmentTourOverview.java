/*
 * Shows the title of the tour whose id comes from the hosting activity's intent. onCreateView
 * inflates the layout and keeps it in a field, and onActivityCreated then loads the title from the
 * tour business layer and writes it into the title TextView. If the lookup fails, the error is
 * logged, the general error dialog is shown, and the title is left empty.
 */
package ch.ralratec.schulbus.gui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.ralratec.schulbus.R;
import ch.ralratec.schulbus.business.BusinessImpl;
import ch.ralratec.schulbus.gui.fragment.dialog.AlertGeneralError;

// ----------------------------------------------------------------------------
// Klasse: FragmentTourOverview
// Zeigt den Titel der Tour (Intent-Extra "TourId")
// ----------------------------------------------------------------------------
public class FragmentTourOverview extends Fragment {

    private final String TAG = "FragmentTourOverview";
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tour_overview, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateView();
    }

    // Views aktualisieren
    private void updateView() {
        // The title starts empty, so the TextView still gets a value when the lookup throws.
        String tourTitle = "";
        // Catching Exception also covers a missing extras bundle, which throws a
        // NullPointerException on this line.
        try {
            tourTitle = BusinessImpl.getTourBusinessImpl(getActivity()).getTourTitle(getActivity().getIntent().getExtras().getString("TourId"));
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            showAlertGeneralError();
        }
        ((TextView) view.findViewById(R.id.fragment_tour_overview_title)).setText(tourTitle);
    }

    private void showAlertGeneralError() {
        AlertGeneralError.newInstance().show(getFragmentManager(), "dialog");
    }
}
