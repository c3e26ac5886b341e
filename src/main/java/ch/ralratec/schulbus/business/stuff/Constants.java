/*
 * Collects the app's shared names in one interface: database, table and column names, status
 * texts, selection modes, tab positions, fragment tags, shared date formats and the German and
 * English message texts. Every field of an interface is implicitly public, static and final, so
 * the repeated final modifier adds nothing, and any class implementing Constants can use these
 * names without qualification. Column names repeat literal texts such as Id, Active and
 * LastModification across tables, so each must match its column spelling exactly. DateUtility
 * parses with globalDateFormat from here, so changing that pattern changes what DateUtility
 * accepts.
 */
package ch.ralratec.schulbus.business.stuff;

import java.text.SimpleDateFormat;
import java.util.Locale;

public interface Constants {
	final int NUMBER_OF_RECORDS = 800;
	/**
	 * 60000 milliseconds equals one minute.
	 */
	final int SYNC_MILLIES = 60000;

	/**
	 * Selection flags are stored as the texts 0 and 1, not as booleans or ints, so comparisons
	 * must use String.equals rather than numeric checks.
	 */
	final String NOTSELECTED = "0";
	final String SELECTED = "1";

	/**
	 * Tab indices count from 0; if the tab order changes, both values must change together or the
	 * wrong tab is addressed.
	 */
	final int TAB_POSITION_NAECHSTE_TOUREN = 0;
	final int TAB_POSITION_FAHRT = 1;
	
	final String DATABASE_NAME = "schulbus";

	/**
	 * The first three are the Settings table's column names, the SETTINGS_KEY_ values are entries
	 * looked up in its key column. DateUtility's convertLastUpdate methods take settings dates in
	 * the yyyy-MM-dd HH:mm:ss.S form.
	 */
	final String SETTINGS_KEY = "key";
	final String SETTINGS_VALUE = "value";
	final String SETTINGS_DESCRIPTION = "description";
	final String SETTINGS_KEY_MAX_LENGTH_STRING = "maxLengthString";
	final String SETTINGS_KEY_LAST_UPDATE = "lastUpdate";
	final String SETTINGS_KEY_LOGGED_IN_USER = "loggedInUser";

	/**
	 * Table names; each table's column names follow further down as a group prefixed with the
	 * table name.
	 */
	final String TABLE_ADDRESS = "Address";
	final String TABLE_BUS = "Bus";
	final String TABLE_BUSDRIVER = "BusDriver";
	final String TABLE_BUSSTOPP = "BusStopp";
	final String TABLE_CUSTOMER = "Customer";
	final String TABLE_PASSENGER = "Passenger";
	final String TABLE_PAYER = "Payer";
	final String TABLE_REGION = "Region";
	final String TABLE_SETTINGS = "Settings";
	final String TABLE_STOPP = "Stopp";
	final String TABLE_TOUR = "Tour";
	final String TABLE_USER = "User";

	/**
	 * Column names are exact strings, and several tables share the same text, so ADDRESS_ID,
	 * BUS_ID and the other _ID constants all hold Id and are interchangeable in SQL.
	 */
	final String ADDRESS_ID = "Id";
	final String ADDRESS_CITY = "City";
	final String ADDRESS_COORDINATES = "Coordinates";
	final String ADDRESS_CUSTOMERID = "CustomerId";
	final String ADDRESS_DESCRIPTION = "Description";
	final String ADDRESS_LASTMODIFICATION = "LastModification";
	final String ADDRESS_MAINADDRESS = "MainAddress";
	final String ADDRESS_POSTALCODE = "PostalCode";
	final String ADDRESS_STATE = "State";
	final String ADDRESS_STREET = "Street";

	final String BUS_ACTIVE = "Active";
	final String BUS_BUSNAME = "BusName";
	final String BUS_ID = "Id";
	final String BUS_LASTMODIFICATION = "LastModification";
	final String BUS_TOTALSEATS = "TotalSeats";
	final String BUS_TYPE = "Type";

	final String BUSDRIVER_ACTIVE = "Active";
	final String BUSDRIVER_ADDRESSID = "AddressId";
	final String BUSDRIVER_DRIVERNAME = "DriverName";
	final String BUSDRIVER_DRIVERFULLNAME = "DriverFullName";
	final String BUSDRIVER_FIRSTNAME = "FirstName";
	final String BUSDRIVER_ID = "Id";
	final String BUSDRIVER_LASTMODIFICATION = "LastModification";
	final String BUSDRIVER_MOBILE = "Mobile";
	final String BUSDRIVER_PASSWORD = "Password";
	final String BUSDRIVER_REGIONID = "RegionId";
	final String BUSDRIVER_VALIDFROM = "ValidFrom";
	final String BUSDRIVER_VALIDTO = "ValidTo";

	final String BUSSTOPP_ACTIVE = "Active";
	final String BUSSTOPP_ADDRESSID = "AddressId";
	final String BUSSTOPP_BUSSTOPPNAME = "BusStoppName";
	final String BUSSTOPP_DESCRIPTION = "Description";
	final String BUSSTOPP_ID = "Id";
	final String BUSSTOPP_LASTMODIFICATION = "LastModification";
	final String BUSSTOPP_OWNERID = "OwnerId";
	final String BUSSTOPP_REGIONID = "RegionId";
	final String BUSSTOPP_TYPE = "Type";

	final String CUSTOMER_ACTIVE = "Active";
	final String CUSTOMER_BIRTHDAY = "Birthday";
	final String CUSTOMER_CUSTOMERNAME = "CustomerName";
	final String CUSTOMER_DESCRIPTION = "Description";
	final String CUSTOMER_FINALBUSSTOPPID = "FinalBusStoppId";
	final String CUSTOMER_FIRSTNAME = "FirstName";
	final String CUSTOMER_GENDER = "Gender";
	final String CUSTOMER_ID = "Id";
	final String CUSTOMER_LASTMODIFICATION = "LastModification";
	final String CUSTOMER_MOBILEPHONE = "MobilePhone";
	final String CUSTOMER_PAYERID = "PayerId";
	final String CUSTOMER_REGIONID = "RegionId";
	final String CUSTOMER_SCHOOLCLASS = "SchoolClass";
	final String CUSTOMER_TEACHER = "Teacher";

	final String PASSENGER_CUSTOMERID = "CustomerId";
	final String PASSENGER_DESCRIPTION = "Description";
	final String PASSENGER_ID = "Id";
	final String PASSENGER_LASTMODIFICATION = "LastModification";
	final String PASSENGER_STATUS = "Status";
	final String PASSENGER_STOPPID = "StoppId";

	/**
	 * A second passenger group kept apart from the columns above, holding status and validation
	 * names; PASSENGER_CANCELED and PASSENGER_DELETED carry the same texts as TOUR_CANCELED and
	 * TOUR_DELETED.
	 */
	final String PASSENGER_CANCELED = "Canceled";
	final String PASSENGER_COMMENTS = "Comments";
	final String PASSENGER_DELETED = "Deleted";
	final String PASSENGER_ENTERED = "Entered";
	final String PASSENGER_NOSHOW = "NoShow";
	final String PASSENGER_PASSENGERMOVEMENT = "PassengerMovement";
	final String PASSENGER_VALIDATED = "Validated";
	final String PASSENGER_VALIDATEDBY = "ValidatedBy";
	final String PASSENGER_VALIDATEDDATE = "ValidatedDate";

	final String REGION_ACTIVE = "Active";
	final String REGION_ID = "Id";
	final String REGION_LASTMODIFICATION = "LastModification";
	final String REGION_REGIONNAME = "RegionName";

	final String STOPP_ARRIVALTIME = "ArrivalTime";
	final String STOPP_BUSSTOPPID = "BusStoppId";
	final String STOPP_COORDINATES = "Coordinates";
	final String STOPP_DELETED = "Deleted";
	final String STOPP_DESCRIPTION = "Description";
	final String STOPP_DONOTSTOP = "DoNotStop";
	final String STOPP_ID = "Id";
	/**
	 * Spelled with a lowercase k, unlike KmFromStart below; the text must be kept exactly as it
	 * is.
	 */
	final String STOPP_KMFROMLASTSTOPP = "kmFromLastStopp";
	final String STOPP_KMFROMSTART = "KmFromStart";
	final String STOPP_LASTMODIFICATION = "LastModification";
	final String STOPP_LEAVINGTIME = "LeavingTime";
	final String STOPP_ORDERNUMBER = "OrderNumber";
	final String STOPP_STOPPNAME = "StoppName";
	final String STOPP_STOPPSERVED = "StoppServed";
	final String STOPP_TOURID = "TourId";
	final String STOPP_VALIDATED = "Validated";
	final String STOPP_VALIDATEDBY = "ValidatedBy";
	final String STOPP_VALIDATEDDATE = "ValidatedDate";

	final String STOP_SERVED = "";
	final String STOP_NOT_SERVED = "NotServed";

	/**
	 * Tour columns include the helper columns Beginn and Dauer, which
	 * TEXT_LOG_FUELLEN_HILFSFELDER_TABELLE_TOUR reports as being filled.
	 */
	final String TOUR_BEGINN = "Beginn";
	final String TOUR_BUSDRIVERID = "BusDriverId";
	final String TOUR_BUSID = "BusId";
	final String TOUR_CANCELED = "Canceled";
	final String TOUR_CHANGES = "Changes";
	final String TOUR_DATE = "Date";
	final String TOUR_DAUER = "Dauer";
	final String TOUR_DELETED = "Deleted";
	final String TOUR_DESCRIPTION = "Description";
	final String TOUR_DIRECTION = "Direction";
	final String TOUR_DONE = "Done";
	final String TOUR_ID = "Id";
	final String TOUR_LASTMODIFICATION = "LastModification";
	/**
	 * TOUR_ONGOING, TOUR_DONE and their _CHANGES variants are status texts mixed in among the
	 * column names, not columns themselves.
	 */
	final String TOUR_ONGOING = "Ongoing";
	/**
	 * Integer selection modes interleaved with the tour strings: 0 for actual tours, 1 for all
	 * tours and 2 for all tours of all users; they are not column names.
	 */
	final int ACTUAL_TOURS = 0;
	final int ALL_TOURS = 1;
	final int ALL_TOURS_ALL_USERS = 2;
	final String TOUR_ONGOING_CHANGES = "OngoingWithChanges";
	final String TOUR_DONE_CHANGES = "DoneWithChanges";
	final String TOUR_REGIONID = "RegionId";
	final String TOUR_TEMPLATE = "Template";
	final String TOUR_TEMPLATEID = "TemplateId";
	final String TOUR_TOURLENGTHKM = "TourLengthKm";
	final String TOUR_TOURLENGTHMIN = "TourLengthMin";
	final String TOUR_TOURNAME = "TourName";
	final String TOUR_TOURSTATUS = "TourStatus";
	final String TOUR_VALIDATEDBY = "ValidatedBy";
	final String TOUR_VALIDATEDDATE = "ValidatedDate";
	final String TOUR_NOTHING = "";
	final String MODIFIED = "Modified";

	final String LIST_PASSENGERS = "ListPassengers";
	final String LIST_DRIVERS = "ListDrivers";

	final String TAG_FRAGMENT_NAECHSTE_TOUREN = "naechste_touren";
	final String TAG_FRAGMENT_FAHRZEUG = "fahrzeug";
	final String TAG_FRAGMENT_BESCHREIBUNG = "beschreibung";
	final String TAG_FRAGMENT_STOPP = "stopp";
	/**
	 * Interface fields are static, so every caller shares these very SimpleDateFormat objects.
	 * globalDateFormat and globalDateFormatNoSeconds carry the same pattern dd.MM.yyyy HH:mm, so
	 * neither parses nor prints seconds.
	 */
	final SimpleDateFormat globalDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	final SimpleDateFormat globalDateFormatNoSeconds = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	final SimpleDateFormat globalDateFormatDateOnly = new SimpleDateFormat("dd.MM.yy");
	/**
	 * Despite ISO in its name, the pattern orders year, month and day separated by dots and
	 * includes seconds.
	 */
	final SimpleDateFormat globalDateFormatISO = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

	/**
	 * Same layout as the local sqlFormat instances in DateUtility; the German locale is fixed so
	 * the output does not vary with the device language.
	 */
	final SimpleDateFormat sqlDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);

	/**
	 * User-facing texts are German, while the TEXT_DB_ counters are English and end in ': ' so a
	 * row count can be appended.
	 */
	final String TEXT_DATA_NOT_UPDATED = "Daten konnten nicht aktualisiert werden. Bitte prüfen Sie die Internetverbindung.";
	final String TEXT_NO_WLAN_AVAILABLE = "Keine WLAN Verbindung verfügbar. Aktualisierung der Daten nicht möglich.";
	final String TEXT_WLAN_ACTIVATED_BRUTE_FORCE = "WLAN wurde in Testumgebung mit Brute Force aktiviert.";
	final String TEXT_JSON_OBJECT_READ_ERROR = "jsonObject meldet einen Fehler beim Auslesen der Daten.";
	final String TEXT_DB_NUMBER_OF_ROWS_INSERTED = "Number of rows inserted: ";
	final String TEXT_DB_NUMBER_OF_ROWS_UPDATED = "Number of rows updated: ";
	final String TEXT_DB_NUMBER_OF_ROWS_READ = "Number of rows read on webservice call: ";
	final String TEXT_OPEN_DATABASE_NOT_POSSIBLE = "Datenbank konnte nicht geöffnet werden";
	final String TEXT_MORE_THAN_ONE_ROW = "Mehr als ein Record geliefert. Import/Update abgebrochen.";
	final String TEXT_NO_BUSDRIVER_AVAILABLE = "Kein Busfahrer gefunden.";
	final String TEXT_EXEC_SQL_STRING_ERROR = "execSQL: String ist nicht gültig.";
	final String TEXT_LOG_ACTIVITY_SCHULBUS_UNKNOWN_TAB = "onOptionsItemSelected(): Unbekanntes Tab. Reload nicht möglich.";
	final String TEXT_LOG_MULTIPLE_STOPPS_FOUND = "Zu einer StoppId wurden auf der Tabelle Stopp mehrere Einträge gefunden. Die kleinste wird verwendet.";
	/**
	 * Like the TourId messages below, this text ends in ': ' so that the missing id can be
	 * appended to it.
	 */
	final String TEXT_LOG_NO_STOPP_FOUND = "Zu folgender StoppId wurde kein Stopp gefunden: ";
	final String TEXT_LOG_FUELLEN_HILFSFELDER_TABELLE_TOUR = "Now updating columns 'Beginn' and 'Dauer' of table Tour";
	final String TEXT_LOG_STOPP_EMPTY_ARGUMENT_REOPEN_IMPOSSIBLE = "Gelieferte StoppId ist leer. Stopp kann nicht geöffnet werden.";
	final String TEXT_LOG_STOPP_EMPTY_ARGUMENT = "Gelieferte StoppId ist leer. Dies kann vorkommen, solange noch kein Stopp ausgewählt wurde. Ansonsten muss es überprüft werden.";
	final String TEXT_LOG_FRAGMENT_FAHRZEUG_NO_DATA = "Mit der gelieferten TourId wurden keine Busdaten gefunden. TourId: ";
	final String TEXT_LOG_FAHRZEUG_BUSINESS_IMPL_EMPTY_ARGUMENT = "Gelieferte TourId ist leer.";
	final String TEXT_LOG_PASSENGER_BUSINESS_IMPL = "Keine TourId geliefert. Daten der Passagiere können nicht gelesen werden.";
	final String TEXT_LOG_FRAGMENT_MITFAHRER_NO_DATA = "Mit der gelieferten TourId wurden keine Mitfahrer gefunden. TourId: ";
	final String TEXT_LOG_FRAGMENT_BESCHREIBUNG_NO_DATA = "Mit der gelieferten TourId wurde keine Beschreibung gefunden. TourId: ";
	final String TEXT_LOG_NUMBER_OF_ROWS_DELIVERED = "Number of rows delivered: ";
	final String TEXT_LOG_FRAGMENT_FAHRZEUG_CURSOR_NO_DATA = "Es wurde keine Datenbankabfrage ausgeführt.";
	final String TEXT_LOG_NAECHSTE_TOUREN_BUSINESS_IMPL = "Kein eingeloggter Benutzer (Touren können nicht ausgelesen werden).";
	final String TEXT_LOG_TOUR_EMPTY_ARGUMENT = "Gelieferte TourId ist leer.";

	final String PASSENGER_TRANSPORTED = "";
	/**
	 * The four switch-default log texts are identical, so only the constant used tells the view
	 * binders apart.
	 */
	final String TEXT_LOG_VIEW_BINDER_EINSTEIGEN_SWITCH_DEFAULT = "Default-Fall im Switch Statement. Muss untersucht werden!";
	final String TEXT_LOG_VIEW_BINDER_AUSSTEIGEN_SWITCH_DEFAULT = "Default-Fall im Switch Statement. Muss untersucht werden!";
	final String TEXT_LOG_VIEW_BINDER_STOPP_SWITCH_DEFAULT = "Default-Fall im Switch Statement. Muss untersucht werden!";
	final String TEXT_LOG_VIEW_BINDER_NAECHSTE_TOUREN_SWITCH_DEFAULT = "Default-Fall im Switch Statement. Muss untersucht werden!";
	/**
	 * Points to the defaultValue in preferences.xml as the place the webservice address comes
	 * from.
	 */
	final String TEXT_LOG_WEBSERVICE_URL_EMPTY = "Die Webservice Adresse konnte nicht gelesen werden. Bitte defaultValue in preferences.xml prüfen.";

}
