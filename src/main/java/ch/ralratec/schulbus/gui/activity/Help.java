/*
 * Shows the help layout as the whole screen; it reads no intent extras and keeps no state.
 */
package ch.ralratec.schulbus.gui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ch.ralratec.schulbus.R;

/**
 * Shows a short help text.
 */
public class Help extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
}
