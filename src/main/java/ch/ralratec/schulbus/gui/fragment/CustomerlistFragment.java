/*
 * Lists either customers or bus drivers, chosen by the "Type" argument, and filters them by the
 * text in a search field. Each text change starts a TextChanged task, which queries the business
 * layer in the background, stores the result in a static list and sets a matching adapter on the
 * UI thread. A tap opens a details dialog for the entry at that position, and a long press opens a
 * geo: URI for its address. The search text is kept across recreation through the saved instance
 * state.
 */
package ch.ralratec.schulbus.gui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ch.ralratec.schulbus.R;
import ch.ralratec.schulbus.business.BusinessImpl;
import ch.ralratec.schulbus.gui.Customer;
import ch.ralratec.schulbus.gui.CustomerItemAdapter;
import ch.ralratec.schulbus.gui.Driver;
import ch.ralratec.schulbus.gui.DriverItemAdapter;
import ch.ralratec.schulbus.gui.fragment.dialog.DriverListDetailsDialog;
import ch.ralratec.schulbus.gui.fragment.dialog.PassengerListDetailsDialog;

import java.util.ArrayList;

public class CustomerlistFragment extends ListFragment implements
        AdapterView.OnItemLongClickListener,
        View.OnClickListener
{

    /**
     * Static, so every instance shares them; list positions index into whichever list the last
     * finished TextChanged task stored.
     */
    private static ArrayList<Customer> customerList;
    private static ArrayList<Driver> driverList;

    static String text = "a";
    View v;
    String type;

    /**
     * The arguments must contain "Type", which onCreate reads.
     */
    public static CustomerlistFragment newInstance(Bundle args) {
        CustomerlistFragment f = new CustomerlistFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        String dialogTitle, dialogText;
        if(type.equals("ListPassengers")){
            // position indexes customerList as last loaded, because the adapter was built from
            // that list.
            Customer myPerson=customerList.get(position);
            dialogTitle= myPerson.getFirstName()+" "+myPerson.getLastName()+"\n";
            dialogText= myPerson.getAddress()+"\n"+myPerson.getZip()+" "+myPerson.getCity()+"\n"+myPerson.getBirthDay()+"\nTel: "+myPerson.getPhoneNumber()+"\nKlasse: "+myPerson.getSchoolClass()+"\nLehrer: "+myPerson.getTeacher()+"\nZiel: "+myPerson.getFinalDestination()+"\nBemerkungen: "+myPerson.getRemarks();
            // The customer id string is parsed to an int for the dialog; a non-numeric id makes
            // Integer.valueOf throw NumberFormatException.
            PassengerListDetailsDialog msgDialog = PassengerListDetailsDialog.newInstance(Integer.valueOf(myPerson.getCustomerId()),dialogTitle,dialogText);
            msgDialog.show(getFragmentManager(), "dialog");
        }
        else {
            Driver myDriver = driverList.get(position);
            dialogTitle = myDriver.getFullName() + "\n";
            dialogText = myDriver.getStreet() + "\n" + myDriver.getZip() + " " + myDriver.getCity() + "\nTel: " + myDriver.getPhone();
            DriverListDetailsDialog msgDialog = DriverListDetailsDialog.newInstance(Integer.valueOf(myDriver.getDriverId()), dialogTitle, dialogText);
            msgDialog.show(getFragmentManager(), "dialog");

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Read from the arguments, which are kept when the system recreates the fragment. Any
        // value other than "ListPassengers" means drivers.
        type=getArguments().getString("Type");
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // Kept in v for onActivityCreated, which looks up the close icon and the search field in
        // it.
        v = inflater.inflate(R.layout.fragment_customerlist, container, false);
        return v;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ImageView CloseIcon=(ImageView) v.findViewById(R.id.imageView1);
        CloseIcon.setOnClickListener(this);
        TextView searchTextInput=(TextView) v.findViewById(R.id.search_input);
        // The restored text is set before the watcher is added, so it starts no query.
        if (savedInstanceState != null)
            searchTextInput.setText(savedInstanceState.getString("SearchText"));
        searchTextInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                    CustomerlistFragment.TextChanged textChanged = new CustomerlistFragment.TextChanged();
                    // Not waited for: the tasks run one after another, so the last search text
                    // gives the list shown last.
                    textChanged.execute(s.toString());
                text=s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // On a fresh start the list is filled by one query with the empty search text.
        if (savedInstanceState == null) {
            searchTextInput.setText("");
            CustomerlistFragment.TextChanged textChanged = new CustomerlistFragment.TextChanged();
            textChanged.execute(searchTextInput.getText().toString());
        }
        getListView().setOnItemLongClickListener(this);
        // Keeps the soft keyboard hidden when the window is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle){
        // Read back in onActivityCreated to restore the search field.
        bundle.putString("SearchText", ((TextView)getView().findViewById(R.id.search_input)).getText().toString());
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    /**
     * The close icon clears the search field; the watcher then starts a query with the empty text.
     */
    @Override
    public void onClick(View v) {
        ((EditText)getView().findViewById(R.id.search_input)).setText("");
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final String url;
        if(type.equals("ListPassengers")) {
            // Builds a URI such as geo:<coordinates>?q=<address>,+<zip>+<city> for whichever app
            // handles ACTION_VIEW. Returning true consumes the long press, so no tap is also
            // reported.
            url = "geo:" + customerList.get(position).getCoordinates() + "?q=" +
                    customerList.get(position).getAddress() + ",+" +
                    customerList.get(position).getZip() + "+" +
                    customerList.get(position).getCity();
        }else{
            url = "geo:" + driverList.get(position).getCoordinates() + "?q=" +
                    driverList.get(position).getStreet() + ",+" +
                    driverList.get(position).getZip() + "+" +
                    driverList.get(position).getCity();
        }
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
        getContext().startActivity(intent);

        return true;
    }

    /**
     * Queries in the background and overwrites the static list for the current type; the returned
     * 1 is not read.
     */
    private class TextChanged extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            String querry=params[0];
            if(type.equals("ListPassengers")) {
                customerList= BusinessImpl.getCustomerBusinessImpl(getActivity()).getCustomer(querry);
            }else{
                driverList=BusinessImpl.getBusDriverBusinessImpl(getActivity()).getAllBusDrivers(querry);
            }

            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            android.os.StrictMode.ThreadPolicy policy = new android.os.StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            // A cancelled task leaves the list as it was.
            if (isCancelled()) {
                return;
            }
            try {
                if(type.equals("ListPassengers")) {
                    getActivity().setTitle(getResources().getString(R.string.all_passengers));
                    // An empty result removes the adapter instead of building one over no entries.
                    if(!customerList.isEmpty()) {
                        CustomerItemAdapter customerAdapter=new CustomerItemAdapter(getActivity().getApplicationContext(),R.layout.fragment_customerlist_item,customerList);
                        getListView().setAdapter(customerAdapter);
                    }else{
                        getListView().setAdapter(null);
                    }
                }else{
                    getActivity().setTitle(getResources().getString(R.string.all_drivers));
                    if(!driverList.isEmpty()) {
                        DriverItemAdapter driverAdapter=new DriverItemAdapter(getActivity().getApplicationContext(), R.layout.fragment_driverlist_item, driverList);
                        getListView().setAdapter(driverAdapter);
                    }else{
                        getListView().setAdapter(null);
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
}
