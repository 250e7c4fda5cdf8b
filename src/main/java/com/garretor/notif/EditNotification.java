package com.garretor.notif;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * This is the class that shows a default style notification and lets the user
 * delete it. Title and content are shown read-only.
 */
public class EditNotification extends Activity {
	
	Button save;
	Button delete;
	Button cancel;
	 
	EditText editTextTitle;
	EditText editTextContent;
	
	int notifID;
	
	/**
	 * Static and shared across instances. onCreate sets it from the intent; it is the database row
	 * id that delete marks inactive.
	 */
	static long prevCid = 0; //ID to check for updates to
	
	private NotificationManager manager;

	DbHelper DbHelper;
	SQLiteDatabase db;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Log.i("Notif Edit", "Edit onCreate()");

		setContentView(R.layout.edit_default_notification);

		setTitle(R.string.editing);

        DbHelper = new DbHelper(this); //initialize connection with database
        db = DbHelper.getWritableDatabase();        //ready the database for writing

        //Define the manager for posting the notification
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// receive passed in data
		Intent notifIntent = getIntent();
		
		// These locals are not used here; onResume reads the same extras again and fills the
		// fields.
		String notifTitle = notifIntent.getStringExtra("title");
		String notifContent = notifIntent.getStringExtra("content");
		// Without an "id" extra this falls back to 1, and delete would then cancel notification 1.
		notifID = notifIntent.getIntExtra("id", 1);     //value of notification ID to cancel
        // The int extra widens to long. It is 0 when absent, and then the update matches no normal
        // row id.
        prevCid = notifIntent.getIntExtra("prevCid", 0);    //ID of database row to mark inactive

		Crouton.makeText(this, R.string.editing_notifications, Style.ALERT).show();

		editTextTitle = (EditText) findViewById(R.id.edit_notif_title);
		editTextContent = (EditText) findViewById(R.id.edit_notif_content);

		// Both fields are disabled, so the notification can only be viewed or deleted here.
		editTextTitle.setEnabled(false);
		editTextContent.setEnabled(false);

		save = (Button) findViewById(R.id.editDefaultSave);

		save.setEnabled(false); //save button is useless, don't enable it

		delete = (Button) findViewById(R.id.editDefaultDelete);

		delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AlertDialog.Builder adb = new AlertDialog.Builder(
                        EditNotification.this)
                        // Set the icon, title, dialog message, and delete button
                        .setIcon(R.drawable.ic_action_warning)
                        .setTitle(R.string.warning)
                        .setMessage(R.string.warning_dialog_single_notif)
                        // Positive button (Delete)
                        .setPositiveButton(R.string.delete,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // When the positive button is clicked, cancel
                                        // the notification with the ID passed in the
                                        // Intent.
                                        Log.i("NotifEdit", "ID to be deleted: " + notifID);
                                        // Cancel by notification id, then mark the row by prevCid;
                                        // the two ids come from separate extras.
                                        manager.cancel(notifID);

                                        // Also update the database to no longer mark the
                                        // notification as active
                                        ContentValues values = new ContentValues();
                                        // Stored as the text "false", matching how the list editor
                                        // marks rows inactive.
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
        });

		cancel = (Button) findViewById(R.id.editDefaultCancel);

		cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
	}

    @Override
    protected void onResume() {
        super.onResume();

        Log.i("Notif Edit","Edit onResume()");

        Intent notifIntent = getIntent();

        String notifTitle = notifIntent.getStringExtra("title");
        String notifContent = notifIntent.getStringExtra("content");
        // Re-read on every resume from the intent that started this activity. The fields are
        // refreshed each time the activity returns to the foreground.
        notifID = notifIntent.getIntExtra("id", 1);     //value of notification ID to cancel


        // onCreate has run before this, so both views are already bound.
        editTextTitle.setText(notifTitle);
        editTextContent.setText(notifContent);

        Log.i("Notif Edit", "Title: " + notifTitle + "; Content: " + notifContent + "ID: " + notifID);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        db.close();
    }

}
