/*
 * Applies the theme from the default preferences, then fills a ViewPager with three composer
 * pages. Its options menu starts the About, Help, History and Settings screens. sendNotification
 * is the posting path that the composers reach through this activity: it keeps a running counter
 * in the History.PREFS_NAME preferences so that each notification gets its own id.
 */
package com.garretor.notif;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The start: three composer pages (text, picture, list) and a menu to the other screens.
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setTheme must run before setContentView so the inflated views pick it up. A missing
		// value counts as "light", and any other stored value selects the dark theme.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		if (settings.getString("theme", "light").equals("light")) {
			setTheme(R.style.OrangeTheme);
		} else {
			setTheme(R.style.DarkTheme);
		}

		setContentView(R.layout.activity_main);

		// getCount and getPageTitle both come from this array, so a new page needs a title here
		// and a case in getItem.
		final int[] titles = { R.string.title_text, R.string.title_big_picture, R.string.title_inbox };
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				// Any position past 1 yields the list composer. With getCount at 3, the pager asks
				// only for 0 to 2.
				switch (position) {
				case 0:
					return new DefaultFragment();
				case 1:
					return new BigPictureFragment();
				default:
					return new NewListFragment();
				}
			}

			@Override
			public int getCount() {
				return titles.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getString(titles[position]);
			}
		});
	}

	/**
	 * Posts under the current "notifID" and stores the next one; the composers put the same
	 * "notifID" into the "id" extra the editors cancel by.
	 */
	void sendNotification(Notification notif) {
		SharedPreferences settings = getSharedPreferences(History.PREFS_NAME, 0);
		// Starts at 1 when nothing is stored: the first post uses id 1 and stores 2 for the next
		// one.
		int id = settings.getInt("notifID", 1);
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(id, notif);
		// Each post gets a fresh id, so earlier notifications are not replaced by the new one.
		settings.edit().putInt("notifID", id + 1).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The four handled items return true so the event stops here; other items go to the
		// superclass.
		switch (item.getItemId()) {
		case R.id.menu_about:
			startActivity(new Intent(this, About.class));
			return true;
		case R.id.menu_help:
			startActivity(new Intent(this, Help.class));
			return true;
		case R.id.menu_history:
			startActivity(new Intent(this, History.class));
			return true;
		case R.id.menu_settings:
			startActivity(new Intent(this, Settings.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
