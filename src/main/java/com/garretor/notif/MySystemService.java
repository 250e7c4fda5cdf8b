/*
 * Whenever this receiver gets a broadcast, it reposts a notification for every row of
 * comments_table whose ongoing column is the string true. onReceive loads the id counter and the
 * notification manager into fields, then walks the rows and dispatches on name to createText or
 * createList. Those methods build big-text or inbox notifications and hand them to
 * sendNotification. Each notification carries the row's _id twice: as prevCid for the edit screen,
 * and as deleteID for NotifDeletedReceiver when the user dismisses it. The fields set in onReceive
 * must be in place before the create methods run.
 */
package com.garretor.notif;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

public class MySystemService extends BroadcastReceiver {

	Context ctx;
	SharedPreferences prefs;
	public final static String PREFS_NAME = "MyPrefsFile";
	private int NOTIF_REF;
	SharedPreferences settings;
	boolean notifActions;
	NotificationManager manager;
	SQLiteDatabase db;
	DbHelper DbHelper;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Get your preference
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		ctx = context;
		// Same counter and preferences key that History uses, so ids continue from where either
		// one left off.
		NOTIF_REF = settings.getInt("notifID", 1);
		manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notifActions = prefs.getBoolean("pref_notif_actions", true);

		DbHelper = new DbHelper(context);
		db = DbHelper.getWritableDatabase();
		String sql = "SELECT * FROM comments_table WHERE ongoing = 'true'";
		Cursor c = db.rawQuery(sql, null);
		// Rows with any other name are skipped; icon and _id are read as text and parsed to int.
		while (c.moveToNext()) {
			if (c.getString(c.getColumnIndex("name")).equals("text")) {
				createText(c.getString(c.getColumnIndex("title")),
						c.getString(c.getColumnIndex("content")), Integer
								.parseInt(c.getString(c.getColumnIndex("icon"))),
						Integer.parseInt(c.getString(c.getColumnIndex("_id"))));
			} else if (c.getString(c.getColumnIndex("name")).equals("list")) {
				createList(c.getString(c.getColumnIndex("title")),
						c.getString(c.getColumnIndex("content")), Integer
								.parseInt(c.getString(c.getColumnIndex("icon"))),
						Integer.parseInt(c.getString(c.getColumnIndex("_id"))));
			}
		}
		c.close();
		// Closes the database once every row has been reposted; the create methods do not touch
		// db.
		db.close();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void createText(String title, String message, int iconID, int cid) {
		Notification.Builder builder = new Notification.Builder(ctx);

		Intent intent = new Intent(ctx, EditNotification.class);
		Bundle b = new Bundle();
		b.putString("title", title);
		b.putString("content", message);
		b.putString("priority", "default");
		b.putBoolean("ongoing", false);
		b.putInt("icon", iconID);
		b.putInt("id", NOTIF_REF);
		b.putInt("prevCid", cid);
		intent.putExtras(b);
		PendingIntent pi = PendingIntent.getActivity(ctx, NOTIF_REF, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pi)
				.setSmallIcon(iconID)
				.setLargeIcon(
						BitmapFactory.decodeResource(ctx.getResources(), iconID))
				.setTicker(
						ctx.getResources().getString(
								R.string.ticker_text_restored))
				.setWhen(System.currentTimeMillis()).setContentTitle(title)
				.setContentText(message);
		// Dismissing the notification broadcasts the row id to NotifDeletedReceiver. The request
		// code read from settings equals NOTIF_REF here, because sendNotification commits each
		// increment before the next row is built.
		Intent delete = new Intent(ctx, NotifDeletedReceiver.class);
		delete.putExtra("deleteID", cid);
		Log.i("Notif", "Delete intent id: " + cid);
		builder.setDeleteIntent(PendingIntent.getBroadcast(ctx,
				settings.getInt("notifID", 1), delete,
				PendingIntent.FLAG_UPDATE_CURRENT));

		Notification noti = new Notification.BigTextStyle(builder).bigText(
				message).setBigContentTitle(title).build();
		sendNotification(noti);

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void createList(String title, String message, int iconID, int cid) {
		// Same comma-space split and seven-item summary rule as in History.
		String[] dataArray = convertStringToArray(message);
		int extra = 0;
		if (dataArray.length > 7) {
			extra = dataArray.length - 7;
		}
		Notification.Builder builder = new Notification.Builder(ctx);
		Intent intent = new Intent(ctx, EditNewList.class);
		Bundle b = new Bundle();
		b.putString("title", title);
		b.putStringArray("listItems", dataArray);
		b.putInt("iconID", iconID);
		b.putInt("id", NOTIF_REF);
		b.putString("priority", "default");
		b.putBoolean("ongoing", false);
		// prevCid passes the source row's id to the edit screen.
		b.putInt("prevCid", cid);
		intent.putExtras(b);
		PendingIntent pi = PendingIntent.getActivity(ctx, NOTIF_REF, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setContentIntent(pi)
				.setSmallIcon(iconID)
				.setLargeIcon(
						BitmapFactory.decodeResource(ctx.getResources(), iconID))
				.setTicker(
						ctx.getResources().getString(
								R.string.ticker_text_restored))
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

		Intent delete = new Intent(ctx, NotifDeletedReceiver.class);
		delete.putExtra("deleteID", cid);
		Log.i("Notif", "Delete intent id: " + cid);
		// This is set on the builder after the InboxStyle has wrapped it. noti.build() builds that
		// same builder, so the delete intent is still included.
		builder.setDeleteIntent(PendingIntent.getBroadcast(ctx,
				settings.getInt("notifID", 1), delete,
				PendingIntent.FLAG_UPDATE_CURRENT));

		Notification no = noti.build();

		sendNotification(no);
	}

	public static String[] convertStringToArray(String str) {
		String[] arr = str.split(", ");
		return arr;
	}

	private void sendNotification(Notification notif) {
		// Same counter scheme as History: post under the current id, increment, then commit.
		manager.notify(NOTIF_REF++, notif);

		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("notifID", NOTIF_REF);
		editor.commit();
	}
}
