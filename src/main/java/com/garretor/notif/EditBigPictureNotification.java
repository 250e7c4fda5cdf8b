/*
 * Gives an edit screen for a posted big-text notification whose id comes from the starting
 * intent's "id" extra, default 1. The delete button asks for confirmation, then cancels that id
 * through NotificationManager and closes the screen, and the cancel button just closes it.
 * getNotification rebuilds a big-text notification from the fields and maps the "default", "max"
 * and "min" priority strings. updateNotification posts a notification under a given id.
 */
package com.garretor.notif;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class EditBigPictureNotification extends Activity {

	Button save, delete, cancel;
	EditText editTitle, editExpandedTitle, editContent;
	
	/**
	 * The id passed to manager.cancel; it is set in onCreate and set again in onResume.
	 */
	private int notifID;
	
	private NotificationManager manager;
	/**
	 * One resource id serves as both the large and the small icon in getNotification.
	 */
	private int iconID;
	
	//create three strings for the title, expanded title, and content
	String title, content, priority;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("Notif Edit", "Edit onCreate()");
		setContentView(R.layout.edit_big_picture_notification_copy);
		setTitle(R.string.editing);
		
		manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		//get notification ID
		notifID = getIntent().getIntExtra("id", 1);
		
		editTitle = (EditText)findViewById(R.id.editBigTextNotifTitle);
		editContent = (EditText)findViewById(R.id.editBigTextNotifContent);
		
		//make save button
		save = (Button)findViewById(R.id.editDefaultSave);
		delete = (Button)findViewById(R.id.editDefaultDelete);
		
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder alert = new AlertDialog.Builder(
						EditBigPictureNotification.this);
				alert.setIcon(R.drawable.ic_action_warning)
						.setTitle(R.string.warning)
						.setMessage(R.string.warning_dialog_single_notif)
						.setPositiveButton(R.string.delete,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										Log.i("NotifEdit", "ID to be deleted: " + notifID);
										// Runs only on the positive button; the negative button,
										// with a null listener, just dismisses the dialog.
										manager.cancel(notifID);
										finish();
									}

								}).setNegativeButton(R.string.cancel, null).show();
			}
		});
		
		//make cancel button
		cancel = (Button)findViewById(R.id.editDefaultCancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}
	
	/**
	 * The priority strings match those DefaultFragment puts in its "priority" extra; any other
	 * value maps to default priority.
	 */
	private Notification getNotification(Notification.Builder theBuilder){
		Bitmap large = BitmapFactory.decodeResource(getResources(), iconID);
		theBuilder.setWhen(System.currentTimeMillis())
		.setContentTitle(editTitle.getText().toString())
		.setLargeIcon(large).setSmallIcon(iconID)
		.setTicker(getResources().getString(R.string.ticker_text_updated));
		
		if (priority.equals("default")) {
			theBuilder.setPriority(Notification.PRIORITY_DEFAULT);
		} else if (priority.equals("max")) {
			theBuilder.setPriority(Notification.PRIORITY_MAX);
		} else if (priority.equals("min")) {
			theBuilder.setPriority(Notification.PRIORITY_MIN);
		}else {
			theBuilder.setPriority(Notification.PRIORITY_DEFAULT);
		}
		return new Notification.BigTextStyle(theBuilder)
				.bigText(editContent.getText().toString()).setBigContentTitle(
						editExpandedTitle.getText().toString()).build();
	}
	
	@Override
	//when the edit button is selected on the notification, the Edit Notification activity is started.
	protected void onResume() {
		super.onResume();
		Log.i("Notif Edit", "Edit onResume()");
		//grab the notification ID from the intent
		notifID = getIntent().getIntExtra("id", 1);
		Log.i("Notif Edit", "Title: " + title + "; Expanded Title: " + ""
				+ "; Content: " + content + "ID: " + notifID);
	}
	
	private void updateNotification(int ID, Notification notif){
		// Posting under an id that is already showing replaces that notification instead of adding
		// a new one.
		manager.notify(ID, notif);
		Log.i("Notif Edit", "Updated ID: " + ID);
		
	}
}
