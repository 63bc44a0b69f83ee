/*
 * Creates and opens the local SQLite database file holding the "user" table at schema version 1.
 * UserDao builds one helper per instance and asks it for a writable database, which triggers
 * onCreate the first time the file is created.
 */
package com.welrilio.sdk.user.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserDbHelper extends SQLiteOpenHelper {

    public UserDbHelper(Context context) {
        super(context, "welrilio_user.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns are declared without types, so SQLite stores values as given; last_login_time
        // keeps its integers, and descending sorts on it compare numerically.
        String sql = String.format("create table %s(_id integer primary key autoincrement, %s, %s, %s, %s, %s, %s, %s)",
                "user",
                "username",
                "password",
                "open_id",
                "access_token",
                "refresh_token", 
                "last_login_time",
                "platform");

        db.execSQL(sql);
    }

    /**
     * With no upgrade steps, raising the version number would leave the existing table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
