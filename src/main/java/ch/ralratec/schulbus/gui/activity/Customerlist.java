package ch.ralratec.schulbus.gui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ch.ralratec.schulbus.gui.fragment.CustomerlistFragment;

/**
 * Hosts CustomerlistFragment; the "Type" extra of the intent ("ListPassengers" or "ListDrivers")
 * decides which list it shows.
 */
public class Customerlist extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaced on every create, so newInstance sets the list type again after a recreation
		getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, CustomerlistFragment.newInstance(getIntent().getExtras()))
				.commit();
	}
}
