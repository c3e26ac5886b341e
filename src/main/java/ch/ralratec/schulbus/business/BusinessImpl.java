/*
 * Static factory for the business-logic classes: every getter builds a new instance around the
 * passed Context, so no instance is cached or shared between calls.
 */
package ch.ralratec.schulbus.business;

import android.content.Context;

public class BusinessImpl {

	/**
	 * The business classes also reach each other through this factory; GeneralBusinessImpl, for
	 * example, reads the lastUpdate setting via getSettingsBusinessImpl.
	 */
	public static GeneralBusinessImpl getGeneralBusinessImpl(Context arg_context) {
		return new GeneralBusinessImpl(arg_context);
	}

	public static BusdriverBusinessImpl getBusDriverBusinessImpl(Context arg_context) {
		return new BusdriverBusinessImpl(arg_context);
	}

	public static TourBusinessImpl getTourBusinessImpl(Context arg_context) {
		return new TourBusinessImpl(arg_context);
	}

	public static StoppBusinessImpl getStoppBusinessImpl(Context arg_context) {
		return new StoppBusinessImpl(arg_context);
	}

	public static PassengerBusinessImpl getPassengerBusinessImpl(Context arg_context) {
		return new PassengerBusinessImpl(arg_context);
	}

	public static SettingsBusinessImpl getSettingsBusinessImpl(Context arg_context) {
		return new SettingsBusinessImpl(arg_context);
	}

	public static FahrzeugBusinessImpl getFahrzeugBusinessImpl(Context arg_context) {
		return new FahrzeugBusinessImpl(arg_context);
	}
	
	public static CustomerBusinessImpl getCustomerBusinessImpl(Context arg_context) {
		return new CustomerBusinessImpl(arg_context);
	}
}
