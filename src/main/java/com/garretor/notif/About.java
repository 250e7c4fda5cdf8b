/*
 * Shows an about screen with the app's version, some clickable text links, and buttons that open a
 * feedback e-mail chooser or the store page for this package. The "theme" preference is read
 * twice: onCreate uses it to pick the activity style, and onCreateOptionsMenu uses it to pick
 * light or dark action-bar icons. onCreate builds three view intents for external pages and keeps
 * them in fields. onOptionsItemSelected starts those intents when the matching menu item is
 * tapped. Store launches sit in try/catch, so a failure shows a Crouton alert instead of ending
 * the activity.
 */
package com.garretor.notif;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class About extends Activity {

    TextView aboutAppName, aboutAppDescription, jesseLink;
    TextView iconsLink;
    TextView version;
    Button sendFeedbackButton, rateAppButton;
    String app_ver;
    ImageView highResIcon;
    Intent gplus, facebook, twitter;
    String twitterURL = "http://www.twitter.example/app";
    String facebookURL = "http://www.facebook.example/app";
    String gplusURL = "http://www.gplus.example/app";
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the shared prefs
        SharedPreferences mySharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        String theme = mySharedPreferences.getString("theme", "light");
        // setTheme has to run before setContentView so the inflated views get its styling; any
        // value other than "light" or "dark" keeps the theme from the manifest.
        if (theme.equals("light")) {
            setTheme(R.style.OrangeTheme);
        } else if (theme.equals("dark")) {
            setTheme(R.style.DarkTheme);
        }

        setContentView(R.layout.about);

        // Set up the action bar
        ActionBar ab = getActionBar();
        // The up arrow is delivered to onOptionsItemSelected as android.R.id.home, which finishes
        // this activity.
        ab.setDisplayHomeAsUpEnabled(true);

        // Setting up intents
        twitter = new Intent(Intent.ACTION_VIEW);
        // These intents are built once here and kept in fields; the menu handler starts them later
        // without rebuilding them.
        twitter.setData(Uri.parse(twitterURL));
        facebook = new Intent(Intent.ACTION_VIEW);
        facebook.setData(Uri.parse(facebookURL));
        gplus = new Intent(Intent.ACTION_VIEW);
        gplus.setData(Uri.parse(gplusURL));

        // References to the elements
        version = (TextView) findViewById(R.id.about_version);
        sendFeedbackButton = (Button) findViewById(R.id.sendFeedbackButton);
        rateAppButton = (Button) findViewById(R.id.rateAppButton);
        iconsLink = (TextView) findViewById(R.id.textViewIconsLink);
        // LinkMovementMethod makes links inside the text respond to taps; without it they are
        // drawn but do nothing.
        iconsLink.setMovementMethod(LinkMovementMethod.getInstance());
        jesseLink = (TextView) findViewById(R.id.jesse_link);
        jesseLink.setMovementMethod(LinkMovementMethod.getInstance());
        highResIcon = (ImageView) findViewById(R.id.imageViewAboutIcon);
        // The font is loaded from assets each time the activity is created and is applied only to
        // the name and description views.
        Typeface tf = Typeface.createFromAsset(this.getAssets(),
                "fonts/Roboto-Light.ttf");

        aboutAppName = (TextView) findViewById(R.id.aboutAppName);
        aboutAppDescription = (TextView) findViewById(R.id.aboutTextDescription);

        aboutAppName.setTypeface(tf);
        aboutAppDescription.setTypeface(tf);

        // Send a feedback e-mail
        final Intent sendFeedback = new Intent(Intent.ACTION_SEND);
        // The chooser lists only apps that accept this MIME type; the recipient and subject are
        // prefilled through the standard extras.
        sendFeedback.setType("plain/text");
        sendFeedback.putExtra(Intent.EXTRA_EMAIL,
                new String[] { "feedback@mail.example" });
        sendFeedback.putExtra(Intent.EXTRA_SUBJECT, "Notif Feedback");

        sendFeedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // createChooser makes the system ask which app to use each time instead of
                // applying a saved default.
                startActivity(Intent.createChooser(sendFeedback,
                        "Send feedback using..."));
            }
        });

        // Open up Play Store to rate this application
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        final Intent rateApp = new Intent(Intent.ACTION_VIEW, uri);

        rateAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(rateApp);
                } catch (Exception e1) {
                    Crouton.makeText(About.this,
                            "Couldn't launch the Play Store", Style.ALERT)
                            .show();
                }
            }
        });

        // Get the version name
        PackageManager manager = this.getPackageManager();
        try {
            // Flag 0 requests no extra package details because only versionName is read.
            app_ver = manager.getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        version.setText("Version " + app_ver);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.about_menu, menu);

        // findItem looks up items in the menu just inflated, so these ids must exist in
        // about_menu.
        MenuItem helpMenuItem = menu.findItem(R.id.about_menu_help);
        MenuItem twitterMenuItem = menu.findItem(R.id.about_menu_twitter);
        MenuItem facebookMenuItem = menu.findItem(R.id.about_menu_facebook);
        MenuItem gplusMenuItem = menu.findItem(R.id.about_menu_gplus);

        // Get the SharedPreferences to determine which theme the user has set
        SharedPreferences mySharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        String theme = mySharedPreferences.getString("theme", "light");

        // Unlike onCreate, this treats every value except "light" as dark, so an unknown value
        // still gets the dark icons.
        if (theme.equals("light")) {
            helpMenuItem.setIcon(R.drawable.ic_action_help);
            twitterMenuItem.setIcon(R.drawable.ic_action_twitter_light);
            facebookMenuItem.setIcon(R.drawable.ic_action_facebook_light);
            gplusMenuItem.setIcon(R.drawable.ic_action_gplus_light);
        } else {
            helpMenuItem.setIcon(R.drawable.ic_action_help_dark);
            twitterMenuItem.setIcon(R.drawable.ic_action_twitter_dark);
            facebookMenuItem.setIcon(R.drawable.ic_action_facebook_dark);
            gplusMenuItem.setIcon(R.drawable.ic_action_gplus_dark);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent toHelp = null;

        switch (item.getItemId()) {
        case android.R.id.home:
            // Closes this screen and returns to the activity that started it.
            this.finish();
            break;
        case R.id.about_menu_help:
            toHelp = new Intent(this, Help.class);
            this.startActivity(toHelp);
            break;
        case R.id.about_menu_twitter:
            this.startActivity(twitter);
            break;
        case R.id.about_menu_facebook:
            this.startActivity(facebook);
            break;
        case R.id.about_menu_gplus:
            this.startActivity(gplus);
            break;
        case R.id.menu_gopro:
            // Opens the store page of a different package id, not this app's own.
            Intent openProVersion = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.garretor.notifpro"));
            try {
                this.startActivity(openProVersion);
            } catch (Exception e1) {
                Crouton.makeText(About.this, "Couldn't launch the Play Store",
                        Style.ALERT).show();
            }
            break;
        }

        // It returns false even for handled items, so the framework does not treat the selection
        // as consumed.
        return false;
    }

}
