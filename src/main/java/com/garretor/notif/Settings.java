package com.garretor.notif;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Sets the default shared preferences the screens read: "theme", "close_app_pref" and
 * "pref_always_checked".
 */
public class Settings extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
