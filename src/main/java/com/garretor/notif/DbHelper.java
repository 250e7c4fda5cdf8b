/*
 * Creates and opens the SQLite database "data", which holds one table whose columns, apart from
 * the id, are all stored as text. SQLiteOpenHelper calls onCreate when the file is first made and
 * onUpgrade when VERSION goes up; onUpgrade drops the table and recreates it empty, so existing
 * rows are lost. Column names do not always match the constant names: TYPE is stored as "name" and
 * VISIBLE as "ongoing".
 */
package com.garretor.notif;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

public class DbHelper extends SQLiteOpenHelper {
	
	Context ctx;

    public static final int VERSION = 1;
    public static final String DATABASE_NAME = "data";
    public static final String TABLE_NAME = "comments_table";
    public static final String C_ID = BaseColumns._ID;
    public static final String TYPE = "name";
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String ICON = "icon";
    public static final String THERE = "there";
    public static final String VISIBLE = "ongoing";
    

    /**
     * "if not exists" makes it harmless to run this statement again, which onUpgrade does through
     * onCreate.
     */
    private final String createDb = "create table if not exists " 
                                    + TABLE_NAME + " ( "
                                    + C_ID + " integer primary key autoincrement, "       
                                    + TYPE + " text, "
                                    + TITLE + " text, "
                                    + CONTENT + " text, "
                                    + ICON + " text, "
                                    + THERE + " text, "
                                    + VISIBLE + " text); ";
    
    

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
        ctx = context;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createDb);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("Notif", "onUpgrade()");
        // The table is dropped first so that onCreate builds it again with the current schema.
        db.execSQL("drop table " + TABLE_NAME);
        onCreate(db);

    }


}
