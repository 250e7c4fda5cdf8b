/*
 * Handles the broadcast sent when a list notification is dismissed. It reads the deleteID extra,
 * the _id that createNoti predicted for the stored row, and sets that row's ongoing column to
 * "false" in comments_table. It opens a database for each broadcast and closes it after the
 * update.
 */
package com.garretor.notif;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class NotifDeletedReceiver extends BroadcastReceiver 
{

	DbHelper DbHelper;
	
	SQLiteDatabase db;
	
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        
        DbHelper = new DbHelper(context);
        
        db = DbHelper.getWritableDatabase();
    	
    	// Defaults to 0 when the extra is absent.
    	int id = intent.getIntExtra("deleteID", 0);
		
		Log.i("Notif", "Delete id received: " + id);
		
		ContentValues values = new ContentValues();
		values.put("ongoing", "false");
		// The id is passed as a bound argument, so LIKE compares the _id against its decimal text.
		String select = "_id" + " LIKE ?";
		String[] selectArgs = { String.valueOf(id) };
		
		db.update("comments_table", values, select, selectArgs );
		db.close();
    }
}
