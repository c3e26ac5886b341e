/*
 * Fills AdapterView rows with tour data: getView reuses or inflates the row layout and writes the
 * tour's id, name, date with start time, driver and duration into whichever of those views exist.
 * It then colours the name view by status: Ongoing, Done and Canceled give yellow, green and red.
 * Any other status gives orange when the tour was modified after getToday() and transparent
 * otherwise.
 */
package ch.ralratec.schulbus.gui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.ralratec.schulbus.R;
import ch.ralratec.schulbus.business.stuff.DateUtility;

import java.util.ArrayList;

public class NextTourItemAdapter extends ArrayAdapter<DataNaechsteTouren> {

    private int layoutResource;
    /**
     * Same list object that was passed to the superclass; getView reads its rows by position.
     */
    private ArrayList <DataNaechsteTouren> objects;

    public NextTourItemAdapter(Context context, int resource, ArrayList<DataNaechsteTouren> objects) {
        super(context, resource, objects);
        this.layoutResource = resource;
        this.objects = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(layoutResource, null);
        }

        // A null entry skips all binding, so the row is returned with whatever its views already
        // showed.
        DataNaechsteTouren dataNaechsteTouren = objects.get(position);

        if (dataNaechsteTouren != null) {
            TextView tourId = convertView.findViewById(R.id.fragment_naechste_touren_tourid);
            TextView tourName = convertView.findViewById(R.id.fragment_naechste_touren_tourname);
            TextView tourDate = convertView.findViewById(R.id.fragment_naechste_touren_tourdatum);
            TextView tourBeginning = convertView.findViewById(R.id.fragment_naechste_touren_tourbeginn);
            TextView tourDuration = convertView.findViewById(R.id.fragment_naechste_touren_tourdauer);

            // Each view is set only when the layout contains it, since findViewById returns null
            // for an absent id.
            if (tourId != null) {
                tourId.setText(dataNaechsteTouren.getTourId());
            }

            if (tourName != null) {
                tourName.setText(dataNaechsteTouren.getTourName());
            }

            if (tourDate != null) {
                // Date and start time share one view, joined by a space.
                tourDate.setText(dataNaechsteTouren.getTourDatum()+ " " +dataNaechsteTouren.getTourBeginn());
            }

            if (tourBeginning != null) {
                // The view named for the start time shows the driver.
                tourBeginning.setText(dataNaechsteTouren.getDriver());
            }

            if (tourDuration != null) {
                tourDuration.setText(dataNaechsteTouren.getTourDauer());
            }

            // The style calls are not guarded by a null check on tourName; a layout without that
            // view throws and the catch swallows it. The colour is cleared first, so a null status
            // or date does not leave a recycled row with another tour's colour.
            try {
                tourName.setBackgroundColor(Color.TRANSPARENT);
                if(dataNaechsteTouren.getTourStatus().equals("Ongoing")){
                    tourName.setBackgroundColor(Color.YELLOW);
                }else if(dataNaechsteTouren.getTourStatus().equals("Done")){
                    tourName.setBackgroundColor(Color.GREEN);
                }else if(dataNaechsteTouren.getTourStatus().equals("Canceled")){
                    tourName.setBackgroundColor(Color.RED);
                }else{
                    // after() is strict, so a modification exactly at getToday() keeps the
                    // transparent colour.
                    if(dataNaechsteTouren.getLastModification().after(DateUtility.getToday())){
                        tourName.setBackgroundColor(getContext().getResources().getColor(R.color.orange));
                    }else{
                        tourName.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            }catch (Exception e){
                // TourStatus is probably null
            }
        }

        return convertView;
    }
}
