package ch.ralratec.schulbus.gui.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import ch.ralratec.schulbus.R;

/**
 * Shows the settings of res/xml/preferences.xml; the values are stored in the default
 * SharedPreferences, where ActivitySchulbus and ActivityTour read them.
 */
public class ActivityPreferences extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
