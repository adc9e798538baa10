/*
 * Stores local accounts in one SQLite table keyed by uid, reached through a process-wide
 * singleton. toValues turns a User into column values and leaves out null texts and 0 expiries;
 * readFirst turns the first cursor row back into a User and closes the cursor. insertUser replaces
 * a whole row, while updateUser changes only the columns given. Because of this, the same partly
 * filled User gives different results through the two paths. getUser picks the newest login by its
 * numeric login time.
 */
package com.peldelia.gamelunesdk.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.peldelia.gamelunesdk.bean.User;

/**
 * The users that logged in on this device, one row per uid, kept for shortcut and automatic
 * login. Callers take the instance, make their calls and close it; the next call opens it again.
 */
public class UserDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "peldelia_user.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "user";

    /**
     * The order must match the indices in readFirst (0 is uid, 13 is login_time); change both
     * together.
     */
    private static final String[] COLUMNS = {"uid", "open_id", "nick_name", "user_name", "user_type",
            "email", "user_bind", "avatar", "access_token", "refresh_token", "access_expires",
            "refresh_expires", "login_state", "login_time"};

    /**
     * Built on the application context, so the singleton holds no activity that has closed.
     */
    private static UserDatabase instance;

    private UserDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized UserDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new UserDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // uid is the primary key, so there is at most one row for each account.
        db.execSQL("CREATE TABLE " + TABLE + " (uid TEXT PRIMARY KEY, open_id TEXT, nick_name TEXT,"
                + " user_name TEXT, user_type TEXT, email TEXT, user_bind TEXT, avatar TEXT,"
                + " access_token TEXT, refresh_token TEXT, access_expires INTEGER,"
                + " refresh_expires INTEGER, login_state TEXT, login_time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores the user, replacing any row with the same uid.
     */
    public void insertUser(User user) {
        // REPLACE deletes the old row and inserts a new one, so any column left out by toValues
        // becomes NULL rather than keeping its old value. For example, a User with only uid and
        // token set wipes the stored nickname and email.
        getWritableDatabase().insertWithOnConflict(TABLE, null, toValues(user),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Stores the fields the user carries (non-null texts, non-zero expiries) into the row of its
     * uid, keeping the others.
     */
    public void updateUser(User user) {
        // If no row has this uid, nothing changes and nothing is inserted.
        getWritableDatabase().update(TABLE, toValues(user), "uid = ?",
                new String[]{user.getUserId()});
    }

    /**
     * The stored user with this uid, or null.
     */
    public User findUser(String uid) {
        Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, "uid = ?", new String[]{uid},
                null, null, null);
        return readFirst(cursor);
    }

    /**
     * The user that logged in last, or null when none is stored.
     */
    public User getUser() {
        // The cast orders login times as numbers, so "100" comes after "99" rather than before it,
        // as text order would put it. When times tie, the row with the highest rowid wins, which
        // is the one written most recently by an insert or replace. The limit "1" returns only
        // that row.
        Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null,
                "CAST(login_time AS INTEGER) DESC, rowid DESC", "1");
        return readFirst(cursor);
    }

    /**
     * state is "1" for logged in, "0" for logged out.
     */
    public void updateLoginState(String uid, String state) {
        ContentValues values = new ContentValues();
        values.put("login_state", state);
        // Only login_state changes; an unknown uid changes no row.
        getWritableDatabase().update(TABLE, values, "uid = ?", new String[]{uid});
    }

    public void deleteUser(String uid) {
        getWritableDatabase().delete(TABLE, "uid = ?", new String[]{uid});
    }

    /**
     * Removes every stored user.
     */
    public void clearUser() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    private static ContentValues toValues(User user) {
        ContentValues values = new ContentValues();
        putText(values, "uid", user.getUserId());
        putText(values, "open_id", user.getOpenId());
        putText(values, "nick_name", user.getNickName());
        putText(values, "user_name", user.getUsername());
        putText(values, "user_type", user.getUserType());
        putText(values, "email", user.getEmail());
        putText(values, "user_bind", user.getUserBind());
        putText(values, "avatar", user.getAvatar());
        putText(values, "access_token", user.getAccessToken());
        putText(values, "refresh_token", user.getRefreshToken());
        // 0 stands for "not given", so an update keeps the stored expiry, and an insert leaves the
        // column NULL.
        if (user.getAccessExpires() != 0) {
            values.put("access_expires", user.getAccessExpires());
        }
        if (user.getRefreshExpires() != 0) {
            values.put("refresh_expires", user.getRefreshExpires());
        }
        putText(values, "login_state", user.getLoginState());
        putText(values, "login_time", user.getLogintime());
        return values;
    }

    private static void putText(ContentValues values, String column, String value) {
        if (value != null) {
            values.put(column, value);
        }
    }

    /**
     * Reads only the first row and closes the cursor on every path; with no rows it returns null.
     */
    private static User readFirst(Cursor cursor) {
        User user = null;
        if (cursor.moveToFirst()) {
            user = new User();
            user.setUserId(cursor.getString(0));
            user.setOpenId(cursor.getString(1));
            user.setNickName(cursor.getString(2));
            user.setUsername(cursor.getString(3));
            user.setUserType(cursor.getString(4));
            user.setEmail(cursor.getString(5));
            user.setUserBind(cursor.getString(6));
            user.setAvatar(cursor.getString(7));
            user.setAccessToken(cursor.getString(8));
            user.setRefreshToken(cursor.getString(9));
            user.setAccessExpires(cursor.getInt(10));
            user.setRefreshExpires(cursor.getInt(11));
            user.setLoginState(cursor.getString(12));
            user.setLogintime(cursor.getString(13));
        }
        cursor.close();
        return user;
    }
}
