/*
 * Shows an inbox-style notification read-only, filling its title, seven list lines, summary and
 * reduced content from the starting intent's extras. Every text field, each per-line cancel button
 * and the save button are disabled, so only delete and cancel act. Delete asks for confirmation,
 * then cancels the notification by the "id" extra (default 1) and finishes, and cancel just
 * finishes. A Crouton alert banner announces editing each time the activity is created. onResume
 * reads the extras again, but only notifID keeps a value.
 */
package com.garretor.notif;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class EditInboxNotification extends Activity{

	Button save, delete, cancel;
	EditText editTitle;
	/**
	 * One field per list line plus the summary and reduced content; all are filled from extras and
	 * then disabled.
	 */
	private EditText editTextList1, editTextList2, editTextList3, editTextList4, 
	editTextList5, editTextList6, editTextList7, editTextListSummary, editTextListReducedContent;
	/**
	 * One clear button per list line; all are disabled right after lookup.
	 */
	private ImageButton cancel1, cancel2, cancel3, cancel4, cancel5, cancel6, cancel7;
	
	/**
	 * Id given to manager.cancel on delete; read from "id" with default 1.
	 */
	int notifID;
	
	private NotificationManager manager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("Notif Edit", "Edit onCreate()");
		setContentView(R.layout.edit_inbox_notification);
		setTitle("Editing notification");
		
		manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent notifIntent = getIntent();
		
		//get title, list lines, summary, reduced content, notification ID
		String title = notifIntent.getStringExtra("title");
		// getStringExtra yields null for an absent key, and setText(null) shows an empty field, so
		// a notification with fewer lines leaves the later fields blank.
		String list_1 = notifIntent.getStringExtra("list_1");
		String list_2 = notifIntent.getStringExtra("list_2");
		String list_3 = notifIntent.getStringExtra("list_3");
		String list_4 = notifIntent.getStringExtra("list_4");
		String list_5 = notifIntent.getStringExtra("list_5");
		String list_6 = notifIntent.getStringExtra("list_6");
		String list_7 = notifIntent.getStringExtra("list_7");
		String summary = notifIntent.getStringExtra("summary");
		String reduced = notifIntent.getStringExtra("reduced_content");
		notifID = notifIntent.getIntExtra("id", 1);
		
		// Crouton attaches a banner with the ALERT style to this activity's window.
		Crouton.makeText(EditInboxNotification.this, R.string.editing_notifications, Style.ALERT).show();
		
		editTextList1 = (EditText)findViewById(R.id.edit_list_1);
		editTextList2 = (EditText)findViewById(R.id.edit_list_2);
		editTextList3 = (EditText)findViewById(R.id.edit_list_3);
		editTextList4 = (EditText)findViewById(R.id.edit_list_4);
		editTextList5 = (EditText)findViewById(R.id.edit_list_5);
		editTextList6 = (EditText)findViewById(R.id.edit_list_6);
		editTextList7 = (EditText)findViewById(R.id.edit_list_7);
		
		editTextList1.setText(list_1);
		editTextList2.setText(list_2);
		editTextList3.setText(list_3);
		editTextList4.setText(list_4);
		editTextList5.setText(list_5);
		editTextList6.setText(list_6);
		editTextList7.setText(list_7);
		
		// Disabled fields still show their text but cannot be edited.
		editTextList1.setEnabled(false);
		editTextList2.setEnabled(false);
		editTextList3.setEnabled(false);
		editTextList4.setEnabled(false);
		editTextList5.setEnabled(false);
		editTextList6.setEnabled(false);
		editTextList7.setEnabled(false);
		
		editTextListSummary = (EditText)findViewById(R.id.edit_list_summary);
		editTextListReducedContent = (EditText)findViewById(R.id.edit_list_reduced_content);
		editTextListSummary.setText(summary);
		editTextListReducedContent.setText(reduced);
		editTextListSummary.setEnabled(false);
		editTextListReducedContent.setEnabled(false);
		
		editTitle = (EditText)findViewById(R.id.edit_inbox_title);
		editTitle.setText(title);
		// The title field is disabled the same way.
		editTitle.setEnabled(false);
		
		//make save button
		save = (Button)findViewById(R.id.editDefaultSave);
		// Save is disabled and has no listener.
		save.setEnabled(false);
		delete = (Button)findViewById(R.id.editDefaultDelete);
		
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder alert = new AlertDialog.Builder(
						EditInboxNotification.this);
				alert.setIcon(R.drawable.ic_action_warning)
						.setTitle(R.string.warning)
						.setMessage(R.string.warning_dialog_single_notif)
						.setPositiveButton(R.string.delete,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										Log.i("NotifEdit", "ID to be deleted: " + notifID);
										// Cancels the posted notification with notifID; closing
										// the screen follows only after confirmation.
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
				// Leaves without changing the notification.
				finish();
				
			}
		});

		cancel1 = (ImageButton)findViewById(R.id.cancel1);
		cancel2 = (ImageButton)findViewById(R.id.cancel2);
		cancel3 = (ImageButton)findViewById(R.id.cancel3);
		cancel4 = (ImageButton)findViewById(R.id.cancel4);
		cancel5 = (ImageButton)findViewById(R.id.cancel5);
		cancel6 = (ImageButton)findViewById(R.id.cancel6);
		cancel7 = (ImageButton)findViewById(R.id.cancel7);
		
		// Disabled like the list fields they sit beside.
		cancel1.setEnabled(false);
		cancel2.setEnabled(false);
		cancel3.setEnabled(false);
		cancel4.setEnabled(false);
		cancel5.setEnabled(false);
		cancel6.setEnabled(false);
		cancel7.setEnabled(false);
	}
	
	@Override
	//when the edit button is selected on the notification, the Edit Notification activity is started.
	protected void onResume() {
		super.onResume();
		Log.i("Notif Edit", "Edit onResume()");
		// Only notifID outlives this method; the strings read here are locals and are not applied
		// to the fields.
		Intent notifIntent = getIntent();
				
		//get title, list lines, summary, reduced content, notification ID
		String title = notifIntent.getStringExtra("title");
		String list_1 = notifIntent.getStringExtra("list_1");
		String list_2 = notifIntent.getStringExtra("list_2");
		String list_3 = notifIntent.getStringExtra("list_3");
		String list_4 = notifIntent.getStringExtra("list_4");
		String list_5 = notifIntent.getStringExtra("list_5");
		String list_6 = notifIntent.getStringExtra("list_6");
		String list_7 = notifIntent.getStringExtra("list_7");
		String summary = notifIntent.getStringExtra("summary");
		String reduced = notifIntent.getStringExtra("reduced_content");
		notifID = notifIntent.getIntExtra("id", 1);
	}
	
}
