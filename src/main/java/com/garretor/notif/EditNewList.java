package com.garretor.notif;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;

import com.mobeta.android.dslv.DragSortController;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Arrays;

/**
 *         This class is used to edit a list notification. Its items can be moved and
 *         removed, and its title can be changed. Saving reposts the notification and
 *         stores the list in the database.
 */

public class EditNewList extends FragmentActivity {

	SQLiteDatabase db;
	DbHelper DbHelper;

	String title;
	String priority;
	int gotIcon;
	int id;
	boolean ongoing;
	/**
	 * Static, so every instance shares it. It holds the database row id that the delete dialog
	 * marks as not ongoing. It is filled from an int extra, so only int-range ids reach it.
	 */
	static long prevCid = 0; // ID to check for updates to
								// list

	private NotificationManager manager;

	/**
	 * Only assigned when the list has more than seven items. It feeds the "+ N more" summary, e.g.
	 * 10 items gives 3.
	 */
	int extra; // number of extra list items not shown in list

	/**
	 * Static so that the static getNewList can replace it from the list fragment without a
	 * reference to this activity. onCreate resets it to a fresh copy of the incoming items.
	 */
	static ArrayList<String> newestListItems = new ArrayList<String>();

	DSLVFragment dslvFragment;

	ActionBar bar;

	String[] items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.test_bed_main);

		bar = getActionBar();

		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		DbHelper = new DbHelper(this); // initialize connection with database
		db = DbHelper.getWritableDatabase(); // ready the database for writing

		Bundle extras = getIntent().getExtras(); // get all extras sent by
													// previous notification
		gotIcon = extras.getInt("iconID");
		title = extras.getString("title");
		id = extras.getInt("id");
		priority = extras.getString("priority");
		ongoing = extras.getBoolean("ongoing");
		// The int extra widens to long. It reads 0 when the extra is absent.
		prevCid = extras.getInt("prevCid");

		Log.i("Notif", "Got id of " + id);

		// The "listItems" extra must be present; Arrays.asList on a null array throws a
		// NullPointerException.
		items = extras.getStringArray("listItems");

		// Get the list string array and build the initial ArrayList
		newestListItems = new ArrayList<String>(Arrays.asList(items));

		bar.setTitle(title);

		// Add the fragment only on first creation. After a configuration change the fragment
		// manager restores the existing one, and adding again would stack a second fragment.
		if (savedInstanceState == null) {
			getFragmentManager()
					.beginTransaction()
					.add(R.id.test_bed, getNewDslvFragment(items), "Notif")
					.commit();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.close();
	}

	private Fragment getNewDslvFragment(String[] items) {
		dslvFragment = DSLVFragment.newInstance(items);
		// These flags are set on the instance before the transaction attaches it.
		dslvFragment.removeMode = DragSortController.FLING_REMOVE;
		dslvFragment.removeEnabled = true;
		dslvFragment.dragStartMode = DragSortController.ON_DOWN;
		dslvFragment.sortEnabled = true;
		dslvFragment.dragEnabled = true;

		return dslvFragment;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.list_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		// Only shows an alert; the list is left unchanged.
		case (R.id.menu_list_add): { // adding items is not available in this version
			Crouton.makeText(this, getString(R.string.list_add_free), Style.ALERT).show();
		}
		break;

		case (R.id.menu_list_title): {

			AlertDialog.Builder titleBuilder = new AlertDialog.Builder(
					this);

			titleBuilder.setTitle(getString(R.string.menu_list_edit_title));

			// Use an EditText view to get user input.
			final EditText newInput = new EditText(this);
			newInput.setText(title);

			titleBuilder.setView(newInput);

			titleBuilder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // The new title lives only in memory and the action bar until save reposts the
                    // notification and writes the row.
                    title = newInput.getText().toString();
                    bar.setTitle(title);
                }
            });

			titleBuilder.setNegativeButton(getString(R.string.cancel), null);

            AlertDialog titleDialog = titleBuilder.create();

            // getWindow is available once create() has run. This opens the keyboard together with
            // the dialog.
            titleDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            titleDialog.show();


        }
		break;

		case (R.id.menu_list_save): {

            // Repost first, using the current title and newestListItems, then store the row and
            // finish.
            updateNotif();

			/** (Try to) store necessary notification info into database */

			ContentValues cv = new ContentValues();

			cv.put("name", "list");

			cv.put("title", title); // title of list

			// The array is sized to the list, so toArray fills this array rather than allocating
			// another.
			String[] itemArray = new String[(newestListItems.size())];

				// Items are joined with ", ", so an item that itself contains ", " cannot be told
				// apart from its neighbours in the stored text.
				String content = convertArrayToString(newestListItems.toArray(itemArray));

				cv.put("content", content);

			cv.put("icon", gotIcon); // icon of list

			// Each save inserts a new row; the row named by prevCid is not touched here.
			db.insert("comments_table", null, cv); // (try to) store list in
														// database

			finish();
		}

		break;

		case (R.id.menu_list_delete): {

            AlertDialog.Builder builder = new AlertDialog.Builder(EditNewList.this);

            AlertDialog.Builder adb = builder
                    // Set the icon, title, dialog message, and delete button
                    .setIcon(R.drawable.ic_action_warning_light)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.warning_dialog_single_notif)
                            // Positive button (Delete)
                    .setPositiveButton(R.string.delete,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // When the positive button is clicked, cancel
                                    // the notification with this list's ID.
                                    Log.i("NotifEdit", "ID to be deleted: " + id);
                                    // The notification is cancelled by id, while the database row
                                    // is matched by prevCid; these are two different ids.
                                    manager.cancel(id);

                                    // Also update the database to no longer mark the
                                    // notification as active
                                    ContentValues values = new ContentValues();
                                    // The flag is stored as the text "false", not as a boolean.
                                    values.put("ongoing", "false");

                                    String selection = "_id" + " LIKE ?";
                                    //ID of the notification to be modified is stored as single-element
                                    //array in selection Args
                                    String[] selectionArgs = {String.valueOf(prevCid)};

                                    //Update the database to mark the given notification as not ongoing (inactive)
                                    db.update("comments_table", values, selection,
                                            selectionArgs);

                                    //Finish the current editing activity
                                    finish();

                                } // end Positive button onClick()
                            })

                            // Negative button (Cancel)
                    .setNegativeButton(R.string.cancel, null);
            // Create the AlertDialog from the builder and show it
            adb.show();
        }
			
			break;

		}

		// Every item, handled or not, also passes to the superclass.
		return super.onOptionsItemSelected(item);

	}

	// method to pass the newest ArrayList from the DslvFragment
	public static void getNewList(ArrayList<String> newList) {
		// Keeps the caller's list object itself, so later changes made by the fragment show up
		// here.
		newestListItems = newList;
	}

	// convert String[] to a string, where items are separated by commas
	public static String convertArrayToString(String[] array) {
		// {"a","b","c"} gives "a, b, c"; a single item gives just that item, and an empty array
		// gives "". A null array throws.
		String str = "";
		for (int i = 0; i < array.length; i++) {
			str = str + array[i];
			// Do not append comma at the end of last element
			if (i < array.length - 1) {
				str = str + ", ";
			}
		}
		return str;
	}
	
	
	@Override
	public void onBackPressed() {

		// super is not called, so Back only leaves through the dialog's confirm button.
		openQuitDialog();

	}

    /**
     * update notification in ongoing status bar
     */
    private void updateNotif() {

        // Convert String ArrayList back into String[] array so it can be added to
        // extras bundle
        String[] bundleItems = newestListItems.toArray(new String[newestListItems
                .size()]);

        // count the items beyond the first 7 lines of the ArrayList
        if (newestListItems.size() > 7) {
            // Example: 10 items gives extra = 10 - 7 = 3.
            extra = newestListItems.size() - 7;
        }

        // build the notification using the Builder
        Notification.Builder builder = new Notification.Builder(EditNewList.this);

        // create a bundle and
        // add all necessary extras to pass to new Activity
        Bundle bundle = new Bundle();

        bundle.putString("title", title);
        bundle.putBoolean("ongoing", ongoing);
        bundle.putStringArray("listItems", bundleItems);
        bundle.putInt("iconID", gotIcon);
        bundle.putInt("id", id);
        bundle.putString("priority", priority);
        bundle.putInt("prevCid", (int) prevCid);

        // set up an Intent
        Intent intent = new Intent(this, EditNewList.class);
        // add extras to the Intent
        intent.putExtras(bundle);

        // The notification id serves as request code, so each notification gets its own
        // PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of an existing one, so tapping
        // opens the latest list.
        PendingIntent pending = PendingIntent.getActivity(this, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // set action to be performed when notification is clicked.
        builder.setContentIntent(pending).setContentTitle(title)
                .setContentText(title + " " + getString(R.string.list))
                .setTicker(getResources().getString(R.string.ticker_text_updated))
                .setSmallIcon(gotIcon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), gotIcon));

        // Checks notification priority
        if (priority.equals("default")) {
            // Any value other than "max" or "min" falls to the default priority. priority must be
            // non-null, or equals throws.
            builder.setPriority(Notification.PRIORITY_DEFAULT);
        } else if (priority.equals("max")) {
            builder.setPriority(Notification.PRIORITY_MAX);
        } else if (priority.equals("min")) {
            builder.setPriority(Notification.PRIORITY_MIN);
        } else {
            builder.setPriority(Notification.PRIORITY_DEFAULT);
        }

        // builds one notification using InboxStyle
        Notification.InboxStyle inboxStyle = new Notification.InboxStyle(builder);
        // sets title when notification is expanded
        inboxStyle.setBigContentTitle(title);

        // adds the contents of the ArrayList to the inbox one line at a time
        for (int i = 0; i < newestListItems.size(); i++) {
            inboxStyle.addLine(newestListItems.get(i));
        }

        if (newestListItems.size() > 7) {
            // Reuses extra, which was computed under the same more-than-seven condition above.
            inboxStyle.setSummaryText("+ " + extra + " more");
        }

        Notification notification = inboxStyle.build();

        if (ongoing) {
            // This assigns rather than ORs, so it replaces any flags the builder set. An ongoing
            // event cannot be swiped away.
            notification.flags = Notification.FLAG_ONGOING_EVENT; // prevents
            // user from
            // deleting ongoing notifications
        }
        // notify(int id, Notification).
        // (note that this id updates an existing notification
        // if the same int is used)
        manager.notify(id, notification);

        Log.i("Notif", "Update id of " + id);
    }
	
	void openQuitDialog() {

		AlertDialog.Builder quitDialog = new AlertDialog.Builder(
				EditNewList.this);

		quitDialog.setIcon(R.drawable.ic_action_warning_light);
		quitDialog.setTitle(getString(R.string.exit));
		quitDialog.setMessage(getString(R.string.exit_message));

		quitDialog.setPositiveButton(getString(R.string.confirm_exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

		quitDialog.setNegativeButton("Cancel", null);

		quitDialog.show();
	}
}
