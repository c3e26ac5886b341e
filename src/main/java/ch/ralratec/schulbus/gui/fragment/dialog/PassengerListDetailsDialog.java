/*
 * Shows one passenger's tours in a dialog, with the person's name as title and a caller-supplied
 * text above a list. The list rows are fetched from the tour business layer by the stored customer
 * id and are drawn by a NewTourAdapter. The items are mixed, and only some of them are tour
 * entries. As rows attach to or detach from the window during scrolling, setDateView reads the
 * first visible row and puts the date of the nearest tour entry into a card above the list. The
 * root view, the RecyclerView and the item list live in fields because that scroll callback runs
 * after onCreateDialog has returned.
 */
package ch.ralratec.schulbus.gui.fragment.dialog;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ch.ralratec.schulbus.R;
import ch.ralratec.schulbus.business.BusinessImpl;
import ch.ralratec.schulbus.business.TourBusinessImpl;
import ch.ralratec.schulbus.gui.DataNaechsteTouren;
import ch.ralratec.schulbus.gui.NewTourAdapter;

import java.util.ArrayList;

public class PassengerListDetailsDialog extends DialogFragment implements NewTourAdapter.ViewHolder.ClickListener {
    /**
     * Items returned for the customer. Only DataNaechsteTouren elements hold a tour date, so
     * setDateView checks the type of the row it looks at.
     */
    private ArrayList<Object> nextTourDataList;
    NewTourAdapter tourAdapter;
    /**
     * Root of the inflated layout, kept so that setDateView can find the date card and its text
     * after the dialog exists.
     */
    private View view;
    RecyclerView recyclerView;

    /**
     * The customer id, title name and detail text are read back later only through getArguments,
     * under the keys customerId, name and text.
     */
    public static PassengerListDetailsDialog newInstance(final int customerId, final String name, final String datatext) {
        PassengerListDetailsDialog frag = new PassengerListDetailsDialog();
        frag.initialize(customerId, name, datatext);
        return frag;
    }

    private void initialize(final int customerId, final String name, final String datatext) {
        // Kept in the arguments, so a recreated dialog still shows its own person.
        Bundle args = new Bundle();
        args.putString("text", datatext);
        args.putString("name", name);
        args.putInt("customerId", customerId);
        setArguments(args);

    }

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity().getApplicationContext());
        view = inflater.inflate(R.layout.dialog_passenger_details_rv, null);

        TextView detailText = (TextView) view.findViewById(R.id.detail_text);
        detailText.setText(getArguments().getString("text"));

        recyclerView = (RecyclerView) view.findViewById(R.id.message_view);
        // These events fire whenever a row scrolls into or out of view, which keeps the date card
        // matched to the top row. Attaching passes false to setDateView, and detaching passes
        // true.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                setDateView(false);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                setDateView(true);

            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        TourBusinessImpl myBusinessImpl = BusinessImpl.getTourBusinessImpl(getContext());
        nextTourDataList = myBusinessImpl.getToursListOfCustomer(getArguments().getInt("customerId"));

        // With a null or empty list, no adapter is attached, so the list stays blank and the
        // attach and detach callbacks never run.
        recyclerView.setAdapter(null);
        if ((nextTourDataList != null) && (!nextTourDataList.isEmpty())) {
            {
                tourAdapter = new NewTourAdapter(PassengerListDetailsDialog.this, nextTourDataList);
                recyclerView.setAdapter(tourAdapter);
            }
        }

        // Build the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppThemeDialog);
        builder.setTitle(getArguments().getString("name"));
        builder.setIcon(R.drawable.icon_schulbus_small);
        builder.setView(view);

        return builder.create();
    }

    private void setDateView(Boolean downwards) {
        try {
            LinearLayoutManager mLayoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
            // This is the topmost row that is at least partly visible, or RecyclerView.NO_POSITION
            // (-1) if none is; the checks against 0 below leave that case alone.
            int firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition();


            if (downwards) {
                if (firstVisiblePosition >= 0) {

                    TextView text = (TextView) view.findViewById(R.id.fragment_naechste_touren_tourname);
                    CardView cardView = (CardView) view.findViewById(R.id.cardview);
                    cardView.setVisibility(View.VISIBLE);
                    // A tour entry on top shows its own date; any other item on top shows the
                    // following row's date. For example, [other item, tour A] with the other item
                    // on top shows tour A's date.
                    if (nextTourDataList.get(firstVisiblePosition) instanceof DataNaechsteTouren) {
                        final Object data = nextTourDataList.get(firstVisiblePosition);
                        DataNaechsteTouren dataObject = (DataNaechsteTouren) data;
                        text.setText(dataObject.getTourDatum());
                    } else if (firstVisiblePosition + 1 < nextTourDataList.size()) {
                        final Object data = nextTourDataList.get(firstVisiblePosition + 1);
                        DataNaechsteTouren dataObject = (DataNaechsteTouren) data;
                        text.setText(dataObject.getTourDatum());
                    }
                }
            } else {
                if (firstVisiblePosition >= 0) {
                    TextView text = (TextView) view.findViewById(R.id.fragment_naechste_touren_tourname);
                    CardView cardView = (CardView) view.findViewById(R.id.cardview);
                    cardView.setVisibility(View.VISIBLE);
                    if (nextTourDataList.get(firstVisiblePosition) instanceof DataNaechsteTouren) {
                        final Object data = nextTourDataList.get(firstVisiblePosition);
                        DataNaechsteTouren dataObject = (DataNaechsteTouren) data;
                        text.setText(dataObject.getTourDatum());
                    } else if (firstVisiblePosition + 1 < nextTourDataList.size()) {
                        final Object data = nextTourDataList.get(firstVisiblePosition + 1);
                        DataNaechsteTouren dataObject = (DataNaechsteTouren) data;
                        text.setText(dataObject.getTourDatum());
                    }

                }
            }

        } catch (Exception e) {

        }
    }

    @Override
    public void onItemClicked(int position) {

    }

    @Override
    public boolean onItemLongClicked(int position) {
        return false;
    }
}
