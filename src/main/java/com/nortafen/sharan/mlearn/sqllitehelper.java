package com.nortafen.sharan.mlearn;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database. Its tables are made where they are first needed: login makes the
 * user's table u + roll number.
 */
public class sqllitehelper extends SQLiteOpenHelper {

    public sqllitehelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the rows of the query sql.
     */
    public Cursor getD(String sql) {
        return getReadableDatabase().rawQuery(sql, null);
    }
}
