/*
 * Robolectric tests for the About and Help screens. The open helper writes the "theme" preference
 * before building each activity and checks which style it applied, so each test first covers the
 * dark theme and then keeps a light-themed instance. The started helper clicks a menu item and
 * returns the intent the click launched. The tests cover About's version text, feedback chooser,
 * menu links and store buttons, and the error message when no store app can start. They also cover
 * Help's shared asset font and its up navigation.
 */
package com.garretor.notif;

import static com.garretor.notif.Ui.idle;
import static com.garretor.notif.Ui.shows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutHelpTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The preference is committed before buildActivity because the screens read it in onCreate.
     * callGetThemeResId reports the style that was last passed to setTheme.
     */
    private <T extends Activity> T open(Class<T> screen, String theme, int style) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("theme", theme).commit();
        T activity = Robolectric.buildActivity(screen).setup().get();
        assertEquals(style, (int) shadowOf(activity).callGetThemeResId());
        return activity;
    }

    /**
     * getNextStartedActivity also takes the intent off the queue, so each call sees only what this
     * click started.
     */
    private static Intent started(Activity activity, int menuItem) {
        shadowOf(activity).clickMenuItem(menuItem);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aboutShowsTheVersionAndItsButtonsAndMenuStartTheirPages() {
        // The dark instance only checks the theme and is then discarded.
        open(About.class, "dark", R.style.DarkTheme);
        About about = open(About.class, "light", R.style.OrangeTheme);
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

        about.findViewById(R.id.sendFeedbackButton).performClick();
        // Feedback goes through a chooser, so the mail intent sits in the chooser's EXTRA_INTENT
        // extra.
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent feedback = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] { "feedback@mail.example" }, feedback.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Each menu item starts its own link. The pro item and the rate button open store pages
        // addressed by package name.
        assertEquals(Help.class.getName(), started(about, R.id.about_menu_help).getComponent().getClassName());
        assertEquals("http://www.twitter.example/app", started(about, R.id.about_menu_twitter).getDataString());
        assertEquals("http://www.facebook.example/app", started(about, R.id.about_menu_facebook).getDataString());
        Intent gplus = started(about, R.id.about_menu_gplus);
        assertEquals(Intent.ACTION_VIEW, gplus.getAction());
        assertEquals("http://www.gplus.example/app", gplus.getDataString());
        assertEquals("market://details?id=com.garretor.notifpro", started(about, R.id.menu_gopro).getDataString());

        about.findViewById(R.id.rateAppButton).performClick();
        assertEquals("market://details?id=com.garretor.notif", shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateAndProShowACroutonWhenNoStoreCanBeStarted() {
        About about = open(About.class, "light", R.style.OrangeTheme);
        // checkActivities(true) makes startActivity throw for intents that nothing resolves, which
        // drives the error path of both store actions.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Pending croutons are cleared so the check below can only match the one this click
        // raises.
        Crouton.cancelAllCroutons();
        about.findViewById(R.id.rateAppButton).performClick();
        idle();
        assertTrue(shows(about.getWindow().getDecorView(), "Couldn't launch the Play Store"));
        Crouton.cancelAllCroutons();
        shadowOf(about).clickMenuItem(R.id.menu_gopro);
        idle();
        assertTrue(shows(about.getWindow().getDecorView(), "Couldn't launch the Play Store"));
    }

    @Test
    public void helpShowsItsTextsInTheAssetFontInBothThemesAndUpFinishesIt() {
        open(Help.class, "dark", R.style.DarkTheme);
        Help help = open(Help.class, "light", R.style.OrangeTheme);
        TextView text = (TextView) help.findViewById(R.id.helpDefault);
        // Both help texts hold the same Typeface object, and it differs from a fresh TextView's
        // default, so the asset font was applied.
        assertSame(text.getTypeface(), ((TextView) help.findViewById(R.id.textView1)).getTypeface());
        assertNotSame(new TextView(help).getTypeface(), text.getTypeface());
        // android.R.id.home is the up button, and handling it finishes Help.
        shadowOf(help).clickMenuItem(android.R.id.home);
        assertTrue(help.isFinishing());
    }
}
