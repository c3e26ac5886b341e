package ch.ralratec.schulbus.business;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.provider.BaseColumns;

import ch.ralratec.schulbus.service.ServiceImpl;

public class NaechsteTourenBusinessImpl {
	private Context context;
	
	public NaechsteTourenBusinessImpl(Context context){
		this.context = context;
	}
	
	public Cursor getPassengersDeboarding(int stoppId) throws SQLiteException {
		try {
			// The outer join to Customer keeps a passenger row even when its customer is missing, so
			// the first name and customer name columns can be null in the returned cursor.
			String table = "Stopp s LEFT OUTER JOIN Passenger p ON p.StoppId = s.Id LEFT OUTER JOIN Customer c on c.Id = p.CustomerId";
			String firstname = "c.FirstName";
			String customername = "c.CustomerName";
			
			return ServiceImpl.getDatabaseService(context).getData(table, new String[] { "s." + BaseColumns._ID, firstname, customername}, "s.Id = ? AND p.Status = 'Out'", new String[] { String.valueOf(stoppId) }, null, null, null);
		} catch (SQLiteException se) {
			throw se;
		}
	}

}
