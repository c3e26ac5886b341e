/*
 * Turns each Driver in a list into one row for an AdapterView, following the same steps as the
 * customer rows. getView reuses or inflates the row layout, then fills the name, address and phone
 * views when the layout has them. It looks up the same view ids as CustomerItemAdapter, so one row
 * layout can serve both lists.
 */
package ch.ralratec.schulbus.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.ralratec.schulbus.R;

import java.util.ArrayList;

public class DriverItemAdapter extends ArrayAdapter<Driver> {

    private int layoutResource;
    private ArrayList <Driver> objects;

    public DriverItemAdapter(Context context, int resource, ArrayList<Driver> objects) {
        super(context, resource, objects);
        this.layoutResource = resource;
        this.objects = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation happens only when the list offers no recycled row, and a recycled one already
        // contains the views looked up below.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(layoutResource, null);
        }

        Driver driver = objects.get(position);

        TextView driverName = convertView.findViewById(R.id.fragment_list_name);
        TextView driverBirthDay = convertView.findViewById(R.id.fragment_customerlist_birthday);
        TextView driverAddress = convertView.findViewById(R.id.fragment_list_address);
        TextView driverPhoneNumber = convertView.findViewById(R.id.fragment_list_phone);
        TextView driverSchoolClass = convertView.findViewById(R.id.fragment_customerlist_schoolclass);
        TextView driverTeacher = convertView.findViewById(R.id.fragment_customerlist_teacher);
        TextView driverSchool = convertView.findViewById(R.id.fragment_customerlist_school);


        // Null checks let a layout that omits a field still work, since findViewById returns null
        // for an absent id.
        if (driverName != null) {
            driverName.setText(driver.getFullName());
        }


        if (driverAddress != null) {
            // Street and city are joined by one space, so street S and city C show as "S C".
            driverAddress.setText(driver.getStreet()+" "+driver.getCity());
        }

        if (driverPhoneNumber != null) {
            driverPhoneNumber.setText(driver.getPhone());
        }

        return convertView;
    }

}
