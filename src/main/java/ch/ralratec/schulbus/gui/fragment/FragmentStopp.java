package ch.ralratec.schulbus.gui.fragment;

import android.content.Context;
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

import ch.ralratec.schulbus.R;
import ch.ralratec.schulbus.business.BusinessImpl;
import ch.ralratec.schulbus.gui.DataStopp;
import ch.ralratec.schulbus.gui.StoppAdapter;
import ch.ralratec.schulbus.gui.fragment.dialog.AlertGeneralError;

import java.util.ArrayList;
import java.util.List;

// ----------------------------------------------------------------------------
// Klasse:
// 	FragmentStopp
// Beschreibung:
// 	Fragment, welches die Stopps der Tour (Intent-Extra "TourId") enthält.
// 	Der gewählte Stopp wird an die Activity weitergegeben.
// ----------------------------------------------------------------------------
public class FragmentStopp extends Fragment implements StoppAdapter.ViewHolder.ClickListener {

    private final String TAG = "FragmentStopp";

    // Stopps der Tour, in derselben Reihenfolge wie in der Liste (ActivityTour sucht darin per GPS)
    public List<DataStopp> dataStoppList = new ArrayList<>();
    // Position des gewählten Stopps, -1 solange keiner gewählt ist
    private int selectedPosition = -1;
    StoppAdapter stoppAdapter;
    RecyclerView recyclerView;
    OnStoppSelectedListener mCallback;

    // Listener für Activities, die das Interface implementieren
    public interface OnStoppSelectedListener {
        void onStoppSelected(DataStopp data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallback = (OnStoppSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnStoppSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_stopp, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_stopp_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateView();
    }

    // Liste neu aus der DB laden (z.B. nach Abschliessen eines Stopps), die Auswahl bleibt
    public void updateView() {
        List<Object> stoppList = new ArrayList<>();
        try {
            stoppList = BusinessImpl.getStoppBusinessImpl(getActivity()).getDataStoppList(getActivity().getIntent().getExtras().getString("TourId"));
        } catch (SQLiteException sql) {
            Log.e(TAG, sql.getMessage());
            Log.e(TAG, Log.getStackTraceString(sql));
            showAlertGeneralError();
        }

        dataStoppList = new ArrayList<>();
        for (Object stopp : stoppList) {
            dataStoppList.add((DataStopp) stopp);
        }

        // RecyclerView leeren und mit neuen Daten befüllen
        recyclerView.setAdapter(null);
        stoppAdapter = new StoppAdapter(this, stoppList);
        if (selectedPosition >= 0 && selectedPosition < dataStoppList.size()) {
            stoppAdapter.toggleSelection(selectedPosition);
        }
        recyclerView.setAdapter(stoppAdapter);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    // Wählt den Stopp an der Position aus und gibt ihn an die Activity weiter;
    // -1 nimmt die mit setSelectedPosition gesetzte Position
    public void stoppSelected(int position) {
        if (position != -1) {
            selectedPosition = position;
        }
        if (selectedPosition >= 0 && selectedPosition < dataStoppList.size()) {
            stoppAdapter.clearSelection();
            stoppAdapter.toggleSelection(selectedPosition);
            mCallback.onStoppSelected(dataStoppList.get(selectedPosition));
        }
    }

    // Nächsten Stopp auswählen; nach dem letzten Stopp bleibt die Auswahl
    public void goToNextStopp() {
        if (selectedPosition + 1 < dataStoppList.size()) {
            stoppSelected(selectedPosition + 1);
        }
    }

    private void showAlertGeneralError() {
        AlertGeneralError.newInstance().show(getFragmentManager(), "dialog");
    }

    // Klick auf einen Stopp
    @Override
    public void onItemClicked(int position) {
        stoppSelected(position);
    }

    @Override
    public boolean onItemLongClicked(int position) {
        return false;
    }
}
