/*
 * Turns each Customer in a list into one row for an AdapterView: getView reuses the row it is
 * offered or inflates the layout given at construction. It then copies the customer's fields into
 * whichever of seven known TextViews that layout contains. The same list object is handed to the
 * superclass and kept here, and getView reads rows from it by position.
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

public class CustomerItemAdapter extends ArrayAdapter<Customer> {

    /**
     * Layout id inflated for a row when no recycled view is offered; the same id is passed to the
     * superclass.
     */
    private int layoutResource;
    private ArrayList <Customer> objects;

    public CustomerItemAdapter(Context context, int resource, ArrayList<Customer> objects) {
        super(context, resource, objects);
        this.layoutResource = resource;
        this.objects = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is an earlier row being reused, so inflation happens only for new
        // rows and the texts set below overwrite the old customer's values.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the layout params on the XML root are not applied
            // to the row.
            convertView = layoutInflater.inflate(layoutResource, null);
        }

        Customer customer = objects.get(position);

        TextView customerName = convertView.findViewById(R.id.fragment_list_name);
        TextView customerBirthDay = convertView.findViewById(R.id.fragment_customerlist_birthday);
        TextView customerAddress = convertView.findViewById(R.id.fragment_list_address);
        TextView customerPhoneNumber = convertView.findViewById(R.id.fragment_list_phone);
        TextView customerSchoolClass = convertView.findViewById(R.id.fragment_customerlist_schoolclass);
        TextView customerTeacher = convertView.findViewById(R.id.fragment_customerlist_teacher);
        TextView customerSchool = convertView.findViewById(R.id.fragment_customerlist_school);

        // Each view is optional because findViewById returns null for an id the layout lacks, so
        // one adapter serves layouts that show only some fields; first name A and last name B show
        // as "A B".
        if (customerName != null) {
            customerName.setText(customer.getFirstName()+" "+customer.getLastName());
        }

        if (customerBirthDay != null) {
            customerBirthDay.setText(customer.getBirthDay());
        }

        // Address is street then city with one space between; a null part is printed as the text
        // "null" by string concatenation.
        if (customerAddress != null) {
            customerAddress.setText(customer.getAddress()+" "+customer.getCity());
        }

        if (customerPhoneNumber != null) {
            customerPhoneNumber.setText(customer.getPhoneNumber());
        }

        if (customerSchoolClass != null) {
            customerSchoolClass.setText(customer.getSchoolClass());
        }

        if (customerTeacher != null) {
            customerTeacher.setText(customer.getTeacher());
        }
        if (customerSchool != null) {
            // The school view shows the customer's final destination.
            customerSchool.setText(customer.getFinalDestination());
        }

        return convertView;
    }

}
