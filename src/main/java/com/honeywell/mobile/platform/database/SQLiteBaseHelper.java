/*
 * Routes SQLiteOpenHelper's create and upgrade hooks to the abstract onCreateDB and onUpgradeDB,
 * so each subclass supplies only its schema steps.
 */
package com.honeywell.mobile.platform.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Description: a helper class to manipulate SQLite database
 */

public abstract class SQLiteBaseHelper extends SQLiteOpenHelper {

    /**
     * Every subclass opens this same file, so their version numbers and upgrade steps all act on
     * one shared database.
     */
    private static final String DB_NAME = "app_data.db";

    public SQLiteBaseHelper(Context context, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DB_NAME, factory, version);
    }

    public SQLiteBaseHelper(Context context, int version) {
        super(context, DB_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        onCreateDB(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both versions come as SQLiteOpenHelper gives them, so a jump such as 1 to 3 arrives as a
        // single call that must cover every step between.
        onUpgradeDB(db, oldVersion, newVersion);
    }

    public abstract void onCreateDB(SQLiteDatabase db);

    public abstract void onUpgradeDB(SQLiteDatabase db, int oldVersion, int newVersion);
}
