/*
 * Shows, in a RecyclerView, the list that getPersonenAussteigenList returns for the stop currently
 * selected in ActivityTour. Once its activity is created, it registers its listener as
 * ActivityTour's Out listener, and each stop change with a non-empty id reloads the list.
 * onCreateView must run first, because updateList uses the RecyclerView set up there.
 */
package ch.ralratec.schulbus.gui.fragment;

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
import ch.ralratec.schulbus.gui.DataEinAussteigen;
import ch.ralratec.schulbus.gui.DataStopp;
import ch.ralratec.schulbus.gui.OutAdapter;
import ch.ralratec.schulbus.gui.activity.ActivityTour;
import ch.ralratec.schulbus.gui.fragment.dialog.AlertGeneralError;

import java.util.ArrayList;

public class FragmentAussteigen extends Fragment implements OutAdapter.ViewHolder.ClickListener {
    private String stoppId;
    OutAdapter outAdapter;
    RecyclerView recyclerView;

    /**
     * Stores every new stop id, even an empty one, but only reloads for a non-empty id.
     */
    private ActivityTour.OnStoppChangedListener listener = new ActivityTour.OnStoppChangedListener() {
        @Override
        public void onStoppChanged(DataStopp data) {
            stoppId = data.getStoppId();
            if(!stoppId.equals("")) {
                updateList();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActivityTour.setOnStoppChangedListenerOut(listener);
    }

    /**
     * On an SQLiteException the error is logged and shown in a dialog, and melist stays the empty
     * list created before the call.
     */
    private void updateList(){
        ArrayList<DataEinAussteigen> melist = new ArrayList<DataEinAussteigen>();
        try{
            melist = BusinessImpl.getPassengerBusinessImpl(getActivity()).getPersonenAussteigenList(stoppId);
        }catch(SQLiteException e){
            Log.e("FragmentAussteigen", e.getMessage());
            Log.e("FragmentAussteigen", Log.getStackTraceString(e));
            showAlertGeneralError();
        }

        // The old adapter is removed first, so an empty, null or failed result shows no rows
        // instead of the previous stop's.
        recyclerView.setAdapter(null);
        if(melist != null){
            if(!melist.isEmpty()) {
                outAdapter = new OutAdapter(this, melist);
                recyclerView.setAdapter(outAdapter);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_einaussteigen_rv, container, false);
        ((TextView)v.findViewById(R.id.fahrt_einsteigen_titelzeile)).setText(getString(R.string.fragment_aussteigen_titel));
        recyclerView = (RecyclerView) v.findViewById(R.id.message_view);
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(lm);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        return v;
    }
    @Override
    public void onItemClicked(int position) {

    }

    @Override
    public boolean onItemLongClicked(int position) {
        return false;
    }

    private void showAlertGeneralError(){
        AlertGeneralError details = AlertGeneralError.newInstance();
        details.show(getFragmentManager(), "dialog");
    }

    /**
     * Sets the id without reloading; the list only changes through the listener.
     */
    public void setStoppId(String stoppId) {
        this.stoppId = stoppId;
    }
}
