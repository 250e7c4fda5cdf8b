/*
 * Shows the 15 newest rows of comments_table in a list, lets the user swipe a row away with an
 * undo bar, and reposts a tapped row as a system notification. A swipe deletes the row and copies
 * its columns into static fields. onUndo writes those fields back as a new insert, and both paths
 * requery the adapter's cursor. A tap builds either a big-text or an inbox-style notification,
 * chosen by the row's name column, and flags the row ongoing. Every posted notification takes its
 * id from NOTIF_REF, which sendNotification and onStop save under notifID in MyPrefsFile.
 */
package com.garretor.notif;

import android.annotation.TargetApi;
import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class History extends ListActivity implements
		UndoBarController.UndoListener {

	public static final String PREFS_NAME = "MyPrefsFile";
	private NotificationManager manager;
	SharedPreferences prefs;
	/**
	 * Next notification id, also used as the PendingIntent request code. Each posted notification
	 * therefore gets its own request code, so FLAG_UPDATE_CURRENT does not overwrite the extras of
	 * another notification's intent.
	 */
	private int NOTIF_REF;
	ImageView iconView;
	SQLiteDatabase db;
	DbHelper DbHelper;
	ListView lv;
	/**
	 * These static fields hold the most recently dismissed row until onUndo reinserts it. Because
	 * they are static, they outlive a recreation of the activity within the same process.
	 */
	static String pTitle;
	static String pContent;
	static String pIcon;
	static String pId;
	static String pType;

	private UndoBarController mUndoBarController;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		manager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// Starts at 1 when no id has been saved yet.
		NOTIF_REF = settings.getInt("notifID", 1);
		iconView = (ImageView) this.findViewById(R.id.list_row_icon);

		DbHelper = new DbHelper(this);
		db = DbHelper.getWritableDatabase();

		lv = this.getListView();

		mUndoBarController = new UndoBarController(findViewById(R.id.undobar),
				this);

		SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
				lv, new SwipeDismissListViewTouchListener.OnDismissCallback() {
					@Override
					public void onDismiss(ListView listView,
							int[] reverseSortedPositions) {
						// Each pass overwrites the static fields, so after the loop they hold the
						// row at the last position handled, and that is the row an undo restores.
						for (int position : reverseSortedPositions) {
							Cursor item = ((Cursor) lv
									.getItemAtPosition(position));
							pTitle = item.getString(item
									.getColumnIndex("title"));
							pContent = item.getString(item
									.getColumnIndex("content"));
							pIcon = item.getString(item.getColumnIndex("icon"));
							pId = item.getString(item.getColumnIndex("_id"));
							pType = item.getString(item.getColumnIndex("name"));
							// Deletes by primary key; the cursor keeps showing the row until the
							// requery below.
							db.delete("comments_table", "_id=" + pId, null);
							mUndoBarController.showUndoBar(false,
									getString(R.string.undo_message), null);
						}
						// One requery after all deletions; the positions above were read from the
						// cursor before it changed.
						adapter.getCursor().requery();
					}
				});
		lv.setOnTouchListener(touchListener);
		lv.setOnScrollListener(touchListener.makeScrollListener());

		String[] from = { "title", "content", "icon", "name" };
		String[] column = { "_id", "title", "content", "icon", "name" };
		// Newest first by _id and capped at 15 rows; SimpleCursorAdapter needs the _id column to
		// be present.
		Cursor notifcursor = db.query("comments_table", column, null, null,
				null, null, "_id" + " DESC", "15");

		adapter = new SimpleCursorAdapter(this, R.layout.history_listitem,
				notifcursor, from, new int[] { R.id.new_list_row_title,
						R.id.new_list_row_content, R.id.new_list_row_icon });
		final ColorFilter colorFilter = new LightingColorFilter(getResources()
				.getColor(R.color.orange), 0);
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View view, Cursor cursor,
					int colIndex) {
				boolean changed = false;
				// The icon column stores a drawable resource id as text, so it is parsed and set
				// as the image. The LightingColorFilter multiplies each channel by orange and adds
				// 0. Returning false for other views lets the adapter bind their text itself.
				if (view.getId() == R.id.new_list_row_icon) {
					((ImageView) view).setImageResource(Integer.parseInt(cursor
							.getString(cursor.getColumnIndex("icon"))));
					((ImageView) view).setColorFilter(colorFilter);
					changed = true;
				}
				return changed;
			}
		});

		setListAdapter(adapter);
	}

	SimpleCursorAdapter adapter;

	@Override
	public void onUndo(Parcelable token) {
		setupUndo(pTitle, pContent, pIcon, pId, pType);
	}

	private void setupUndo(String title, String content, String icon, String id,
			String notifType) {

		ContentValues cv = new ContentValues();
		// Reuses the deleted row's _id, so the restored row returns to its old place in the _id
		// DESC order.
		cv.put("_id", id);
		cv.put("name", notifType);
		cv.put("title", title);
		cv.put("content", content);
		cv.put("icon", icon);

		db.insert("comments_table", null, cv);
		adapter.getCursor().requery();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Cursor item = ((Cursor) lv.getItemAtPosition(position));
		String title = item.getString(item.getColumnIndex("title"));
		String content = item.getString(item.getColumnIndex("content"));
		String notifType = item.getString(item.getColumnIndex("name"));
		int iconID = Integer.parseInt(item.getString(item
				.getColumnIndex("icon")));

		// Rows whose name is neither text nor list are ignored. Both branches mark the row ongoing
		// with the string true.
		if (notifType.equals("text")) {

			createNotification(title, content, iconID);
			ContentValues cv = new ContentValues();
			cv.put("ongoing", "true");
			String selection = "_id" + " LIKE ?";
			String[] selectionArgs = { String.valueOf(id) };
			db.update("comments_table", cv, selection, selectionArgs);

		} else if (notifType.equals("list")) {

			createListNotification(title, content, iconID);
			ContentValues cv = new ContentValues();
			cv.put("ongoing", "true");
			String selection = "_id" + " LIKE ?";
			String[] selectionArgs = { String.valueOf(id) };
			db.update("comments_table", cv, selection, selectionArgs);

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		// Returns false even after handling home, so the event is not reported as consumed.
		return false;
	}

	void showDialog() {
		MoreOptionsDialog newFragment = MoreOptionsDialog.newInstance();
		newFragment.show(getFragmentManager(), "myDialogFragment");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the undo bar controller keep its own state across recreation; the row data itself
		// lives in the static fields.
		mUndoBarController.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mUndoBarController.onRestoreInstanceState(savedInstanceState);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void createNotification(String title, String message,
			int iconID) {
		Notification.Builder builder = new Notification.Builder(this);

		Intent intent = new Intent(this, EditNotification.class);
		Bundle b = new Bundle();
		b.putString("title", title);
		b.putString("content", message);
		b.putInt("icon", iconID);
		b.putInt("id", NOTIF_REF);
		b.putString("priority", "default");
		b.putBoolean("ongoing", false);
		intent.putExtras(b);
		// The request code equals the id sendNotification will post under, which keeps this
		// notification's edit extras apart from those of others.
		PendingIntent pi = PendingIntent.getActivity(this, NOTIF_REF, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pi)
				.setSmallIcon(iconID)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), iconID))
				.setTicker(
						getResources().getString(R.string.ticker_text) + title)
				.setWhen(System.currentTimeMillis())
				.setContentTitle(title)
				.setContentText(message);
		// BigTextStyle shows the full message when expanded; its build() builds the wrapped
		// builder, so the settings made above are kept.
		Notification noti = new Notification.BigTextStyle(builder)
				.bigText(message).setBigContentTitle(title).build();
		sendNotification(noti);

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void createListNotification(String title, String message,
			int iconID) {
		// The list is stored as one string joined by comma-space, and splitting recovers the
		// items. With 10 items, extra is 3 and the summary reads + 3 more; with 7 or fewer items
		// no summary is set.
		String[] dataArray = convertStringToArray(message);
		int extra = 0;
		if (dataArray.length > 7) {
			extra = dataArray.length - 7;
		}
		Notification.Builder builder = new Notification.Builder(this);
		Intent intent = new Intent(this, EditNewList.class);
		Bundle b = new Bundle();
		b.putString("title", title);
		b.putStringArray("listItems", dataArray);
		b.putInt("iconID", iconID);
		b.putInt("id", NOTIF_REF);
		b.putString("priority", "default");
		b.putBoolean("ongoing", false);
		intent.putExtras(b);
		PendingIntent pi = PendingIntent.getActivity(this, NOTIF_REF, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setContentIntent(pi)
				.setSmallIcon(iconID)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), iconID))
				.setTicker(
						getResources().getString(R.string.ticker_text) + title)
				.setWhen(System.currentTimeMillis()).setContentTitle(title)
				.setContentText(message);

		Notification.InboxStyle noti = new Notification.InboxStyle(builder);
		noti.setBigContentTitle(title);

		for (int i = 0; i < dataArray.length; i++) {
			noti.addLine(dataArray[i]);
		}

		if (dataArray.length > 7) {
			noti.setSummaryText("+ " + extra + " more");
		}
		Notification no = noti.build();

		sendNotification(no);

	}

	public static String[] convertStringToArray(String str) {
		// split treats its argument as a regex. An empty message yields a single empty item.
		String[] arr = str.split(", ");
		return arr;
	}

	private void sendNotification(Notification notif) {
		// Posts under the current id, then increments. For example, a stored 5 gives notification
		// 5 and saves 6 with a synchronous commit.
		manager.notify(NOTIF_REF++, notif);
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("notifID", NOTIF_REF);
		editor.commit();
	}

	private void makeCrouton(String text) {
		Crouton.makeText(this, text, Style.ALERT).show();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Saves the counter again when the activity stops.
		editor.putInt("notifID", NOTIF_REF);
		editor.commit();
	}
}
