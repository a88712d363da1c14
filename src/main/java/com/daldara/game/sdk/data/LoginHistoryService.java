/*
 * Reads and writes the login_history table through ManageDatabase. saveOrUpdate replaces an
 * account's row, and getAll returns the rows newest first. delete removes a row by id, and
 * updatePwd changes the password by account. Each method opens its own database handle and closes
 * it before returning.
 */
package com.daldara.game.sdk.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.daldara.game.sdk.data.bean.LoginHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录历史（login_history 表）：每个账号一行，最近登录的在前
 */
public class LoginHistoryService {

    private final ManageDatabase mDatabase;

    public LoginHistoryService(Context context) {
        mDatabase = new ManageDatabase(context);
    }

    /**
     * 已有该账号时先删去旧行再插入，使最近一次登录排在最前
     */
    public void saveOrUpdate(LoginHistory history) {
        SQLiteDatabase db = mDatabase.getWritableDatabase();
        // The delete and insert share one transaction, so an exception between them rolls back the
        // delete.
        db.beginTransaction();
        try {
            // Deleting first means the inserted row gets a new id, which comes after older ids for
            // the id DESC tiebreak.
            db.delete("login_history", "account = ?", new String[]{history.getAccount()});
            ContentValues values = new ContentValues();
            values.put("uid", history.getUid());
            values.put("account", history.getAccount());
            values.put("password", history.getPassword());
            values.put("p2", history.getP2());
            values.put("game_name", history.getGameName());
            // A null time falls back to now in epoch milliseconds, written as text.
            values.put("last_login_time", history.getLastLoginTime() != null ? history.getLastLoginTime() : String.valueOf(System.currentTimeMillis()));
            db.insert("login_history", null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // Closed in finally, even when the insert throws.
            db.close();
        }
    }

    public List<LoginHistory> getAll() {
        List<LoginHistory> list = new ArrayList<LoginHistory>();
        SQLiteDatabase db = mDatabase.getReadableDatabase();
        Cursor cursor = db.query("login_history", new String[]{"id", "uid", "account", "password", "p2", "game_name", "last_login_time"},
                null, null, null, null, "last_login_time DESC, id DESC");
        try {
            while (cursor.moveToNext()) {
                // Indexes follow the projection: 1 uid, 2 account, 3 password, 4 p2, 5 game_name,
                // 6 last_login_time; id is column 0.
                LoginHistory history = new LoginHistory(cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), cursor.getString(6));
                history.setHistoryId(cursor.getInt(0));
                list.add(history);
            }
        } finally {
            // The cursor and database are closed in finally, even if reading a row throws.
            cursor.close();
            db.close();
        }
        return list;
    }

    public void delete(int id) {
        SQLiteDatabase db = mDatabase.getWritableDatabase();
        // An id with no row deletes nothing.
        db.delete("login_history", "id = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    public void updatePwd(String account, String password) {
        SQLiteDatabase db = mDatabase.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("password", password);
        // Changes only the password, on every row with that account; if no row matches, nothing
        // changes.
        db.update("login_history", values, "account = ?", new String[]{account});
        db.close();
    }
}
