package ch.ralratec.schulbus.gui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ch.ralratec.schulbus.R;
import ch.ralratec.schulbus.business.BusinessImpl;
import ch.ralratec.schulbus.gui.DataStopp;
import ch.ralratec.schulbus.gui.activity.ActivityTour;

public class FragmentKnopf extends Fragment {
	// Liest den Button aus xml aus
	private Button button;// Button für geht weiter nächster stopp
	private String stoppId;// StoppId
	private String tourId;
	OnGoToNextStoppListener mCallback;// Aktion für neuen Stopp

	// Listener für Activities, die das Interface implementieren
	public interface OnGoToNextStoppListener {
		void onGoToNextStop();
	}

	private ActivityTour.OnStoppChangedListener listener = new ActivityTour.OnStoppChangedListener() {
		@Override
		public void onStoppChanged(DataStopp dataStopp) {
			stoppId = dataStopp.getStoppId();
			// Only a non-empty stopp id updates the button; updateButton needs button from
			// onCreateView.
			if (!stoppId.equals("")) {
				updateButton();
			}
		}
	};

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// The hosting activity must implement OnGoToNextStoppListener, otherwise attaching
			// fails.
			mCallback = (OnGoToNextStoppListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	// Wird beim workflow ( Erstellung etc.) benötigt
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ActivityTour.setOnStoppChangedListenerButton(listener);
	}
	/**
	 * Label and click handler are swapped by stopp state; each click calls updateButton again to
	 * swap them.
	 */
	private void updateButton() {
		// Für Aktivierung / Deaktivierung Stopp
		if (BusinessImpl.getStoppBusinessImpl(getActivity()).isStoppClosed(stoppId)) {
			button.setText(R.string.BEARBEITEN);
			// Wenn Stopp bereits geschlossen ist
			// Oeffne stopp als onClickListener
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Wenn Stopp geöffnet , zum editieren
					BusinessImpl.getStoppBusinessImpl(getActivity()).reopenStopp(stoppId);
					// Tour aktualisieren
					BusinessImpl.getTourBusinessImpl(getActivity()).updateTour(stoppId);
					FragmentStopp fragmentStopp = (FragmentStopp) getFragmentManager().findFragmentById(R.id.frame_stopp);
					if (fragmentStopp != null) {
						fragmentStopp.updateView();
					}
					updateButton();
				}
			});
		} else { // Wenn Stopp offen
			button.setText(R.string.ABSCHLIESSEN);

			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Std Einstiegsgrund wird vor dem Schlissen gesetzt
					BusinessImpl.getPassengerBusinessImpl(getActivity()).updatePassenger(stoppId);
					// Schliesst Stopp
					BusinessImpl.getStoppBusinessImpl(getActivity()).closeStopp(stoppId);
					// Tour aktualisieren
					BusinessImpl.getTourBusinessImpl(getActivity()).updateTour(stoppId);
					FragmentStopp fragmentStopp = (FragmentStopp) getFragmentManager().findFragmentById(R.id.frame_stopp);
					// Moving to the next stopp only happens while the stopp fragment is present.
					if (fragmentStopp != null) {
						mCallback.onGoToNextStop();
						fragmentStopp.updateView();
					}
					updateButton();
				}
			});
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_knopf, container, false);
		// R.id.button ist hier der "ABSCHLIESSEN" - Button
		button = (Button) rootView.findViewById(R.id.button);

		button.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		button.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

		return rootView;
	}

}
