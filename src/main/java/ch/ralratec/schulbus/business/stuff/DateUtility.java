/*
 * Static helpers that convert date strings between the settings, webservice, JSON, display and SQL
 * layouts, and compute today, tomorrow and the last Sunday. Most methods build their own
 * SimpleDateFormat or Calendar, but getDateDifference and convertDateToSQLDate parse with the
 * shared Constants.globalDateFormat. Parse failures are mostly caught and turned into an empty
 * string, 0 or the unchanged input, while the JSON converters let a non-numeric millisecond part
 * throw. Formats built without an explicit locale use the device default.
 */
package ch.ralratec.schulbus.business.stuff;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtility {
	private static final String TAG = "DateUtility";

	/**
	 * convertLastUpdateToWebserviceDate
	 * 
	 * Converts a Date, stored in the settings table to a valid webservice date.
	 * The date is downsized to seconds.
	 * 
	 * @param dateString
	 *            	String in the format yyyy-MM-dd HH:mm:ss.S
	 * 			
	 * @return string 
	 * 			 "" or date in the format yyyyMMddHHmmss
	 * 
	 */
	public static String convertLastUpdateToWebserviceDate(String dateString) {
		// One format object does both jobs: applyPattern switches it from the stored layout to the
		// webservice layout after parsing, so parse must run before the second pattern is applied.
		// A time of 12:34:56.7 comes out as ...123456, with the fraction dropped.
		SimpleDateFormat inputFormat = new SimpleDateFormat();
		Date myDate;
		try {
			if (dateString != "") {
				/* Set Patter for input format */
				inputFormat.applyPattern("yyyy-MM-dd HH:mm:ss.S");
				myDate = inputFormat.parse(dateString);
				/* Set Patter for output format */
				inputFormat.applyPattern("yyyyMMddHHmmss");
				return inputFormat.format(myDate);

			} else
				return "";
		} catch (IllegalArgumentException e) {
			// Both failure paths log and return the same empty result as empty input, so callers
			// cannot tell a bad date from a missing one.
			Log.e(TAG, Log.getStackTraceString(e));
			return "";
		} catch (ParseException e) {
			Log.e(TAG, Log.getStackTraceString(e));
			return "";
		}
	}

	/**
	 * convertLastUpdateToGuiDate
	 * 
	 * Converts a Date, stored in the settings table for display.
	 * 
	 * 
	 * @param dateString
	 *            	String in the format yyyy-MM-dd HH:mm:ss.S
	 * 			
	 * @return string 
	 * 			 "" or date in the format dd.MM.yyyy HH:mm:ss
	 * 
	 */
	public static String convertLastUpdateToGuiDate(String dateString) {
		// Same two-step pattern swap as above, ending in day.month.year with seconds; the fraction
		// after the seconds is dropped.
		SimpleDateFormat inputFormat = new SimpleDateFormat();
		Date myDate;
		try {
			if (dateString != "") {
				/* Set Patter for input format */
				inputFormat.applyPattern("yyyy-MM-dd HH:mm:ss.S");
				myDate = inputFormat.parse(dateString);
				/* Set Patter for output format */
				inputFormat.applyPattern("dd.MM.yyyy HH:mm:ss");
				return inputFormat.format(myDate);

			} else
				return "";
		} catch (IllegalArgumentException e) {
			Log.e(TAG, Log.getStackTraceString(e));
			return "";
		} catch (ParseException e) {
			Log.e(TAG, Log.getStackTraceString(e));
			return "";
		}
	}

	/**
	 * convertJsonDateToReadableDate
	 * 
	 * Converts a JSON date (milliseconds followed by a '+' time zone) to a
	 * readable date.
	 * 
	 * 
	 * @param jsonString
	 *            	incoming String
	 * 			
	 * @return string 
	 * 			 null, "" or date in the format yyyy-MM-dd HH:mm:ss
	 * 
	 */
	public static String convertJsonDateToReadableDate(String jsonString) {
		final String METHOD = "convertJsonDateToReadableDate";
		// The input must not be null; the literal text null stands for an absent date and returns
		// null.
		if (jsonString.equals("null")) {
			return null;
		} else {
			// Only the first '+' counts; input carrying a '-' offset has none and returns null
			// after logging.
			int pos = jsonString.indexOf("+");
			if (pos == -1) {
				Log.e(TAG, "Methode " + METHOD + ": Index des Zeichens '+' nicht gefunden. Andere Zeitzone?");
				return null;
			}
			// Skips a fixed six-character prefix and reads the digits up to '+' as epoch
			// milliseconds; a non-numeric part throws NumberFormatException, which is not caught.
			// The offset after '+' is ignored and the result is formatted in the device's default
			// time zone.
			long longDate = Long.parseLong(jsonString.substring(6, pos));
			Date myDate = new Date(longDate);
			SimpleDateFormat dateFormat;
			try {
				dateFormat = new SimpleDateFormat();
				dateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
				return dateFormat.format(myDate);
			} catch (NullPointerException e) {
				Log.e(TAG, Log.getStackTraceString(e));
				return "";
			} catch (IllegalArgumentException e) {
				Log.e(TAG, Log.getStackTraceString(e));
				return "";
			}
		}
	}

	/**
	 * convertJsonDateToReadableTime
	 * 
	 * Converts a JSON date (milliseconds followed by a '+' time zone) to a
	 * readable time.
	 * 
	 * 
	 * @param jsonDateString
	 *            	incoming String
	 * 			
	 * @return string 
	 * 			 null, "" or time in the format HH:mm:ss
	 * 
	 */
	public static String convertJsonDateToReadableTime(String jsonDateString) {
		final String METHOD = "convertJsonDateToReadableTime";
		if (jsonDateString.equals("null")) {
			return null;
		} else {
			int pos = jsonDateString.indexOf("+");
			if (pos == -1) {
				Log.e(TAG, "Methode " + METHOD + ": Index des Zeichens '+' nicht gefunden. Andere Zeitzone?");
				return null;
			}
			// Same parsing as convertJsonDateToReadableDate, so the same prefix length and
			// uncaught NumberFormatException apply; only the time of day is returned.
			long longDate = Long.parseLong(jsonDateString.substring(6, pos));
			Date myDate = new Date(longDate);
			SimpleDateFormat dateFormat;
			try {
				dateFormat = new SimpleDateFormat();
				dateFormat.applyPattern("HH:mm:ss");
				return dateFormat.format(myDate);
			} catch (NullPointerException e) {
				Log.e(TAG, Log.getStackTraceString(e));
				return "";
			} catch (IllegalArgumentException e) {
				Log.e(TAG, Log.getStackTraceString(e));
				return "";
			}
		}
	}

	/**
	 * Difference in minutes between the time parts of two dates; 0 if a date
	 * can't be parsed.
	 */
	public static long getDateDifference(String date1, String date2) {
		DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.GERMANY);

		long retval = 0;
		try {
			// Both dates are parsed with the shared dd.MM.yyyy HH:mm format and forced onto the
			// same year, month and day through the deprecated setters, so only the time of day is
			// left to differ.
			Date myDate = Constants.globalDateFormat.parse(date1);
			myDate.setYear(2000);
			myDate.setDate(1);
			myDate.setMonth(1);
			Date myDateBus = Constants.globalDateFormat.parse(date2);
			myDateBus.setYear(2000);
			myDateBus.setDate(1);
			myDateBus.setMonth(1);

			// Positive when date1 is later in the day: 08:30 against 08:00 gives 30, whatever the
			// original days were. A date that fails to parse leaves retval at 0, which looks the
			// same as equal times.
			retval = (myDate.getTime() - myDateBus.getTime()) / 60000;
		} catch (ParseException e) {
		}
		return retval;
	}

	/**
	 * berechneDatumLetzterSonntag
	 * 
	 * Tries to find last sunday
	 * 
	 * @return string 
	 * 			 of found date
	 * 
	 */
	public static String berechneDatumLetzterSonntag() {
		DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT,
				DateFormat.SHORT, Locale.GERMANY);
		Calendar calendar = Calendar.getInstance();
		// DAY_OF_WEEK counts Sunday as 1, so the offset is 0 on a Sunday and -3 on a Wednesday
		// (4). The current time of day is kept and formatted in the German short date-time style.
		int diff = -(calendar.get(Calendar.DAY_OF_WEEK) - 1);
		calendar.add(Calendar.DAY_OF_WEEK, diff);
		return (dateFormat.format(calendar.getTime()));
	}

	public static String berechneDatumHeute() {
		Calendar calendar = Calendar.getInstance();
		// Midnight of the current day; milliseconds are not reset, but the output pattern does not
		// print them.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		Date today = calendar.getTime();
		SimpleDateFormat sqlFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);
		return (sqlFormat.format(today));
	}

	public static java.util.Date getToday() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		// Clearing the milliseconds as well makes this an exact midnight, so two calls on the same
		// day return equal Dates.
		calendar.set(Calendar.MILLISECOND, 0);
		Date today = calendar.getTime();
		return (today);
	}

	public static java.util.Date getTomorrow() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// Adds one calendar day to today's midnight.
		calendar.add(Calendar.DATE, 1);
		Date tomorrow = calendar.getTime();
		return (tomorrow);
	}

	public static String berechneDatumMorgen() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		// Same steps as getTomorrow, but returned as SQL-layout text; milliseconds are neither
		// cleared nor printed.
		calendar.add(Calendar.DATE, 1);
		Date tomorrow = calendar.getTime();

		SimpleDateFormat sqlFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);
		return (sqlFormat.format(tomorrow));
	}

	/**
	 * Holt das aktuelle Datum
	 * 
	 * @return Das aktuelle Datum
	 */
	public static String getAktuellesDatum() {
		// Current date and time in yyyy-MM-dd HH:mm:ss, the same layout as the SQL formats, but
		// built with the device's default locale.
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat dateFormat;
		dateFormat = new SimpleDateFormat();
		dateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(calendar.getTime());
	}

	public static String convertDateToSQLDate(String myDateString) {
		DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.GERMANY);
		SimpleDateFormat sqlFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);
		Date myDate;
		String retval = "";
		try {
			// Expects dd.MM.yyyy HH:mm through the shared format; the seconds become :00 in the
			// result, and unparsable input yields the empty string.
			myDate = Constants.globalDateFormat.parse(myDateString);
			retval = sqlFormat.format(myDate);
		} catch (ParseException e) {
		}
		return retval;
	}

	public static String getTimeWithFixDate(String dateString) {

		SimpleDateFormat input = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.GERMANY);
		SimpleDateFormat sqlFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);
		Date myDate;
		try {
			// Parses with seconds, for example 07:45:00. setYear(100) gives year 2000 because Date
			// years count from 1900, and setMonth(1) is the second month because months start at
			// 0. The result keeps the input layout, and on a parse error the input string is
			// returned unchanged.
			myDate = input.parse(dateString);
			myDate.setYear(100);
			myDate.setDate(1);
			myDate.setMonth(1);
			dateString = input.format(myDate);
		} catch (ParseException e) {
		}

		return dateString;
	}
}
