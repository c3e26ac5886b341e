/*
 * Binds a list of DataEinAussteigen records to list rows, one row per record. getView reuses a
 * recycled row when given one, otherwise inflates the layout id handed to the constructor, then
 * fills the id, name, address, phone and remark views from the record at that position. Phone and
 * remark views are hidden when they have no value, and the name gets a red background when the
 * record carries a validation value.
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

public class InItemAdapter extends ArrayAdapter<DataEinAussteigen> {

    /**
     * Layout resource inflated for each new row.
     */
    private int resourceId;
    /**
     * Same list object the superclass was given, so positions here match the adapter's own count.
     */
    private ArrayList<DataEinAussteigen> items;

    public InItemAdapter(Context context, int textViewResourceId, ArrayList<DataEinAussteigen> objects) {
        super(context, textViewResourceId, objects);
        resourceId=textViewResourceId;
        this.items=objects;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row handed back for reuse may still show an earlier record, so every visibility and
        // colour below is set on both branches rather than only when needed.
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(this.resourceId, null);
        }
        DataEinAussteigen item = items.get(position);
        if (item != null) {
            TextView passengerIdTextView = (TextView) v.findViewById(R.id.fragment_einsteigen_passengerid);
            TextView passengerNameTextView = (TextView) v.findViewById(R.id.fragment_einsteigen_name);
            TextView passengerAddressTextView = (TextView) v.findViewById(R.id.fragment_einsteigen_adresse);
            TextView passengerFoneTextView = (TextView) v.findViewById(R.id.fragment_einsteigen_telefon);
            TextView passengerRemarksTextView = (TextView) v.findViewById(R.id.fragment_einsteigen_remarks);
            if (passengerIdTextView != null) {
                passengerIdTextView.setText(item.getPassengerId());
            }
            if (passengerNameTextView != null) {
                // Example: first name "Anna" and name "Meier" show as "Anna Meier".
                passengerNameTextView.setText(item.getVorname()+" " + item.getName());
            }
            if(passengerAddressTextView!=null){
                // Street, postal code and place are joined with single spaces, for example
                // "Dorfstrasse 1 8000 Ort".
                passengerAddressTextView.setText(item.getAdresse()+" " + item.getPlz()+" " + item.getOrt());
            }
            if(passengerFoneTextView!=null){
                String phoneNumber = item.getTelefonnummer();
                // An empty string or the literal text "null" counts as no number, and GONE removes
                // the view from the row's layout.
                if(phoneNumber.length()==0|phoneNumber.equals("null")){
                    passengerFoneTextView.setVisibility(View.GONE);
                }else{
                    passengerFoneTextView.setVisibility(View.VISIBLE);
                    passengerFoneTextView.setText(phoneNumber);
                }
            }
            if(passengerRemarksTextView !=null){
                String remarks = item.getRemarks();
                if(remarks.length()==0|remarks.equals("null")){
                    passengerRemarksTextView.setVisibility(View.GONE);
                }else{
                    passengerRemarksTextView.setVisibility(View.VISIBLE);
                    passengerRemarksTextView.setText(remarks);
                }
            }
            // A validation value that is null or empty gives a transparent background; any other
            // value marks the name red.
            if(item.getValidated()==null||item.getValidated().equals("")) {
                passengerNameTextView.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.transparent));
            }else{
                passengerNameTextView.setBackgroundColor(Color.RED);
            }

        }
        return v;
    }
}
