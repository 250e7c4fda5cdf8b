/*
 * Keeps a static array of drawable resource ids for the app's icon choices, held in an Activity
 * subclass whose onCreate only calls the superclass. Code reads the array directly through the
 * class, so no instance is needed. The order of entries is fixed by the array literal.
 */
package com.garretor.notif;

import android.app.Activity;
import android.os.Bundle;

public class Util extends Activity {
	
	/**
	 * Seventeen icon resource ids; ic_action_list is also NewListFragment's fallback icon.
	 */
	public static Integer[] imageIconDatabse = { R.drawable.ic_action_achievement,
												 R.drawable.ic_action_anchor,
												 R.drawable.ic_action_ball,
												 R.drawable.ic_action_bookmark,
												 R.drawable.ic_action_business,
												 R.drawable.ic_action_calendar_month,
												 R.drawable.ic_action_clock,
												 R.drawable.ic_action_heart,
												 R.drawable.ic_action_lab,
												 R.drawable.ic_action_list,
												 R.drawable.ic_action_picture,
												 R.drawable.ic_action_pin,
												 R.drawable.ic_action_puzzle,
												 R.drawable.ic_action_shield,
												 R.drawable.ic_action_tv,
												 R.drawable.ic_action_wheel,
												 R.drawable.ic_action_yinyang};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

}
