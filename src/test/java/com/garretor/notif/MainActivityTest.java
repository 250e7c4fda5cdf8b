/*
 * Robolectric tests that start MainActivity and check its three composer pages, where its options
 * menu leads, how it numbers posted notifications and which theme it uses. start builds a fresh
 * activity through the full setup lifecycle, and each test calls it again whenever it needs a new
 * screen. started clicks a menu item and reads the component of the next activity the shadow
 * recorded as started.
 */
package com.garretor.notif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.ListPreference;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The shadow keeps a queue of started intents and each call takes the next one. A click that
     * starts no activity, or more than one, therefore shifts the results that the later assertions
     * see.
     */
    private static String started(MainActivity activity, int menuItem) {
        shadowOf(activity).clickMenuItem(menuItem);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startShowsThreeComposerPagesAndTheMenuOpensEachScreen() {
        MainActivity activity = start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Text", pager.getAdapter().getPageTitle(0));
        assertEquals("Picture", pager.getAdapter().getPageTitle(1));
        assertEquals("List", pager.getAdapter().getPageTitle(2));
        assertEquals(About.class.getName(), started(activity, R.id.menu_about));
        assertEquals(Help.class.getName(), started(activity, R.id.menu_help));
        assertEquals(History.class.getName(), started(activity, R.id.menu_history));
        assertEquals(Settings.class.getName(), started(activity, R.id.menu_settings));
    }

    @Test
    public void sendNotificationPostsUnderSuccessiveIdsAndStoresTheNext() {
        Context context = RuntimeEnvironment.getApplication();
        MainActivity activity = start();
        activity.sendNotification(new Notification());
        activity.sendNotification(new Notification());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The ids start at 1 because no notifID is stored yet and the activity reads the default
        // of 1.
        assertNotNull(shadowOf(manager).getNotification(1));
        assertNotNull(shadowOf(manager).getNotification(2));
        // Two posts use ids 1 and 2 and leave 3 stored as the next id. The default of 1 given here
        // makes a missing key fail the check instead of matching by chance.
        assertEquals(3, context.getSharedPreferences("MyPrefsFile", 0).getInt("notifID", 1));
    }

    @SuppressWarnings("deprecation")
    @Test
    public void themeChosenInSettingsIsUsedWhenTheMainScreenIsNextCreated() {
        // With no theme preference set, the main screen is created with the orange theme.
        assertEquals(R.style.OrangeTheme, (int) shadowOf(start()).callGetThemeResId());
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        ((ListPreference) settings.findPreference("theme")).setValue("dark");
        // A new MainActivity is built after the preference changes, because the test expects the
        // theme to be chosen only when the screen is created.
        assertEquals(R.style.DarkTheme, (int) shadowOf(start()).callGetThemeResId());
    }
}
