package ch.ralratec.schulbus.gui.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.ralratec.schulbus.R;
import ch.ralratec.schulbus.business.BusinessImpl;
import ch.ralratec.schulbus.business.exception.SchulbusException;
import ch.ralratec.schulbus.gui.DataNaechsteTouren;
import ch.ralratec.schulbus.gui.NewTourAdapter;
import ch.ralratec.schulbus.gui.activity.ActivityTour;
import ch.ralratec.schulbus.gui.fragment.dialog.AlertGeneralError;

import java.util.ArrayList;

// ----------------------------------------------------------------------------
// Klasse:
// 	FragmentNaechsteTouren
// Beschreibung:
// 	Fragment, welches die Touren im gewählten Modus (Argument "SelectedPage")
// 	und die Zeit der letzten Aktualisierung anzeigt
// ----------------------------------------------------------------------------
public class FragmentNaechsteTouren extends Fragment implements NewTourAdapter.ViewHolder.ClickListener {

    private final String TAG = "FragmentNaechsteTouren";

    private ArrayList<Object> nextTourDataList;
    NewTourAdapter tourAdapter;
    RecyclerView recyclerView;
    private TextView lastUpdate;
    OnTourSelectedListener mCallback;

    // Listener für Activities, die das Interface implementieren
    public interface OnTourSelectedListener {
        void onTourSelected(String tourId);
    }

    public static FragmentNaechsteTouren newInstance(Bundle args) {
        FragmentNaechsteTouren f = new FragmentNaechsteTouren();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallback = (OnTourSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnTourSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_naechste_touren, container, false);

        lastUpdate = (TextView) rootView.findViewById(R.id.fragment_naechste_touren_last_update);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_naechste_touren_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Modus, der mit newInstance oder einem früheren updateView gesetzt wurde
        updateList();
    }

    /**
     * Shows the tours of the given mode (0 actual, 1 all, 2 all of all users). ActivitySchulbus
     * calls this before the view exists; then the mode is only stored in the arguments and the
     * list is loaded once the view is created.
     */
    public void updateView(int mode) {
        getArguments().putInt("SelectedPage", mode);
        if (recyclerView != null) {
            updateList();
        }
    }

    // Nach einer Synchronisation Liste und Zeit der letzten Aktualisierung neu laden
    public void syncFinished() {
        updateView(getArguments().getInt("SelectedPage"));
    }

    private void updateList() {
        lastUpdate.setText(BusinessImpl.getGeneralBusinessImpl(getActivity()).getLastUpdateInfo());

        // Liste zurücksetzen und aus der DB holen
        nextTourDataList = new ArrayList<>();
        try {
            nextTourDataList = BusinessImpl.getTourBusinessImpl(getActivity()).getNextToursList(getArguments().getInt("SelectedPage"));
        } catch (SQLiteException sql) {
            Log.e(TAG, sql.getMessage());
            Log.e(TAG, Log.getStackTraceString(sql));
            showAlertGeneralError();
        } catch (SchulbusException sb) {
            showAlertGeneralError();
        }

        // RecyclerView leeren und mit neuen Daten befüllen
        recyclerView.setAdapter(null);
        if (nextTourDataList != null) {
            if (!nextTourDataList.isEmpty()) {
                tourAdapter = new NewTourAdapter(this, nextTourDataList);
                recyclerView.setAdapter(tourAdapter);
            }
        }
    }

    private void showAlertGeneralError() {
        AlertGeneralError.newInstance().show(getFragmentManager(), "dialog");
    }

    // Klick auf eine Tour: Fahrzeug und Beschreibung aktualisieren, dann die Tour öffnen.
    // Datumszeilen (Strings) werden ignoriert.
    @Override
    public void onItemClicked(int position) {
        if (nextTourDataList.get(position) instanceof DataNaechsteTouren) {
            String tourId = ((DataNaechsteTouren) nextTourDataList.get(position)).getTourId();
            mCallback.onTourSelected(tourId);

            Intent intent = new Intent(getActivity(), ActivityTour.class);
            intent.putExtra("TourId", tourId);
            startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClicked(int position) {
        return false;
    }
}
