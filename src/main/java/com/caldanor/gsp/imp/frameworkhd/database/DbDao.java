/*
 * Stores string key/value settings in the GSPConfig SQLite table, scoped by the server IP, app
 * code and user name captured when the DAO is built. Every read and write filters on those three
 * values plus the key, so the same key can hold different values for different servers, apps or
 * users. Each method opens the database through DbHelper and closes it before returning.
 */
package com.caldanor.gsp.imp.frameworkhd.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caldanor.gsp.imp.frameworkhd.MyApplication;
import com.caldanor.gsp.imp.frameworkhd.utils.LogConfig;
import com.caldanor.gsp.imp.frameworkhd.utils.MySharedPreference;

public class DbDao {
    private static final String TAG = "DbDao";
    private DbHelper dbHelper;
    private String table = "GSPConfig";
    /**
     * The three scope values are read once, in the constructor, so an existing instance does not
     * see later changes to the stored preferences or the server IP.
     */
    private String serverIP;
    private String appCode;
    private String userName;

    public DbDao(Context context) {
        this.dbHelper = new DbHelper(context);
        this.serverIP = MyApplication.getInstance().getServerIP();
        this.appCode = MySharedPreference.getStringInfo(context, "appCode", "");
        this.userName = MySharedPreference.getStringInfo(context, "userName", "");
    }

    /**
     * Works as an upsert. Deleting any existing rows for the scoped key first keeps a single row
     * per key after the call, because the table itself has no unique constraint.
     */
    public void add(String key, String value) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.delete(this.table, "serverIP=? AND appCode=? AND userName=? AND key=?", new String[]{this.serverIP, this.appCode, this.userName, key});
        ContentValues cv = new ContentValues();
        cv.put("serverIP", this.serverIP);
        cv.put("appCode", this.appCode);
        cv.put("userName", this.userName);
        cv.put("key", key);
        cv.put("value", value);
        // The nullColumnHack argument only matters for an empty ContentValues, which cannot occur
        // here since five columns are always put.
        db.insert(this.table, "serverIP", cv);
        db.close();
    }

    public void delete(String key) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.delete(this.table, "serverIP=? AND appCode=? AND userName=? AND key=?", new String[]{this.serverIP, this.appCode, this.userName, key});
        db.close();
    }

    /**
     * Returns the value of the first matching row, or null when no row matches or the query fails.
     */
    public String find(String key) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.query(this.table, new String[]{"value"}, "serverIP=? AND appCode=? AND userName=? AND key=?", new String[]{this.serverIP, this.appCode, this.userName, key}, null, null, null);
            if (!cursor.moveToNext()) {
                return null;
            }

            return cursor.getString(cursor.getColumnIndex("value"));
        } catch (Exception e) {
            LogConfig.exceptionDebug(TAG, e.toString());
        } finally {
            // cursor is still null here if query threw.
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return null;
    }

    /**
     * Works like find(key), but when no row matches it inserts defaultValue under the key and
     * returns it. For example, find("theme","blue") on an empty table stores and returns blue, and
     * later calls return the stored value. If an exception occurs, it returns null rather than the
     * default.
     */
    public String find(String key, String defaultValue) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.query(this.table, new String[]{"value"}, "serverIP=? AND appCode=? AND userName=? AND key=?", new String[]{this.serverIP, this.appCode, this.userName, key}, null, null, null);
            if (cursor.moveToNext()) {
                return cursor.getString(cursor.getColumnIndex("value"));
            }

            // 未找到时写入默认值
            ContentValues cv = new ContentValues();
            cv.put("serverIP", this.serverIP);
            cv.put("appCode", this.appCode);
            cv.put("userName", this.userName);
            cv.put("key", key);
            cv.put("value", defaultValue);
            db.insert(this.table, "serverIP", cv);
            db.close();
        } catch (Exception e) {
            LogConfig.exceptionDebug(TAG, e.toString());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return defaultValue;
    }
}
