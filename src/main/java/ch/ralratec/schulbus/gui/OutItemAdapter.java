/*
 * Binds DataEinAussteigen passengers into rows of an ArrayAdapter-backed list. getView reuses the
 * row view offered for recycling, or inflates the layout given to the constructor when none is
 * offered. It then fills id, name, address, phone and remarks from the passenger at that position.
 * The name field's background shows whether the passenger has any validation value.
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

public class OutItemAdapter extends ArrayAdapter<DataEinAussteigen> {

    /**
     * Same list handed to super. getView reads positions from this reference directly.
     */
    private ArrayList<DataEinAussteigen> objects;
    private int layoutResource;

    public OutItemAdapter(Context context, int layoutResource, ArrayList<DataEinAussteigen> objects) {
        super(context, layoutResource, objects);
        this.layoutResource = layoutResource;
        this.objects = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // When convertView is supplied, inflation is skipped. The child views are still looked up
        // again on every call, because none are stored on the row.
        View view = convertView;
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(layoutResource, null);
        }

        // For a null entry the row is returned as it was, so a reused row still shows the previous
        // passenger.
        DataEinAussteigen passenger = objects.get(position);

        if (passenger != null) {
            TextView pid = view.findViewById(R.id.fragment_einsteigen_passengerid);
            TextView name = view.findViewById(R.id.fragment_einsteigen_name);
            TextView addr = view.findViewById(R.id.fragment_einsteigen_adresse);
            TextView fone = view.findViewById(R.id.fragment_einsteigen_telefon);
            TextView remarks = view.findViewById(R.id.fragment_einsteigen_remarks);

            if (pid != null) {
                pid.setText(passenger.getPassengerId());
            }

            if (name != null) {
                // First name and surname joined by one space, e.g. "Anna Muster".
                name.setText(passenger.getVorname() + " " + passenger.getName());
            }

            if (addr != null) {
                addr.setText(passenger.getAdresse() + " " + passenger.getPlz() + " " + passenger.getOrt());
            }

            if (fone != null) {
                String tel = passenger.getTelefonnummer();

                // Hide the telefon number field if it has not been set or stored database
                // return "null"
                if (tel.equals("null") | tel.length() == 0) {
                    fone.setVisibility(View.GONE);
                }else{
                    fone.setVisibility(View.VISIBLE);
                    fone.setText(tel);
                }

            }

            if (remarks != null) {
                String stopRemarks = passenger.getRemarks();

                // Hide the remarks field if it has not been set or stored database
                // return "null"
                if (stopRemarks.equals("null") | stopRemarks.length() == 0) {
                    remarks.setVisibility(View.GONE);
                } else {
                    remarks.setVisibility(View.VISIBLE);
                    remarks.setText(stopRemarks);
                }
            }


            // An empty validation value clears the name background. Any non-empty value, whatever
            // its text, paints it red.
            if (passenger.getValidated().equals("")) {
                name.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent)); //No Validation displayed
            } else {
                name.setBackgroundColor(Color.RED);
            }
        }
        return view;
    }
}
