/*
 * ArrayAdapter version of the stop list. getView reuses or inflates the row layout given at
 * construction and copies id, arrival and departure times, name, street, postal code with town,
 * and remarks into it. Any text field the layout lacks is skipped. A served stop is marked by a
 * green background behind the arrival time, and any other stop gets a transparent one.
 */
package ch.ralratec.schulbus.gui;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.ralratec.schulbus.R;

import java.util.ArrayList;

public class StoppItemAdapter extends ArrayAdapter<DataStopp> {

    private ArrayList<DataStopp> objects;
    private int layoutResource;

    public StoppItemAdapter(Context context, int layoutResource, ArrayList<DataStopp> objects) {
        super(context, layoutResource, objects);
        this.layoutResource = layoutResource;
        this.objects = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row skips inflation, but its child views are looked up again below on every
        // call.
        View view = convertView;
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(layoutResource, null);
        }

        // A null entry returns the row unchanged, so a reused row still shows its earlier stop.
        DataStopp stopp = objects.get(position);

        if (stopp != null) {
            TextView stoppId = view.findViewById(R.id.fragment_stopp_stoppid);
            TextView arrival = view.findViewById(R.id.fragment_stopp_zeit_ankunft);
            TextView departure = view.findViewById(R.id.fragment_stopp_zeit_abfahrt);
            TextView stoppName = view.findViewById(R.id.fragment_stopp_name);
            TextView address = view.findViewById(R.id.fragment_stopp_adresse_strasse);
            TextView addressCity = view.findViewById(R.id.fragment_stopp_adresse_ort);
            TextView stopRemarks = view.findViewById(R.id.fragment_stopp_remarks);

            if (stoppId != null) {
                stoppId.setText(stopp.getStoppId());
            }

            if (arrival != null) {
                arrival.setText(stopp.getStoppZeitAnkunft());
            }

            if (departure != null) {
                departure.setText(stopp.getStoppZeitAbfahrt());
            }

            if (stoppName != null) {
                stoppName.setText(stopp.getStoppName());
            }

            if (address != null) {
                address.setText(stopp.getStoppAdresse());
            }

            if (addressCity != null) {
                // Postal code and town joined by one space, e.g. "8000 Bern".
                addressCity.setText(String.format("%s %s", stopp.getStoppPlz(), stopp.getStoppOrt()));
            }

            if (stopRemarks != null) {

                // Empty remarks collapse the field with GONE. Otherwise it is shown with the text.
                if (stopp.getStoppRemarks().length() == 0) {
                    stopRemarks.setVisibility(View.GONE);
                } else {
                    stopRemarks.setVisibility(View.VISIBLE);
                    stopRemarks.setText(stopp.getStoppRemarks());

                }
            }

            // Unlike the fields above, arrival is used here without a null check, so the layout
            // must contain the arrival id.
            if (stopp.isStoppServed() == true){
                arrival.setBackgroundColor(Color.GREEN);
            }else{
                arrival.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent)); //No Validation displayed
            }
        }
        return view;
    }
}
