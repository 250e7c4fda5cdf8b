/*
 * Shows the help screen, styled by the "theme" preference, with the action bar's up arrow closing
 * it. The layout's text is set in a light font, and the light theme swaps in different gear and
 * flags icons.
 */
package com.garretor.notif;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

public class Help extends Activity {

	Context context;

    TextView helpDefault;
    TextView helpBigPicture;
    TextView helpList;
    TextView iconKey;
    TextView goPro;

    ImageView gear;
    ImageView flags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        SharedPreferences settings;
        settings = PreferenceManager
                .getDefaultSharedPreferences(this);

        // With no saved preference the value is "light", so any other stored value picks the dark
        // theme.
        String theme = settings.getString("theme", "light");

        // The theme is applied before setContentView so the inflated layout picks up its style.
        if (theme.equals("light")) {
            setTheme(R.style.OrangeTheme);
        } else {
            setTheme(R.style.DarkTheme);
        }

        setContentView(R.layout.help);

        ActionBar ab = getActionBar();

        ab.setDisplayHomeAsUpEnabled(true);

        ab.setTitle(R.string.menu_help);

        helpDefault = (TextView) findViewById(R.id.helpDefault);
        helpBigPicture = (TextView) findViewById(R.id.helpBigPicture);
        helpList = (TextView) findViewById(R.id.helpList);
        iconKey = (TextView) findViewById(R.id.iconKey);
        goPro = (TextView) findViewById(R.id.textView1);
        gear = (ImageView) findViewById(R.id.help_icon_gear);
        flags = (ImageView) findViewById(R.id.help_icon_flags);

        // Only the light theme replaces these two images; otherwise they keep whatever the layout
        // declares.
        if ((theme.equals("light"))) {
            gear.setImageResource(R.drawable.ic_action_gear);
            flags.setImageResource(R.drawable.ic_action_flags);
        }
        
        // One font loaded from the app's assets is shared by all five text views.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        helpDefault.setTypeface(tf);
        helpBigPicture.setTypeface(tf);
        helpList.setTypeface(tf);
        iconKey.setTypeface(tf);
        goPro.setTypeface(tf);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.help_menu, menu);

		return super.onCreateOptionsMenu(menu);

	}
	    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		// The up arrow enabled on the action bar arrives here and closes the screen.
		case android.R.id.home:
			finish();
			break;

		default:
			break;

		}

		// Returns false for every item, including home.
		return false;

	}

}
