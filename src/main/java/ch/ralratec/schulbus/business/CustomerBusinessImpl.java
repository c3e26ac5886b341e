/*
 * Searches active customers whose last or first name starts with a given text and turns each
 * matching row into a Customer holding display-ready strings. The query joins every customer to
 * its address and its final bus stop, so a customer lacking either row is not returned; results
 * are sorted by first name.
 */
package ch.ralratec.schulbus.business;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import ch.ralratec.schulbus.business.stuff.Constants;
import ch.ralratec.schulbus.gui.Customer;
import ch.ralratec.schulbus.service.ServiceImpl;

import java.util.ArrayList;
import java.util.Date;

/**
 * Keeps only the Context, which each query hands to ServiceImpl to reach the database service.
 */
public class CustomerBusinessImpl {
	private final String TAG = "CustomerBusinessImpl";
	private Context context;

	public CustomerBusinessImpl(Context arg_context) {
		context = arg_context;
	}

	/**
	 * Rückgabe einer Liste mit den Daten aller passenden aktiven Kunden
	 * 
	 * @param search_string Zu Suchender String
	 * @return Liste mit allen gefundenen Kunden
	 * @throws SQLiteException
	 */
	public ArrayList<Customer> getCustomer(String search_string) throws SQLiteException {
		Customer customer = null;
		ArrayList<Customer> customerlist = new ArrayList<Customer>();
		try {

			String qry = "select " 

			+ "c.Id," 

			+ "c.FirstName,"

			+ "c.CustomerName," 

			+ "c.Birthday," 

			+ "c.SchoolClass," 

			+ "c.Teacher," 

			+ "c.Active," 

			+ "c.MobilePhone," 

			+ "c.Description as Customer_Remarks ," 

			+ "a.Street," 

			+ "a.PostalCode," 

			+ "a.City," 

			+ "a.Description," 

			+ "a.Coordinates," 

			+ "a.Description," 
			
			+ "b.BusStoppName" 

			+ " from customer c " 

			+ "join address a " + "on c.id = a.customerid " 
			
			+ "join BusStopp b on c.FinalBusStoppId = b.Id" 

			+ " where " + "(" 

			+ "CustomerName LIKE ?" 

			+ " OR " + "FirstName LIKE ?" 

			+ ") " + "AND " + "c.Active = ? " + "order by c.FirstName " 

			+ "ASC";

			// Arguments bind in placeholder order: last-name pattern, first-name pattern, then "1"
			// for c.Active. Each pattern gets only a trailing %, so "Mü" finds "Müller" but not
			// "Obermüller", and an empty search text finds every active customer.
			Cursor results = ServiceImpl.getDatabaseService(context).getRawData(qry,
			        new String[] { search_string + "%", search_string + "%", "1" });

			// A null cursor or one without rows gives an empty list, not an exception.
			if (results != null) {
				if (results.moveToFirst()) {
					while (!results.isAfterLast()) {

						customer = new Customer();

						customer.setCustomerId(results.getString(results.getColumnIndex("Id")));
						customer.setFirstName(results.getString(results.getColumnIndex("FirstName")));
						customer.setLastName(results.getString(results.getColumnIndex("CustomerName")));

						String customerBirthday = results.getString(results.getColumnIndex("Birthday"));
						Date date = new Date();
						try {
							date = Constants.sqlDateFormat.parse(customerBirthday);
						} catch (Exception e) {
							// Bei ungültigem Datum wird das aktuelle Datum verwendet
						}
						// The birthday is parsed with the SQL pattern and written back with the
						// date-only display pattern, so Customer stores text, not a Date.
						customer.setBirthDay(Constants.globalDateFormatDateOnly.format(date));

						String customerSchoolClass = results.getString(results.getColumnIndex("SchoolClass"));
						// The literal text "null" becomes an empty string; teacher and phone below
						// follow the same rule.
						if (customerSchoolClass.equals("null")) {
							customerSchoolClass = "";
						}
						customer.setSchoolClass(customerSchoolClass);

						String customerTeacher = results.getString(results.getColumnIndex("Teacher"));
						if (customerTeacher.equals("null")) {
							customerTeacher = "";
						}
						customer.setTeacher(customerTeacher);

						// Always "1" here, since the query keeps only rows with c.Active = 1.
						customer.setActive(results.getString(results.getColumnIndex("Active")));

						String customerPhone = results.getString(results.getColumnIndex("MobilePhone"));
						if (customerPhone.equals("null")) {
							customerPhone = "";
						}
						customer.setPhoneNumber(customerPhone);

						// The final destination is the name of the bus stop joined through
						// c.FinalBusStoppId.
						customer.setFinalDestination(results.getString(results.getColumnIndex("BusStoppName")));

						customer.setAddress(results.getString(results.getColumnIndex("Street")));
						customer.setZip(results.getString(results.getColumnIndex("PostalCode")));
						customer.setCity(results.getString(results.getColumnIndex("City")));

						customer.setCoordinates(results.getString(results.getColumnIndex("Coordinates")));

						// Both a.Description and c.Description (aliased as Customer_Remarks) are
						// selected. This line reads the alias, the customer's own remarks.
						String customerRemarks = results.getString(results.getColumnIndex("Customer_Remarks"));
						customer.setRemarks(customerRemarks);

						customerlist.add(customer);

						results.moveToNext();
					}
				}
				results.close();
			}

		} catch (SQLiteException e) {
			// Database errors pass to the caller unchanged.
			throw e;
		}

		return customerlist;
	}
}
