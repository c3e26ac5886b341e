/*
 * Lists the passengers boarding at the current stop and lets the driver set one boarding or
 * absence reason for several of them at once. ActivityTour reports stop changes to the listener
 * registered in onActivityCreated. Each non-empty stop id makes updateList reload the passengers
 * from the passenger business layer into a fresh InAdapter. A long click starts an action mode,
 * which is refused for a closed stop; in that mode, clicks toggle the selection. A chosen menu
 * item writes the reason for all selected passengers, ends the mode and reloads the list. Adapter
 * positions index the list loaded in the same updateList call.
 */
package ch.ralratec.schulbus.gui.fragment;

import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import ch.ralratec.schulbus.R;
import ch.ralratec.schulbus.business.BusinessImpl;
import ch.ralratec.schulbus.gui.DataEinAussteigen;
import ch.ralratec.schulbus.gui.DataStopp;
import ch.ralratec.schulbus.gui.InAdapter;
import ch.ralratec.schulbus.gui.activity.ActivityTour;
import ch.ralratec.schulbus.gui.fragment.dialog.AlertGeneralError;

import java.util.ArrayList;

// ----------------------------------------------------------------------------
// Klasse:
// 	FragmentEinsteigen
// Beschreibung:
// 	Fragment, welches die Passagiere mit Einstiegsgrund enthält
// ----------------------------------------------------------------------------
public class FragmentEinsteigen extends Fragment implements InAdapter.ViewHolder.ClickListener{

    private String stoppId = "";

    /**
     * Holds the loaded rows as Object; itemSelected casts the selected entries to
     * DataEinAussteigen.
     */
    private ArrayList<Object> dataEinsteigenList;
	/**
	 * Non-null while the selection toolbar is active; onItemClicked toggles items only then, and
	 * onDestroyActionMode resets it to null.
	 */
	private ActionMode actionMode;
	private ModeCallback actionModeCallback = new ModeCallback();
	InAdapter inAdapter;
	RecyclerView recyclerView;



    // Wird beim Workflow (erstellen, etc.) benötigt
    private ActivityTour.OnStoppChangedListener listener = new ActivityTour.OnStoppChangedListener() {

        @Override
        public void onStoppChanged(DataStopp dataStopp) {
            stoppId = dataStopp.getStoppId();
            // An empty stop id skips the reload, leaving the previous list shown.
            if (!stoppId.equals("")) {
                updateList();
            }
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_einaussteigen_rv, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.message_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        ActivityTour.setOnStoppChangedListenerIn(listener);
	}

    private void updateList() {
        // Liste zurücksetzen und aus der DB holen
        dataEinsteigenList = new ArrayList<>();
        // Ends a running selection first, since its positions refer to the list about to be
        // replaced.
        if (actionMode != null) {
            actionMode.finish();
        }
        try {
			dataEinsteigenList = BusinessImpl.getPassengerBusinessImpl(getActivity()).getPersonenEinsteigenList(stoppId);
        } catch (SQLiteException sql) {
            Log.e("FragmentEinsteigen", sql.getMessage());
            Log.e("FragmentEinsteigen", Log.getStackTraceString(sql));
            // On this exception the list stays the empty one created above, so the RecyclerView is
            // left with no adapter.
            showAlertGeneralError();
        }

        // RecyclerView leeren und mit neuen Daten befüllen

        recyclerView.setAdapter(null);
            // A null or empty result leaves the RecyclerView without an adapter; inAdapter is
            // replaced only when rows exist.
            if (dataEinsteigenList != null) {
                if (!dataEinsteigenList.isEmpty()) {
                    inAdapter= new InAdapter(this, dataEinsteigenList);
                    recyclerView.setAdapter(inAdapter);
                }
            }

    }

    private void showAlertGeneralError() {
        AlertGeneralError.newInstance().show(getFragmentManager(), "dialog");
    }

    public void setStoppId(String newStoppId) {
        // Only stores the id; the list is not reloaded until the listener fires.
        stoppId = newStoppId;
	}

	// Diese Listener ruft sobald User auf ein Item geklickt wird
	@Override
	public void onItemClicked(int position) {
		// wenn das ActionMode bereits aktiv ist, toggle Data passenger
		if (actionMode != null) {
			toggleSelection(position);
		}
	}

	// Diese Listener ruft wenn das Item gehalten wird
	@Override
	public boolean onItemLongClicked(int position) {
		// Actionmode noch nicht gestartet
		if (actionMode == null) {
			// holt toolbar für ActionMode
			AppCompatActivity activity = (AppCompatActivity) getActivity();
			// startSupportActionMode calls onCreateActionMode, which already stores the mode; the
			// returned value then replaces that field.
			actionMode = activity.startSupportActionMode(actionModeCallback);
		}
		// Bei geschlossenem Stopp startet kein ActionMode (actionMode bleibt null)
		if (actionMode != null) {
			toggleSelection(position);
		}
		return true;
	}
	// Aktion nachdem ein oder mehrere Items ausgewählt wurden
	private void itemSelected(MenuItem item) {
		String passenger = "";
		DataEinAussteigen testData = null;
		// alle ausgewählten Passagiere erhalten die AbwesenheitIn
		for (Integer integer : inAdapter.getSelectedItems()) {
			testData = (DataEinAussteigen) dataEinsteigenList.get(integer);
			// Builds a comma-separated id list: for example, selected passengers with ids 7 and 9
			// give "7,9".
			if (passenger.isEmpty()) {
				passenger = testData.getPassengerId();
			} else {
				passenger += "," + testData.getPassengerId(); //Erzeuge Passagierliste
			}
		}
		switch (item.getItemId()) {
		case R.id.grund_loeschen:
			// testData is the last entry from getSelectedItems, so its Validated value decides for
			// the whole selection. If it is "Entered", the reason of every selected passenger is
			// cleared to ""; otherwise all are set to "Entered".
			if (testData.getValidated().equals("Entered")) {
				BusinessImpl.getPassengerBusinessImpl(getActivity()).updatePassengerAbwesenheitsgrund(passenger, "", stoppId);
			} else {
				BusinessImpl.getPassengerBusinessImpl(getActivity()).updatePassengerAbwesenheitsgrund(passenger, "Entered", stoppId);
			}
			break;
		case R.id.grund_nicht_erschienen:
			BusinessImpl.getPassengerBusinessImpl(getActivity()).updatePassengerAbwesenheitsgrund(passenger, "NoShow", stoppId);
			break;
		case R.id.grund_telefonisch_abgemeldet:
			BusinessImpl.getPassengerBusinessImpl(getActivity()).updatePassengerAbwesenheitsgrund(passenger, "Canceled", stoppId);
			break;
		}
		// Aktion abschliessen
		if (actionMode != null) {
			// Finishing triggers onDestroyActionMode, which clears the adapter selection before
			// the list is reloaded.
			actionMode.finish();
		}
		// Aktualoisiere Liste
		updateList();
	}

	// Kontextmenü erzeugen
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater mi;
		mi = getActivity().getMenuInflater();
		// Uses the same menu resource as the action mode, and onContextItemSelected routes its
		// items through itemSelected as well.
		mi.inflate(R.menu.einsteigen_context_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		itemSelected(item);
		return true;
	}

	// Toggle selection
	private void toggleSelection(int position) {
		inAdapter.toggleSelection(position);
		int count = inAdapter.getSelectedItemCount();

		// For example, deselecting the only selected item gives count 0 and ends the mode; two
		// selections set the subtitle to "2 " plus the more-selected text.
		switch (count) {
		case 0:
			actionMode.setSubtitle(null);

			actionMode.finish();
			break;
		case 1:
			actionMode.setSubtitle(getString(R.string.actionmode_one_selected));
			break;
		default:
			actionMode.setSubtitle("" + count + " " + getString(R.string.actionmode_more_selected));
			break;
		}

		// Guards against actionMode having been reset to null by onDestroyActionMode after the
		// finish in case 0.
		if (actionMode != null) {
			actionMode.invalidate();
		}
	}

	private class ModeCallback implements ActionMode.Callback {

		// Erzeugt toolbar
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Set here so the field already refers to this mode while the menu is built, before
			// startSupportActionMode returns.
			actionMode = mode;
			// Wenn Stopp bereits geschlossen ist kein Actionmode mehr
			if (BusinessImpl.getStoppBusinessImpl(getActivity()).isStoppClosed(stoppId)) {
				mode.finish();
				return false;
			} else {
				// menu resource für action mode
				mode.setTitle(getString(R.string.actionmode_title));
				getActivity().getMenuInflater().inflate(R.menu.einsteigen_context_menu, menu);
				return true;
			}
		}

		// Wird bei jedem invalidate aufgerufen, erlaubt alle notwendig
		// user input zu pärsen
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

			// Returns true without changing the menu; the subtitle is set in toggleSelection
			// before invalidate.
			return true;
		}

		// Wenn das Action Item geklickt wird
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			itemSelected(item);

            if (mode != null) {
                mode.finish();
            }
            return true;
        }

        // ActionMode zurücksetzen
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clears the highlighted rows so a later action mode starts with an empty selection.
            inAdapter.clearSelection();
            actionMode = null;

            mode.finish();
        }
    }
}
