/*
 * Acts both as a bound Android service and as a set of static factories for the app's service
 * objects. Each getter builds a new instance on every call, with no caching. Callers therefore
 * share state only where the created class keeps it itself, as DatabaseServiceImpl does with its
 * static database handle. Most factories pass the caller's Context on, but the settings, updates
 * and user services are built without one.
 */
package ch.ralratec.schulbus.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import ch.ralratec.schulbus.service.tables.AddressServiceImpl;
import ch.ralratec.schulbus.service.tables.AllSettingsServiceImpl;
import ch.ralratec.schulbus.service.tables.BusDriverServiceImpl;
import ch.ralratec.schulbus.service.tables.BusServiceImpl;
import ch.ralratec.schulbus.service.tables.BusStoppServiceImpl;
import ch.ralratec.schulbus.service.tables.CustomerServiceImpl;
import ch.ralratec.schulbus.service.tables.PassengerServiceImpl;
import ch.ralratec.schulbus.service.tables.RegionServiceImpl;
import ch.ralratec.schulbus.service.tables.StoppServiceImpl;
import ch.ralratec.schulbus.service.tables.TourServiceImpl;
import ch.ralratec.schulbus.service.tables.UpdatesServiceImpl;
import ch.ralratec.schulbus.service.tables.UserServiceImpl;

public class ServiceImpl extends Service {

    /**
     * Carries no methods of its own, so binding to this service yields only a plain Binder.
     */
    private final IBinder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Each factory below builds a fresh object per call, so two calls never return the same
     * instance.
     */
    public static AddressServiceImpl getAddressServiceImpl(Context context) {return new AddressServiceImpl(context);}

    public static AllSettingsServiceImpl getAllSettingsServiceImpl() {return new AllSettingsServiceImpl();}

    public static BusDriverServiceImpl getBusDriverServiceImpl(Context context) {return new BusDriverServiceImpl(context);}

    public static BusServiceImpl getBusServiceImpl(Context context) {return new BusServiceImpl(context);}

    public static BusStoppServiceImpl getBusStoppServiceImpl(Context context) {return new BusStoppServiceImpl(context);}

    public static CustomerServiceImpl getCustomerServiceImpl(Context context) {return new CustomerServiceImpl(context);}

    public static PassengerServiceImpl getPassengerServiceImpl(Context context) {return new PassengerServiceImpl(context);}

    public static RegionServiceImpl getRegionServiceImpl(Context context) {return new RegionServiceImpl(context);}

    public static StoppServiceImpl getStoppServiceImpl(Context context) {return new StoppServiceImpl(context);}

    public static TourServiceImpl getTourServiceImpl(Context context) {return new TourServiceImpl(context);}

    public static UpdatesServiceImpl getUpdatesServiceImpl() {return new UpdatesServiceImpl();}

    public static UpdateDataImpl getUpdateDataImpl(Context context) {return new UpdateDataImpl(context);}

    public static UserServiceImpl getUserServiceImpl() {return new UserServiceImpl();}

    public static WlanServiceImpl getWlanServiceImpl(Context context) {return new WlanServiceImpl(context);}

    /**
     * Returns a new wrapper each time, but once the database is opened, every wrapper reuses the
     * same static handle.
     */
    public static DatabaseServiceImpl getDatabaseService(Context context) {return new DatabaseServiceImpl(context);}

    public static WebservicesImpl getWebservicesImpl(Context context) {return new WebservicesImpl(context);}

    public static UpdateLocationImpl getUpdateLocationImpl(Context context) {return new UpdateLocationImpl(context);}

}
