/*
 * Creates and upgrades the GSPDB.db database, which holds the GSPConfig settings table that DbDao
 * reads and writes.
 */
package com.caldanor.gsp.imp.frameworkhd.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
    private static final String NAME = "GSPDB.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an older database is
     * opened.
     */
    private static int VERSION = 2;

    public DbHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table GSPConfig(serverIP varchar(20), appCode varchar(20), userName varchar(20), key varchar(30), value varchar(100))";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Widens the column sizes by copying: rename the old table, create the new one, copy every
        // row, then drop the renamed table. The steps must run in this order so the data survives.
        String sql = "alter table GSPConfig rename to temp";
        db.execSQL(sql);
        sql = "create table GSPConfig(serverIP varchar(50), appCode varchar(50), userName varchar(50), key varchar(50), value varchar(100))";
        db.execSQL(sql);
        // The SELECT lists columns in the new table's order, so the INSERT needs no column list.
        sql = "INSERT INTO GSPConfig SELECT serverIP,appCode, userName,key,value FROM temp";
        db.execSQL(sql);
        sql = "DROP TABLE temp";
        db.execSQL(sql);
    }
}
