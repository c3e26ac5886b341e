/*
 * Drives Customerlist under Robolectric for the passenger type and the driver type, after a sync
 * from the stub web service has filled the database. Each test goes through start and reads the
 * rows with names. It filters by writing into the search field, opens the details dialog with tap
 * and reads the map intent with longPress. Every helper that reads rows first calls layout with a
 * fixed 1080x4000 size, so that the ListView or RecyclerView has created its rows as children.
 */
package ch.ralratec.schulbus.gui;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ch.ralratec.schulbus.AppTest;
import ch.ralratec.schulbus.R;
import ch.ralratec.schulbus.gui.activity.Customerlist;
import ch.ralratec.schulbus.gui.fragment.dialog.DriverListDetailsDialog;
import ch.ralratec.schulbus.gui.fragment.dialog.PassengerListDetailsDialog;
import ch.ralratec.schulbus.service.Sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10 and 11: Customerlist with the passengers and with the drivers. */
public class CustomerListTest extends AppTest {

	/** Job 10: search, tap -> the customer's tours, long press -> geo: intent. */
	@Test
	public void passengerListSearchDetailsAndMap() {
		Customerlist activity = start("ListPassengers");
		assertEquals("Alle Passagiere", activity.getTitle().toString());
		assertEquals(Arrays.asList("Lena Huber", "Luca Weber", "Mia Schmid", "Noah Frei"), names(activity));
		// "L" keeps the two names that contain an L and drops Mia Schmid and Noah Frei.
		search(activity, "L");
		assertEquals(Arrays.asList("Lena Huber", "Luca Weber"), names(activity));

		// a driver list opened meanwhile leaves this one a passenger list
		Robolectric.buildActivity(Customerlist.class, new Intent(context, Customerlist.class).putExtra("Type", "ListDrivers")).setup();
		// Lets the work of the second activity finish before the first list is used again.
		idle();
		// Position 1 of the filtered list is Luca Weber, not the second row of the full list.
		AlertDialog dialog = tap(activity, 1);
		assertTrue(dialog(activity) instanceof PassengerListDetailsDialog);
		// The dialog title is the name followed by a line break.
		assertEquals("Luca Weber\n", shadowOf(dialog).getTitle().toString());
		assertTrue(text(dialog.findViewById(R.id.detail_text)).startsWith("Tannenweg 2\n8400 Winterthur\n30.11.14"));
		assertTrue(text(dialog.findViewById(R.id.detail_text)).endsWith("\nBemerkungen: Allergie: Nüsse"));
		assertEquals(Arrays.asList("Frühtour Süd", "Mittagstour Nord"), tours(dialog));

		// The map URI carries the coordinates, then the street, then the postcode and town joined
		// with plus signs.
		assertEquals("geo:47.5070,8.7360?q=Tannenweg 2,+8400+Winterthur", longPress(activity, 1));
		// Clearing the search restores the full list.
		search(activity, "");
		assertEquals(4, names(activity).size());
	}

	/** Job 11: the same for the drivers, with DriverListDetailsDialog. */
	@Test
	public void driverListSearchDetailsAndMap() {
		Customerlist activity = start("ListDrivers");
		assertEquals("Alle Fahrer", activity.getTitle().toString());
		assertEquals(Arrays.asList("Anna Keller", "Hans Meier", "Peter Brunner"), names(activity));
		// Lowercase "mei" still finds Meier, so the filter ignores case.
		search(activity, "mei");
		assertEquals(Arrays.asList("Hans Meier"), names(activity));

		AlertDialog dialog = tap(activity, 0);
		assertTrue(dialog(activity) instanceof DriverListDetailsDialog);
		assertEquals("Hans Meier\n", shadowOf(dialog).getTitle().toString());
		assertEquals("Lindenstrasse 5\n8400 Winterthur\nTel: 079 111 22 33", text(dialog.findViewById(R.id.detail_text)));
		assertEquals(Arrays.asList("Morgentour Nord", "Mittagstour Nord", "Morgentour Dorf"), tours(dialog));

		assertEquals("geo:47.4990,8.7260?q=Lindenstrasse 5,+8400+Winterthur", longPress(activity, 0));
		search(activity, "");
		assertEquals(3, names(activity).size());
	}

	private Customerlist start(String type) {
		// Runs inline because AppTest replaced the AsyncTask executor; idle then delivers its
		// result on the main looper.
		new Sync(context).execute(false);
		idle();
		Intent intent = new Intent(context, Customerlist.class).putExtra("Type", type);
		Customerlist activity = Robolectric.buildActivity(Customerlist.class, intent).setup().get();
		// Delivers what the new activity posted while it loaded its list.
		idle();
		return activity;
	}

	private static void search(Customerlist activity, String text) {
		((TextView) activity.findViewById(R.id.search_input)).setText(text);
		idle();
	}

	private static ListView list(Customerlist activity) {
		ListView list = activity.findViewById(android.R.id.list);
		layout(list);
		return list;
	}

	private static List<String> names(Customerlist activity) {
		ListView list = list(activity);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(text(list.getChildAt(i).findViewById(R.id.fragment_list_name)));
		}
		return names;
	}

	private static AlertDialog tap(Customerlist activity, int position) {
		ListView list = list(activity);
		// The position is also passed as the row id.
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
		// The dialog fragment must already be attached under the tag "dialog", otherwise getDialog
		// is called on null.
		return (AlertDialog) dialog(activity).getDialog();
	}

	private static DialogFragment dialog(Customerlist activity) {
		// Both details dialogs and this helper rely on the same tag "dialog".
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
	}

	/** Long-presses the row and returns the address of the map intent it starts. */
	private static String longPress(Customerlist activity, int position) {
		ListView list = list(activity);
		// Calls the listener directly with the row view; the position also serves as the id.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		return map.getDataString();
	}

	private static List<String> tours(AlertDialog dialog) {
		RecyclerView list = dialog.findViewById(R.id.message_view);
		layout(list);
		List<String> tours = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			tours.add(text(list.getChildAt(i).findViewById(R.id.fragment_naechste_touren_tourname)));
		}
		return tours;
	}

	private static void layout(View view) {
		// A height of 4000 px leaves room for every row of these short lists, so getChildCount
		// covers all rows and not just a visible part.
		view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 1080, 4000);
	}

	private static String text(View view) {
		// Throws ClassCastException if the id belongs to a view that is not a TextView.
		return ((TextView) view).getText().toString();
	}
}
